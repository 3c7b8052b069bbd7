/*
 * Names the eight export columns; header and data rows walk this array in order, so its order sets
 * the column order.
 */
package app.export;

public class ExportColumns {
    public final static String[] columnNames = {
            "Date",             // 0
            "Record Type",      // 1
            "Start Time",       // 2
            "End Time",         // 3
            "Hours",            // 4
            "Minutes",          // 5
            "Session Type",     // 6
            "Tags",             // 7
    };
}
