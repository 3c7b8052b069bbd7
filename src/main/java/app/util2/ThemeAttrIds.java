/*
 * Holds a fixed array of thirteen integer resource ids in ascending order, shared through a public
 * static field.
 */
package app.util2;

public final class ThemeAttrIds {

    public final static int[] styleableIds = new int[]{
            16843071,
            16843072,
            2130968715,
            2130968716,
            2130968717,
            2130968719,
            2130968720,
            2130968721,
            2130968859,
            2130968860,
            2130968862,
            2130968863,
            2130968865
    };
}
