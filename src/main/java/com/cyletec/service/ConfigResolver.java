/*
 * Resolves the SDK configuration by merging an optional override, supplied by another app
 * component, with a static default. resolveConfig looks up receivers for the RECONFIGURE action
 * and sends an ordered broadcast to the single match. ConfigResponseReceiver then reads the config
 * parcel from the result extras and feeds it to the waiting Maybe. The default takes its key from
 * manifest meta-data or else from the string resource, and its monitoring strategy from resources.
 * For each field the override wins when it is non-null, and a strategy still missing after the
 * merge becomes NO_MONITORING.
 */
package com.cyletec.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import androidx.annotation.NonNull;

import com.cyletec.R;
import com.cyletec.internal.BroadcastReceiverResolver;
import com.cyletec.internal.IntentResolver;
import com.cyletec.model.api.data.MonitoringStrategy;
import com.cyletec.model.api.data.VibeSdkConfigResult;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Objects;

class ConfigResolver {

  private final IntentResolver intentResolver;
  private final String apiKey;
  private final MonitoringStrategy monitoringStrategy;

  ConfigResolver(
          @NonNull final BroadcastReceiverResolver intentResolver,
          @NonNull final Resources resources) {
    this.intentResolver = intentResolver;
    final var configuredKey = resources.getString(R.string.cyletec_api_key);
    // An empty resource string is stored as null, so the merge in resolveConfig treats it as
    // having no key.
    this.apiKey = "".equals(configuredKey) ? null : configuredKey;
    MonitoringStrategy monitorStrategy;
    try {
      // Maps the resource text to a strategy: "CHECK_IN" gives CHECK_IN, while unknown non-empty
      // text such as "OFF" gives NO_MONITORING. A missing resource or empty text leaves null, so
      // the later fallback decides.
      monitorStrategy =
              switch (resources.getString(R.string.cyletec_monitoring_strategy_default)) {
                case "CONTINUOUS" -> MonitoringStrategy.CONTINUOUS;
                case "CHECK_IN" -> MonitoringStrategy.CHECK_IN;
                // an empty default leaves the strategy unset
                case "" -> null;
                default -> MonitoringStrategy.NO_MONITORING;
              };
    } catch (final Resources.NotFoundException ex) {
      monitorStrategy = null;
    }
    this.monitoringStrategy = monitorStrategy;
  }

