package com.cyletec.service;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

// Notifies the dismiss listener once the observed owner is destroyed.
class NudgeDetailDialogFragment$1 implements DefaultLifecycleObserver {
  final NudgeDetailDialogFragment.DismissListener listener;

  NudgeDetailDialogFragment$1(NudgeDetailDialogFragment.DismissListener listener) {
    this.listener = listener;
  }

  @Override
  public final void onDestroy(LifecycleOwner it) {
    listener.onDismiss();
  }
}
