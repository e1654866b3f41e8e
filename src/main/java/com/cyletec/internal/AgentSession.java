package com.cyletec.internal;

import com.cyletec.model.domain.feed.FeedContent;
import com.cyletec.model.domain.feed.FeedGroup;
import com.cyletec.model.domain.feed.NudgeItem;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.util.List;

/**
 * Service that manages the agent state for the current user.
 *
 * @deprecated
 */
@Deprecated(
    forRemoval = true
)
public interface AgentSession {

    /**
     * Loads the nudges and groups for the current agent.
     *
     * @return Single referencing the loaded feed (nudges and groups)
     */
    Single<FeedContent> loadFeed();

    /**
     * Returns the nudges and groups for the current agent.
     *
     * @return Single referencing the feed (nudges and groups)
     */
    Single<FeedContent> getFeed();

    /**
     * Loads all nudges for the current agent.
     *
     * @return Single with list of all nudges for the current agent
     */
    Single<List<NudgeItem>> getNudges();

    /**
     * Retrieve a single nudge.
     *
     * @param nudgeId
     *         ID of nudge to retrieve.
     *
     * @return Maybe referencing the loaded nudge
     */
    Maybe<NudgeItem> getNudge(String nudgeId);

    /**
     * Loads all groups for the current agent.
     *
     * @return Single with list of all groups for the current agent
     */
    Single<List<FeedGroup>> getGroups();

    /**
     * Retrieve a single group.
     *
     * @param groupId
     *         ID of group to retrieve.
     *
     * @return Maybe referencing the loaded group
     */
    Maybe<FeedGroup> getGroup(String groupId);

    /**
     * Loads all non expired and non-dismissed nudges for the current agent.
     *
     * @return Single with list of non expired and non-dismissed nudges for the current agent
     */
    Single<List<NudgeItem>> getActiveNudges();

    /**
     * Loads all non-expired and non-dismissed groups for the current agent.
     *
     * @return Single with list of non-expired and non-dismissed groups for the current agent
     */
    Single<List<FeedGroup>> getActiveGroups();

    /**
     * Loads all previous dismissed or expired nudges for the current agent.
     *
     * @return Single with list of dismissed or expired nudges for the current agent
     */
    Single<List<NudgeItem>> getNudgeHistory();

    /**
     * Dismisses a nudge.
     *
     * @param nudgeId
     *         ID of nudge to dismiss.
     *
     * @return Completable for dismissed state
     */
    Completable dismissNudge(String nudgeId);

}
