/*
 * Lists launch modes; WEB_VIEW maps to JSON WEBVIEW, and unknown values become BROWSER when
 * Jackson's default-enum reading is on.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonProperty;

public enum LaunchMode {

    @JsonProperty("BROWSER")
    @JsonEnumDefaultValue
    BROWSER,

    @JsonProperty("WEBVIEW")
    WEB_VIEW
}
