/*
 * Requests READ_EXTERNAL_STORAGE from the given activity on every tap.
 */
package listeners;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import androidx.core.app.ActivityCompat;

/**
 * Click on the sound dialog's permission note: asks for the storage permission that custom sound
 * files need. The dialog checks the permission again when it resumes.
 */
public final class PermissionsNoteClickListener implements View.OnClickListener {
    public final Activity activity;

    public PermissionsNoteClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Request code 0: the answer arrives in the activity's onRequestPermissionsResult with
        // that code, and no system dialog appears once the permission is already granted.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
    }
}
