package com.cyletec.internal;

import com.cyletec.data.persistence.model.sensing.Visit;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Objects;

/**
 * While started, forwards each visit update from the source to SensingSync, and turns any stream
 * failure into disabling this monitor.
 */
public class VisitTracker extends ConditionMonitor {

  private final VisitSource visitSource;
  private final SensingSync visitStore;
  private final CompositeDisposable disposables = new CompositeDisposable();

  public VisitTracker(SensingDao sensingDao, Clock clock, VisitSource visitSource,
      SensingSync visitStore) {
    super("visits", sensingDao, clock);
    this.visitSource = visitSource;
    this.visitStore = visitStore;
  }

  private Completable sendVisit(LocationFix result) {
    // Updates without coordinates build no Visit and only flush what is pending.
    if (result.hasCoordinates()) {
      // If hasCoordinates is true but getCoordinates returns null, this throws inside the stream
      // and onStart disables the monitor with "unknown".
      return visitStore.sync(new Visit.Builder()
          .withCenterAndRadius(Objects.requireNonNull(result.getCoordinates(),
              "When isStationary is true event must have a center"), result.getAccuracy())
          .withTimestamp(result.getTimestamp())
          .withSentAt(clock.getEpochMillis())
          .build());
    }
    return visitStore.syncAll();
  }

  @Override
  protected final Single<Boolean> checkAvailable() {
    // A disabled source is recorded as an "unavailable" error before false is emitted.
    if (!visitSource.isEnabled()) {
      return disableWithError("unavailable").andThen(Single.just(Boolean.FALSE));
    }
    return Single.just(Boolean.TRUE);
  }

  @Override
  public final boolean isRunning() {
    return visitSource.isEnabled();
  }

  @Override
  protected final void onStart() {
    disposables.add(visitSource.observeValues()
        .flatMapCompletable(this::sendVisit)
        .onErrorResumeNext(throwable -> disableWithError("unknown"))
        .subscribeOn(Schedulers.io())
        .subscribe(() -> {
        }));
  }

  @Override
  protected final void onStop() {
    // clear disposes the running subscription but keeps the container usable for a later onStart.
    disposables.clear();
    // Fire-and-forget flush on its own thread so pending visits are still sent after stopping.
    visitStore.syncAll().subscribeOn(Schedulers.newThread()).subscribe();
  }
}
