/*
 * Exercises the tags-and-projects editor by reaching it the way a user does. It signs in, opens
 * Settings from the main menu, clicks the tags preference, then builds each recorded intent into a
 * live activity. The tests add, rename and delete chips through the edit and confirmation dialogs,
 * then check both the chips on screen and the Tag stored under tags/<uid>/<uuid>. save fills
 * whichever edit dialog is showing, chip finds a chip by its label and read fetches the stored
 * copy by uuid. Each click is followed by AppStarter.idle so the next lookup sees the dialog or
 * database change.
 */
package net.garvotec.android.apps.focustimer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import net.garvotec.android.apps.focustimer.AppStarter;
import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.model.Tag;
import net.garvotec.android.apps.focustimer.view.TagsView;

@RunWith(RobolectricTestRunner.class)
public class TagsEditActivityTest {

    /** Signs in, opens Settings from the main menu and its "tags and projects" item. */
    private static TagsEditActivity open() {
        MainActivity main = AppStarter.startSignedIn().get();
        shadowOf(main).clickMenuItem(R.id.activity_main_menu_settings);
        // Settings is launched for a result, so its intent is taken from the for-result queue and
        // built into an activity with Robolectric.
        Intent settingsIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        // Lets pending main-looper work run before the preference fragment is looked up by id.
        AppStarter.idle();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.activity_preferences_fragment))
                .findPreference(settings.getString(R.string.preferences_key_tags_and_projects)).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        TagsEditActivity activity = Robolectric.buildActivity(TagsEditActivity.class, intent).setup().get();
        AppStarter.idle();
        return activity;
    }

    @Test
    public void createRenameAndDelete() {
        TagsEditActivity activity = open();
        // Each container has its own add button: the projects one yields type "P" and the tags one
        // type "T", as the asserts below check.
        activity.mProjectsContainer.findViewById(R.id.tags_view_add_button).performClick();
        AppStarter.idle();
        // Index 5 is the sixth swatch, counted across the palette's rows.
        save("Thesis", 5);
        activity.mTagsContainer.findViewById(R.id.tags_view_add_button).performClick();
        AppStarter.idle();
        save("Reading", 9);
        // Each chip carries its Tag model as its view tag, which supplies the uuid that read
        // needs.
        Tag project = (Tag) chip(activity.mProjectsContainer, "Thesis").getTag();
        Tag tag = (Tag) chip(activity.mTagsContainer, "Reading").getTag();
        // The colours picked in the palette (its array resolves to real colours) are stored.
        assertEquals(0xFF2196F3, read(project).getColor());
        assertEquals("P", read(project).getType());
        assertEquals(0xFF4CAF50, read(tag).getColor());
        assertEquals("T", read(tag).getType());

        // Tapping a chip's body opens its edit dialog, while tapping its icon asks to delete it.
        chip(activity.mProjectsContainer, "Thesis").performClick();
        AppStarter.idle();
        // A negative index taps no swatch, so the rename must keep the earlier colour, as the
        // asserts below check.
        save("Thesis 2", -1);
        chip(activity.mTagsContainer, "Reading").findViewById(R.id.chip_view_icon).performClick();
        AppStarter.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStarter.idle();

        Tag renamed = read(project);
        assertEquals("Thesis 2", renamed.getLabel());
        assertEquals(0xFF2196F3, renamed.getColor());
        assertEquals("P", renamed.getType());
        // read yields null once the node is removed, so the confirmed delete reached the database.
        assertNull(read(tag));
        // The renamed project's chip is updated in place as the container's first child.
        assertEquals("Thesis 2", ((Tag) activity.mProjectsContainer.getChildAt(0).getTag()).getLabel());
        assertEquals(1, activity.mTagsContainer.getChildCount());
    }

    @Test
    public void dialogRulesAndDeleteConfirmation() {
        TagsEditActivity activity = open();
        String uid = AppStarter.uid();
        Tag gym = new Tag();
        gym.setUuid("t1");
        gym.setLabel("Gym");
        gym.setColor(0xFF9C27B0);
        gym.setType("T");
        // The tag is written straight to the database together with an appSettings entry under the
        // same id, so the test can check that deleting it removes both.
        FirebaseDatabase.getInstance().getReference("tags/" + uid + "/t1").setValue(gym);
        FirebaseDatabase.getInstance().getReference("appSettings/" + uid + "/tags/t1").setValue("Gym");
        // Runs pending work so the Gym chip exists before chip() searches for it.
        AppStarter.idle();

        // The project dialog takes its texts from numeric ids; OK waits for a name that is not blank.
        activity.mProjectsContainer.findViewById(R.id.tags_view_add_button).performClick();
        AppStarter.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("New project", shadowOf(dialog).getTitle().toString());
        assertEquals("Save", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // OK starts disabled on an empty name, and the name of two spaces below keeps it disabled,
        // so a blank name counts as empty.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        TextView name = dialog.findViewById(R.id.fragment_tag_edit_dialog_label);
        name.setText("  ");
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        name.setText("Home");
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // A tag opens the tag dialog filled in.
        chip(activity.mTagsContainer, "Gym").performClick();
        AppStarter.idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Edit tag", shadowOf(dialog).getTitle().toString());
        assertEquals("Gym", ((TextView) dialog.findViewById(R.id.fragment_tag_edit_dialog_label)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // Cancelling the confirmation keeps the tag; confirming removes it and its settings entry.
        chip(activity.mTagsContainer, "Gym").findViewById(R.id.chip_view_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppStarter.idle();
        // Cancelling the confirmation leaves the stored tag in place.
        assertNotNull(read(gym));
        chip(activity.mTagsContainer, "Gym").findViewById(R.id.chip_view_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStarter.idle();
        assertNull(read(gym));
        assertNull(AppStarter.read("appSettings/" + uid + "/tags/t1").getValue());
        // A Realtime Database node without children has no value, so once the only tag is gone the
        // whole tags/<uid> node reads as null.
        assertNull(AppStarter.read("tags/" + uid).getValue());
    }

    /** Types the name, taps the palette's colour at the index (none if negative) and taps OK. */
    private static void save(String name, int colour) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.fragment_tag_edit_dialog_label)).setText(name);
        ViewGroup palette = dialog.findViewById(R.id.fragment_tag_edit_dialog_color_picker);
        // The index runs across the palette's rows. Each pass subtracts the size of the row just
        // passed and moves to the next row, until the index falls inside a row. With rows of four
        // swatches, index 5 fails row 0 (5 is not below 4), becomes 1 and taps swatch 1 of row 1.
        // A negative index never enters the loop.
        for (int row = 0; colour >= 0; colour -= ((ViewGroup) palette.getChildAt(row++)).getChildCount()) {
            if (colour < ((ViewGroup) palette.getChildAt(row)).getChildCount()) {
                ((ViewGroup) palette.getChildAt(row)).getChildAt(colour).performClick();
                break;
            }
        }
        // OK is pressed whether or not a swatch was tapped, so a negative index saves only the
        // name.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStarter.idle();
    }

    private static View chip(TagsView view, String label) {
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i).getTag() instanceof Tag && label.equals(((Tag) view.getChildAt(i).getTag()).getLabel())) {
                return view.getChildAt(i);
            }
        }
        // Throwing an AssertionError makes a missing chip fail the test here, not through a null
        // dereference later.
        throw new AssertionError("no chip " + label);
    }

    private static Tag read(Tag tag) {
        // getValue(Tag.class) yields null when nothing is stored at the path, which the delete
        // asserts rely on.
        return AppStarter.read("tags/" + AppStarter.uid() + "/" + tag.getUuid()).getValue(Tag.class);
    }
}
