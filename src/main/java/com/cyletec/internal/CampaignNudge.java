/*
 * Immutable nudge value that adds a target URI, extra texts, a button text and label, and a start
 * and end instant to the base nudge content. The constructor passes its first twelve arguments
 * unchanged and in order to the superclass and keeps the other seven itself. Every getter here
 * returns its stored field exactly as given.
 */
package com.cyletec.internal;

import android.net.Uri;

import com.cyletec.model.domain.campaign.NudgeStyle;

import java.time.Instant;
import java.util.List;

/**
 * Nudge content with an additional target, texts and start and end times.
 */
public class CampaignNudge extends NudgeContent {
    /**
     * The extra fields are stored exactly as passed, with no null, emptiness or ordering check, so
     * a start after the end or a null instant reaches callers unchanged.
     */
    private final Uri targetUri;
    private final String title2;
    private final String body;
    private final String buttonText;
    private final String buttonLabel;
    private final Instant startTime;
    private final Instant endTime;

    public CampaignNudge(
            String id,
            NudgeStyle style,
            String title,
            String message,
            Uri presentationUri,
            int priority,
            int[] excludeEvents,
            Uri actionUri,
            Uri linkUri,
            String actionTitle,
            Uri imageUri,
            List<ActionLink> actionLinks,
            Uri targetUri,
            String title2,
            String body,
            String buttonText,
            String buttonLabel,
            Instant startTime,
            Instant endTime
    ) {
        super(
                id,
                style,
                title,
                message,
                presentationUri,
                priority,
                excludeEvents,
                actionUri,
                linkUri,
                actionTitle,
                imageUri,
                actionLinks
        );
        this.targetUri = targetUri;
        this.title2 = title2;
        this.body = body;
        this.buttonText = buttonText;
        this.buttonLabel = buttonLabel;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public final Instant getStartTime() {
        return startTime;
    }

    public final Uri getTargetUri() {
        return targetUri;
    }

    public final String getBody() {
        return body;
    }

    /**
     * Returns the title2 field, which no other getter here exposes.
     */
    public final String getTitle3() {
        return title2;
    }

    public final String getButtonText() {
        return buttonText;
    }

    public final String getButtonLabel() {
        return buttonLabel;
    }

    public final Instant getEndTime() {
        return endTime;
    }
}
