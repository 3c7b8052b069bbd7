package net.garvotec.android.apps.focustimer.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.callbacks.BaseThemedActivity;

import java.util.ArrayList;
import java.util.List;

import net.garvotec.android.apps.focustimer.R;

import timber.log.Timber;

public class AboutTheAppActivity extends BaseThemedActivity {

    /**
     * Assigned by the binder in onCreate, and null until ButterKnife.bind has run.
     */
    @BindView(R.id.app_version)
    public TextView mAppVersion;
    @BindView(R.id.open_source_libs_list)
    public ViewGroup mOpenSourceLibs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_the_app);
        // Binding must follow setContentView, because the lookups search the inflated hierarchy;
        // called earlier, the views would not be found.
        ButterKnife.bind(this, getWindow().getDecorView());

        String versionName;

        try {
            // The version name is formatted into a string resource, so that resource's text
            // decides how the version reads. Flags 0 ask for no extra package details, because
            // only versionName is used.
            versionName = getString(
                R.string.activity_about_the_app_version,
                getPackageManager().getPackageInfo(getPackageName(),
                    0).versionName
            );
        } catch (PackageManager.NameNotFoundException e) {
            // The error goes to each planted tree directly. With the release tree, an error-level
            // line is only appended to the crash log and is not recorded as an exception.
            for (Timber.Tree tree : Timber.forest()) {
                tree.e(e, "Error working with package manager");
            }
            // A question mark is shown when the lookup fails, so the version view is never left
            // blank.
            versionName = "?";
        }

        mAppVersion.setText(versionName);

        // Entries are added in display order, and each one becomes a single row in the container
        // below.
        List<LibraryInfo> libs = new ArrayList<>();

        libs.add(
            new LibraryInfo(
                "Leak Canary",
                "Copyright 2015 Square, Inc.",
                "https://github.com/square/leakcanary/blob/master/LICENSE.txt",
                "https://github.com/square/leakcanary"
            )
        );

        libs.add(
            new LibraryInfo(
                "Butter Knife",
                "Copyright 2013 Jake Wharton",
                "https://github.com/JakeWharton/butterknife/blob/master/LICENSE.txt",
                "https://github.com/JakeWharton/butterknife"
            )
        );

        libs.add(
            new LibraryInfo(
                "Timber",
                "Copyright 2013 Jake Wharton",
                "https://github.com/JakeWharton/timber/blob/master/LICENSE.txt",
                "https://github.com/JakeWharton/timber/"
            )
        );

        libs.add(
            new LibraryInfo(
                "Hello Charts",
                "Copyright 2014 Leszek Wach",
                "https://github.com/lecho/hellocharts-android/blob/master/LICENSE.txt",
                "https://github.com/lecho/hellocharts-android"
            )
        );

        libs.add(
            new LibraryInfo(
                "SingleDateAndTimePicker",
                "Copyright 2016 florent37, Inc",
                "https://github.com/florent37/SingleDateAndTimePicker/blob"
                    + "/master/LICENSE.txt",
                "https://github.com/florent37/SingleDateAndTimePicker"
            )
        );

        libs.add(
            new LibraryInfo(
                "android-inapp-billing-v3",
                "Copyright 2014 AnjLab",
                "https://github.com/anjlab/android-inapp-billing-v3/blob/master/LICENSE",
                "https://github.com/anjlab/android-inapp-billing-v3"
            )
        );

        libs.add(
            new LibraryInfo(
                "discreteSeekBar",
                "Copyright 2014 Gustavo Claramunt (Ander Webbs)",
                "https://github.com/AnderWeb/discreteSeekBar/blob/master/LICENSE",
                "https://github.com/AnderWeb/discreteSeekBar"
            )
        );

        libs.add(
            new LibraryInfo(
                "discreteSeekBar",
                "Copyright 2014 Gustavo Claramunt (Ander Webbs)",
                "https://github.com/AnderWeb/discreteSeekBar/blob/master/LICENSE",
                "https://github.com/AnderWeb/discreteSeekBar"
            )
        );

        libs.add(
            new LibraryInfo(
                "FloatingActionButton",
                "Copyright 2015 Dmytro Tarianyk",
                "https://github.com/Clans/FloatingActionButton/blob/master/LICENSE",
                "https://github.com/Clans/FloatingActionButton"
            )
        );

        libs.add(
            new LibraryInfo(
                "FlowLayout",
                "Copyright 2013 Bla\u017e \u0160olar",
                "https://github.com/blazsolar/FlowLayout/blob/master/LICENSE",
                "https://github.com/blazsolar/FlowLayout"
            )
        );

        libs.add(
            new LibraryInfo(
                "Spectrum",
                "Copyright 2016 Nathan Walters (@nwalters512)",
                "https://github.com/the-blue-alliance/spectrum/blob/master/LICENSE.md",
                "https://github.com/the-blue-alliance/spectrum"
            )
        );

        libs.add(
            new LibraryInfo(
                "Icepick",
                "Copyright 2017 Frankie Sardo",
                "https://github.com/frankiesardo/icepick/blob/master/LICENSE.md",
                "https://github.com/frankiesardo/icepick/"
            )
        );

        libs.add(
            new LibraryInfo(
                "SmoothDateRangePicker",
                "Copyright (c) 2015 Leav Jenn",
                "https://github.com/leavjenn/SmoothDateRangePicker/blob/master/LICENSE.md",
                "https://github.com/leavjenn/SmoothDateRangePicker"
            )
        );

        libs.add(
            new LibraryInfo(
                "Apache Commons Lang 3",
                "Copyright 2017 The Apache Software Foundation",
                "http://www.apache.org/licenses/LICENSE-2.0",
                "https://commons.apache.org/proper/commons-lang/"
            )
        );

        libs.add(
            new LibraryInfo(
                "GSON",
                "Copyright 2008 Google Inc.",
                "https://github.com/google/gson/blob/master/LICENSE",
                "https://github.com/google/gson"
            )
        );

        libs.add(
            new LibraryInfo(
                "BottomNavigationViewEx",
                "Copyright (c) 2017 ittianyu",
                "https://github.com/ittianyu/"
                    + "BottomNavigationViewEx/blob/master/LICENSE.txt",
                "https://github.com/ittianyu/BottomNavigationViewEx"
            )
        );

        // Each row is inflated with the container as parent but not attached, so it gets the
        // container's layout params. addView at the end of the loop attaches it.
        for (LibraryInfo libraryInfo : libs) {
            LinearLayout row = (LinearLayout) LayoutInflater
                .from(this)
                .inflate(
                    R.layout.activity_about_the_app_list_of_open_source_libs_row,
                    mOpenSourceLibs,
                    false
                );

            // Lookups go through the row rather than the activity, because every row reuses the
            // same view ids and an activity-wide search would hit the first row only.
            TextView name = row.findViewById(R.id.list_of_opensource_libs_library_name);
            name.setText(libraryInfo.name);

            TextView copyright = row.findViewById(R.id.list_of_opensource_libs_copyright);
            copyright.setText(libraryInfo.copyright);

            TextView license = row.findViewById(R.id.list_of_opensource_libs_license);
            // The license field holds a link to the license text, set as plain row text.
            license.setText(libraryInfo.license);

            TextView link = row.findViewById(R.id.list_of_opensource_libs_link);
            link.setText(libraryInfo.link);

            mOpenSourceLibs.addView(row);
        }

    }

    @Override
    public String getScreenName() {
        // Fixed literal label for this screen, so it is the same in every locale.
        return "About The App Screen";
    }

    /**
     * Mutable holder for one row. Its four public fields are read directly when the row views are
     * filled.
     */
    public static class LibraryInfo {
        public String name;
        public String copyright;
        public String license;
        public String link;

        public LibraryInfo(String name, String copyright, String license, String link) {
            this.name = name;
            this.copyright = copyright;
            this.license = license;
            this.link = link;
        }
    }
}
