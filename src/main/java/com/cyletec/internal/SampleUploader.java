/*
 * Stores scored timestamp samples and, on start, folds them into Pedometer spans whose score is
 * the rise across the span. mergeSamples writes the spans through sampleStore.deleteAll, then
 * deletes the raw samples it covered. It keeps the newest sample and any samples behind a
 * too-short trailing span. A static semaphore lets only one merge run at a time across all
 * instances.
 */
package com.cyletec.internal;

import com.cyletec.data.persistence.model.sensing.Pedometer;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeEmitter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.Semaphore;

public final class SampleUploader implements SessionController {
    private static final Semaphore uploadLock = new Semaphore(1);

    private final SensingItemDao sampleStore;
    private final CompletableTask taskQueue;

    private void mergeSamples(List<ScoredTimestamp> allItems) {
        // Fewer than two samples give no span, so nothing is written or deleted.
        if (allItems.size() < 2) {
            return;
        }

        // The last sample may still be in progress, so it is never deleted.
        HashSet<ScoredTimestamp> excluded = new HashSet<>();
        excluded.add(allItems.get(allItems.size() - 1));

        ArrayList<Pedometer> mergedSamples = new ArrayList<>();
        var iterator = allItems.iterator();
        var firstComponent = iterator.next();

        // Iterate through all samples and extend the current span as long as
        //   * the score stays the same or the sample lies within 5s of the span start
        //   * the next score is larger or equal to the current one
        //   * the span stays within 10s if the score rose above the span start
        while (iterator.hasNext()) {
            var component = iterator.next();

            // Trace with (ms, score) samples (0,10), (3000,10), (6000,12), (9000,15), (12000,15).
            // The span from 0 grows while the score stays 10 and ends at 6000 with score 2. The
            // span from 6000 reaches 12000 with score 3, because 9000 lies within 5000 ms of its
            // start.
            while ((component.getScore() == firstComponent.getScore()
                    || component.getTimestamp() - firstComponent.getTimestamp() < 5000)
                    && iterator.hasNext()) {
                var nextComponent = iterator.next();
                // A falling score, or a span that has risen and would pass 10000 ms, closes the
                // span at the current sample.
                if (nextComponent.getScore() < component.getScore()
                        || (component.getScore() > firstComponent.getScore()
                        && nextComponent.getTimestamp() - firstComponent.getTimestamp() > 10000)) {
                    // Close the current span; the next sample is merged with its end right away
                    if (firstComponent.getTimestamp() > component.getTimestamp()) {
                        // Thrown inside the merge action, this fails the completable returned by
                        // start.
                        throw new IllegalArgumentException("Samples out of order");
                    }

                    mergedSamples.add(new Pedometer.Builder()
                            .score(Math.max(component.getScore() - firstComponent.getScore(), 0))
                            .startTime(firstComponent.getTimestamp())
                            .endTime(component.getTimestamp())
                            .build());

                    // The closing sample starts the next span and the next sample becomes its end,
                    // so the span added below covers just that pair.
                    firstComponent = component;
                    component = nextComponent;
                    break;
                } else {
                    // Forward to next sample
                    component = nextComponent;
                }
            }

            if (firstComponent.getTimestamp() > component.getTimestamp()) {
                throw new IllegalArgumentException("Samples out of order");
            }

            // A span whose end score is below its start score gets score 0.
            mergedSamples.add(new Pedometer.Builder()
                    .score(Math.max(component.getScore() - firstComponent.getScore(), 0))
                    .startTime(firstComponent.getTimestamp())
                    .endTime(component.getTimestamp())
                    .build());

            // Reset firstComponent, with potential gap
            firstComponent = component;
        }

        // Drop a trailing span shorter than 5 seconds and keep the raw samples it covers
        if (!mergedSamples.isEmpty()) {
            var lastMerged = mergedSamples.get(mergedSamples.size() - 1);
            // For example, a last span from 9000 to 12000 ms is removed, and every raw sample at
            // 9000 or later stays stored for a later merge.
            if (lastMerged.getEndTimestamp() - lastMerged.getStartTimestamp() < 5000) {
                mergedSamples.remove(lastMerged);
                ListIterator<ScoredTimestamp> listIterator = allItems.listIterator(allItems.size());
                while (listIterator.hasPrevious()) {
                    ScoredTimestamp previous = listIterator.previous();
                    if (previous.getTimestamp() < lastMerged.getStartTimestamp()) {
                        break;
                    }
                    excluded.add(previous);
                }
            }
        }

        if (mergedSamples.isEmpty()) {
            return;
        }

        // Both writes block the thread running the merge, and spans are written before any raw
        // sample is deleted.
        sampleStore
                .deleteAll(mergedSamples)
                .blockingAwait();

        for (ScoredTimestamp component : allItems) {
            if (excluded.contains(component)) {
                continue;
            }
            sampleStore.delete(component)
                    .blockingAwait();
        }
    }

    public SampleUploader(SensingItemDao dao, CompletableTask queue) {
        sampleStore = dao;
        taskQueue = queue;
    }

    @Override
    public final Completable start() {
        // When the permit is taken, the Maybe completes empty and start completes without merging.
        // Otherwise the permit is released in doFinally once the queued read-and-merge ends.
        return Maybe.create((MaybeEmitter<Boolean> emitter) -> {
                    if (uploadLock.tryAcquire()) {
                        emitter.onSuccess(true);
                    } else {
                        emitter.onComplete();
                    }
                })
                .flatMapCompletable(
                        __ -> taskQueue.fromSupplier(
                                () ->
                                        sampleStore.getAllKeys()
                                                .flatMapCompletable(
                                                        components -> Completable.fromAction(
                                                                () -> mergeSamples(components)))
                                                .doFinally(uploadLock::release)));
    }

    @Override
    public final Completable register(ScoredTimestamp packet) {
        @SuppressWarnings("unused")
        int score = packet.getScore();

        return sampleStore.insert(packet);
    }

    @Override
    public final Completable stop() {
        return sampleStore.clear();
    }
}
