/*
 * Holds a lookup table in which index n gives 10 to the power n, for n from 0 to 6.
 */
package app.util;

public class PowersOfTen {

    public static final int[] POWERS_OF_TEN =
        new int[] {
            1, /* 0 / 10^0 */
            10, /* 1 / 10^1 */
            100, /* 2 / 10^2 */
            1000, /* 3 / 10^3 */
            10000, /* 4 / 10^4 */
            100000, /* 5 / 10^5 */
            1000000, /* 6 / 10^6 */
        };
}
