/*
 * Carries an API key and a MonitoringStrategy taken from a config response, built through the
 * nested Builder or rebuilt from a Parcel. The strategy is parcelled as its enum ordinal, with -1
 * standing for null. Because of this, restoring from a Parcel depends on MonitoringStrategy
 * keeping the same constant order as when the Parcel was written.
 */
package com.cyletec.model.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import net.jcip.annotations.Immutable;

/**
 * Class wrapping the data provided from a config response.
 */
@Immutable
public class VibeSdkConfigResult implements Parcelable {

    public static final Parcelable.Creator<VibeSdkConfigResult> CREATOR = new Creator<VibeSdkConfigResult>() {

        @Override
        public VibeSdkConfigResult createFromParcel(final Parcel source) {
            return new VibeSdkConfigResult(source);
        }

        @Override
        public VibeSdkConfigResult[] newArray(final int size) {
            return new VibeSdkConfigResult[size];
        }
    };

    private final String apiKey;
    private final MonitoringStrategy monitoringStrategy;

    private VibeSdkConfigResult(final Parcel source) {
        apiKey = source.readString();
        final int strategyIndex = source.readInt();
        // An index of -1 restores null; otherwise the ordinal picks the constant by position, so a
        // written 2 becomes values()[2].
        monitoringStrategy = strategyIndex < 0 ? null : MonitoringStrategy.values()[strategyIndex];
    }

    /**
     * This constructor is private, so outside code creates instances only through Builder.
     */
    private VibeSdkConfigResult(final String apiKey, final MonitoringStrategy monitoringStrategy) {
        this.apiKey = apiKey;
        this.monitoringStrategy = monitoringStrategy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getApiKey() {
        return apiKey;
    }

    public MonitoringStrategy getMonitoringStrategy() {
        return monitoringStrategy;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(apiKey);
        // Null is encoded as -1 because every real ordinal is zero or greater, which keeps the two
        // cases distinct.
        dest.writeInt(monitoringStrategy == null ? -1 : monitoringStrategy.ordinal());
    }

    /**
     * Fields never set stay null. Each call to build returns a new instance with the current
     * values, so one builder can produce several results.
     */
    public static class Builder {
        private String apiKey;
        private MonitoringStrategy monitoringStrategy;

        public VibeSdkConfigResult build() {
            return new VibeSdkConfigResult(apiKey, monitoringStrategy);
        }

        public Builder withApiKey(final String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder withMonitoringStrategy(final MonitoringStrategy monitoringStrategy) {
            this.monitoringStrategy = monitoringStrategy;
            return this;
        }
    }
}
