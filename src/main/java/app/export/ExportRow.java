/*
 * Base for the rows of an export report: each row carries a type code and a layout resource, fills
 * an inflated view in bindView and appends its own text to the export file in writeTo.
 * writeEscapedLine is shared by subclasses that write free text; it escapes the text with the Java
 * escaping rules so it stays on one line.
 */
package app.export;

import android.content.Context;
import android.view.View;

import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.text.translate.CharSequenceTranslator;

public abstract class ExportRow {
    public final int type;
    public final int layoutRes;

    public ExportRow(int type, int layoutRes) {
        this.type = type;
        this.layoutRes = layoutRes;
    }

    public abstract void bindView(View view);

    public abstract void writeTo(Context context, FileWriter fileWriter, ExportColumns columns) throws IOException;

    public void writeEscapedLine(FileWriter writer, String string) throws IOException {
        // ESCAPE_JAVA turns quotes, backslashes and control characters into backslash sequences,
        // so a newline in the text becomes the two characters backslash and n.
        CharSequenceTranslator escaper = StringEscapeUtils.ESCAPE_JAVA;
        String escaped;
        if (string == null) {
            escaped = null;
        } else {
            try {
                // Runs the shared translator over the text; characters it does not handle are copied as they are
                StringWriter out = new StringWriter(string.length() * 2);
                int length = string.length();
                int pos = 0;
                // pos counts chars, but a nonzero return from escaper.translate counts the code points it
                // consumed.
                while (pos < length) {
                    int consumed = escaper.translate(string, pos, out);
                    if (consumed == 0) {
                        char current = string.charAt(pos);
                        out.write(current);
                        pos++;
                        // When the translator leaves a high surrogate untouched and a low
                        // surrogate follows, both halves of the pair are copied in one step.
                        if (Character.isHighSurrogate(current) && pos < length) {
                            char next = string.charAt(pos);
                            if (Character.isLowSurrogate(next)) {
                                out.write(next);
                                pos++;
                            }
                        }
                        continue;
                    }
                    // Turns the code-point count into chars: for a single character outside the
                    // Basic Multilingual Plane, consumed is 1 but pos moves by 2.
                    for (int point = 0; point < consumed; point++) {
                        pos += Character.charCount(Character.codePointAt(string, pos));
                    }
                }
                escaped = out.toString();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        writer.write(escaped);
        writer.write("\n");
    }
}
