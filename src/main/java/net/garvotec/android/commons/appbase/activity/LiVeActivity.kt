/*
 * Screen that shows an identifier for the install and lets the user copy it or leave. On creation
 * it loads the layout and reads the identifier from private shared preferences, or generates and
 * saves one if none is stored. It writes the identifier into a text view, then wires two buttons:
 * one copies the identifier to the clipboard and shows a toast, the other finishes the activity.
 * Because the value is stored, later launches show the same identifier until the app's data is
 * cleared.
 */
package net.garvotec.android.commons.appbase.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import ids.IdGenerator
import net.garvotec.android.apps.focustimer.R
import theme.BaseThemedActivity

class LiVeActivity : BaseThemedActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live)

        //reuse the stored Crashlytics ID or generate a new one and store it
        //in the shared preferences
        val prefs = getSharedPreferences(
                "CrashlyticsIdUtils",
                Context.MODE_PRIVATE
        )
        var id = prefs.getString(
                "KEY_CRASHLYTICS_ID",
                null
        )
        if (id == null) {
            id = IdGenerator.generateId()
            // apply writes in the background; the screen uses the local value, so it does not wait
            // for the write to finish.
            prefs.edit().putString("KEY_CRASHLYTICS_ID", id).apply()
        }
        // The !! throws if the layout has no view with this id; the same holds for both buttons
        // below.
        val idTV = findViewById<TextView>(R.id.activity_license_issue_tv_id)!!
        idTV.text = id
        // A fixed copy of the identifier for the click listener to capture.
        val idForClipboard = id
        findViewById<ImageButton>(R.id.activity_license_issue_btn_copy_crashlytics_id)!!.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val clipboard =
                                getSystemService(CLIPBOARD_SERVICE) as ClipboardManager?
                        if (clipboard != null) {
                            val clip = ClipData.newPlainText(
                                    "Crashlytics ID",
                                    idForClipboard
                            )
                            clipboard.setPrimaryClip(clip)
                            Toast.makeText(
                                    this@LiVeActivity,
                                    R.string.activity_live_licence_verification_id_copied_to_clipboard,
                                    Toast.LENGTH_LONG
                            )
                                    .show()
                        }
                    }
                })
        val exitButton = findViewById<Button>(R.id.activity_license_issue_btn_exit_app)!!
        exitButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }
}
