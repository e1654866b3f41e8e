/*
 * Jackson model that wraps one UploadRecord under "uploadState" and ignores unknown fields. With
 * class-level NON_DEFAULT, Jackson compares uploadState against a default-constructed instance and
 * omits it when they match.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class UploadStatus {

    static {
        new UploadStatus();
    }

    @JsonProperty("uploadState")
    private final UploadRecord uploadState;

    /**
     * Gives Jackson a no-argument constructor. Jackson then fills the final field from JSON, and
     * it stays UploadRecord.EMPTY when the key is absent.
     */
    private UploadStatus() {
        this(UploadRecord.EMPTY);
    }

    public UploadStatus(UploadRecord uploadState) {
        this.uploadState = uploadState;
    }

    public final UploadRecord getUploadState() {
        return uploadState;
    }

}
