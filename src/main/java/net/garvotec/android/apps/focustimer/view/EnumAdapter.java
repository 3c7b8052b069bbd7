/*
 * Shows enum constants in a spinner, with a label chosen per constant. A constant that implements
 * DateRangeBasedLabelProvider is labelled from the range last given to setRange. One that
 * implements SimpleLabelProvider supplies its own label, and any other constant shows toString.
 * The same label is used for the closed spinner and for its dropdown rows.
 */
package net.garvotec.android.apps.focustimer.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Adapter to display enum values as android spinner
 */
public class EnumAdapter<T extends Enum> extends ArrayAdapter {
    /**
     * This is the same array passed to the superclass, so a position indexes both alike.
     */
    private final T[] items;
    /**
     * Both range bounds stay 0 until setRange is called.
     */
    private long rangeStart;
    private long rangeEnd;

    public void setRange(long rangeStart, long rangeEnd) {
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        // Redraws the visible rows so that range-based labels pick up the new bounds.
        notifyDataSetChanged();
    }

    public EnumAdapter(Context context, T[] items) {
        super(context, android.R.layout.simple_spinner_dropdown_item, items);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = view.findViewById(android.R.id.text1);
        final T row = items[position];

        // The range check comes first, so a constant implementing both interfaces gets the range
        // label.
        if (row instanceof DateRangeBasedLabelProvider) {
            textView.setText(((DateRangeBasedLabelProvider) row).getRangeLabel(getContext(), rangeStart, rangeEnd));
        } else if (row instanceof SimpleLabelProvider) {
            textView.setText(((SimpleLabelProvider) row).getLabel(getContext()));
        } else {
            textView.setText(row.toString());
        }

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The dropdown row reuses getView, so the custom label replaces the superclass text there
        // as well.
        return getView(position, convertView, parent);
    }

    public interface DateRangeBasedLabelProvider {
        String getRangeLabel(Context context, long from, long to);
    }

    public interface SimpleLabelProvider {
        String getLabel(Context context);
    }
}
