package com.cyletec.vibe;

import android.content.Context;
import android.content.Intent;

import com.cyletec.feed.nudge.NudgeDetailFragment;
import com.cyletec.model.api.VibeApiCallback;
import com.cyletec.model.api.VibeApiCompletableCallback;
import com.cyletec.model.api.VibeApiErrorCallback;
import com.cyletec.model.domain.feed.FeedContent;
import com.cyletec.model.domain.feed.FeedGroup;
import com.cyletec.model.domain.feed.NudgeItem;

import java.util.List;

/**
 * Interface providing methods related to the community feed
 */
@Deprecated(forRemoval = true)
public interface Feed {
    /**
     * Sets the tags the feed is filtered by.
     *
     * @param tags the tags
     */
    void configure(List<String> tags);

    /**
     * Deletes a feed item.
     *
     * @param itemId             the id of the feed item
     * @param completionCallback callback for successful completion.
     * @param errorCallback      callback for error handling.
     */
    void deleteFeedItem(String itemId,
                        VibeApiCompletableCallback completionCallback,
                        VibeApiErrorCallback errorCallback);

    /**
     * Returns all feed groups.
     *
     * @param dataCallback callback for the list of {@link FeedGroup} and for error handling.
     */
    void getAllFeedGroups(VibeApiCallback<List<FeedGroup>> dataCallback);

    /**
     * Returns all nudge items.
     *
     * @param dataCallback callback for the list of {@link NudgeItem} and for error handling.
     */
    void getAllNudgeItems(VibeApiCallback<List<NudgeItem>> dataCallback);

    /**
     * Returns the feed.
     *
     * @param dataCallback callback for the {@link FeedContent} and for error handling.
     */
    void getFeed(VibeApiCallback<FeedContent> dataCallback);

    /**
     * Returns the feed group with the given id.
     *
     * @param groupId      the id of the feed group
     * @param dataCallback callback for the {@link FeedGroup} and for error handling.
     */
    void getFeedGroup(String groupId, VibeApiCallback<FeedGroup> dataCallback);

    /**
     * Returns an intent that starts the activity showing a nudge item.
     *
     * @param context     the context
     * @param nudgeItemId the id of the nudge item
     * @return the intent
     */
    Intent getNudgeDetailActivityIntent(Context context, String nudgeItemId);

    /**
     * Returns the nudge item with the given id.
     *
     * @param nudgeItemId  the id of the nudge item
     * @param dataCallback callback for the {@link NudgeItem} and for error handling.
     */
    void getNudgeItem(String nudgeItemId, VibeApiCallback<NudgeItem> dataCallback);

    /**
     * Returns a new fragment showing a nudge item.
     *
     * @param nudgeItemId the id of the nudge item
     * @return the fragment
     */
    NudgeDetailFragment getNewNudgeDetailFragment(String nudgeItemId);
}
