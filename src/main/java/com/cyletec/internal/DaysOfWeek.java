/*
 * Converts between sets of weekdays and int bitmasks using bit positions 1 to 7 from
 * DayOfWeek.getValue(), so bit 0 is never set. For example, {MONDAY, SUNDAY} gives 2 | 128 = 130,
 * and a null set gives 0.
 */
package com.cyletec.internal;

import java.time.DayOfWeek;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

public final class DaysOfWeek {

    private DaysOfWeek() {
        // no instances
    }

    public static int toBitmask(final Set<DayOfWeek> daysOfWeek) {
        int bitmask = 0;
        if (daysOfWeek != null) {
            for (DayOfWeek day : daysOfWeek) {
                bitmask |= (1 << day.getValue());
            }
        }
        return bitmask;
    }

    public static Set<DayOfWeek> fromBitmask(final int byteMask) {
        // Only masks from 1 to 255 are decoded; zero, negative and larger values yield an empty
        // set.
        if (byteMask > 0 && byteMask <= 0b11111111) {
            return Arrays.stream(DayOfWeek.values())
                    .filter(day -> (byteMask & (1 << day.getValue())) > 0)
                    .collect(Collectors.toSet());
        } else {
            return Collections.emptySet();
        }
    }

}
