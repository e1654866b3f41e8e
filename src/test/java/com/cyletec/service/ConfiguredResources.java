package com.cyletec.service;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Gives string resources the values an app with another configuration would have, e.g. no API
 * key or another monitoring strategy; every other string is read from the app's resources.
 */
@Implements(Resources.class)
public class ConfiguredResources extends ShadowResources {

    static final Map<Integer, String> STRINGS = new ConcurrentHashMap<>();

    @RealObject
    private Resources real;

    @Implementation
    protected String getString(int id) {
        final String configured = STRINGS.get(id);
        return configured != null ? configured : reflector(ResourcesReflector.class, real).getString(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        String getString(int id);
    }
}
