/*
 * Stores enum values in Intent extras as their name() strings and reads them back; a missing extra
 * reads as null, putEnumExtra writes nothing for null, and a name that is not a constant of the
 * class makes valueOf throw IllegalArgumentException.
 */
package net.garvotec.android.apps.focustimer.utils;

import android.content.Intent;

public class EnumUtils {
    public static <T extends Enum<T>> T getEnumExtra(Intent intent, String extra, Class<T> clazz) {
        final String enumName = intent.getStringExtra(extra);
        if (enumName != null) {
            return Enum.valueOf(clazz, enumName);
        } else {
            return null;
        }
    }

    public static void putEnumExtra(Intent intent, String extraKey, Enum enumValue) {
        if (enumValue != null) {
            intent.putExtra(extraKey, enumValue.name());
        }
    }
}
