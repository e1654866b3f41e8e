package com.cyletec.internal;

import android.os.Looper;

import com.cyletec.model.api.VibeApiErrorCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A proxy whose methods return void are deferred.<br>
 * If setDelegate(T delegate) is called before using those methods, the proxy forwards these calls to the delegate.<br>
 * Other methods cause the proxy to block until setDelegate(T delegate) is called.
 *
 * @param <T>
 *            The type to delegate to.
 */
public class DeferredProxy<T> implements Future<T> {
  private static final String TAG = "u";

  private static final long GET_TIMEOUT_MS = 10000L;

  private final T proxy;
  /**
   * Insertion order is the replay order. A second deferred call to the same void method replaces
   * the earlier arguments and keeps its first position, so it is not queued twice.
   */
  private final Map<Method, Object[]> pendingCalls = new LinkedHashMap<>();

  private CountDownLatch latch;
  private T delegate;

  public DeferredProxy(Class<T> type) {
    latch = new CountDownLatch(1);
    proxy = (T)Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (p, method, args) -> {
      try {
        // Setting the delegate and queuing both happen under this lock, so each void call is
        // either forwarded or queued.
        synchronized (DeferredProxy.this) {
          if (delegate != null) {
            type.getSimpleName();
            method.getName();
            if (!pendingCalls.isEmpty()) {
              replayPendingCalls(delegate);
            }
            return method.invoke(delegate, args);
          } else if (void.class == method.getReturnType()) {
            method.getName();
            pendingCalls.put(method, args);
            return null;
          }
        }

        // A non-void call with no delegate blocks for up to ten seconds, so it is refused on the
        // main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
          throw new IllegalStateException("Don't call synchronous methods on main thread before vibe sdk is initialised");
        }

        Thread.currentThread().getName();
        type.getSimpleName();

        // A cancel or reset during this wait releases the latch with no delegate set, and get then
        // throws InterruptedException.
        return method.invoke(get(GET_TIMEOUT_MS, TimeUnit.MILLISECONDS), args);
      } catch (final InvocationTargetException e) {
        // Runtime exceptions from the delegate are rethrown unwrapped. Checked ones fall through
        // to the IllegalStateException below.
        if (e.getCause() instanceof RuntimeException) {
          throw e.getCause();
        }
      } catch (final IllegalAccessException | InterruptedException | TimeoutException e) {
        if (e.getCause() instanceof RuntimeException) {
          throw e.getCause();
        }
      }
      method.getName();
      throw new IllegalStateException("Failed to invoke " + type.getCanonicalName() + "." + method.getName());
    });
  }

  public T getProxy() {
    return proxy;
  }

  private void replayPendingCalls(T target) {
    Map<Method, Object[]> calls = new LinkedHashMap<>(pendingCalls);
    pendingCalls.clear();
    calls.forEach((method, args) -> {
      try {
        method.invoke(target, args);
      } catch (IllegalAccessException | InvocationTargetException e) {
        method.getName();
      }
    });
  }

  /**
   * Cancels, clears the delegate and any pending calls, and rearms the latch so that the proxy waits for a new delegate.
   */
  public void reset() {
    synchronized (this) {
      cancel(true);
      delegate = null;
      pendingCalls.clear();
      latch = new CountDownLatch(1);
    }
  }

  /**
   * Has no effect once a delegate is set. Otherwise reports cancellation to the first
   * {@link VibeApiErrorCallback} argument of each pending call, drops the pending calls
   * and releases threads waiting for the delegate.
   */
  @Override
  public boolean cancel(boolean mayInterruptIfRunning) {
    synchronized (this) {
      // Once a delegate is set, cancel does nothing and returns false.
      if (isDone()) {
        return false;
      } else {
        delegate = null;
        pendingCalls.forEach((method, args) ->
            Arrays.stream(args == null ? new Object[0] : args)
                .filter(arg -> arg instanceof VibeApiErrorCallback)
                .findFirst()
                .ifPresent(arg -> ((VibeApiErrorCallback)arg).onError(new InterruptedException("Call was cancelled")))
        );
        pendingCalls.clear();
      }
    }
    // Counted down outside the lock. Waiting threads wake, find no delegate and throw
    // InterruptedException.
    latch.countDown();
    return true;
  }

  /**
   * Once set, this proxy will forward any call to the delegate and replays the deferred calls on it.
   * <p>
   * Calling this again replaces the delegate.
   *
   * @param delegate
   *            The delegate instance for this proxy.
   */
  public void setDelegate(final T delegate) {
    synchronized (this) {
      this.delegate = delegate;
      if (pendingCalls.size() > 0) {
        delegate.getClass();
        pendingCalls.size();
        Runnable replayCalls = () -> {
          synchronized (this) {
            Thread.currentThread().getName();
            pendingCalls.forEach((method, args) -> {
              try {
                delegate.getClass();
                method.getName();
                method.invoke(delegate, args);
              } catch (IllegalAccessException | InvocationTargetException e) {
                method.getName();
              }
            });

            pendingCalls.clear();
          }
        };
        // On the main thread the replay runs on a new thread. That thread takes this lock only
        // after setDelegate has released it.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
          // Replay the calls off the main thread
          new Thread(replayCalls).start();
        } else {
          // Replay the calls on the calling thread
          replayCalls.run();
        }
      } else {
        delegate.getClass();
      }
    }
    // Releases threads blocked in get.
    latch.countDown();
  }

  @Override
  public T get() throws InterruptedException {
    latch.await();
    synchronized (this) {
      if (delegate != null) {
        return delegate;
      }
    }
    throw new InterruptedException();
  }

  @Override
  public T get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
    if (latch.await(timeout, unit)) {
      synchronized (this) {
        if (delegate != null) {
          return delegate;
        }
      }
      throw new InterruptedException();
    } else {
      throw new TimeoutException();
    }
  }

  @Override
  public boolean isCancelled() {
    // A released latch with no delegate can only come from cancel.
    return latch.getCount() == 0 && !isDone();
  }

  @Override
  public boolean isDone() {
    synchronized (this) {
      return delegate != null;
    }
  }

}
