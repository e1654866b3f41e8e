/*
 * Jackson request body that serializes a single mobileNumber property.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

/**
 * Request body carrying a mobile number.
 */
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@Immutable
public class MobileNumberRequest {
    @JsonProperty("mobileNumber")
    private final String mobileNumber;

    /**
     * Class-level NON_DEFAULT compares against this no-arg instance, so an empty number is left
     * out of the JSON.
     */
    private MobileNumberRequest() {
        this("");
    }

    public MobileNumberRequest(String number) {
        this.mobileNumber = number;
    }
}
