package com.cyletec.vibe.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyletec.model.domain.feed.FeedContent;
import com.cyletec.model.domain.feed.FeedGroup;
import com.cyletec.model.domain.feed.FeedItem;
import com.cyletec.model.domain.feed.NudgeItem;
import com.cyletec.vibe.Feed;
import com.cyletec.vibe.VibeSdk;

import de.dalridor.AppHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingWebView.class)
public class FeedImplTest {

    private static List<String> itemIds(FeedGroup group) {
        return group.getItems().stream().map(FeedItem::getId).toList();
    }

    @Test
    public void theFeedOfTheSubscribedCommunitiesIsReadAndAnItemDeleted() throws Exception {
        final AppHost host = Answer.startRegistered();
        try {
            final Feed feed = VibeSdk.getInstance().getFeed();
            feed.configure(List.of("app_opened"));
            final Answer<FeedContent> content = new Answer<>();
            feed.getFeed(content);
            final List<FeedGroup> groups = content.get("getFeed").getFeedGroups();
            assertEquals(List.of("c-green-commute"), groups.stream().map(FeedGroup::getId).toList());
            assertTrue(itemIds(groups.get(0)).containsAll(List.of("n-commute-welcome", "n-commute-coffee")));
            final Answer<List<NudgeItem>> nudges = new Answer<>();
            feed.getAllNudgeItems(nudges);
            assertEquals(itemIds(groups.get(0)), nudges.get("getAllNudgeItems").stream().map(NudgeItem::getId).toList());
            final Answer<NudgeItem> nudge = new Answer<>();
            feed.getNudgeItem("n-commute-coffee", nudge);
            assertEquals("n-commute-coffee", nudge.get("getNudgeItem").getId());
            final Answer<FeedGroup> unknown = new Answer<>();
            feed.getFeedGroup("c-old-town", unknown);
            assertEquals("Feed group not found", unknown.error("getFeedGroup").getMessage());

            final Answer<Void> deleted = new Answer<>();
            feed.deleteFeedItem("n-commute-welcome", deleted, deleted);
            deleted.get("deleteFeedItem");
            final Answer<FeedGroup> group = new Answer<>();
            feed.getFeedGroup("c-green-commute", group);
            assertFalse(itemIds(group.get("getFeedGroup")).contains("n-commute-welcome"));
            final Answer<List<FeedGroup>> refreshed = new Answer<>();
            feed.getAllFeedGroups(refreshed);
            assertFalse(itemIds(refreshed.get("getAllFeedGroups").get(0)).contains("n-commute-welcome"));
        } finally {
            host.stop();
        }
    }
}
