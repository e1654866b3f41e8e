/*
 * Encodes a fixed set of named, versioned features as one string.
 */
package com.cyletec.internal;

@Deprecated
public enum FeatureSet {
    BASIC("basic", 1),
    NUDGE("nudge", 1),
    STYLING("styling", 1),
    TRANSIT_GUIDANCE("transitGuidance", 1);

    private final String featureName;
    private final int featureVersion;

    FeatureSet(String name, int version) {
        this.featureName = name;
        this.featureVersion = version;
    }

    /**
     * Joins the entries in declaration order as name:version separated by semicolons, giving
     * "basic:1;nudge:1;styling:1;transitGuidance:1". The length check skips the separator before
     * the first entry.
     */
    public static String encodeAll() {
        StringBuilder s = new StringBuilder();

        for (FeatureSet feature : FeatureSet.values()) {
            if (s.length() > 0) {
                s.append(';');
            }
            s.append(feature.featureName).append(':').append(feature.featureVersion);
        }

        return s.toString();
    }
}
