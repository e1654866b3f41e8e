package com.cyletec.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.model.api.data.MonitoringStrategy;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.stream.IntStream;

import net.jcip.annotations.Immutable;

/**
 * A snapshot value representing the states of the SDK at a given point in time
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class VibeState implements Parcelable {

    /**
     * The initializing state indicates that the SDK has yet to get an updated snapshot
     * of the SDK state from the service.
     * <p>
     * Because no values have been updated, this represents a null state.
     */
    public static final VibeState INITIALIZING =
        new VibeState(false
            , false
            , MonitoringStrategy.NO_MONITORING
            , Collections.singleton(VibeStateError.INITIALIZING)
            , Collections.emptySet());

    /**
     * CREATOR for the parcelable
     */
    public static final Parcelable.Creator<VibeState> CREATOR = new Parcelable.Creator<VibeState>() {
        public VibeState createFromParcel(Parcel in) {
            return new VibeState(in);
        }

        public VibeState[] newArray(int size) {
            return new VibeState[size];
        }
    };
    /**
     * These are sets, so duplicate errors or warnings collapse into one. Field initializers run
     * before either constructor body, so both constructors can add to them.
     */
    @JsonProperty("errors")
    private final Set<VibeStateError> stateErrors = new HashSet<>();
    @JsonProperty("warnings")
    private final Set<VibeStateWarning> stateWarnings = new HashSet<>();
    @JsonProperty("registered")
    private final boolean registered;
    @JsonProperty("active")
    private final boolean active;
    @JsonProperty("monitoringStrategy")
    private final MonitoringStrategy monitoringStrategy;

    /**
     * Must read in the order writeToParcel writes: registered byte, active byte, strategy ordinal,
     * error count and ordinals, then warning count and ordinals.
     */
    private VibeState(Parcel in) {
        registered = in.readByte() == 1;
        active = in.readByte() == 1;
        // Enums travel as ordinals, so both ends must declare the constants in the same order.
        // Reordering a constant changes what a parcel means.
        monitoringStrategy = MonitoringStrategy.values()[in.readInt()];
        // The count is read once as the range end, then each element reads one int. For example,
        // errors {A, C} are written as 2, ordinal of A, ordinal of C.
        IntStream.range(0, in.readInt()).forEach(i -> stateErrors.add(VibeStateError.values()[in.readInt()]));
        IntStream.range(0, in.readInt()).forEach(i -> stateWarnings.add(VibeStateWarning.values()[in.readInt()]));

    }

    /**
     * Constructor for the state with multiple states
     *
     * @param isRegistered indicates whether the device is registered
     * @param isActive     indicates whether vibe isActive
     * @param strategy     the monitoring strategy being used
     * @param errors       errors contained in this state
     * @param warnings     warnings contained in this state
     */
    public VibeState(final boolean isRegistered,
                     final boolean isActive,
                     final MonitoringStrategy strategy,
                     final Collection<VibeStateError> errors,
                     final Collection<VibeStateWarning> warnings) {
        registered = isRegistered;
        active = isActive;
        monitoringStrategy = strategy;
        // A null collection gives an empty set. The given collections are copied, so later changes
        // to them do not affect this state.
        if (errors != null) {
            stateErrors.addAll(errors);
        }

        if (warnings != null) {
            stateWarnings.addAll(warnings);
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only the exact class matches, so a subclass instance never equals a VibeState.
        if (o == null || getClass() != o.getClass()) return false;
        VibeState vibeState = (VibeState) o;
        return registered == vibeState.registered &&
            active == vibeState.active &&
            monitoringStrategy == vibeState.monitoringStrategy &&
            stateErrors.equals(vibeState.stateErrors) &&
            stateWarnings.equals(vibeState.stateWarnings);
    }

    /**
     * Unmodifiable set of errors
     *
     * @return errors in an unmodifiable set
     */
    public Set<VibeStateError> getErrors() {
        // Callers get read-only views. The sets are filled only in the constructors.
        return Collections.unmodifiableSet(stateErrors);
    }

    /**
     * Get the monitoring strategy being used
     *
     * @return the monitoring strategy
     */
    public MonitoringStrategy getMonitoringStrategy() {
        return monitoringStrategy;
    }

    /**
     * Unmodifiable set of warnings
     *
     * @return warnings in an unmodifiable set
     */
    public Set<VibeStateWarning> getWarnings() {
        return Collections.unmodifiableSet(stateWarnings);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal states have equal hashes.
        return Objects.hash(registered, active, monitoringStrategy, stateErrors, stateWarnings);
    }

    /**
     * Whether the SDK is actively running and collecting data
     *
     * @return whether the SDK is isActive
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Whether the SDK has successfully registered an installation with the service
     *
     * @return whether the SDK is registered
     */
    public boolean isRegistered() {
        return registered;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "isRegistered = %b, isActive = %b, errors = %s, warnings = %s",
            registered, active, Arrays.toString(stateErrors.toArray()),
            Arrays.toString(stateWarnings.toArray()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (registered ? 1 : 0));
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeInt(monitoringStrategy.ordinal());
        dest.writeInt(stateErrors.size());
        // HashSet iteration order is unspecified. The reader adds into a set, so element order in
        // the parcel does not matter.
        stateErrors.forEach(error -> dest.writeInt(error.ordinal()));
        dest.writeInt(stateWarnings.size());
        stateWarnings.forEach(warning -> dest.writeInt(warning.ordinal()));
    }
}
