package com.cyletec.model.domain.campaign;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.time.LocalDateTime;

import net.jcip.annotations.Immutable;

/**
 * A Nudge of type INFO with no fields of its own. Jackson builds this subclass when the JSON
 * "type" property is "INFO".
 */
@Immutable
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonIgnoreProperties(ignoreUnknown = true)
public class InfoNudge extends Nudge {

    // Needed for Parcelable support
    public static final Parcelable.Creator<InfoNudge> CREATOR = new Parcelable.Creator<InfoNudge>() {
        @Override
        public InfoNudge createFromParcel(Parcel parcel) {
            return new InfoNudge(parcel);
        }

        @Override
        public InfoNudge[] newArray(int size) {
            return new InfoNudge[size];
        }
    };

    // Required for Jackson
    @SuppressWarnings("unused")
    private InfoNudge() {

        // Placeholder values that Jackson overwrites. Uri.EMPTY and FillContent.NONE keep the
        // overlay, image and background non-null when the JSON omits them, because writeToParcel
        // and equals dereference them.
        this("", null, NudgeStyle.DEFAULT, "", "", Uri.EMPTY, Uri.EMPTY, null, FillContent.NONE, null);
    }

    /**
     * Wrap a {@link Parcel} and deserialize content
     *
     * @param parcel the parcel
     */
    private InfoNudge(final Parcel parcel) {

        // The parcel layout is exactly the base Nudge layout, so nothing extra is read here.
        super(parcel);
    }

    /**
     * Initialise an InfoNudge with nudge information and expiration date
     *
     * @param id               the id of the nudge
     * @param title            the title of the nudge
     * @param text             the text of the nudge
     * @param animationOverlay overlay to display over the nudge for animation
     * @param image            image to display on the nudge
     * @param expiration       expiration date of the nudge
     */
    public InfoNudge(final String id,
                     final String communityId,
                     final NudgeStyle style,
                     final String title,
                     final String text,
                     final Uri animationOverlay,
                     final Uri image,
                     final String imageDescription,
                     final FillContent background,
                     final LocalDateTime expiration) {

        super(NudgeType.INFO, id, communityId, style, title, text, animationOverlay, image, imageDescription, background, expiration);
    }

    /**
     * Write data to the given parcel
     *
     * @param out   the parcel
     * @param flags the flags
     */
    @SuppressWarnings("ParcelClassLoader")
    @Override
    public void writeToParcel(Parcel out, int flags) {

        // Writes nothing beyond the base fields. Any addition must also be read in the parcel
        // constructor, in the same order.
        super.writeToParcel(out, flags);
    }
}
