/*
 * Shows the nudge detail screen full screen inside a dialog and passes its outcome back to the
 * caller. newInstance stores the request name and nudge id as arguments. It also attaches a
 * lifecycle observer that calls the DismissListener when the dialog is destroyed. The hosted
 * NudgeDetailFragment posts its results to this dialog's child fragment manager. The listener set
 * up in onCreate forwards each bundle to the parent manager under the caller's request name and
 * then closes the dialog.
 */
package com.cyletec.service;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.cyletec.R;

import java.util.Objects;

/** Dialog wrapper for {@link NudgeDetailFragment}. */
public class NudgeDetailDialogFragment extends DialogFragment {

  /**
   * Passed to the child as its "request" argument; the child posts results under this key and
   * onCreate listens for it.
   */
  private static final String RESULT_REQUEST_KEY =
      NudgeDetailDialogFragment.class.getName().concat(".REQUEST");

  private String requestName;
  private String nudgeId;

  public static NudgeDetailDialogFragment newInstance(
      String requestName,
      String nudgeId,
      NudgeDetailDialogFragment.DismissListener dismissListener) {
    final NudgeDetailDialogFragment fragment = new NudgeDetailDialogFragment();

    final Bundle arguments = new Bundle();
    arguments.putString("request", requestName);
    arguments.putString("nudge_id", nudgeId);
    fragment.setArguments(arguments);

    // Notifies the listener once the dialog's lifecycle is destroyed
    fragment
        .getLifecycle()
        .addObserver(
            new LifecycleEventObserver() {
              @Override
              public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                  // The observer removes itself before notifying, so the listener runs once for
                  // this instance.
                  source.getLifecycle().removeObserver(this);
                  dismissListener.onDismiss();
                }
              }
            });

    return fragment;
  }

  @Override
  public final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setStyle(
        STYLE_NO_FRAME,
        android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);

    final Bundle arguments = getArguments();
    // Both arguments are required, so a fragment not built through newInstance fails here rather
    // than later on a null request name.
    if (null == arguments || !arguments.containsKey("request")) {
      throw new IllegalArgumentException(
          "Argument missing, did you instantiate this fragment using `newInstance`?");
    }

    requestName = Objects.requireNonNull(arguments.getString("request"));
    nudgeId = Objects.requireNonNull(arguments.getString("nudge_id"));

    // Each child result is relayed unchanged to the caller; dismissAllowingStateLoss closes the
    // dialog even if state has already been saved.
    getChildFragmentManager()
        .setFragmentResultListener(
            RESULT_REQUEST_KEY,
            this,
            (nestedRequest, bundle) -> {
              getParentFragmentManager().setFragmentResult(requestName, bundle);
              if (RESULT_REQUEST_KEY.equals(nestedRequest)) {
                dismissAllowingStateLoss();
              }
            });
  }

  @Override
  public final View onCreateView(
      final LayoutInflater inflater,
      final ViewGroup container,
      final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.cyletec_fragment_dialog_wrapper, container, false);
  }

  @Override
  public final void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // On recreation the child fragment manager restores the existing child, so a new one is added
    // only on first creation.
    if (null == savedInstanceState) {
      final Fragment fragment = new NudgeDetailFragment();
      final Bundle arguments = new Bundle();
      arguments.putString("request", RESULT_REQUEST_KEY);
      arguments.putString("nudge_id", nudgeId);
      fragment.setArguments(arguments);

      getChildFragmentManager()
          .beginTransaction()
          .replace(R.id.fragment_placeholder, fragment, null)
          .commit();
    }
  }

  @FunctionalInterface
  public interface DismissListener {

    void onDismiss();
  }
}
