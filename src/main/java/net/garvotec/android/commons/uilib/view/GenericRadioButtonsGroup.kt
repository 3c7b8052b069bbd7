/*
 * Makes any nested CheckableItem views act as one single-choice group inside a vertical
 * LinearLayout. It collects CheckableItem descendants recursively and registers itself as their
 * checked-change listener. Any report sets selectedId, whose setter checks the item with that id,
 * unchecks the rest and calls onItemSelected. The item list is rebuilt after inflation, on adding
 * or removing a direct child and on attach, and emptied on detach.
 */
package net.garvotec.android.commons.uilib.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup

class GenericRadioButtonsGroup(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs, 0), RadioGroup.OnCheckedChangeListener {

    interface CheckableItem {
        fun setCheckedChangedListener(listener: RadioGroup.OnCheckedChangeListener)
        fun setChecked(checked: Boolean)
    }

    /**
     * Items must also be Views, because the selectedId setter casts each one to View.
     */
    private var radioButtons = mutableListOf<CheckableItem>()

    init {
        orientation = VERTICAL
    }

    var selectedId: Int = -1
        set(value) {
            radioButtons.forEach {
                val me = (it as View)
                val check = me.id == value
                it.setChecked(check)
                if (check) {
                    // The callback runs once for each item whose id matches, so duplicate ids call
                    // it more than once. -1 equals View.NO_ID, so assigning -1 checks every item
                    // without an id instead of clearing them all.
                    onItemSelected?.invoke(me, me.id)
                }
            }
            // While detached the list is empty, so an assignment changes no items but the value is
            // still stored.
            field = value
        }


    /**
     * The first branch wins, so a view that is both a CheckableItem and a ViewGroup is not
     * searched inside.
     */
    private fun collectCheckableItems(viewGroup: ViewGroup): MutableList<CheckableItem> {
        val list = mutableListOf<CheckableItem>()
        for (idx in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(idx)
            when (child) {
                is CheckableItem -> {
                    list.add(child)
                    child.setCheckedChangedListener(this)
                }
                is ViewGroup -> {
                    list.addAll(collectCheckableItems(child))
                }
            }
        }
        return list
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // The group argument is ignored; only the reported id matters.
        selectedId = checkedId
    }

    var onItemSelected: ((checkedView: View, checkedId: Int) -> Unit)? = null

    /**
     * Collects the checkable items once the layout has been inflated
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        radioButtons = collectCheckableItems(this)
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        // onViewAdded is called only for this view's direct children, so items added later inside
        // a nested group are not collected until the next rebuild.
        radioButtons = collectCheckableItems(this)
    }

    override fun onViewRemoved(child: View?) {
        super.onViewRemoved(child)
        radioButtons = collectCheckableItems(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        radioButtons.clear()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        radioButtons = collectCheckableItems(this)
    }
}
