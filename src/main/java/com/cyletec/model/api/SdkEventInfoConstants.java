package com.cyletec.model.api;

/**
 * Constants describing information about the event.
 */
public final class SdkEventInfoConstants {
    /**
     * The intent action specifier on the listener application
     * @deprecated will be removed in a future version
     */
    @Deprecated
    public static final String ACTION_EVENT = "com.cyletec.sdk.action.EVENT";

    /**
     * Action to request a reconfiguration of the SDK
     */
    public static final String ACTION_RECONFIGURE_REQUEST = "com.cyletec.sdk.action.RECONFIGURE";

    /**
     * Extra name for an {@link com.cyletec.model.api.data.VibeSdkConfigResult}
     */
    public static final String EXTRA_RECONFIGURE_RESULT = "com.cyletec.sdk.extra.CONFIG";

    /**
     * Extra name for an event type. A value should be one of the String constants of {@link SdkEvent}
     * @deprecated will be removed in a future version
     */
    @Deprecated
    public static final String EXTRA_EVENT_TYPE = "com.cyletec.sdk.extra.EVENT_TYPE";

    /**
     * Every action and extra name in this class starts with this prefix.
     */
    private static final String PREFIX = "com.cyletec.sdk.";

    /**
     * Holds constants only and cannot be instantiated. Host apps declare these action strings in
     * intent-filters, so renaming them stops delivery.
     */
    private SdkEventInfoConstants() { }
}
