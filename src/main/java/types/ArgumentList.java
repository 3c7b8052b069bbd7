/*
 * ArrayList of TypeArgument that also serves as a TypeArgumentList for TypeSystemContextDefaults.
 * The Object-typed lookup and removal methods report not-found (false or -1) for any argument that
 * is not a TypeArgument, including null, before delegating to ArrayList.
 */
package types;

import java.util.ArrayList;

public final class ArgumentList extends ArrayList<TypeArgument> implements TypeArgumentList {
    @Override
    public final boolean contains(Object obj) {
        if (!(obj instanceof TypeArgument)) {
            return false;
        }
        return super.contains((TypeArgument) obj);
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof TypeArgument)) {
            return -1;
        }
        return super.indexOf((TypeArgument) obj);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof TypeArgument)) {
            return -1;
        }
        return super.lastIndexOf((TypeArgument) obj);
    }

    @Override
    public final boolean remove(Object obj) {
        if (!(obj instanceof TypeArgument)) {
            return false;
        }
        return super.remove((TypeArgument) obj);
    }

    /**
     * The capacity only presizes the backing array; the list starts empty.
     */
    public ArgumentList(int capacity) {
        super(capacity);
    }
}
