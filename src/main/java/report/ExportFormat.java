/*
 * Pairs each export format with its file extension and MIME type; TSV is the only constant, so
 * values() has one entry.
 */
package report;

/**
 * File formats of the export. The first one is the one written: tab-separated text.
 */
public enum ExportFormat {
    TSV("tsv", "text/tab-separated-values");

    public final String extension;
    public final String mimeType;

    ExportFormat(String extension, String mimeType) {
        this.extension = extension;
        this.mimeType = mimeType;
    }
}
