/*
 * Small static helpers for lists, characters, class loading and null checks. Several list builders
 * return the shared EmptyList for no elements and a singleton list for exactly one.
 */
package util;

import androidx.appcompat.widget.t0_2;

import collections.ArraysUtil;
import collections.EmptyList;

import common.Checks;
import common.Flags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ranges.IntRange;

import support.Logger;
import support.Strings;

import types.LeafValue;
import types.ValueNode;

public class CollectionUtilsKt {
    /**
     * Always returns a new list holding the non-null elements in order; an empty or all-null array
     * gives an empty list.
     */
    public static final <T> List<T> filterNotNullToList(T... elements) {
        ArrayList arrayList = new ArrayList();
        int length = elements.length;
        for (int i = 0; i < length; i++) {
            Object element = elements[i];
            if (element != null) {
                arrayList.add(element);
            }
        }
        return arrayList;
    }

    /**
     * Accepts 2 to 36 inclusive: 36 is returned, while 37 or 1 throws with the valid range in the
     * message.
     */
    public static final int checkRadix(int radix) {
        boolean inRange;
        if (2 <= radix && radix < 37) {
            inRange = true;
        } else {
            inRange = false;
        }
        if (inRange) {
            return radix;
        }
        StringBuilder message = t0_2.a("radix ", radix, " was not in valid range ");
        message.append(new IntRange(2, 36));
        throw new IllegalArgumentException(message.toString());
    }

    public static final boolean charsEqual(char first, char second, boolean ignoreCase) {
        boolean equal;
        if (first == second) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        // Characters are compared by upper case, then by the lower case of those upper forms, so
        // 'a' and 'A' match through 'A'.
        char upperCase = Character.toUpperCase(first);
        char upperCase2 = Character.toUpperCase(second);
        if (upperCase != upperCase2) {
            if (Character.toLowerCase(upperCase) != Character.toLowerCase(upperCase2)) {
                equal = false;
                return equal;
            }
        }
        equal = true;
        return equal;
    }

    public static final <T> int lastIndex(List<? extends T> list) {
        Checks.checkParameterNotNull(list, "$this$lastIndex");
        // An empty list gives -1.
        return list.size() - 1;
    }

    public static final boolean isLeafValue(ValueNode node) {
        Checks.checkParameterNotNull(node, "<this>");
        // Whatever unwrap returns is tested, not the node itself.
        Object unwrapped = node.unwrap();
        return unwrapped instanceof LeafValue;
    }

    public static final boolean isWhitespaceOrSpace(char c) {
        // True for any character that either Java whitespace test accepts, covering both
        // line-breaking and non-breaking spaces.
        if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) {
            return false;
        }
        return true;
    }

    public static final <T> List<T> listOfOne(T element) {
        List<T> singletonList = Collections.singletonList(element);
        Checks.checkExpressionNotNull(singletonList, "java.util.Collections.singletonList(element)");
        return singletonList;
    }

    public static final <T> List<T> listOfAll(T... elements) {
        Checks.checkParameterNotNull(elements, "elements");
        if (elements.length > 0) {
            return ArraysUtil.asList(elements);
        }
        return EmptyList.INSTANCE;
    }

    public static final <T> List<T> listOfNullable(T element) {
        if (element != null) {
            return listOfOne(element);
        }
        return EmptyList.INSTANCE;
    }

    public static final <T> List<T> simplifyList(List<? extends T> list) {
        int size = list.size();
        if (size == 0) {
            return EmptyList.INSTANCE;
        }
        // Lists of two or more are returned as they are, without a copy; a single element is
        // rewrapped as a singleton.
        if (size != 1) {
            return (List<T>) list;
        }
        return listOfOne(list.get(0));
    }

    public static final void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }

    public static final Class<?> loadClassOrNull(ClassLoader classLoader, String str) {
        Checks.checkParameterNotNull(classLoader, "<this>");
        Checks.checkParameterNotNull(str, "fqName");
        try {
            // Passing false loads the class without running its static initializers; an unknown
            // name returns null instead of throwing.
            return Class.forName(str, false, classLoader);
        } catch (ClassNotFoundException unused) {
            return null;
        }
    }

    public static void logIfDebug(String str) {
        if ((Boolean) Flags.debugLogging.getValue()) {
            Logger.log(str);
        }
    }

    public static Object[] checkElementsNotNull(Object[] array, int count) {
        // Only the first count slots are checked; a null at index 2 throws a NullPointerException
        // naming that index.
        for (int i = 0; i < count; i++) {
            checkNotNullAt(array[i], i);
        }
        return array;
    }

    public static Object checkNotNullAt(Object obj, int index) {
        if (obj != null) {
            return obj;
        }
        throw new NullPointerException(Strings.concat(20, "at index ", index));
    }
}
