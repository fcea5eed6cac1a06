package unnamed;

import java.util.NoSuchElementException;

/**
 * A growable array of Objects with an explicit element count; slots beyond size are kept null, so
 * removed entries are not held. add grows the array through ensureCapacity, by the fixed growth
 * step or by doubling.
 */
public final class ObjectList {
    private Object[] elements;
    private int size;
    private int growth;

    public ObjectList(int capacity, int growth) {
        if (capacity < 0)
            throw new IllegalArgumentException("Illegal Capacity: " + capacity);
        this.elements = new Object[capacity];
        this.growth = growth;
    }

    private ObjectList(int capacity) {
        this(capacity, 0);
    }

    public ObjectList() {
        this(10);
    }

    private void ensureCapacity(int minCapacity) {
        int oldCapacity = elements.length;
        Object[] oldData = elements;
        // With growth 0 or less the capacity doubles; a list made with capacity 0 would double to
        // 0, so minCapacity 1 is used instead. The default list of 10 grows to 20 on its 11th add.
        int newCapacity = (growth <= 0 ? oldCapacity * 2 : oldCapacity + growth);
        if (newCapacity < minCapacity) newCapacity = minCapacity;

        elements = new Object[newCapacity];
        System.arraycopy(oldData, 0, elements, 0, size);
    }


    public final int getSize() {
        return size;
    }

    public final Object get(int index) {
        if (index >= size)
            throw new ArrayIndexOutOfBoundsException(index + " >= " + size);
        // A negative index passes the size check and fails in the array access, which is then
        // reported with its own message.
        try {
            return elements[index];
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new ArrayIndexOutOfBoundsException(index + " < 0");
        }
    }

    public final Object first() {
        int s = size;
        if (s == 0) throw new NoSuchElementException();
        return elements[0];
    }

    public final Object last() {
        int s = size;
        if (s == 0) throw new NoSuchElementException();
        return elements[s - 1];
    }

    public final void set(Object v, int idx) {
        if (idx >= size)
            throw new ArrayIndexOutOfBoundsException(idx + " >= " + size);
        elements[idx] = v;
    }

    public final void remove(int target) {
        int numMoved, i = target;
        if (i >= size)
            throw new ArrayIndexOutOfBoundsException(i + " >= " + size);
        if (i < 0)
            throw new ArrayIndexOutOfBoundsException(i);
        // Entries after the removed one shift left by one, and the freed last slot is cleared.
        if ((numMoved = (size - i - 1)) > 0)
            System.arraycopy(elements, i + 1, elements, i, numMoved);
        elements[--size] = null;
    }

    public final void add(Object obj) {
        int mc = size + 1;
        if (mc > elements.length) ensureCapacity(mc);
        elements[size++] = obj;
    }

    public final void clear() {
        // Capacity stays as it is; only the references are dropped.
        for (int v = size - 1; v >= 0; v--) elements[v] = null;
        size = 0;
    }
}
