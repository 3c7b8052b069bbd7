/*
 * Holds a shared IntentFilter for the action that requests demo data.
 */
package net.garvotec.android.apps.focustimer.model;

import android.content.IntentFilter;

public class Constants {

    public static final IntentFilter demoDataRequestFilter = new IntentFilter("net.example.android.apps.focustimer.action.REQUEST_DEMO_DATA");

}
