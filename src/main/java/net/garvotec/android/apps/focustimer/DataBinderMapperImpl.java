/*
 * App-level data-binding mapper with no bindings of its own. The two lookup overrides apply a tag
 * check and then return null. The list override delegates to two other mappers: the base-adapters
 * one and the commons app-base one.
 */
package net.garvotec.android.apps.focustimer;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import x0.b_2;
import x0.c_2;

public class DataBinderMapperImpl extends b_2 {
    /**
     * Maps layout ids to values, and get returns 0 for any missing key. Only a layout mapped to a
     * positive value triggers the tag check below.
     */
    public static final SparseIntArray tagRequiredLayouts = new SparseIntArray(0);

    @Override
    public ViewDataBinding b(c_2 bindingComponent, View view, int layoutId) {
        int localizedLayoutId = tagRequiredLayouts.get(layoutId);
        if (localizedLayoutId > 0 && view.getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public ViewDataBinding c(c_2 bindingComponent, View[] views, int layoutId) {
        // A null or empty array returns null before views[0] is read, so no index error can occur.
        if (views == null || views.length == 0) {
            return null;
        }
        int tagRequiredLayoutId = tagRequiredLayouts.get(layoutId);
        if (tagRequiredLayoutId > 0 && views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public List<b_2> a() {
        // Capacity 2 matches the two delegate mappers added below.
        ArrayList<b_2> list = new ArrayList<>(2);
        list.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        list.add(new net.garvotec.android.commons.appbase.DataBinderMapperImpl());
        return list;
    }
}
