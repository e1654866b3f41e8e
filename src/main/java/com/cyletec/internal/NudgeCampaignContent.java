/*
 * NudgeContent subtype that adds no state or behaviour of its own; it only forwards its
 * constructor arguments.
 */
package com.cyletec.internal;

import android.net.Uri;

import com.cyletec.model.domain.campaign.NudgeStyle;

import java.util.List;

public class NudgeCampaignContent extends NudgeContent {
    /**
     * Passes all twelve arguments unchanged and in the same order to NudgeContent; reordering
     * parameters here without matching the parent would silently swap values of the same type,
     * such as the several Uri or String fields.
     */
    public NudgeCampaignContent(String organization,
                                NudgeStyle layoutStyle,
                                String headline,
                                String description,
                                Uri icon,
                                int interactionStatistics,
                                int[] tracking,
                                Uri feedback,
                                Uri feedbackHint,
                                String refUrl,
                                Uri body,
                                List<ActionLink> promotion) {
        super(
                organization,
                layoutStyle,
                headline,
                description,
                icon,
                interactionStatistics,
                tracking,
                feedback,
                feedbackHint,
                refUrl,
                body,
                promotion);
    }
}
