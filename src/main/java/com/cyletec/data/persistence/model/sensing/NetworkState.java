package com.cyletec.data.persistence.model.sensing;

import com.cyletec.internal.NetworkType;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Internet availability and network type at a time, one network_state row. The upload flag is
 * stored but not written to JSON.
 */
public class NetworkState {

    @JsonProperty("timestamp")
    private final long timestamp;

    @JsonProperty("internetAvailable")
    private final boolean internetAvailable;

    @JsonProperty("networkType")
    private final NetworkType networkType;

    private boolean upload;

    public NetworkState(long timestamp, boolean internetAvailable, NetworkType networkType) {
        this.timestamp = timestamp;
        this.internetAvailable = internetAvailable;
        this.networkType = networkType;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final boolean isInternetAvailable() {
        return internetAvailable;
    }

    public final NetworkType getNetworkType() {
        return networkType;
    }

    public final boolean isUpload() {
        return upload;
    }

    public final void setUpload(boolean upload) {
        this.upload = upload;
    }

    /**
     * Unset values are 0, disconnected and type NONE.
     */
    public static class Builder {

        private long timestamp;
        private boolean connected;
        private NetworkType type = NetworkType.NONE;

        public final Builder withTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public final Builder withConnected(boolean connected) {
            this.connected = connected;
            return this;
        }

        public final Builder withType(NetworkType type) {
            this.type = type;
            return this;
        }

        public final NetworkState build() {
            return new NetworkState(timestamp, connected, type);
        }
    }
}
