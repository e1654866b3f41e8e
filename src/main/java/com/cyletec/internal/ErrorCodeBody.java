/*
 * Immutable JSON body that carries one error code string, written by Jackson under the "code" key.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

@Immutable
public class ErrorCodeBody {

    @JsonProperty("code")
    private final String code;

    public ErrorCodeBody(String code) {
        this.code = code;
    }

}
