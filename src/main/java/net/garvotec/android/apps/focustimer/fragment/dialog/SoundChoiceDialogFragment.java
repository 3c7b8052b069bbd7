/*
 * Shows a single-choice list of end-of-session sounds: built-in options from two parallel
 * string-array resources, followed by custom sound files kept as a JSON array in private
 * preferences. Checking an option previews it by playing its file or raw resource and, for
 * vibrating values, running the vibration pattern. OK passes the chosen value and custom path to
 * the target fragment. A picked file arrives through onActivityResult, is appended to the stored
 * list and shown as a new option. Storage permission and the edition decide whether the note shows
 * and whether the add button and custom options are enabled. onCreateDialog must run first, since
 * it sets radioGroup and preferences.
 */
package net.garvotec.android.apps.focustimer.fragment.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.callbacks.ViewClickListener;

import app.focustimer.core.EditionManager;

import com.google.gson.Gson;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import listeners.PermissionsNoteClickListener;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.model.CustomSoundInfo;
import net.garvotec.android.apps.focustimer.model.SoundAtTheEndOfSession;
import net.garvotec.android.apps.focustimer.service.FocusPeriodFinishService;

import tasks.PermissionsNoteCheckTask;

import timber.log.Timber;

public class SoundChoiceDialogFragment extends DialogFragment {

    /**
     * Also the prefix of every argument key declared below.
     */
    public static final String TAG = SoundChoiceDialogFragment.class.getName();

    /**
     * Bundle extra key for selected sound at the end of the session.
     */
    public static final String ARG_SELECTED_VALUE = TAG + ".args." + "SELECTED_VALUE";

    /**
     * Resource id of string array with visible names of preferences.
     */
    public static final String ARG_ENTRIES_ARRAY_RES_ID = TAG + ".args." + "ENTRIES_ARRAY_RES_ID";

    /**
     * Resource id of string array with values that persist in preferences.
     */
    public static final String ARG_VALUES_ARRAY_RES_ID = TAG + ".args." + "VALUES_ARRAY_RES_ID";

    /**
     * Title of the dialog.
     */
    public static final String ARG_TITLE = TAG + ".args." + "TITLE";

    /**
     * String extra with absolute path of custom sound file.
     */
    public static final String ARG_CUSTOM_SOUND_PATH = TAG + ".args." + "CUSTOM_SOUND_PATH";

    /**
     * Preview player for the option last checked; it is stopped and released before another option
     * is previewed and when the view is destroyed.
     */
    public MediaPlayer mediaPlayer = null;
    /**
     * Fetched on the first vibrating preview and reused after that.
     */
    public Vibrator vibrator = null;
    /**
     * Set in onCreateDialog; onActivityResult and updatePermissionsNote add to it or walk its
     * buttons, so they rely on the dialog having been created.
     */
    public RadioGroup radioGroup;
    public View addSoundView;
    public View permissionsNoteView;
    /**
     * Private preferences file holding the custom sound list under "customSounds"; it is assigned
     * in onCreateDialog, and loadCustomSounds and saveCustomSounds need it set.
     */
    public SharedPreferences preferences = null;

