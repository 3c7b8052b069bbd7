/*
 * Walks all views below a root, without returning the root itself, using a stack of child
 * sequences. The constructor pushes the root's children and pops them at once as the current
 * iterator. next() pushes a sequence for each non-empty ViewGroup it returns, and hasNext() pops
 * the most recent one once the current sequence runs out.
 */
package app.views;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.sequences.Sequence;

/**
 * Iterates over view's descendants only
 */
public final class ViewHierarchyIterator implements Iterator<View>, KMappedMarker {
    public final ArrayList<Sequence<View>> stack;
    public Iterator<? extends View> iterator;

    @Override
    public View next() {
        if (hasNext()) {
            View view = this.iterator.next();
            // Empty groups are skipped because hasNext pops at most one sequence per call, so an
            // empty one on the stack would end iteration early.
            if (((view instanceof ViewGroup) && ((ViewGroup) view).getChildCount() > 0)) {
                ArrayList<Sequence<View>> arrayList = this.stack;
                Intrinsics.checkNotNullParameter(view, "receiver$0");
                arrayList.add(new ViewSequence(view));
            }
            return view;
        }
        throw new NoSuchElementException();
    }

    @Override
    public boolean hasNext() {
        if (!this.iterator.hasNext() && (!this.stack.isEmpty())) {
            if (this.stack.isEmpty()) {
                throw new NoSuchElementException();
            }
            // Popping the last entry makes the order stack-like. For a root whose children are
            // groups A and B, it yields A, B, then B's children, then A's children.
            this.iterator = this.stack.remove(this.stack.size() - 1).iterator();
        }
        return this.iterator.hasNext();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public ViewHierarchyIterator(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        Sequence[] sequences = {new ViewSequence(view)};
        this.stack = new ArrayList(Arrays.asList(sequences));
        if (this.stack.isEmpty()) {
            throw new NoSuchElementException();
        }
        this.iterator = this.stack.remove(this.stack.size() - 1).iterator();
    }
}
