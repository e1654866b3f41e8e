/*
 * Setting whose values flow as ActivityHistory, with an extra accessor that returns a
 * RecognitionAvailability.
 */
package com.cyletec.internal;

import com.cyletec.data.model.source.ActivityHistory;

public interface MetricsSource extends FlowableSetting<ActivityHistory> {
    RecognitionAvailability provideLogger();
}
