/*
 * Follows a student discount request from the request screen to an admin's decision; every screen
 * reads and writes the Firebase database under discountRequests/uid and admins/uid. A user reaches
 * the student screen through a link on the upgrade screen, submits a school address and sees a
 * pending status. The same user is then made an admin, finds the request in the main menu's list
 * and approves it, and the still-open student and upgrade screens follow the new status. The other
 * tests cover the student screen's address checks and status listening, which requests the admin
 * list shows, rejection with confirmation, and the toast for a failed write.
 */
package net.garvotec.android.apps.focustimer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.upload.EventDispatcher;
import net.garvotec.android.apps.focustimer.AppStarter;
import net.garvotec.android.apps.focustimer.R;

@RunWith(RobolectricTestRunner.class)
public class DiscountRequestsTest {

    /**
     * Builds the activity, runs setup and idles once, so callers see the screen after its first
     * round of work.
     */
    static <T extends android.app.Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        AppStarter.idle();
        return activity;
    }

    static String status(StudentDiscountActivity activity) {
        return activity.mStatusMessageTextView.getText().toString();
    }

    @Test
    public void studentDiscountRequestIsApprovedByAnAdmin() {
        ActivityController<MainActivity> mainController = AppStarter.startSignedIn();
        MainActivity main = mainController.get();
        UpgradeActivity upgrade = UpgradeActivityTest.openUpgradeScreen(main);
        // Main goes to the background while the user is on the other screens, and comes back below
        // through restart and resume, after the admin flag is set.
        mainController.pause().stop();
        // the student discount link of the standard card
        TextView link = UpgradeActivityTest.card(upgrade, 2).mDescriptionContainer.getChildAt(5).findViewById(R.id.text1);
        Spanned text = (Spanned) link.getText();
        // The link is text carrying a clickable span; calling the first span's onClick does what a
        // tap on it does.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        StudentDiscountActivity student = start(StudentDiscountActivity.class, shadowOf(upgrade).getNextStartedActivity());
        student.mInputField.setText("me@school.edu");
        student.mButtonVerify.performClick();
        AppStarter.idle();
        assertEquals(main.getString(R.string.student_discount_request_pending), status(student));
        String uid = AppStarter.uid();
        // The request is keyed by the user's uid and holds the school address, status PENDING and
        // the signed-in user's email.
        assertEquals(Map.of("schoolEmail", "me@school.edu", "requestStatus", "PENDING", "requestingEmail",
                FirebaseAuth.getInstance().getCurrentUser().getEmail()), AppStarter.read("discountRequests/" + uid).getValue());

        // an admin account opens the requests from the main menu and approves this one
        AppStarter.write("admins/" + uid + "/isAdmin", true);
        mainController.restart().resume();
        AppStarter.idle();
        // A fresh RoboMenu is created and prepared, so the discount requests item's visibility
        // reflects the admin flag set above.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.discount_requests).isVisible());
        shadowOf(main).clickMenuItem(R.id.discount_requests);
        DiscountsManagementActivity admin = start(DiscountsManagementActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals(1, admin.mListView.getAdapter().getCount());
        View row = admin.mListView.getAdapter().getView(0, null, admin.mListView);
        assertEquals("me@school.edu", ((TextView) row.findViewById(R.id.email)).getText().toString());
        row.findViewById(R.id.approve).performClick();
        AppStarter.idle();
        assertEquals("APPROVED", AppStarter.read("discountRequests/" + uid + "/requestStatus").getValue());
        assertEquals(0, admin.mListView.getAdapter().getCount());
        // The student screen was never closed, so it shows the approval as soon as the status
        // changes.
        assertEquals(main.getString(R.string.student_discount_status_message_request_approved), status(student));
        // the upgrade screen now sells the standard edition at the student price
        assertEquals("standard_edition_student", UpgradeActivityTest.skuToBuy(UpgradeActivityTest.card(upgrade, 2)));
        assertEquals(View.VISIBLE, UpgradeActivityTest.card(upgrade, 2).mDiscountMarker.getVisibility());
    }

    @Test
    public void studentScreenRefusesBadAddressesAndShowsTheStatus() {
        MainActivity main = AppStarter.startSignedIn().get();
        ActivityController<StudentDiscountActivity> controller = Robolectric.buildActivity(StudentDiscountActivity.class,
                new Intent(main, StudentDiscountActivity.class)).setup();
        AppStarter.idle();
        StudentDiscountActivity student = controller.get();
        assertFalse("nothing typed yet", student.mButtonVerify.isEnabled());
        // One address with no dot after the @, one with no @, and an empty field; each keeps the
        // button disabled and sets the invalid-address error.
        for (String address : new String[]{"me@school", "school.edu", ""}) {
            student.mInputField.setText(address);
            assertFalse(address, student.mButtonVerify.isEnabled());
            assertEquals(main.getString(R.string.activity_student_discount_error_invalid_email), student.mInputField.getError());
        }
        String path = "discountRequests/" + AppStarter.uid() + "/requestStatus";
        AppStarter.write(path, "VERIFIED");
        // VERIFIED shows the same pending message as PENDING and hides the input, so no second
        // address can be sent.
        assertEquals(main.getString(R.string.student_discount_request_pending), status(student));
        assertEquals(View.INVISIBLE, student.mInputField.getVisibility());
        AppStarter.write(path, "REJECTED");
        assertEquals(main.getString(R.string.student_discount_status_message_request_rejected), status(student));
        // a stopped screen stops listening, and shows the status again when it starts
        controller.pause().stop();
        // Written while the screen is stopped, so the rejected text stays until restart and resume
        // show the status again.
        AppStarter.write(path, "APPROVED");
        assertEquals(main.getString(R.string.student_discount_status_message_request_rejected), status(student));
        controller.restart().resume();
        AppStarter.idle();
        assertEquals(main.getString(R.string.student_discount_status_message_request_approved), status(student));
    }

    @Test
    public void adminListsUndecidedRequestsRejectsOnConfirmationAndToastsAFailedWrite() {
        MainActivity main = AppStarter.startSignedIn().get();
        String[] statuses = {"PENDING", "VERIFIED", "APPROVED", "REJECTED"};
        for (int i = 0; i < statuses.length; i++) {
            AppStarter.write("discountRequests/u" + i, Map.of("requestStatus", statuses[i], "schoolEmail", i + "@school.edu"));
        }
        DiscountsManagementActivity admin = start(DiscountsManagementActivity.class, new Intent(main, DiscountsManagementActivity.class));
        // Only the PENDING and VERIFIED requests are listed; the APPROVED and REJECTED ones are
        // already decided.
        assertEquals(2, admin.mListView.getAdapter().getCount());
        View row = admin.mListView.getAdapter().getView(0, null, admin.mListView);
        // Row 0 is u0, as the reads of u0's status show. The first pass answers the confirmation
        // with the negative button and leaves it PENDING. The second pass confirms, which sets it
        // to REJECTED and drops it from the list.
        for (String expected : new String[]{"PENDING", "REJECTED"}) {
            row.findViewById(R.id.reject).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(expected.equals("PENDING")
                    ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
            AppStarter.idle();
            assertEquals(expected, AppStarter.read("discountRequests/u0/requestStatus").getValue());
        }
        assertEquals(1, admin.mListView.getAdapter().getCount());
        // the database stand-in fails no write: the write's failure listener is called as Tasks do
        new EventDispatcher(admin).onFailure(new DatabaseException("Permission denied"));
        // Only the fixed prefix of the toast text is checked; the rest carries the exception's
        // message.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Update failed: "));
    }
}
