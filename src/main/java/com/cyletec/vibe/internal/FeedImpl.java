/*
 * Serves the Feed API by delegating feed, group and nudge data to an AgentSession and tag
 * configuration to a TagStore. Reads pass the session's Single to subscribeSingle with one
 * callback for both success and error. Dismissal goes through subscribeCompletable with separate
 * completion and error callbacks. Lookups by id turn an empty result into an
 * IllegalArgumentException, so the caller gets an error instead of no answer. Nudge details are
 * offered either as an Activity intent or as a fragment that carries the id in its arguments.
 */
package com.cyletec.vibe.internal;

import static com.cyletec.internal.ApiCallbackUtils.subscribeCompletable;
import static com.cyletec.internal.ApiCallbackUtils.subscribeSingle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyletec.feed.nudge.NudgeDetailActivity;
import com.cyletec.feed.nudge.NudgeDetailFragment;
import com.cyletec.internal.AgentSession;
import com.cyletec.internal.TagStore;
import com.cyletec.model.api.VibeApiCallback;
import com.cyletec.model.api.VibeApiCompletableCallback;
import com.cyletec.model.api.VibeApiErrorCallback;
import com.cyletec.model.domain.feed.FeedContent;
import com.cyletec.model.domain.feed.FeedGroup;
import com.cyletec.model.domain.feed.NudgeItem;
import com.cyletec.vibe.Feed;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

@Deprecated(forRemoval = true)
class FeedImpl implements Feed {
    private final AgentSession feedRepository;

    private final TagStore feedConfigService;

    FeedImpl(TagStore feedConfigService, AgentSession feedRepository) {
        this.feedConfigService = feedConfigService;
        this.feedRepository = feedRepository;
    }

    @Deprecated(forRemoval = true)
    @Override
    public void configure(List<String> tags) {
        // Blocks the calling thread until the tags are saved; an error from saveTags is thrown
        // from this call rather than reported through a callback.
        feedConfigService.saveTags(tags).blockingAwait();
    }

    @Deprecated(forRemoval = true)
    @Override
    public void deleteFeedItem(
            String itemId, VibeApiCompletableCallback completionCallback, VibeApiErrorCallback errorCallback
    ) {
        // The item id goes straight to dismissNudge; completion and failure reach their own
        // callbacks.
        subscribeCompletable(feedRepository.dismissNudge(itemId), completionCallback, errorCallback);
    }

    @Deprecated(forRemoval = true)
    @Override
    public void getAllFeedGroups(VibeApiCallback<List<FeedGroup>> dataCallback) {
        // The same callback object receives both the group list and any error.
        subscribeSingle(feedRepository.getGroups(), dataCallback, dataCallback);
    }

    @Deprecated(forRemoval = true)
    @Override
    public void getAllNudgeItems(VibeApiCallback<List<NudgeItem>> dataCallback) {
        subscribeSingle(feedRepository.getNudges(), dataCallback, dataCallback);
    }

    @Deprecated(forRemoval = true)
    @Override
    public void getFeed(VibeApiCallback<FeedContent> dataCallback) {
        subscribeSingle(feedRepository.getFeed(), dataCallback, dataCallback);
    }

    @Deprecated(forRemoval = true)
    @Override
    public void getFeedGroup(String groupId, VibeApiCallback<FeedGroup> dataCallback) {
        // getGroup may complete empty; switchIfEmpty turns that case into an error, so
        // dataCallback's error side receives "Feed group not found" instead of nothing.
        subscribeSingle(
                feedRepository
                        .getGroup(groupId)
                        .switchIfEmpty(Single.error(new IllegalArgumentException("Feed group not found"))),
                dataCallback,
                dataCallback
        );
    }

    @Deprecated(forRemoval = true)
    @Override
    public Intent getNudgeDetailActivityIntent(Context context, String nudgeItemId) {
        // Building the intent is left to NudgeDetailActivity, so the extras it carries are defined
        // there and not here.
        return NudgeDetailActivity.createIntent(context, nudgeItemId);
    }

    @Deprecated(forRemoval = true)
    @Override
    public void getNudgeItem(String nudgeItemId, VibeApiCallback<NudgeItem> dataCallback) {
        // Same empty-to-error handling as getFeedGroup, with the message "Nudge item not found".
        subscribeSingle(
                feedRepository
                        .getNudge(nudgeItemId)
                        .switchIfEmpty(Single.error(new IllegalArgumentException("Nudge item not found"))),
                dataCallback,
                dataCallback
        );
    }

    @Deprecated(forRemoval = true)
    @Override
    public NudgeDetailFragment getNewNudgeDetailFragment(String nudgeItemId) {
        // The fragment is created bare and receives its id only through the arguments bundle set
        // below.
        NudgeDetailFragment nudgeDetailFragment = new NudgeDetailFragment();
        Bundle bundle = new Bundle();
        // The id is stored under the key "nudge_id"; any reader of these arguments has to use the
        // same key. Arguments set before attachment are kept by the platform when the fragment is
        // re-created.
        bundle.putString("nudge_id", nudgeItemId);
        nudgeDetailFragment.setArguments(bundle);
        return nudgeDetailFragment;
    }
}
