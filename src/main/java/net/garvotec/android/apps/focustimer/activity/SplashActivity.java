/*
 * Sends the user straight on to the main screen, with 1 as the second argument to its intent
 * factory, and finishes so the splash screen leaves the back stack.
 */
package net.garvotec.android.apps.focustimer.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(MainActivity.createIntent(this, 1));
        finish();
    }
}
