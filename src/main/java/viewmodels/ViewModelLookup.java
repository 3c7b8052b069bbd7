/*
 * Wraps ViewModelProvider with a factory built from a Kotlin function, so callers can supply a
 * lambda that creates the model.
 */
package viewmodels;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;

/**
 * Gets the owner's view model of the class, made by the factory function the first time.
 */
public final class ViewModelLookup {

    private ViewModelLookup() {
    }

    public static <T extends ViewModel> T obtain(ViewModelStoreOwner owner, Class<T> modelClass, final Function0<?> factory) {
        // The provider calls create only when the owner's store holds no model for this class, so
        // factory runs at most once per owner and class while the store lives.
        return new ViewModelProvider(owner, new ViewModelProvider.Factory() {
            @Override
            @SuppressWarnings("unchecked")
            public <V extends ViewModel> V create(Class<V> cls) {
                // The cast is unchecked, so a factory that returns another type is not caught
                // here.
                return (V) factory.invoke();
            }
        }).get(modelClass);
    }
}
