package com.cyletec.internal;

import io.reactivex.rxjava3.core.Single;

public interface VisitSource extends FlowableSetting<LocationFix> {

  /**
   * One-shot read of the latest visit, beside the stream that observeValues() gives.
   */
  Single<LocationFix> getLatestVisit();

}
