/*
 * Pairs a score with a timestamp. Identity rests on the timestamp alone, so two instances with the
 * same timestamp but different scores are equal and collapse into one entry in hash-based
 * collections.
 */
package com.cyletec.internal;

public class ScoredTimestamp {

    private final long timestamp;

    private final int score;

    /**
     * Takes the score first and the timestamp second, the reverse of the field order.
     */
    public ScoredTimestamp(final int score, final long timestamp) {
        this.timestamp = timestamp;
        this.score = score;
    }

    public final int getScore() {
        return score;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    @Override
    public final boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        final ScoredTimestamp that = (ScoredTimestamp) object;
        return timestamp == that.timestamp;
    }

    @Override
    public final int hashCode() {
        // Uses only the timestamp, which keeps the hash consistent with equals.
        return Long.valueOf(timestamp).hashCode();
    }

}
