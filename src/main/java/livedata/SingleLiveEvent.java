/*
 * Wraps every observer so that it forwards a value only by clearing the pending flag, which
 * setValue raises. postValue also ends in setValue on the main thread, so it is covered too.
 */
package livedata;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A MutableLiveData that hands each value it is given to its observers once: an observer that
 * starts observing later does not get the value again.
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {

    private final AtomicBoolean pending = new AtomicBoolean(false);

    @MainThread
    @Override
    public void observe(LifecycleOwner owner, final Observer<? super T> observer) {
        super.observe(owner, t -> {
            // With several observers, only the first wrapper to run gets each value; a value set
            // while none is active stays pending for the next one to become active.
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t);
            }
        });
    }

    @MainThread
    @Override
    public void observeForever(final Observer<? super T> observer) {
        super.observeForever(t -> {
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t);
            }
        });
    }

    @MainThread
    @Override
    public void setValue(@Nullable T value) {
        // The flag is raised before super.setValue, which notifies active observers at once.
        pending.set(true);
        super.setValue(value);
    }
}
