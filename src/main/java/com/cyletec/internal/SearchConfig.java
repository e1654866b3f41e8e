/*
 * Reads the intent search max age, in milliseconds, once from an integer resource and serves it as
 * a long.
 */
package com.cyletec.internal;

import android.content.res.Resources;

import com.cyletec.R;

public class SearchConfig {
    private final long maxAgeMillis;

    public SearchConfig(Resources resources) {
        this.maxAgeMillis = resources.getInteger(R.integer.cyletec_intent_search_max_age_millis);
    }

    public final long getMaxAgeMillis() {
        return this.maxAgeMillis;
    }
}
