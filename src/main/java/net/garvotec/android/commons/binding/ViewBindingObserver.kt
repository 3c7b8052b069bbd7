/*
 * Lifecycle observer with two nested helpers. ObserverWrapper is a lifecycle Observer whose
 * onChanged ignores every value, and it holds a nullable reference to a ViewBindingObserver.
 * InlinedObserver reaches that reference through its late-initialized wrapper when its owner is
 * destroyed.
 */
package net.garvotec.android.commons.binding

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import java.util.Objects

class ViewBindingObserver : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        throw NullPointerException()
    }

    class InlinedObserver : DefaultLifecycleObserver
    {
        lateinit var wrapper: ObserverWrapper<*>

        override fun onDestroy(owner: LifecycleOwner) {
            val decoratedObserver = wrapper.observer
            Objects.requireNonNull(decoratedObserver)
            throw NullPointerException()
        }
    }

    class ObserverWrapper<T : Any?> : Observer<T> {
        var observer: ViewBindingObserver? = null

        override fun onChanged(value: T) {
        }
    }
}
