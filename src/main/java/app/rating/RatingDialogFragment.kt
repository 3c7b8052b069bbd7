/*
 * Shows a star-rating dialog and reports the user's choice to the host activity, which must
 * implement RatingListener. onCreateDialog inflates the rating layout in a themed context and
 * builds a Material alert dialog with send, never and close buttons. The send handler is attached
 * only once the dialog is shown. Every button and a cancel go through withListener, and the button
 * handlers dismiss the dialog before calling the listener.
 */
package app.rating

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import theme.ThemeHelper
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import net.garvotec.android.apps.focustimer.R

class RatingDialogFragment : DialogFragment() {
    companion object {
    }

    /**
     * The host activity receives one of three callbacks: never rate, closed without rating (close
     * button or cancel), or a chosen rating of at least 1.
     */
    interface RatingListener {
        fun onNeverRate()
        fun onDismissed()
        fun onRatingSelected(rating: Int)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val context = requireContext()
        val contextThemeWrapper = ThemeHelper.wrapContext(context)
        val layoutInflater = LayoutInflater.from(contextThemeWrapper)
        val view = layoutInflater.inflate(R.layout.dialog_i18n_rating, null)
        val ratingBar = view.findViewById<RatingBar>(R.id.dialog_i18n_rating_rating_bar)!!
        // Any change to the bar hides the "not selected" hint that a rejected send may have shown.
        ratingBar.onRatingBarChangeListener = object : RatingBar.OnRatingBarChangeListener {
            override fun onRatingChanged(ratingBar: RatingBar, rating: Float, fromUser: Boolean) {
                val tv = view.findViewById<TextView>(R.id.dialog_i18n_rating_label_not_selected)!!
                tv.visibility = View.GONE
            }

        }
        val dialogBuilder = MaterialAlertDialogBuilder(contextThemeWrapper, 0)
        dialogBuilder.apply {
            setView(view)
            // No listener is set here because a builder listener would always close the dialog,
            // even with no star selected; the real handler is set once the dialog is shown.
            setPositiveButton(R.string.button_send, null)
            setNegativeButton(R.string.button_never) { dialog, which ->
                withListener {
                    dismiss()
                    it.onNeverRate()
                }
            }
            setNeutralButton(R.string.fragment_dialog_saving_widget_btn_close) { dialog, which ->
                withListener {
                    dismiss()
                    it.onDismissed()
                }
            }
        }
        val dialog = dialogBuilder.create()
        // getButton returns the button only after the dialog is shown, so the send handler is set
        // here, and a click leaves the dialog open unless a rating was chosen.
        dialog.setOnShowListener {
            val dialog1 = it as AlertDialog
            val positiveButton = dialog1.getButton(DialogInterface.BUTTON_POSITIVE)
            positiveButton.setOnClickListener {
                withListener {
                    val ratingBar = view.findViewById<RatingBar>(R.id.dialog_i18n_rating_rating_bar)!!
                    // The float rating is truncated: 3.5 gives 3, and a lone half star gives 0,
                    // which counts as not selected.
                    val rating = ratingBar.rating.toInt()
                    // No star selected yet: show the hint instead of submitting
                    if (rating == 0) {
                        val tv =
                            view.findViewById<TextView>(R.id.dialog_i18n_rating_label_not_selected)!!
                        tv.visibility = View.VISIBLE
                    } else {
                        dismiss()
                        it.onRatingSelected(rating)
                    }
                }
            }
        }
        return dialog
    }

    /**
     * Throws UnsupportedOperationException, rather than skipping the block, when the fragment has
     * no activity or the activity does not implement RatingListener.
     */
    fun withListener(block: (RatingListener) -> Unit) {
        val activity = activity
        if (activity !is RatingListener) {
            throw UnsupportedOperationException("Calling activity " + activity + " does not implement " + RatingListener::class.java.name)
        }
        block(activity)
    }

    /**
     * A cancel, such as a back press, is reported as onDismissed, the same as the close button.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        withListener {
            it.onDismissed()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
