package com.cyletec.common.api;

import static org.junit.Assert.assertEquals;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.subscribers.TestSubscriber;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The bridge ReloadableProxy puts around each DAO, so its streams outlive a reopened database. */
public class RxBridgeTest {

    public interface Dao {
        Flowable<String> observe();
    }

    @Test
    public void aDisposedStreamLeavesTheBridgeAndFollowsTheNewDelegateWhenSubscribedAgain() throws Exception {
        final RxBridge<Dao> bridge = new RxBridge<>(() -> Flowable.just("first").concatWith(Flowable.never()));
        final Flowable<String> stream = bridge.getProxy().observe();

        final TestSubscriber<String> first = stream.test();
        first.awaitCount(1);
        first.cancel();
        awaitCalls(bridge, 0);

        final TestSubscriber<String> again = stream.test();
        again.awaitCount(1);
        bridge.setDelegate(() -> Flowable.just("second").concatWith(Flowable.never()));
        again.awaitCount(2);
        again.assertValues("first", "second");
        awaitCalls(bridge, 1);
    }

    private static void awaitCalls(RxBridge<?> bridge, int expected) throws Exception {
        final Field field = RxBridge.class.getDeclaredField("calls");
        field.setAccessible(true);
        final List<?> calls = (List<?>) field.get(bridge);
        final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (System.nanoTime() < end && size(bridge, calls) != expected) {
            Thread.sleep(10);
        }
        assertEquals(expected, size(bridge, calls));
    }

    private static int size(Object lock, List<?> calls) {
        synchronized (lock) {
            return calls.size();
        }
    }
}
