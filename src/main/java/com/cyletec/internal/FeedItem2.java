/*
 * Holds one feed entry: key, ranking score, timestamp, text, its TimeAndRadiusFilter source,
 * optional nudge and notification content, tags, labels and priority. Every value is set once in
 * the constructor and read through getters. The two string lists are copied into lists the item
 * owns, so later changes to the caller's lists don't reach it.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.feed.content.FeedItemNotificationContent;
import com.cyletec.model.domain.feed.content.FeedItemNudgeContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jcip.annotations.Immutable;

@SuppressWarnings("removal")
@Deprecated
@Immutable
public class FeedItem2 {
    private final String key;
    private final double score;
    private final long timestamp;
    private final String text;
    private final TimeAndRadiusFilter source;
    private final ArrayList<String> tags = new ArrayList<>();
    private final FeedItemNudgeContent nudgeContent;
    private final FeedItemNotificationContent notificationContent;
    private final ArrayList<String> labels = new ArrayList<>();
    private final int priority;

    public FeedItem2(
            String key,
            double score,
            long timestamp,
            String text,
            TimeAndRadiusFilter source,
            List<String> tags,
            FeedItemNudgeContent nudgeContent,
            FeedItemNotificationContent notificationContent,
            List<String> labels,
            int priority) {
        this.key = key;
        this.score = score;
        this.timestamp = timestamp;
        this.text = text;
        this.source = source;
        // Null tags or labels leave the owned list empty instead of failing in addAll.
        if (tags != null) {
            this.tags.addAll(tags);
        }
        this.nudgeContent = nudgeContent;
        this.notificationContent = notificationContent;
        this.priority = priority;
        if (labels != null) {
            this.labels.addAll(labels);
        }
    }

    public final String getKey() {
        return key;
    }

    public final TimeAndRadiusFilter getSource() {
        return source;
    }

    public final String getText() {
        return text;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final double getScore() {
        return score;
    }

    public final FeedItemNotificationContent getNotificationContent() {
        return notificationContent;
    }

    public final FeedItemNudgeContent getNudgeContent() {
        return nudgeContent;
    }

    /**
     * Returns the item's own raw ArrayList rather than a copy or read-only view, so a caller that
     * modifies it changes this item's tags; getLabels wraps its list instead.
     */
    public final ArrayList getTags() {
        return tags;
    }

    public final int getPriority() {
        return priority;
    }

    /**
     * Read-only view over the owned list: it reflects the labels but rejects writes.
     */
    public final List<String> getLabels() {
        return Collections.unmodifiableList(labels);
    }
}
