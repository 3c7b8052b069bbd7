/*
 * Selectable row that shows one subscription plan and joins a GenericRadioButtonsGroup as a
 * CheckableItem. The checked state lives in the inner radio button, and the group's listener is
 * called with this view's id when that button becomes checked. Plan fields are forwarded to the
 * data binding by their setters, and the text fields start from XML attributes. Clicks on the row
 * go to a SubscriptionClickListener built around this view.
 */
package net.garvotec.android.commons.iab.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RadioGroup
import androidx.constraintlayout.widget.ConstraintLayout
import databinding.ViewSubscriptionBinding
import listeners.SubscriptionClickListener
import net.garvotec.android.apps.focustimer.R
import net.garvotec.android.commons.uilib.view.GenericRadioButtonsGroup

class SubscriptionView : ConstraintLayout, GenericRadioButtonsGroup.CheckableItem {

    override var checkedChangedListener: RadioGroup.OnCheckedChangeListener? = null
        set(value) {
            // The radio listener reads checkedChangedListener when it fires, so it calls whichever
            // listener is current at that moment. It reports only the change to checked, and it
            // passes null as the group.
            binding.radioButton.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    checkedChangedListener?.onCheckedChanged(null, id)
                }
            }
            field = value
        }

    /**
     * checked has no backing field, so setting it changes the radio button, which fires the
     * listener above when the state changes to checked.
     */
    override var checked: Boolean
        get() = binding.radioButton.isChecked
        set(value) {
            binding.radioButton.isChecked = value
        }
    private val binding: ViewSubscriptionBinding

    var title: String = ""
        set(value) {
            @Suppress("RedundantSetter")
            binding.title = value
            field = value
        }

    var autoRenewing: Boolean = false
        @Suppress("unused")
        set(value) {
            @Suppress("RedundantSetter")
            binding.autoRenewing = value
            field = value
        }

    var discount: String = ""
        set(value) {
            @Suppress("RedundantSetter")
            binding.discount = value
            field = value
        }
    var period: String = ""
        set(value) {
            @Suppress("RedundantSetter")
            binding.period = value
            field = value
        }

    var totalPrice: String = ""
        set(value) {
            @Suppress("RedundantSetter")
            binding.totalPrice = value
            field = value
        }

    var active: Boolean = false
        set(value) {
            @Suppress("RedundantSetter")
            binding.active = value
            field = value
        }

    var trial: String = ""
        set(value) {
            @Suppress("RedundantSetter")
            binding.trial = value
            field = value
        }

    var nextChargeTime: Long = 0
        set(value) {
            @Suppress("RedundantSetter")
            binding.nextChargeTime = value
            field = value
        }

    var relativePrice: String = ""
        set(value) {
            @Suppress("RedundantSetter")
            binding.relativePrice = value
            field = value
        }


    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {

        // binding is inflated first because every property setter used below writes to it.
        binding = ViewSubscriptionBinding.inflate(LayoutInflater.from(context), this, true)

        // Only the six text properties read XML attributes. autoRenewing, active and
        // nextChargeTime keep false, false and 0 until set in code.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.SubscriptionView, 0, 0)
        try {
            discount = typedArray.getString(R.styleable.SubscriptionView_sv_discount) ?: ""
            title = typedArray.getString(R.styleable.SubscriptionView_sv_title) ?: ""
            period = typedArray.getString(R.styleable.SubscriptionView_sv_period) ?: ""
            totalPrice = typedArray.getString(R.styleable.SubscriptionView_sv_price) ?: ""
            trial = typedArray.getString(R.styleable.SubscriptionView_sv_trial_text) ?: ""
            relativePrice = typedArray.getString(R.styleable.SubscriptionView_sv_price_per_month_text) ?: ""
        } finally {
            typedArray.recycle()
        }

        // The whole row, not just the radio button, gets the click listener.
        setOnClickListener(SubscriptionClickListener(this))
    }
}
