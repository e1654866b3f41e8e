package com.cyletec.vibe.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyletec.model.domain.context.WaypointRequest;
import com.cyletec.model.domain.journey.VibeLeg;
import com.cyletec.model.domain.routing.Stop;
import com.cyletec.model.domain.routing.StopRequest;
import com.cyletec.model.domain.timeline.TimelineActivity;
import com.cyletec.model.domain.timeline.TimelineItem;
import com.cyletec.model.domain.timeline.TimelineRequest;
import com.cyletec.model.domain.timeline.Waypoint;
import com.cyletec.model.domain.timeline.WaypointType;
import com.cyletec.vibe.Timeline;
import com.cyletec.vibe.VibeSdk;

import de.dalridor.AppHost;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingWebView.class)
public class TimelineImplTest {

    private AppHost host;

    @Before
    public void start() throws Exception {
        host = Answer.startRegistered();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void checkInsAreWaypointsOfTheTimelineWithTheirFeedback() throws Exception {
        final Answer<List<Stop>> stops = new Answer<>();
        VibeSdk.getInstance().getRouting().findStops(new StopRequest.Builder().byName("Central").build(), stops, stops);
        final WaypointRequest here = new WaypointRequest.Builder().atLocation(stops.get("findStops").get(0)).build();
        Answer.awaitActive(true);
        final Answer<Void> in = new Answer<>();
        VibeSdk.getInstance().getContext().checkIn(here, in, in);
        in.get("checkIn");
        final Answer<Void> out = new Answer<>();
        VibeSdk.getInstance().getContext().checkOut(here, out, out);
        out.get("checkOut");

        final Timeline timeline = VibeSdk.getInstance().getTimeline();
        final Answer<List<TimelineItem<Waypoint>>> waypoints = new Answer<>();
        timeline.fetchWaypointActivities(new TimelineRequest.Builder().build(), waypoints, waypoints);
        final List<TimelineItem<Waypoint>> items = waypoints.get("fetchWaypointActivities");
        assertEquals(List.of(WaypointType.CHECK_IN, WaypointType.CHECK_OUT),
                items.stream().map(item -> item.getActivity().getWaypointType()).toList());
        final String checkIn = items.get(0).getId();
        final Answer<TimelineItem<? extends TimelineActivity>> one = new Answer<>();
        timeline.fetchActivity(checkIn, one, one);
        assertEquals(checkIn, one.get("fetchActivity").getId());
        final Answer<List<TimelineItem<VibeLeg>>> legs = new Answer<>();
        timeline.fetchJourneyLegActivities(new TimelineRequest.Builder().build(), legs, legs);
        assertTrue(legs.get("fetchJourneyLegActivities").isEmpty());

        final Answer<Void> feedback = new Answer<>();
        timeline.sendFeedback(checkIn, false, "I was at home", feedback, feedback);
        feedback.get("sendFeedback");
        final Answer<List<TimelineItem<? extends TimelineActivity>>> correct = new Answer<>();
        timeline.fetchActivities(new TimelineRequest.Builder().build(), correct, correct);
        assertEquals(List.of(items.get(1).getId()), correct.get("fetchActivities").stream().map(TimelineItem::getId).toList());
        final Answer<List<TimelineItem<? extends TimelineActivity>>> all = new Answer<>();
        timeline.fetchActivities(new TimelineRequest.Builder().includeIncorrect().build(), all, all);
        final TimelineItem<? extends TimelineActivity> corrected = all.get("fetchActivities").get(0);
        assertFalse(corrected.getFeedback().isCorrect());
        assertEquals("I was at home", corrected.getFeedback().getDescription());
    }
}
