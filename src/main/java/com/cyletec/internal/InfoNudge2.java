/*
 * Immutable nudge that passes all of its fields to Nudge2 with the action type fixed to INFO.
 * Jackson maps it under the type name "INFO" and ignores unknown properties.
 */
package com.cyletec.internal;

import android.net.Uri;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.cyletec.model.domain.campaign.NudgeStyle;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.List;

import net.jcip.annotations.Immutable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("INFO")
@Immutable
public class InfoNudge2 extends Nudge2 {
    /**
     * No-arg constructor for deserialization. It uses the default style, empty texts, Uri.EMPTY
     * for every link, color 0, an empty gradient, and null for the icon description and intents.
     */
    private InfoNudge2() {
        this(
                NudgeStyle.DEFAULT,
                "",
                "",
                Uri.EMPTY,
                0,
                new int[0],
                Uri.EMPTY,
                Uri.EMPTY,
                null,
                Uri.EMPTY,
                null
        );
    }

    public InfoNudge2(
            final NudgeStyle style,
            final String title,
            final String text,
            final Uri detailsUrl,
            @ColorInt final int backgroundColor,
            @NonNull final @ColorInt int[] backgroundColorsGradient,
            final Uri backgroundImage,
            final Uri iconUrl,
            final String iconDescription,
            final Uri overlayAnimationUrl,
            final List intents) {
        super(ActionType.INFO, style, title, text, detailsUrl, backgroundColor, backgroundColorsGradient, backgroundImage, iconUrl, iconDescription, overlayAnimationUrl, intents);
    }
}
