package com.cyletec.internal;

import android.graphics.Color;

import com.fasterxml.jackson.databind.util.StdConverter;

/**
 * Class used to convert string to color.
 */
public final class ColorConverter extends StdConverter<String, Integer> {

    /**
     * Parse the given string as a color.
     * <p/>
     * Strings starting with '#', six hex digits (RRGGBB) and the red,green,blue format are
     * supported; other strings are passed to {@link Color#parseColor(String)}.
     *
     * @param color The color string; {@code null} or empty yields {@link Color#TRANSPARENT}.
     * @return The parsed color.
     */
    public static Integer parseColor(String color) {
        // Null and empty map to transparent instead of throwing.
        if (color == null || color.isEmpty()) {
            return Color.TRANSPARENT;
        }

        final var first = color.charAt(0);
        if (first == '#') {
            return Color.parseColor(color);
        }

        if (color.contains(",")) {
            // Only the first three parts are read, e.g. "255,128,0" gives rgb(255,128,0). Fewer
            // parts, spaces or non-numeric parts throw.
            final var rgb = color.split(",");
            final var red = Integer.parseInt(rgb[0]);
            final var green = Integer.parseInt(rgb[1]);
            final var blue = Integer.parseInt(rgb[2]);

            return Color.rgb(red, green, blue);
        }

        // Bare hex such as "FF8800" gains a '#'. Anything else goes to Color.parseColor, which
        // throws on unknown names.
        if (color.matches("^[\\dA-Fa-f]{6}$")) {
            color = "#" + color;
        }
        return Color.parseColor(color);
    }

    @Override
    public final Integer convert(String value) {
        return parseColor(value);
    }
}
