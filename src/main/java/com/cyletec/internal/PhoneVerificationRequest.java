/*
 * Request body pairing a mobile number with a verification code, written by Jackson under the keys
 * "mobileNumber" and "code".
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

/**
 * NON_DEFAULT leaves fields that are null out of the written JSON.
 */
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@Immutable
public class PhoneVerificationRequest {
    @JsonProperty("mobileNumber")
    private final String mobileNumber;

    @JsonProperty("code")
    private final String code;

    @SuppressWarnings("unused")
    private PhoneVerificationRequest() {
        // Default constructor for Jackson
        this("", "");
    }

    public PhoneVerificationRequest(String mobileNumber, String code) {
        this.mobileNumber = mobileNumber;
        this.code = code;
    }
}
