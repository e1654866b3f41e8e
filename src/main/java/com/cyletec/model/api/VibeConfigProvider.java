package com.cyletec.model.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyletec.model.api.data.VibeSdkConfigResult;

/**
 * A receiver listening for reconfigure {@link Intent}s issued by the SDK.
 *
 * A listener should respond to reconfigure requests.
 *
 * It should be listed in the {@code AndroidManifest.xml} of the app with
 * a proper intent-filter. For example:
 *
 * <pre>{@code
 * <receiver
 *     android:enabled="true"
 *     android:name=".MyConfigProvider"
 *     android:exported="true">
 *
 *     <intent-filter>
 *         <action android:name="com.cyletec.sdk.action.RECONFIGURE" />
 *     </intent-filter>
 * </receiver>
 * }</pre>
 */
public abstract class VibeConfigProvider extends BroadcastReceiver {

    /**
     * Tag string for logging
     */
    protected static final String TAG = "VibeConfigProvider";

    /**
     * Called when SDK requests a config
     *
     * @param context context
     * @return new config for SDK
     */
    protected abstract VibeSdkConfigResult provideConfig(Context context);

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent, or one without an action, is ignored.
        String action = intent == null ? null : intent.getAction();
        // Other actions leave the broadcast result untouched.
        if (SdkEventInfoConstants.ACTION_RECONFIGURE_REQUEST.equals(action)) {
            VibeSdkConfigResult provided = provideConfig(context);
            // With no config the result code is still OK but carries no extras, so the requester
            // finds no EXTRA_RECONFIGURE_RESULT.
            if (provided == null) {
                setResult(Activity.RESULT_OK, null,null);
                return;
            }

            Bundle bundle = new Bundle();
            // The requester reads the config from the result extras under this key.
            bundle.putParcelable(SdkEventInfoConstants.EXTRA_RECONFIGURE_RESULT, provided);
            setResult(Activity.RESULT_OK, null, bundle);
        }
    }
}
