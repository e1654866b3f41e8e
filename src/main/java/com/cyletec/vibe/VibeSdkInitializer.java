/*
 * Creates the SDK client during androidx.startup and registers it with VibeSdk, feeding the
 * client's state into VibeSdk's state stream.
 */
package com.cyletec.vibe;

import androidx.startup.Initializer;
import androidx.work.WorkManagerInitializer;

import com.cyletec.internal.DeferredProxy;
import com.cyletec.internal.StateConsumer;
import com.cyletec.service.source.ActivityForegroundTracker;
import com.cyletec.vibe.internal.VibeSdkClient;

import java.util.Collections;
import java.util.List;

public class VibeSdkInitializer implements Initializer<VibeSdk.Instance> {

  @Override
  public VibeSdk.Instance create(final android.content.Context context) {
    ActivityForegroundTracker.install(context);
    // setInstance later points this proxy at VibeSdk's state subject.
    final DeferredProxy<StateConsumer> deferredProxy = new DeferredProxy<>(StateConsumer.class);
    final VibeSdkClient client = new VibeSdkClient(context, deferredProxy.getProxy());
    // client::release is what addVibeStateObserver invokes; a second call leaves the first
    // instance in place.
    VibeSdk.setInstance(client.getInstance(), client::release, deferredProxy);
    return VibeSdk.getInstance();
  }

  @Override
  public List<Class<? extends Initializer<?>>> dependencies() {
    // WorkManager is initialized before this runs.
    return Collections.singletonList(WorkManagerInitializer.class);
  }
}