    /**
     * Bound to the main looper, so the delayed check posted in onResume runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Packs the arguments that onCreateDialog reads back; customSoundPath matters only when
     * selectedValue is "CUSTOM", where it decides which custom option starts checked.
     */
    public static SoundChoiceDialogFragment newInstance(
            final String title,
            // See consts from model.SoundAtTheEndOfSession
            final String selectedValue,

            final String customSoundPath,
            // String array resource id
            final int entriesResId,
            // Values resource id
            final int valuesResId) {
        final Bundle args = new Bundle();
        args.putString(ARG_SELECTED_VALUE, selectedValue);
        args.putInt(ARG_ENTRIES_ARRAY_RES_ID, entriesResId);
        args.putInt(ARG_VALUES_ARRAY_RES_ID, valuesResId);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CUSTOM_SOUND_PATH, customSoundPath);
        SoundChoiceDialogFragment fragment = new SoundChoiceDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Handles a file pick (request code 1475 with RESULT_OK). A path already in the stored list
     * only shows a toast; otherwise the path is appended to the list, saved and shown as a new
     * option.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A sound file was picked
        if (requestCode == 1475 && resultCode == Activity.RESULT_OK) {
            final String resultFilePath = data.getStringExtra("result_file_path");
            final CustomSoundInfo[] customSoundInfos = loadCustomSounds();
            boolean alreadyExists = false;
            for (CustomSoundInfo inf : customSoundInfos) {
                if (inf.path.equals(resultFilePath)) {
                    alreadyExists = true;
                    break;
                }
            }
            if (alreadyExists) {
                Toast.makeText(
                        getActivity(),
                        R.string.fragment_dialog_sound_choice_custom_sound_already_added,
                        Toast.LENGTH_LONG).show();
            } else {

                // Arrays have a fixed size, so the list grows by copying into an array one slot
                // longer with the new entry last. For example, 2 stored sounds give a 3-slot array
                // with the new sound at index 2.
                final CustomSoundInfo[] copy = new CustomSoundInfo[customSoundInfos.length + 1];
                for (int i = 0; i < customSoundInfos.length; i++) {
                    copy[i] = customSoundInfos[i];
                }
                final CustomSoundInfo newSoundInfo = new CustomSoundInfo();
                newSoundInfo.path = resultFilePath;
                // The display name is the text after the last slash, so "/a/b/bell.mp3" gives
                // "bell.mp3". A path without a slash has lastIndexOf -1, and the whole path
                // becomes the name.
                newSoundInfo.name = resultFilePath.substring(resultFilePath.lastIndexOf('/') + 1);
                copy[copy.length - 1] = newSoundInfo;
                saveCustomSounds(copy);
                // The new option is added enabled; the next updatePermissionsNote run recomputes
                // that from file existence and permission.
                addSoundOption(radioGroup, newSoundInfo.name, "CUSTOM", newSoundInfo.path, true);
            }
        }
    }

    /**
     * Builds the radio list in order: built-in sounds from the resource arrays, then stored custom
     * sounds. Stored entries whose file is gone are pruned, then the preview runs on check change
     * and the choice is reported on OK.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        ViewGroup contents = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.fragment_pick_sounds_dialog, null);
        radioGroup = contents.findViewById(R.id.radioGroup);

        final FragmentActivity activity = getActivity();
        addSoundView = contents.findViewById(R.id.fragment_pick_sounds_add_sound);
        addSoundView.setOnClickListener(new ViewClickListener(SoundChoiceDialogFragment.this, activity));

        // Without paid features the add button stays fully enabled. With them,
        // updateAddSoundButton greys it out and disables it while storage permission is missing.
        if (!hasPaidFeatures(activity)) {
            addSoundView.setAlpha(1.0f);
            addSoundView.setEnabled(true);
        } else {
            updateAddSoundButton(addSoundView);
        }

        permissionsNoteView = contents.findViewById(R.id.fragment_pick_sounds_permissions_note);

        permissionsNoteView.setOnClickListener(new PermissionsNoteClickListener(activity));
        // Runs before any option is added, so its loop over the radio group finds nothing yet;
        // here it only sets the note and the add button.
        updatePermissionsNote(permissionsNoteView);

        // Entries (labels) and values are parallel arrays read at the same index, so the values
        // array must be at least as long as the entries array. Each value must name a
        // SoundAtTheEndOfSession constant, or valueOf throws.
        String[] entries = getResources().getStringArray(getArguments().getInt(ARG_ENTRIES_ARRAY_RES_ID));

        String[] values = getResources().getStringArray(getArguments().getInt(ARG_VALUES_ARRAY_RES_ID));

        final String selectedValue = getArguments().getString(ARG_SELECTED_VALUE);
        final String selectedCustomSoundPath = getArguments().getString(ARG_CUSTOM_SOUND_PATH);

        // 0 means no option matched the preselection; generated view ids start at 1, so 0 never
        // equals a real id.
        int selectedId = 0;
        for (int i = 0; i < entries.length; i++) {
            final String val = values[i];
            if (SoundAtTheEndOfSession.valueOf(val).isCustomSound()) {
                // Skip custom -- we'll have it dynamically added.
                continue;
            }
            final String name = entries[i];
            final int id = addSoundOption(radioGroup, name, val, null, true);
            if (val.equals(selectedValue)) {
                selectedId = id;
            }
        }

        preferences = getContext().getSharedPreferences(
                "SoundChoiceDialogFragment", Context.MODE_PRIVATE);
        CustomSoundInfo[] customSoundInfos = loadCustomSounds();

        final boolean permissionsNotGranted = isStoragePermissionMissing(activity);

        final Set<CustomSoundInfo> missingSounds = new HashSet<>();
        for (CustomSoundInfo inf : customSoundInfos) {
            final File file = new File(inf.path);
            final boolean customFileExists = file.exists();
            // Without storage permission every saved sound is listed, disabled. With it, only
            // existing files are listed. The rest go into missingSounds, which holds the missing
            // ones.
            if (permissionsNotGranted || customFileExists) {
                // Without permission the option is shown disabled, but it is still preselected if
                // its path matches the stored custom path.
                final int id = addSoundOption(radioGroup, inf.name, "CUSTOM", inf.path, !permissionsNotGranted);

                if (selectedValue.equals("CUSTOM") && inf.path.equals(selectedCustomSoundPath)) {
                    selectedId = id;
                }
            } else {
                missingSounds.add(inf);
            }
        }

        // Remove unsuccessful custom sounds from the array.
        if (!missingSounds.isEmpty()) {
            // Only happens with storage permission granted, since without it every sound is listed
            // and missingSounds stays empty. The list shrinks by the missing count and keeps its
            // order: 3 stored sounds with 1 missing are rewritten as a 2-entry array.
            final CustomSoundInfo[] readyToSave = new CustomSoundInfo[customSoundInfos.length - missingSounds.size()];
            int i = 0;
            for (CustomSoundInfo inf : customSoundInfos) {
                if (!missingSounds.contains(inf)) {
                    readyToSave[i] = inf;
                    i++;
                }
            }
            saveCustomSounds(readyToSave);
        }

        // The stored selection is checked before the listener is attached, so the preselection
        // itself plays no preview.
        if (selectedId > 0) {
            radioGroup.check(selectedId);
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                public void setOnPreparedListener4PlayOnly() {
                    if (mediaPlayer != null) {
                        mediaPlayer.setOnPreparedListener(mediaPlayer -> SoundChoiceDialogFragment.this.mediaPlayer.start());
                        mediaPlayer.setOnCompletionListener(mediaPlayer -> getDialog().dismiss());
                    } else {
                        Timber.w("Unable to start playback");
                    }
                }

                @Override
                public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                    // The checked button's tags carry the sound value and, for custom sounds, the
                    // file path, as set in addSoundOption.
                    final View child = group.findViewById(checkedId);
                    final String value = (String) child.getTag(R.id.sound_picker_dialog_tag_value);
                    final SoundAtTheEndOfSession selectedSoundValue = SoundAtTheEndOfSession.valueOf(value);
                    // A running preview is stopped and released first, so a new selection replaces
                    // the previous one.
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    // Custom sounds are played from their stored file path through a file URI.
                    if (selectedSoundValue.isCustomSound()) {
                        String customSoundPath =
                                (String) child.getTag(R.id.sound_picker_dialog_tag_custom_sound_path);
                        mediaPlayer = MediaPlayer.create(getContext(), Uri.fromFile(new File(customSoundPath)));
                        setOnPreparedListener4PlayOnly();
                    }
                    final int rawResId =
                            selectedSoundValue.getSoundResId();
                    // Only values with a raw sound resource (id above 0) get a built-in playback
                    // preview; the others can only vibrate.
                    if (rawResId > 0) {
                        mediaPlayer = MediaPlayer.create(getContext(), rawResId);
                        setOnPreparedListener4PlayOnly();
                    }
                    if (selectedSoundValue.vibrates()) {
                        // Looked up once from the context and then kept in the field.
                        if (vibrator == null) {
                            vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        }
                        if (vibrator.hasVibrator()) {
                            // -1: play the pattern once
                            vibrator.vibrate(FocusPeriodFinishService.VIBRATION_PATTERN, -1);
                        }
                    }
                }
            });
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        final String title = getArguments().getString(ARG_TITLE);
        builder.setTitle(title);
        builder.setView(contents);

        // Cancel has no listener, so it closes the dialog without reporting anything.
        builder.setNegativeButton(android.R.string.cancel, null);

        // OK reports the checked button's value and custom path to the target fragment, which must
        // implement SoundSelectionListener. Built-in options carry no path tag, so customPath is
        // null for them.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            int checkedId =
                    radioGroup.getCheckedRadioButtonId();
            RadioButton btn = radioGroup.findViewById(checkedId);
            // Nothing preselected and nothing picked (checkedId -1): OK only closes the dialog.
            if (btn == null) {
                return;
            }
            final String value = (String) btn.getTag(R.id.sound_picker_dialog_tag_value);
            final String customPath =
                    (String) btn.getTag(R.id.sound_picker_dialog_tag_custom_sound_path);
            ((SoundSelectionListener) getTargetFragment())
                    .onSoundSelected(getTargetRequestCode(), value, customPath);
        });

        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checking in 1/2 second after resume.
        handler.postDelayed(new PermissionsNoteCheckTask(SoundChoiceDialogFragment.this, permissionsNoteView), 500);
    }

    /**
     * Releases the preview player so playback does not outlive the dialog's views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    /**
     * Recomputes the UI that depends on permission. The note shows only when paid features are
     * available and storage permission is missing. The add button follows updateAddSoundButton.
     * Each custom option is enabled only if its file exists and permission is granted. Nothing
     * happens while no activity is attached.
     */
    public final void updatePermissionsNote(final View permissionsNoteView) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            final boolean permissionsNotGranted = isStoragePermissionMissing(activity);
            final boolean paidFeaturesAvailable = hasPaidFeatures(activity);
            final boolean noteVisible = permissionsNotGranted && paidFeaturesAvailable;
            Timber.d("permissionsNotGranted: %b, " +
                            "paidFeaturesAvailable: %b, " +
                            "noteVisible: %b",
                    permissionsNotGranted,
                    paidFeaturesAvailable,
                    noteVisible);
            permissionsNoteView.setVisibility(noteVisible ? View.VISIBLE : View.GONE);

            updateAddSoundButton(addSoundView);

            int count = radioGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                RadioButton radio = (RadioButton) radioGroup.getChildAt(i);
                final String value = (String) radio.getTag(R.id.sound_picker_dialog_tag_value);
                if (value.equals("CUSTOM")) {
                    // Custom sound
                    String customSoundPath = (String) radio.getTag(R.id.sound_picker_dialog_tag_custom_sound_path);
                    final boolean fileExists = new File(customSoundPath).exists();
                    radio.setEnabled(fileExists && !permissionsNotGranted);
                }
            }
        }
    }

    /**
     * Parses the stored JSON array; with nothing stored, the default "[]" yields an empty array.
     */
    public final CustomSoundInfo[] loadCustomSounds() {
        final String json = preferences.getString("customSounds", "[]");
        final Gson gson = new Gson();
        return gson.fromJson(json, CustomSoundInfo[].class);
    }

    /**
     * Replaces the whole stored list. apply writes to disk in the background, while later reads in
     * this process see the new value at once.
     */
    public final void saveCustomSounds(final CustomSoundInfo[] readyToSave) {
        final Gson gson = new Gson();
        final String json = gson.toJson(readyToSave);
        preferences.edit().putString("customSounds", json).apply();
    }

    /**
     * Creates a styled radio button and stores its value and optional custom path as view tags.
     * The check listener, the OK handler and updatePermissionsNote read these tags back. Returns
     * the newly generated view id so callers can preselect the button.
     */
    public final int addSoundOption(RadioGroup radioGroup, String name, String value, String customPath, boolean enabled) {

        // Creating radio button
        RadioButton radioButton = new AppCompatRadioButton(getContext(), null, R.attr.radioButtonStyle);

        // Converting space small dimension to pixels
        int spaceSmall = getResources().getDimensionPixelSize(R.dimen.space_small);

        radioButton.setText(name);
        radioButton.setTag(R.id.sound_picker_dialog_tag_value, value);
        // Built-in options get no path tag, so reading that tag later yields null.
        if (customPath != null) {
            radioButton.setTag(R.id.sound_picker_dialog_tag_custom_sound_path, customPath);
        }
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, spaceSmall);
        radioButton.setLayoutParams(layoutParams);
        int id = View.generateViewId();
        radioButton.setId(id);
        radioGroup.addView(radioButton);

        radioButton.setTextAppearance(getContext(), R.style.TextAppearance_SoundListRadioButton);
        radioButton.setEnabled(enabled);

        return id;
    }

    /**
     * <p>Pro/premium features are now available.</p>
     *
     * @return true, if pro/premium features are available.
     */
    public final boolean hasPaidFeatures(Context context) {
        EditionManager eManager = EditionManager.getInstance(context);
        EditionManager.Edition edition = eManager.edition;
        // True when the edition's ordinal is 2 or higher, so the result depends on the declaration
        // order of EditionManager.Edition.
        boolean result = edition.ordinal() >= 2;
        Timber.d("Current level: %s, result: %b", edition, result);
        return result;
    }

    /**
     * Updates add sound imagebutton enabled state.
     */
    public void updateAddSoundButton(View addSoundButton) {
        final FragmentActivity activity = getActivity();

        // Disabled and drawn at 60% opacity only when paid features are available and storage
        // permission is missing; every other combination leaves it enabled at full opacity.
        final boolean disabled = hasPaidFeatures(activity) && isStoragePermissionMissing(activity);
        addSoundButton.setEnabled(!disabled);
        addSoundButton.setAlpha(disabled ? 0.6f : 1.0f);
    }

    public final boolean isStoragePermissionMissing(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The OK button casts getTargetFragment() to this interface, so the target fragment has to
     * implement it.
     */
    public interface SoundSelectionListener {
        /**
         * Called when the user confirms the selected sound.
         *
         * @param requestCode request code.
         * @param value       value that we want to write into the preferences or other component.
         * @param customPath  custom path to sound file if it makes sense (when the value is CUSTOM)
         */
        void onSoundSelected(int requestCode, String value, String customPath);
    }
}
