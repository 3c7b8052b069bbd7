/*
 * Stand-in for Icepick (frankiesardo:icepick, not served by Maven Central): saves the @State fields
 * of an object (an activity, a fragment ...) into the instance state Bundle and restores them from
 * it. It works by reflection instead of generated code. A value is saved as a Parcelable, as a list
 * of Parcelables (a collection of them; restored into the field's collection if it has one), or as
 * a Serializable (boxed primitives, strings, enums ...); a null value is not saved, so restoring
 * leaves that field as it is.
 */
package icepick;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;

public final class Icepick {

    private Icepick() {
    }

    public static void saveInstanceState(Object target, Bundle state) {
        for (Field field : stateFields(target)) {
            Object value = read(field, target);
            String key = key(field);
            if (value == null) {
                continue;
            }
            if (value instanceof Parcelable) {
                state.putParcelable(key, (Parcelable) value);
            } else if (value instanceof Collection && allParcelable((Collection<?>) value)) {
                ArrayList<Parcelable> list = new ArrayList<>();
                for (Object item : (Collection<?>) value) {
                    list.add((Parcelable) item);
                }
                state.putParcelableArrayList(key, list);
            } else if (value instanceof Serializable) {
                state.putSerializable(key, (Serializable) value);
            } else {
                // An unsupported field type fails here only when saving runs, whereas Icepick's
                // annotation processor rejects it at compile time.
                throw new IllegalArgumentException("Icepick cannot save " + field + " of type " + value.getClass());
            }
        }
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    public static <T> void restoreInstanceState(T target, Bundle state) {
        if (state == null) {
            return;
        }
        for (Field field : stateFields(target)) {
            String key = key(field);
            if (!state.containsKey(key)) {
                continue;
            }
            Object value = state.get(key);
            Object current = read(field, target);
            try {
                // A restored collection is copied into the field's existing collection, while
                // Icepick's generated code assigns the restored value to the field.
                if (value instanceof Collection && current instanceof Collection && current != value) {
                    ((Collection<Object>) current).clear();
                    ((Collection<Object>) current).addAll((Collection<Object>) value);
                } else {
                    field.set(target, value);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static ArrayList<Field> stateFields(Object target) {
        ArrayList<Field> fields = new ArrayList<>();
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(State.class) && !Modifier.isStatic(field.getModifiers())) {
                    // Private fields work here through setAccessible, whereas Icepick's generated
                    // code needs @State fields that are not private.
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Object read(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean allParcelable(Collection<?> values) {
        for (Object item : values) {
            if (!(item instanceof Parcelable)) {
                return false;
            }
        }
        return true;
    }

    private static String key(Field field) {
        return "icepick." + field.getDeclaringClass().getName() + "." + field.getName();
    }
}
