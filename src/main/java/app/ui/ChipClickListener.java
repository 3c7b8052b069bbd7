/*
 * Routes clicks on a chip. A deletable chip reports its Tag to the owning TagsView's tag-removed
 * listener, and any other chip forwards the click to its own onClick.
 */
package app.ui;

import android.view.View;

import app.callbacks2.CallbackAdapter;

import net.garvotec.android.apps.focustimer.model.Tag;
import net.garvotec.android.apps.focustimer.view.ChipView;
import net.garvotec.android.apps.focustimer.view.TagsView;

public final class ChipClickListener implements View.OnClickListener {
    public final ChipView chip;

    public ChipClickListener(ChipView chip) {
        this.chip = chip;
    }

    @Override
    public final void onClick(View view) {
        if (chip.deleteable) {
            ChipView.OnChipDeletedListener listener = chip.onChipDeletedListener;

            if (listener != null) {
                // The delete listener must be a CallbackAdapter whose target is a TagsView, or
                // these casts throw ClassCastException; a null tag-removed listener silently drops
                // the event.
                TagsView.OnTagRemovedListener tagRemovedListener = ((TagsView) ((CallbackAdapter) listener).target).onTagRemovedListener;
                if (tagRemovedListener != null) {
                    // The chip's view tag must hold a Tag object.
                    tagRemovedListener.onTagRemoved((Tag) chip.getTag());
                }
            }
        } else {
            chip.onClick(chip);
        }
    }
}
