/*
 * Exposes a view's direct children as a Kotlin Sequence. A ViewGroup yields a fresh index-based
 * iterator over its children on each iterator() call, and any other view yields an empty iterator.
 * The child iterator snapshots the child count at creation, and both hasNext and next throw
 * ConcurrentModificationException if the group's count has changed since then.
 */
package app.views;

import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.sequences.Sequence;

/**
 * Iterates over the view's direct children
 */
public final class ViewSequence implements Sequence<View> {
    public final View view;

    @Override
    public Iterator<View> iterator() {
        View view = this.view;
        return !(view instanceof ViewGroup) ? Collections.<View>emptyIterator() : new ChildViewIterator((ViewGroup) view);
    }

    public ViewSequence(View view) {
        this.view = view;
    }

    public static final class ChildViewIterator implements Iterator<View>, KMappedMarker {
        public final int childCount;
        public int index;
        public final ViewGroup parent;

        @Override
        public boolean hasNext() {
            if (childCount != parent.getChildCount()) {
                throw new ConcurrentModificationException();
            }
            return index < childCount;
        }

        @Override
        public View next() {
            if (hasNext()) {
                // Post-increment reads the child at the current index and then advances. With
                // three children, indices 0, 1 and 2 are returned, and a fourth call throws
                // NoSuchElementException.
                View childAt = parent.getChildAt(index++);
                Intrinsics.checkNotNullExpressionValue(childAt, "view.getChildAt(index++)");
                return childAt;
            }
            throw new NoSuchElementException();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }

        public ChildViewIterator(ViewGroup viewGroup) {
            Intrinsics.checkNotNullParameter(viewGroup, "view");
            this.parent = viewGroup;
            this.childCount = viewGroup.getChildCount();
        }
    }
}
