/*
 * Parses a Cache-Control header value and keeps only its max-age, in milliseconds. The no-cache,
 * no-store and must-revalidate flags are collected while parsing and passed to the constructor.
 */
package com.cyletec.internal;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class CacheControl {
    private final long maxAgeMillis;
    private CacheControl(long maxAgeMillis, boolean mustReValidate, boolean noCache, boolean noStore) {
        this.maxAgeMillis = maxAgeMillis;
    }
    /**
     * @param header a string following the Cache-Control header syntax
     * @return a {@link CacheControl} object representing the parsed input string
     */
    public static CacheControl parseHeader(final String header) {
        //create atomic references as the lambda captures has to be final
        final AtomicLong maxAgeMillis = new AtomicLong();
        final AtomicBoolean mustReValidate = new AtomicBoolean(false);
        final AtomicBoolean noCache = new AtomicBoolean(false);
        final AtomicBoolean noStore = new AtomicBoolean(false);
        // Directives are split on commas, trimmed and lower-cased, so " Max-Age=60 , no-cache"
        // yields "max-age=60" and "no-cache". Unrecognized directives are ignored, and a null
        // header throws NullPointerException here.
        Arrays.stream(header.split(","))
                .map(s -> s.trim().toLowerCase(Locale.ROOT))
                .forEach(s -> {
                    if (s.startsWith("max-age")) {
                        // A later max-age replaces an earlier one, and a non-numeric value makes
                        // parseInt throw NumberFormatException out of parseHeader.
                        final int seconds = Integer.parseInt(s.substring("max-age=".length()));
                        // Example: max-age=60 gives 60 × 1000 = 60,000 ms; with no max-age
                        // directive the value stays 0.
                        maxAgeMillis.set(TimeUnit.MILLISECONDS.convert(seconds, TimeUnit.SECONDS));
                    } else if ("no-cache".equals(s)) {
                        noCache.set(true);
                    } else if ("no-store".equals(s)) {
                        noStore.set(true);
                    } else if ("must-revalidate".equals(s)) {
                        mustReValidate.set(true);
                    }
                });

        return new CacheControl(maxAgeMillis.get(),
                mustReValidate.get(),
                noCache.get(),
                noStore.get());
    }

    public final long getMaxAgeMillis() {
        return maxAgeMillis;
    }
}
