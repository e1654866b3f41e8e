package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

public final class TimedActions {

  public static final int defaultTag;

  static {
    defaultTag = 0;
  }

  /**
   * Creates an action handle.
   *
   * @param action
   *     An action
   * @param delay
   *     A delay after the action will be executed. The delay must be equal or greater zero.
   *     Otherwise no delay will apply and the action will be immediately.
   */
  public static TimedActionHandle delayed(final Action action, final Duration delay) {
    // toMillis throws ArithmeticException for durations beyond the long range of milliseconds.
    long delayTime = delay.toMillis();
    if (delayTime < 0) {
      delayTime = 0;
    }
    return new TimedActionHandle(Completable.fromAction(action), delayTime);
  }

  private TimedActions() {
    // Constructor to disable default constructor creation.
  }

  public static final class TimedActionHandle {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private boolean cancelled;

    /**
     * Subscribes immediately, so creating the handle already schedules the action. Both branches
     * run it on a new thread, and any error from the action is dropped.
     */
    private TimedActionHandle(final Completable action, final long delay) {
      Completable completeable;
      final Action onComplete;
      final Consumer<? super Throwable> onError;
      if (delay > 0) {
        completeable = Completable.timer(delay, TimeUnit.MILLISECONDS, Schedulers.newThread())
            .andThen(action).doFinally(this::onFinally);
        onComplete = () -> {
          // nothing to do on completion
        };
        onError = error -> {
          // errors are swallowed
        };
      } else {
        completeable =
            action.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.newThread())
                .doFinally(() -> onFinally());
        onComplete = () -> {
          // nothing to do on completion
        };
        onError = error -> {
          // errors are swallowed
        };
      }
      disposables.add(
          completeable.subscribe(onComplete, onError));
    }

    /**
     * Runs on completion, error or disposal. It releases the finished subscription and marks the
     * handle so that a later cancel does nothing.
     */
    private void onFinally() {
      disposables.clear();
      cancelled = true;
    }

    /**
     * Disposing before the timer fires stops the action from running. Once it has finished, this
     * call has no effect.
     */
    public final void cancel() {
      if (cancelled) {
        return;
      }
      disposables.clear();
    }
  }
}
