/*
 * Lists the four plugin classes that VibeBridgeActivity registers before the Capacitor bridge is
 * created.
 */
package com.cyletec.capacitor;

import com.getcapacitor.Plugin;

import java.util.List;

public class VibeSdkPlugin {

    public static List<Class<? extends Plugin>> all() {
        return List.of(MainPlugin.class, AuthPlugin.class, AccountPlugin.class, CampaignsPlugin.class);
    }
}
