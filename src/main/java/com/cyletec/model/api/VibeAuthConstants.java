package com.cyletec.model.api;

/**
 * Constants for the authentication between the host app and the SDK.
 */
@Deprecated(forRemoval = true)
public final class VibeAuthConstants {
    /**
     * Action of the broadcast asking for a rotated identifier.
     **/
    public static final String ACTION_IDENTIFIER_EXPIRED = "com.cyletec.auth.IDENTIFIER_EXPIRED";

    /**
     * Action of the broadcast telling that the identifier was updated.
     **/
    public static final String ACTION_IDENTIFIER_UPDATED = "com.cyletec.auth.IDENTIFIER_UPDATED";

    /**
     * String constant to put the authentication rotation result in a {@link android.os.Bundle}
     **/
    public static final String EXTRA_ROTATION_RESULT = "com.cyletec.auth.ROTATION_RESULT";

    /**
     * Every action and extra name in this class starts with this prefix.
     */
    private static final String PREFIX = "com.cyletec.auth.";

    /**
     * Holds constants only and cannot be instantiated. Receivers compare actions to these strings
     * exactly.
     */
    private VibeAuthConstants() { }
}
