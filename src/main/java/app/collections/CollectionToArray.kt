package app.collections

internal object CollectionToArray {
    val EMPTY = arrayOfNulls<Any>(0)

    fun toArray(collection: Collection<*>): Array<Any?> {
        // Read the size the collection reports.
        val size = collection.size
        // Every empty result shares the same zero-length array.
        if (size == 0) return EMPTY

        // Start working on the array.
        val iterator = collection.iterator()
        // The reported size and the actual iteration can disagree, so an iterator with nothing to
        // give also returns the shared empty array.
        if (!iterator.hasNext()) return EMPTY

        // Allocate the array for the reported size.
        var array = arrayOfNulls<Any>(size)
        var i = 0
        while (true) {
            array[i] = iterator.next()
            // Check if we filled the array.
            if (++i >= array.size) {
                // No space left in the array.
                //
                // If we have a next item, we still have to increase
                // the size of the array, by about half of its current size.
                //
                // If the new size overflows, it is capped at 2147483645;
                // if the array already has that size, we throw an error instead.
                if (iterator.hasNext()) {
                    val oldCapacity = i
                    // This grows the array by about half. For example, 10 gives (31 ushr 1) = 15.
                    // If the multiplication overflows, the result is no larger than the old
                    // capacity.
                    var newCapacity = (oldCapacity * 3 + 1) ushr 1
                    if (newCapacity <= oldCapacity) {
                        // Past the cap there is no larger size to grow to.
                        if (oldCapacity >= (2147483645)) {
                            throw OutOfMemoryError()
                        }
                        newCapacity = 2147483645
                    }
                    array = array.copyOf(newCapacity)
                    continue
                }

                // We have all our items, return the result.
                break
            }
            // If the collection yielded fewer items than it reported, the array is cut to the
            // count actually read.
            if (!iterator.hasNext()) {
                // There are no more items, so we trim the array. Then we return it.
                array = array.copyOf(i)
                break
            }
        }
        return array
    }

    fun toArrayInto(collection: Collection<*>, inputArray: Array<Any?>): Array<Any?> {
        // Read the size the collection reports.
        var array = inputArray
        val size = collection.size
        // The given array is returned as is, with only its first slot set to null.
        if (size == 0) {
            if (array.size > 0) {
                // Clear the first element
                array[0] = null
            }
            return array
        }

        // Start working on the array.
        val iterator = collection.iterator()
        if (!iterator.hasNext()) {
            if (array.size > 0) {
                // Clear the first element
                array[0] = null
            }
            return array
        }

        // Use the given array, or a new one of the same type if it is too small.
        var newArray = if (size > array.size)
            java.lang.reflect.Array.newInstance(
                array.javaClass.componentType,
                size
            ) as Array<Any?>
        else
            array
        var i = 0
        while (true) {
            newArray[i] = iterator.next()
            // Check if we filled the array.
            if (++i >= newArray.size) {
                // No space left in the array.
                //
                // If we have a next item, we still have to increase
                // the size of the array, by about half of its current size.
                //
                // If the new size overflows, it is capped at 2147483645;
                // if the array already has that size, we throw an error instead.
                if (iterator.hasNext()) {
                    val oldCapacity = i
                    var newCapacity = (oldCapacity * 3 + 1) ushr 1
                    if (newCapacity <= oldCapacity) {
                        if (oldCapacity >= (2147483645)) {
                            throw OutOfMemoryError()
                        }
                        newCapacity = 2147483645
                    }
                    newArray = newArray.copyOf(newCapacity)
                    continue
                }

                // We have all our items, return the result.
                break
            }
            if (!iterator.hasNext()) {
                // There are no more items. The given array is terminated with null,
                // any other array is trimmed. Then we return it.
                if (newArray === array) {
                    array[i] = null
                    break
                }
                newArray = newArray.copyOf(i)
                break
            }
        }
        return newArray
    }
}
