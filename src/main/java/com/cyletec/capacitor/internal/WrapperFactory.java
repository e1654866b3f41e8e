/*
 * Builds a new wrapper on every call. Each wrapper pairs the current VibeSdk instance, or its
 * account, auth or campaigns part, with the VibeSdkCapacitor instance. Nothing is cached, so a
 * VibeWrapper's stored mapper lasts only as long as that wrapper object.
 */
package com.cyletec.capacitor.internal;

import com.cyletec.vibe.VibeSdk;

public final class WrapperFactory {

    private WrapperFactory() {

    }

    public static AccountWrapper getAccountWrapper() {
        // VibeSdk.getInstance() is read at call time, so every wrapper uses whatever instance is
        // current when it is requested.
        return new AccountWrapper(VibeSdk.getInstance().getAccount(),
                VibeSdkCapacitor.getInstance());
    }

    @Deprecated(forRemoval = true)
    public static AuthWrapper getAuthWrapper() {
        return new AuthWrapper(VibeSdk.getInstance().getAuth(),
                VibeSdkCapacitor.getInstance());
    }

    public static CampaignsWrapper getCampaignsWrapper() {
        return new CampaignsWrapper(VibeSdk.getInstance().getCampaigns(),
                VibeSdkCapacitor.getInstance());
    }

    public static VibeWrapper getVibeWrapper() {
        return new VibeWrapper(VibeSdk.getInstance(),
                VibeSdkCapacitor.getInstance());
    }
}
