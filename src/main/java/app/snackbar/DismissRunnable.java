/*
 * When run, calls d with 3 on the field a of the stored f_2 owner.
 */
package app.snackbar;

import com.google.android.material.snackbar.f_2;

public class DismissRunnable implements Runnable {

    public final f_2 owner;

    public DismissRunnable(f_2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.a.d(3);
    }
}
