/*
 * Checked Jackson processing error raised when the base URL attribute is absent.
 */
package com.cyletec.data.json.mixin;

import com.fasterxml.jackson.core.JsonProcessingException;

class MissingBaseUrlException extends JsonProcessingException {
    MissingBaseUrlException() {
        super("base url must be provided as attribute");
    }
}
