/*
 * Link kinds read from JSON. An unrecognized string becomes UNKNOWN when Jackson's
 * READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE feature is enabled.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonProperty;

public enum LinkType {
    @JsonProperty("AFFILIATE")
    AFFILIATE,
    @JsonProperty("CONDITIONS")
    CONDITIONS,
    @JsonProperty("GENERIC")
    GENERIC,
    @JsonProperty("SUPPORT_FORM")
    SUPPORT_FORM,
    @JsonProperty("UNKNOWN")
    @JsonEnumDefaultValue
    UNKNOWN
}
