/*
 * Stand-in for the file picker library com.nbsp:materialfilepicker (not on Maven Central): a builder
 * that opens FilePickerActivity from a fragment; the picked file's absolute path comes back to the
 * fragment's onActivityResult as the extra "result_file_path".
 */
package com.nbsp.materialfilepicker;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;

public class MaterialFilePicker {

    private Fragment fragment;
    private int requestCode;

    public MaterialFilePicker withSupportFragment(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }

    public MaterialFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public void start() {
        fragment.startActivityForResult(new Intent(fragment.requireContext(), FilePickerActivity.class), requestCode);
    }
}
