package com.cyletec.model.domain.campaign;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDateTime;
import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * A Nudge of type OFFER that carries an Offer. Jackson builds it when "type" is "OFFER".
 */
@Immutable
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonIgnoreProperties(ignoreUnknown = true)
public class OfferNudge extends Nudge {

    // Needed for Parcelable support
    public static final Parcelable.Creator<OfferNudge> CREATOR = new Parcelable.Creator<OfferNudge>() {
        @Override
        public OfferNudge createFromParcel(Parcel parcel) {
            return new OfferNudge(parcel);
        }

        @Override
        public OfferNudge[] newArray(int size) {
            return new OfferNudge[size];
        }
    };

    @JsonProperty(value = "offer", required = true)
    private final Offer offer;

    // Required for Jackson
    @SuppressWarnings("unused")
    private OfferNudge() {

        // Offer.MISSING keeps the offer non-null until Jackson sets it, because writeToParcel and
        // equals dereference it.
        this("", null, NudgeStyle.DEFAULT, "", "", Uri.EMPTY, Uri.EMPTY, null, FillContent.NONE, null, Offer.MISSING);
    }

    /**
     * Wrap a {@link Parcel} and deserialize content
     *
     * @param parcel the parcel
     */
    private OfferNudge(final Parcel parcel) {

        super(parcel);
        // The offer is read only after every base field, matching the order in writeToParcel.
        offer = ParcelUtils.readParcelableNonNull(parcel, Offer.CREATOR);
    }

    /**
     * Initialise an OfferNudge with nudge information, expiration date and offer
     *
     * @param id               the id of the nudge
     * @param title            the title of the nudge
     * @param text             the text of the nudge
     * @param animationOverlay overlay to display over the nudge for animation
     * @param image            image to display on the nudge
     * @param expiration       expiration date of the nudge
     * @param offer            the offer of the nudge
     */
    public OfferNudge(final String id,
                      final String communityId,
                      final NudgeStyle style,
                      final String title,
                      final String text,
                      final Uri animationOverlay,
                      final Uri image,
                      final String imageDescription,
                      final FillContent background,
                      final LocalDateTime expiration,
                      final Offer offer) {

        super(NudgeType.OFFER,
              id, communityId, style, title, text, animationOverlay, image, imageDescription, background, expiration);

        // The offer is not null-checked here, yet writeToParcel and equals dereference it.
        this.offer = offer;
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

        super.writeToParcel(out, flags);
        // The offer must follow the base fields so the parcel constructor reads it at the right
        // position.
        offer.writeToParcel(out, flags);
    }

    @Override
    public boolean equals(final Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final OfferNudge nudge = (OfferNudge) o;
        // super.equals already checks the class and every base field, so only the offer is left to
        // compare.
        return super.equals(nudge) &&
                offer.equals(nudge.offer);
    }

    @Override
    public int hashCode() {

        // Every input here is also compared in equals, so equal nudges always hash alike.
        return Objects.hash(super.hashCode(), offer, expiration);
    }

    /**
     * Get the offer of the nudge
     *
     * @return Offer of the nudge
     */
    public Offer getOffer() {

        return offer;
    }
}
