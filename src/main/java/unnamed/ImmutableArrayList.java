/*
 * Read-only list backed by an array whose first size slots hold the elements. get checks the index
 * against size rather than against the array length, and it rejects null slots. The internal-array
 * methods expose the range 0 to size so that bulk copies can read the array directly.
 */
package unnamed;

import java.util.Objects;

public final class ImmutableArrayList extends ImmutableListBase {

    /**
     * Shared empty instance with size 0; its zero-length array is never indexed, because every
     * index fails the bounds check.
     */
    static final ImmutableListBase EMPTY = new ImmutableArrayList(new Object[0], 0);
    final transient Object[] array;
    public final transient int size;

    /**
     * The array is stored as given, not copied here, and any slots past size are ignored.
     */
    public ImmutableArrayList(Object[] array, int size) {
        this.array = array;
        this.size = size;
    }

    @Override
    public final Object get(int i) {
        // With size 3 and an array of length 10, index 5 throws here even though the array has a
        // slot at 5.
        IndexChecks.checkElementIndex(i, this.size);
        Object obj = this.array[i];
        Objects.requireNonNull(obj);
        return obj;
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    public final int copyIntoArray(Object[] target, int offset) {
        Object[] source = this.array;
        int count = this.size;
        // Copies the size elements into target from offset and returns the index after the last one.
        System.arraycopy(source, 0, target, offset, count);
        return offset + count;
    }

    @Override
    public final int internalArrayEnd() {
        return this.size;
    }

    @Override
    public final int internalArrayStart() {
        return 0;
    }

    @Override
    public final Object[] internalArray() {
        return this.array;
    }
}
