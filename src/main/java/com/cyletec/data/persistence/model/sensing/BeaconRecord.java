package com.cyletec.data.persistence.model.sensing;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A ranged Bluetooth beacon, one beacon_info row. The three ids are the beacon's UUID, major and
 * minor; major and minor may be null. The upload flag is stored but not written to JSON.
 */
public class BeaconRecord {

    @JsonProperty("timestamp")
    private final long timestamp;

    @JsonProperty("beaconId1")
    private final String beaconId1;

    @JsonProperty("beaconId2")
    private final String beaconId2;

    @JsonProperty("beaconId3")
    private final String beaconId3;

    @JsonProperty("name")
    private final String name;

    @JsonProperty("rssi")
    private final int rssi;

    @JsonProperty("txPower")
    private final int txPower;

    private boolean upload;

    public BeaconRecord(long timestamp, String beaconId1, String beaconId2, String beaconId3,
                        String name, int rssi, int txPower) {
        this.timestamp = timestamp;
        this.beaconId1 = beaconId1;
        this.beaconId2 = beaconId2;
        this.beaconId3 = beaconId3;
        this.name = name;
        this.rssi = rssi;
        this.txPower = txPower;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final String getBeaconId1() {
        return beaconId1;
    }

    public final String getBeaconId2() {
        return beaconId2;
    }

    public final String getBeaconId3() {
        return beaconId3;
    }

    public final String getName() {
        return name;
    }

    public final int getRssi() {
        return rssi;
    }

    public final int getTxPower() {
        return txPower;
    }

    public final boolean isUpload() {
        return upload;
    }

    public final void setUpload(boolean upload) {
        this.upload = upload;
    }

    /**
     * Unset ids and name stay null; timestamp, rssi and txPower stay 0.
     */
    public static class BeaconRecordBuilder {

        private long timestamp;
        private String uuid;
        private String major;
        private String minor;
        private String name;
        private int rssi;
        private int txPower;

        public final BeaconRecordBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public final BeaconRecordBuilder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public final BeaconRecordBuilder setMajor(String major) {
            this.major = major;
            return this;
        }

        public final BeaconRecordBuilder setMinor(String minor) {
            this.minor = minor;
            return this;
        }

        public final BeaconRecordBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public final BeaconRecordBuilder setSignal(int rssi, int txPower) {
            this.rssi = rssi;
            this.txPower = txPower;
            return this;
        }

        public final BeaconRecord build() {
            return new BeaconRecord(timestamp, uuid, major, minor, name, rssi, txPower);
        }
    }
}
