package com.cyletec.internal;

import android.net.Uri;

import com.cyletec.model.domain.campaign.NudgeStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stored content of a nudge, shared by info and offer nudges.
 */
public class NudgeContent {
    private final String id;
    private final NudgeStyle style;
    private final String nudgeTitle;
    private final String nudgeText;
    private final Uri detailUri;
    private final int backgroundColor;
    private final int[] backgroundColorGradient;
    private final Uri backgroundImageUri;
    private final Uri imageUri;
    private final String imageDescription;
    private final Uri animationOverlayUri;
    private final List<ActionLink> actions = new ArrayList<>();

    /**
     * A null actions list is stored as an empty one.
     */
    public NudgeContent(String id, NudgeStyle style, String nudgeTitle, String nudgeText, Uri detailUri,
                        int backgroundColor, int[] backgroundColorGradient, Uri backgroundImageUri,
                        Uri imageUri, String imageDescription, Uri animationOverlayUri,
                        List<ActionLink> actions) {
        this.id = id;
        this.style = style;
        this.nudgeTitle = nudgeTitle;
        this.nudgeText = nudgeText;
        this.detailUri = detailUri;
        this.backgroundColor = backgroundColor;
        this.backgroundColorGradient = backgroundColorGradient;
        this.backgroundImageUri = backgroundImageUri;
        this.imageUri = imageUri;
        this.imageDescription = imageDescription;
        this.animationOverlayUri = animationOverlayUri;
        if (actions != null) {
            this.actions.addAll(actions);
        }
    }

    public final String getId() {
        return id;
    }

    public final NudgeStyle getStyle() {
        return style;
    }

    public final String getNudgeTitle() {
        return nudgeTitle;
    }

    public final String getNudgeText() {
        return nudgeText;
    }

    public final Uri getDetailUri() {
        return detailUri;
    }

    public final int getBackgroundColor() {
        return backgroundColor;
    }

    public final int[] getBackgroundColorGradient() {
        return backgroundColorGradient;
    }

    public final Uri getBackgroundImageUri() {
        return backgroundImageUri;
    }

    public final Uri getImageUri() {
        return imageUri;
    }

    public final String getImageDescription() {
        return imageDescription;
    }

    public final Uri getAnimationOverlayUri() {
        return animationOverlayUri;
    }

    public final List<ActionLink> getActions() {
        return Collections.unmodifiableList(actions);
    }
}