  @SuppressLint("DiscouragedApi")
  @NonNull
  static Maybe<String> getApiKeyFromMetadata(@NonNull final Context context) {
    // Reads the API key from application meta-data; TIRAMISU and later use the flags-object
    // overload of getApplicationInfo. A missing key, a missing meta-data bundle or an unknown
    // package all complete empty instead of failing.
    return Maybe.create(e -> {
      try {
        final var appInfo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? context.getPackageManager().getApplicationInfo(context.getPackageName(),
                                PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA))
                        : context.getPackageManager()
                                .getApplicationInfo(context.getPackageName(),
                                        PackageManager.GET_META_DATA);
        final var metadata = appInfo.metaData;
        final var apiKey = metadata != null ? metadata.getString("com.cyletec.sdk.api_key") : null;
        if (apiKey == null) {
          e.onComplete();
        } else {
          e.onSuccess(apiKey);
        }
      } catch (final PackageManager.NameNotFoundException ex) {
        e.onComplete();
      }
    });
  }

  @NonNull
  private Maybe<VibeSdkConfigResult> queryConfigProvider(@NonNull final Context context,
          @NonNull final Intent configIntent) {
    // ConfigEmitterReceiver is passed as the ordered broadcast's final result receiver, so it runs
    // after the target receiver has set the result code and extras. Downstream work is then moved
    // to the io scheduler.
    return Maybe.<VibeSdkConfigResult>create(e -> context.sendOrderedBroadcast(configIntent, null,
            new ConfigEmitterReceiver(e), null, 0, null, null))
            .observeOn(Schedulers.io());
  }

  @NonNull
  private Single<VibeSdkConfigResult> getDefaultConfig(@NonNull final Context context) {
    // A meta-data key takes precedence over the resource key. Either way the constructor's
    // monitoring strategy is attached, and it may still be null at this point.
    return getApiKeyFromMetadata(context).map(s -> new VibeSdkConfigResult.Builder().withApiKey(s))
            .switchIfEmpty(Single.just(new VibeSdkConfigResult.Builder().withApiKey(this.apiKey)))
            .map(builder -> builder.withMonitoringStrategy(this.monitoringStrategy).build());
  }

  @NonNull
  final Single<VibeSdkConfigResult> resolveConfig(@NonNull final Context context) {
    // Resolution runs on each subscription. No matching component yields an empty override, and
    // more than one fails the Single with IllegalStateException. Exactly one is queried directly.
    return Single.<List<ComponentName>>create(e -> {
      Thread.currentThread().getName();
      final var configIntent = new Intent("com.cyletec.sdk.action.RECONFIGURE");
      e.onSuccess(intentResolver.resolveComponents(configIntent));
    }).flatMapMaybe(resolveInfos -> {
      if (resolveInfos.isEmpty()) {
        return Maybe.empty();
      }
      if (resolveInfos.size() != 1) {
        resolveInfos.size();
        return Maybe.error(new IllegalStateException("Multiple config providers, unable to choose"));
      }

      final var configIntent = new Intent("com.cyletec.sdk.action.RECONFIGURE");
      // The explicit component makes the broadcast reach only the chosen provider;
      // FLAG_RECEIVER_FOREGROUND delivers it at foreground priority.
      configIntent.setFlags(Intent.FLAG_RECEIVER_FOREGROUND);
      configIntent.setComponent(resolveInfos.get(0));
      return queryConfigProvider(context, configIntent);
    }).switchIfEmpty(Single.just(new VibeSdkConfigResult.Builder().build()))
            .zipWith(getDefaultConfig(context), (overrideConfig, staticConfig) -> {
              // When there is no provider, or the provider replies without a config, an empty
              // built config arrives here, so each field falls back to the static config. For
              // example, an override key of null with a static key of "k" gives "k", and an
              // override CONTINUOUS beats a static CHECK_IN. If both strategies are null the
              // result is NO_MONITORING. An error from either zipped source fails the whole
              // Single.
              final var apiKey = overrideConfig.getApiKey();
              final var finalApiKey = apiKey == null ? staticConfig.getApiKey() : apiKey;
              final var monitoringStrategy = overrideConfig.getMonitoringStrategy();
              final var finalMonitoringSetting = monitoringStrategy == null
                      ? staticConfig.getMonitoringStrategy()
                      : monitoringStrategy;
              return new VibeSdkConfigResult.Builder().withApiKey(finalApiKey)
                      .withMonitoringStrategy(Objects.requireNonNullElse(finalMonitoringSetting,
                              MonitoringStrategy.NO_MONITORING))
                      .build();
            });
  }

  /**
   * Result receiver for the ordered RECONFIGURE broadcast; subclasses get one callback per reply,
   * either a config (possibly null) or an error.
   */
  abstract static class ConfigResponseReceiver extends BroadcastReceiver {

    abstract void onConfigResult(final VibeSdkConfigResult config);

    abstract void onConfigError(final RuntimeException error);

    @Override
    public final void onReceive(@NonNull final Context context, @NonNull final Intent intent) {
      // A reply whose action is not RECONFIGURE, or whose result code is not RESULT_OK, is
      // reported as an error and never read.
      if (!"com.cyletec.sdk.action.RECONFIGURE".equals(intent.getAction())) {
        onConfigError(
                new IllegalArgumentException("Unexpected config response: " + intent));
        return;
      }
      if (getResultCode() != Activity.RESULT_OK) {
        onConfigError(new IllegalStateException("Result: Not OK"));
        return;
      }

      // getResultExtras(true) creates an empty bundle when the provider set none, so a missing
      // extra gives a null config instead of a crash. The class-typed getParcelable is used from
      // TIRAMISU on.
      final var resultExtras = getResultExtras(true);
      final var config = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                      ? resultExtras.getParcelable(
                              "com.cyletec.sdk.extra.CONFIG", VibeSdkConfigResult.class) :
                      resultExtras.<VibeSdkConfigResult>getParcelable(
                              "com.cyletec.sdk.extra.CONFIG");
      onConfigResult(config);
    }
  }
}
