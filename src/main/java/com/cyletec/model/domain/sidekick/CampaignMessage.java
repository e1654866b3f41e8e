/*
 * Pairs a required message text with an optional action Uri. The pair can be read from the JSON
 * keys "message" and "action", with custom Uri serializers for the action, and passed through an
 * Android Parcel. writeToParcel and the Parcel constructor share one layout, text first and action
 * second, so they must be changed together. equals and hashCode cover the same two fields.
 */
package com.cyletec.model.domain.sidekick;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.cyletec.internal.UriDeserializer;
import com.cyletec.internal.UriSerializer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Represents a campaign message, made of a text and an optional action.
 *
 */
@Immutable
@Deprecated(forRemoval = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CampaignMessage implements Parcelable {

    /**
     * Parcelable creation instance.
     *
     */
    public static final Creator<CampaignMessage> CREATOR = new Creator<>() {
        /**
         * {@inheritDoc}
         */
        @Override
        public CampaignMessage createFromParcel(final Parcel in) {
            return new CampaignMessage(in);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public CampaignMessage[] newArray(final int size) {
            return new CampaignMessage[size];
        }
    };
    @JsonProperty("action")
    @JsonSerialize(using = UriSerializer.class)
    @JsonDeserialize(using = UriDeserializer.class)
    private final Uri action;

    @JsonProperty("message")
    private final String message;

    @SuppressWarnings("unused")
    private CampaignMessage() {
        // A null action is the no-action state. The empty text keeps message non-null if Jackson
        // builds the instance here and the JSON has no "message" key.
        this("", null);
    }

    private CampaignMessage(final Parcel in) {
        // The text must be read before the action because writeToParcel writes it first. A null
        // text in the parcel makes requireNonNull throw NullPointerException.
        message = Objects.requireNonNull(in.readString());
        // This read is paired with the ParcelUtils.writeParcelable call in writeToParcel, and the
        // two calls must use the same format.
        action = ParcelUtils.readParcelable(in, Uri.CREATOR);
    }

    @SuppressWarnings("WeakerAccess")
    public CampaignMessage(final String message, final Uri action) {
        this.message = message;
        this.action = action;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final CampaignMessage that = (CampaignMessage) o;
        // message is compared with equals because it is expected to be non-null. Objects.equals
        // lets two messages without an action compare equal, so ("Go", null) equals ("Go", null).
        return !(!message.equals(that.message) || !Objects.equals(action, that.action));
    }

    /**
     * Retrieves the action attached to the message
     *
     * @return The message action; null if no action is set
     */
    public Uri getMessageAction() {
        return action;
    }

    /**
     * Retrieves the message (text) to display to the user
     *
     * @return The message text
     */
    public String getMessageText() {
        return message;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Objects.hash accepts the null action, which keeps hashCode consistent with equals.
        return Objects.hash(message, action);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(message);
        ParcelUtils.writeParcelable(dest, flags, action);
    }
}
