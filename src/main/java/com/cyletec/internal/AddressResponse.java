/*
 * Deserializes a JSON response whose "data" member holds an address, ignoring unknown members and
 * exposing the address read-only.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.place.Address;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.jcip.annotations.Immutable;

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressResponse extends BaseRecord {

    private final Address address;

    /**
     * With required = true, Jackson rejects input that has no "data" key; an explicit null still
     * reaches the constructor.
     */
    @JsonCreator
    public AddressResponse(@JsonProperty(value = "data", required = true) final Address address) {
        // Falls back to an empty `Address` when none was given.
        this.address = Objects.requireNonNullElse(address, Address.EMPTY);
    }

    public final Address getAddress() {
        return address;
    }
}
