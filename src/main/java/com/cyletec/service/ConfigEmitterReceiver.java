/*
 * Adapts the reply to the config broadcast into an RxJava Maybe emitter, so that reply completes,
 * succeeds or fails the Maybe waiting on it.
 */
package com.cyletec.service;

import com.cyletec.model.api.data.VibeSdkConfigResult;

import io.reactivex.rxjava3.core.MaybeEmitter;

class ConfigEmitterReceiver extends ConfigResolver.ConfigResponseReceiver {

  final MaybeEmitter<VibeSdkConfigResult> emitter;

  ConfigEmitterReceiver(final MaybeEmitter<VibeSdkConfigResult> emitter) {
    this.emitter = emitter;
  }

  @Override
  final void onConfigResult(final VibeSdkConfigResult config) {
    // A reply that carries no config extra ends the Maybe empty rather than failing it.
    if (config == null) {
      emitter.onComplete();
    } else {
      emitter.onSuccess(config);
    }
  }

  @Override
  final void onConfigError(final RuntimeException error) {
    emitter.onError(error);
  }
}
