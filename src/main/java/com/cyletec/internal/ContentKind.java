/*
 * Lists the content kinds, each with a version, and joins them in declaration order into one spec
 * string of name:version pairs separated by semicolons.
 */
package com.cyletec.internal;

@Deprecated
public enum ContentKind {
    TRANSIT_INTENT("transitIntent", 1),
    JOURNEY("journey", 1),
    BOOKMARK("bookmark", 1),
    POI("poi", 1),
    TRANSIT_INFO("transitInfo", 1);

    private final String name;

    private final int version;

    ContentKind(String name, int version) {
        this.name = name;
        this.version = version;
    }

    public static String toSpecString() {
        StringBuilder builder = new StringBuilder();
        for (var kind : values()) {
            // The separator is added only between entries, so the five kinds give
            // "transitIntent:1;journey:1;bookmark:1;poi:1;transitInfo:1".
            if (builder.length() > 0) {
                builder.append(';');
            }
            builder.append(kind.name).append(':').append(kind.version);
        }
        return builder.toString();
    }
}
