package com.cyletec.model.domain.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class RoutingRequestTest {

    private static final RouteRequestPoi FROM = new RouteRequestPoi.Builder().withId("s-central").build();
    private static final RouteRequestPoi TO = new RouteRequestPoi.Builder().withCoordinates(47.41, 8.54).build();

    private static RoutingRequest.Builder request() {
        return new RoutingRequest.Builder(FROM, TO);
    }

    private static void assertRefused(String message, ThrowingRunnable build) {
        assertEquals(message, assertThrows(IllegalArgumentException.class, build).getMessage());
    }

    @Test
    public void conflictingOrInvalidOptionsAreRefused() {
        assertRefused("Can only define one of 'arrive by' or 'depart after', not both",
                () -> request().arriveBy(2_000L).departAfter(1_000L).build());
        assertRefused("Can only define one of 'return arrive by' or 'return depart after', not both",
                () -> request().returnArrivalBy(2_000L).returnDepartureAfter(1_000L).build());
        assertRefused("Can only request previous page or next page, not both",
                () -> request().requestNextPage("n").requestPreviousPage("p").build());
        assertRefused("Defined limit must be larger than zero", () -> request().limitResults(0).build());
        assertRefused("Number of passengers cannot be negative", () -> request().numberAdults(-1).build());
        assertRefused("At least one parameter must be set", () -> new RouteRequestPoi.Builder().withUicId("8503000").build());
    }
}
