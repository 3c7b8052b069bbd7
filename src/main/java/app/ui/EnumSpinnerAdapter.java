/*
 * Spinner adapter that shows enum constants, letting a constant supply its own label and
 * optionally fold a numeric range into it.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class EnumSpinnerAdapter<T extends Enum> extends ArrayAdapter {

    public final T[] values;
    /**
     * Both bounds start at 0 until setRange is called and reach only RangeLabelFormatter
     * constants.
     */
    public long rangeStart;
    public long rangeEnd;

    public EnumSpinnerAdapter(@NonNull Context context, @NonNull T[] values) {
        super(context, android.R.layout.simple_spinner_dropdown_item, values);
        this.values = values;
    }

    public void setRange(long start, long end) {
        this.rangeStart = start;
        this.rangeEnd = end;
        // Rows are relabelled on the next redraw, because getView reads the range each time it
        // runs.
        notifyDataSetChanged();
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Dropdown rows reuse getView, so the open list and the closed spinner show the same text.
        return this.getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Relies on the dropdown item layout containing android.R.id.text1.
        TextView textView = view.findViewById(android.R.id.text1);
        final T t = values[position];
        // The range check comes first, so a constant implementing both interfaces always gets the
        // range label.
        if (t instanceof RangeLabelFormatter) {
            textView.setText(((RangeLabelFormatter) t).format(getContext(), rangeStart, rangeEnd));
        } else if (t instanceof LabelFormatter) {
            textView.setText(((LabelFormatter) t).format(getContext()));
        } else {
            textView.setText(t.toString());
        }
        return view;
    }

    /**
     * Implemented by enum constants whose label depends on the current range.
     */
    public interface RangeLabelFormatter {
        String format(Context context, long rangeStart, long rangeEnd);
    }

    public interface LabelFormatter {
        String format(Context context);
    }
}
