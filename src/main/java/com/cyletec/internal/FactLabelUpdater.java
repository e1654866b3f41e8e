/*
 * Handles metric maps that carry a "factLabel" entry by turning the label into the LocalTable
 * value whose table name matches it exactly. A match is saved through the journey record
 * repository, and then a push-notification metric naming the table is sent. No match sends an
 * UnclassifiedError metric instead. Failures while sending metrics are swallowed by
 * onErrorComplete, but a failed save still reaches the subscriber.
 */
package com.cyletec.internal;

import com.cyletec.data.api.model.metrics.FactPushNotification;
import com.cyletec.data.api.model.metrics.UnclassifiedError;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

public class FactLabelUpdater implements MetricsSink {
    private final JourneyRecordRepository factRepo;
    private final MetricsSink2 eventSink;

    public FactLabelUpdater(JourneyRecordRepository factRepo, MetricsSink2 eventSink) {
        this.factRepo = factRepo;
        this.eventSink = eventSink;
    }

    static LocalTable findLabel(String factLabel) {
        // Scans every LocalTable value in declaration order and returns the first whose table name
        // equals the label, or null when none does.
        return Arrays.stream(LocalTable.values()).filter(value -> value.getTableName().equals(factLabel)).findFirst().orElse(null);
    }

    @Override
    public final boolean isAccepted(Map map) {
        return map.containsKey("factLabel");
    }

    @Override
    public final Completable submit(Map<String, String> data) {
        // A missing key becomes a non-null string, so findLabel can compare it without a null
        // check.
        final String factLabel = Objects.requireNonNullElse(data.get("factLabel"), "");

        // Map to CyleTec fact tag
        LocalTable localTable = findLabel(factLabel);
        if (localTable == null) {
            return eventSink.submitMetrics(() -> Single.just(new UnclassifiedError.Builder("Unexpected fact label to update " + factLabel, null).build())).onErrorComplete();
        }

        // andThen holds back the notification until the save completes; if the save fails, no
        // notification is sent and the error propagates.
        return factRepo.save(localTable).andThen(eventSink.submitMetrics(() -> Single.just(new FactPushNotification.Builder(localTable.getTableName()).build())).onErrorComplete());
    }
}
