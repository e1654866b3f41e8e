/*
 * Jackson converter that writes a colour integer as a hex string. On API 26 and later it adds a
 * leading alpha byte only when the colour is not fully opaque; older versions always write six RGB
 * digits, dropping alpha.
 */
package com.cyletec.internal;

import android.graphics.Color;
import android.os.Build;

import com.fasterxml.jackson.databind.util.StdConverter;

public final class ColorHexConverter extends StdConverter<Integer, String> {
    private static byte toByte(final float component) {
        // Rounds a 0 to 1 channel to the nearest byte: 0.502 gives 128.5, cast to 128 (80). 1.0
        // gives 255.5, whose byte pattern prints as FF.
        return (byte) (255.0f * component + 0.5f);
    }

    public static String toHex(final Integer color) {
        if (color == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            final Color wrapper = Color.valueOf(color);
            if (wrapper.alpha() < 1.0f) {
                return String.format("#%02X%02X%02X%02X", toByte(wrapper.alpha()), toByte(wrapper.red()),
                        toByte(wrapper.green()), toByte(wrapper.blue()));
            } else {
                return String.format("#%02X%02X%02X", toByte(wrapper.red()), toByte(wrapper.green()),
                        toByte(wrapper.blue()));
            }
        } else {
            return String.format("#%06X", color & 0xffffff);
        }
    }

    @Override
    public final String convert(final Integer value) {
        return toHex(value);
    }
}
