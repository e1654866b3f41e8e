package com.cyletec.model.domain.journey;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.model.domain.ModeOfTransport;
import com.cyletec.model.domain.routing.ServiceDetails;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import net.jcip.annotations.Immutable;

/**
 * Adds no fields of its own; all state and its parcel layout belong to ServiceDetails.
 */
@Deprecated(forRemoval = true)
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class VibeServiceDetails extends ServiceDetails {
    /**
     * Its own CREATOR makes unparcelling produce VibeServiceDetails instead of the superclass
     * type.
     */
    public static final Creator<VibeServiceDetails> CREATOR = new Creator<>() {
        @Override
        public VibeServiceDetails createFromParcel(final Parcel source) {
            return new VibeServiceDetails(source);
        }

        @Override
        public VibeServiceDetails[] newArray(final int size) {
            return new VibeServiceDetails[size];
        }
    };

    /**
     * Reading is left entirely to the superclass, mirroring writeToParcel.
     */
    private VibeServiceDetails(final Parcel source) {
        super(source);
    }

    /**
     * Constructor.
     *
     * @param modeOfTransport  The {@link ModeOfTransport}. {@link ModeOfTransport#UNKNOWN} is used if {@code null}.
     * @param line             The line number.
     * @param lineName         The name of the line which is shown to the user.
     * @param company          The company which operates the line.
     * @param companyName      The name of the company which is shown to the user.
     * @param color            The color of the line which is shown to the user.
     * @param direction        The direction of the service.
     * @param lowerEstimate    The lower estimate value to show the user for the number of people in a vehicle.
     * @param upperEstimate    The upper estimate value to show the user for the number of people in a vehicle.
     * @param additionalIcon   The icon which is shown to the user as URL. An empty URI is used if {@code null}.
     * @param date             The date of the service.
     * @param problemCode      The problem code of the next available service.
     * @param problemText      The problem description of the next available service.
     * @param occupancyStatus  The occupancy status of the vehicle.
     * @param logicOccupancy   The logical occupancy of the vehicle.
     * @param id               The id of the service.
     * @param name             The name of the type of service.
     */
    public VibeServiceDetails(final ModeOfTransport modeOfTransport,
                              final String line,
                              final String lineName,
                              final String company,
                              final String companyName,
                              final String color,
                              final String direction,
                              final Integer lowerEstimate,
                              final Integer upperEstimate,
                              final String additionalIcon,
                              final String date,
                              final String problemCode,
                              final String problemText,
                              final Integer occupancyStatus,
                              final Integer logicOccupancy,
                              final String id,
                              final String name) {
        // The superclass takes arguments in a different order: id, name and direction come first.
        // A null mode of transport becomes UNKNOWN, and a null icon becomes Uri.EMPTY; otherwise
        // it is parsed.
        super(id,
                name,
                direction,
                modeOfTransport == null ? ModeOfTransport.UNKNOWN : modeOfTransport,
                line,
                lineName,
                company,
                companyName,
                color,
                lowerEstimate,
                upperEstimate,
                additionalIcon == null ? Uri.EMPTY : Uri.parse(additionalIcon),
                date,
                problemCode,
                problemText,
                occupancyStatus,
                logicOccupancy);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gets the additional icon to show the user in the app.
     *
     * @return The additional icon.
     * @see #getIconUri()
     */
    @SuppressWarnings("unused")
    public String getIcon() {
        // Gives the string form of the stored icon Uri, which is Uri.EMPTY when the constructor
        // received a null icon.
        return getIconUri().toString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Writes only the superclass state; the Parcel constructor must read back exactly that.
        super.writeToParcel(dest, flags);
    }
}
