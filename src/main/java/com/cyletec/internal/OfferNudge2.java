package com.cyletec.internal;

import android.net.Uri;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.cyletec.data.json.InstantDeserializer;
import com.cyletec.data.json.InstantSerializer;
import com.cyletec.model.domain.campaign.NudgeStyle;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.Instant;
import java.util.List;

import net.jcip.annotations.Immutable;

/**
 * Bound to the JSON subtype name "OFFER": a nudge with an offer that can be redeemed until it
 * expires. Unknown fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("OFFER")
@Immutable
public class OfferNudge2 extends Nudge2 {

    @JsonProperty("icon")
    @JsonDeserialize(using = UriDeserializer.class)
    @JsonSerialize(using = UriSerializer.class)
    private final Uri icon;

    @JsonProperty("title2")
    private final String title2;

    @JsonProperty("text2")
    private final String text2;

    @JsonProperty("redeemText")
    private final String redeemText;

    @JsonProperty("secret")
    private final String secret;

    /**
     * Null when the offer never expires.
     */
    @JsonProperty("expires")
    @JsonDeserialize(using = InstantDeserializer.class)
    @JsonSerialize(using = InstantSerializer.class)
    private final Instant expires;

    /**
     * Null while the offer is not redeemed.
     */
    @JsonProperty("redeemed")
    @JsonDeserialize(using = InstantDeserializer.class)
    @JsonSerialize(using = InstantSerializer.class)
    private final Instant redeemed;

    /**
     * Private no-arg constructor for Jackson, with the same placeholders as InfoNudge2.
     */
    private OfferNudge2() {
        this(NudgeStyle.DEFAULT, "", "", Uri.EMPTY, 0, new int[0], Uri.EMPTY, Uri.EMPTY, null, Uri.EMPTY,
                null, Uri.EMPTY, null, null, null, null, null, null);
    }

    public OfferNudge2(
            final NudgeStyle style,
            final String title,
            final String text,
            final Uri detailsUrl,
            @ColorInt final int backgroundColor,
            @NonNull final @ColorInt int[] backgroundColorsGradient,
            final Uri backgroundImage,
            final Uri imageUrl,
            final String imageDescription,
            final Uri overlayAnimationUrl,
            final List intents,
            final Uri icon,
            final String title2,
            final String text2,
            final String redeemText,
            final String secret,
            final Instant expires,
            final Instant redeemed) {
        // The nudge type is fixed to OFFER whatever the arguments.
        super(ActionType.OFFER, style, title, text, detailsUrl, backgroundColor, backgroundColorsGradient,
                backgroundImage, imageUrl, imageDescription, overlayAnimationUrl, intents);
        this.icon = icon;
        this.title2 = title2;
        this.text2 = text2;
        this.redeemText = redeemText;
        this.secret = secret;
        this.expires = expires;
        this.redeemed = redeemed;
    }

    public final Uri getIcon() {
        return icon;
    }

    public final String getTitle2() {
        return title2;
    }

    public final String getText2() {
        return text2;
    }

    public final String getRedeemText() {
        return redeemText;
    }

    public final String getSecret() {
        return secret;
    }

    public final Instant getExpires() {
        return expires;
    }

    public final Instant getRedeemed() {
        return redeemed;
    }
}
