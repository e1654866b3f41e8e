/*
 * Contract for fetching journey intents as one-shot Singles, either all of them or only the
 * pending or completed ones, plus a user-state lookup that is marked for removal.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.context.UserStateInfo;
import com.cyletec.model.domain.journey.VibeJourneyIntent;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

public interface JourneyIntentProvider {

  Single<List<VibeJourneyIntent>> getIntents();

  @Deprecated(forRemoval = true)
  Single<UserStateInfo> getUserState();

  Single<List<VibeJourneyIntent>> getPendingIntents();

  Single<List<VibeJourneyIntent>> getCompletedIntents();
}
