package com.cyletec.model.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyletec.model.api.data.JwtRotationResult;

/**
 * A receiver listening for identifier {@link Intent}s for the SDK to receive rotated values.
 *
 * A listener should be listening for both {@link VibeAuthConstants#ACTION_IDENTIFIER_EXPIRED} and {@link VibeAuthConstants#ACTION_IDENTIFIER_UPDATED}
 * when it is called with {@link VibeAuthConstants#ACTION_IDENTIFIER_EXPIRED} a new identifier rotation is needed in response to
 * {@link VibeAuthConstants#ACTION_IDENTIFIER_UPDATED} the SDK has successfully updated an identifier.
 *
 * A listener should respond to rotation or update complete requests by returning a new identifier rotation or ignoring the result
 *
 * @deprecated will be removed in a future version
 */
@Deprecated(forRemoval = true)
public abstract class VibeJwtProvider extends BroadcastReceiver {

    /**
     * Tag string for logging
     */
    protected static final String TAG = "VibeJwtProvider";

    /**
     * Called when SDK requests a rotation of the external identifier
     *
     * @param context context parameter
     * @return new external identifier value
     */
    protected abstract JwtRotationResult provideJwt(Context context);

    /**
     * Called when SDK updated the external identifier
     *
     * @param context context parameter
     */
    protected void onRotationCompleted(Context context) {
        // Do nothing
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent, or one without an action, is ignored.
        String action = intent == null ? null : intent.getAction();
        if (VibeAuthConstants.ACTION_IDENTIFIER_EXPIRED.equals(action)) {
            JwtRotationResult jwt = provideJwt(context);
            // When provideJwt returns null no result is set, so the broadcast result stays as it
            // was.
            if (jwt != null) {
                Bundle bundle = new Bundle();
                // The requester reads the rotation from the result extras under this key.
                bundle.putParcelable(VibeAuthConstants.EXTRA_ROTATION_RESULT, jwt);
                setResult(Activity.RESULT_OK, null, bundle);
            }
        } else if (VibeAuthConstants.ACTION_IDENTIFIER_UPDATED.equals(action)) {
            // This only notifies the subclass; no result is set for an update.
            onRotationCompleted(context);
        }
    }
}
