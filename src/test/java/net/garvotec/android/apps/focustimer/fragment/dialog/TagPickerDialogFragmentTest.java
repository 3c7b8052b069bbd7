/*
 * Exercises the tag picker end to end: it seeds one project (type "P"), two tags (type "T") and
 * one focus default, opens the picker from the timer tab, and checks the chips through a sorted
 * label dump. It then toggles chips, creates a tag through the edit dialog, confirms after sending
 * the activity to the background and back, and finally opens the export screen's picker to see the
 * same projects loaded. Because chips sorts the labels, chip order is checked only where an index
 * is asserted.
 */
package net.garvotec.android.apps.focustimer.fragment.dialog;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.TreeSet;

import net.garvotec.android.apps.focustimer.AppStarter;
import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.activity.ExportDataActivity;
import net.garvotec.android.apps.focustimer.activity.MainActivity;
import net.garvotec.android.apps.focustimer.fragment.TimerFragment;
import net.garvotec.android.apps.focustimer.model.Tag;
import net.garvotec.android.apps.focustimer.view.ChipView;

@RunWith(RobolectricTestRunner.class)
public class TagPickerDialogFragmentTest {

    @Test
    public void pickerKeepsTapsCreatesTagsAndHandsTheSelectionBack() {
        ActivityController<MainActivity> controller = AppStarter.startSignedIn();
        MainActivity main = controller.get();
        String uid = AppStarter.uid();
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        // These writes land only when AppStarter.idle runs, so the picker opens on the seeded
        // data.
        db.getReference("tags/" + uid + "/p1").setValue(tag("p1", "Work", "P"));
        db.getReference("tags/" + uid + "/t1").setValue(tag("t1", "Email", "T"));
        db.getReference("tags/" + uid + "/t2").setValue(tag("t2", "Calls", "T"));
        db.getReference("appSettings/" + uid + "/default_work_tags/t1").setValue("Email");
        AppStarter.idle();

        // The timer's pick chip opens the picker on the default tags of the focus type.
        TimerFragment timer = (TimerFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
        timer.mTagsView.findViewById(R.id.tags_view_pick_button).performClick();
        AppStarter.idle();
        TagPickerDialogFragment picker = (TagPickerDialogFragment) timer.getParentFragmentManager()
                .findFragmentByTag(TagPickerDialogFragment.FRAGMENT_TAG);
        // Each list holds a "+ New ..." chip beside the records; Email is starred because it is
        // the focus default.
        assertEquals("[+ New project, Work]", chips(picker.mProjectsContainer));
        assertEquals("[*Email, + New tag, Calls]", chips(picker.mTagsContainer));

        // Taps on a chip and on its icon toggle it; a tag made through the "new tag" chip joins
        // the selection (with the colour preselected in the palette), and the taps made before stay.
        picker.mProjectsContainer.getChildAt(0).performClick();
        picker.mTagsContainer.getChildAt(0).findViewById(R.id.chip_view_icon).performClick();
        picker.mNewTagButton.performClick();
        AppStarter.idle();
        // The latest dialog is the tag edit dialog that the new-tag chip opened.
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.fragment_tag_edit_dialog_label)).setText("Review");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStarter.idle();
        assertEquals("[*Work, + New project]", chips(picker.mProjectsContainer));
        // Review joins selected while Email stays deselected, so taps made before the list was
        // rebuilt are kept.
        assertEquals("[*Review, + New tag, Calls, Email]", chips(picker.mTagsContainer));
        // The new-tag chip is the last of the four tag children.
        assertEquals(picker.mNewTagButton, picker.mTagsContainer.getChildAt(3));
        Map<?, ?> review = null;
        // The new record's key is generated, so it is found by label; with no match review stays
        // null and the next line throws.
        for (Object value : ((Map<?, ?>) AppStarter.read("tags/" + uid).getValue()).values()) {
            review = "Review".equals(((Map<?, ?>) value).get("label")) ? (Map<?, ?>) value : review;
        }
        assertEquals("T", review.get("type"));
        // The stored colour is the palette's preselected colour.
        assertEquals(0xFFF44336, ((Number) review.get("color")).intValue());

        // OK hands the selection to the timer, which stores it as the focus defaults, also after
        // the picker was left open in the background.
        AppStarter.toBackgroundAndBack(controller);
        ((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStarter.idle();
        Map<?, ?> defaults = (Map<?, ?>) AppStarter.read("appSettings/" + uid + "/default_work_tags").getValue();
        // The defaults compared as sorted labels: Review and Work, and Email has been dropped.
        assertEquals("[Review, Work]", new TreeSet<Object>(defaults.values()).toString());
        // The timer's tag view shows its pick chip plus both new defaults.
        assertEquals("[Pick tags, Review, Work]", chips(timer.mTagsView));

        // The filter picker of the export screen (no sign-in activity) loads the tags too.
        ExportDataActivity export = Robolectric.buildActivity(ExportDataActivity.class,
                new Intent(main, ExportDataActivity.class)).setup().get();
        AppStarter.idle();
        export.mFilteredTagsView.findViewById(R.id.tags_view_pick_button).performClick();
        AppStarter.idle();
        TagPickerDialogFragment filter = (TagPickerDialogFragment) export.getSupportFragmentManager()
                .findFragmentByTag(TagPickerDialogFragment.FRAGMENT_TAG);
        assertEquals("[+ New project, Work]", chips(filter.mProjectsContainer));
    }

    /** The chips' labels, sorted, with "*" before the selected ones. */
    private static String chips(ViewGroup container) {
        TreeSet<String> labels = new TreeSet<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            ChipView chip = (ChipView) container.getChildAt(i);
            labels.add((chip.isSelected() ? "*" : "") + chip.mTextView.getText());
        }
        return labels.toString();
    }

    /**
     * All seeded records share one colour; only uuid, label and type differ.
     */
    private static Tag tag(String uuid, String label, String type) {
        Tag tag = new Tag();
        tag.setUuid(uuid);
        tag.setLabel(label);
        tag.setColor(0xFF9C27B0);
        tag.setType(type);
        return tag;
    }
}
