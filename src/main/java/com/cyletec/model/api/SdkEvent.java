package com.cyletec.model.api;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * @deprecated will be removed in a future version
 */
@Deprecated(forRemoval = true)
@Retention(RetentionPolicy.SOURCE)
@StringDef({SdkEvent.USER_NOTIFICATION_TAPPED, SdkEvent.USER_NOTIFICATION_DISMISSED})
public @interface SdkEvent {
    /**
     * @deprecated will be removed in a future version
     */
    @Deprecated
    String USER_NOTIFICATION_TAPPED = "USER_NOTIFICATION_TAPPED";
    /**
     * @deprecated will be removed in a future version
     */
    @Deprecated
    String USER_NOTIFICATION_DISMISSED = "USER_NOTIFICATION_DISMISSED";
}
