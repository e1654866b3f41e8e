package com.cyletec.capacitor;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.Plugin;

import java.util.List;

/**
 * Activities extending this get every class from VibeSdkPlugin.all registered before the bridge
 * starts.
 */
public class VibeBridgeActivity extends com.getcapacitor.BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // plugins have to be registered before the bridge is created in super.onCreate
        final List<Class<? extends Plugin>> plugins = VibeSdkPlugin.all();
        // Moving this after super.onCreate would leave these plugins off the bridge.
        registerPlugins(plugins);
        super.onCreate(savedInstanceState);
    }
}
