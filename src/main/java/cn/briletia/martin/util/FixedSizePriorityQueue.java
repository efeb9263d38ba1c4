package cn.briletia.martin.util;

import java.util.Comparator;
import java.util.TreeSet;

public class FixedSizePriorityQueue<E> extends TreeSet<E> {
    private final int capacity;

    public FixedSizePriorityQueue(int capacity) {
        this.capacity = capacity; // NOTE (capacity <= 0) means no elements will be saved!
    }

    public FixedSizePriorityQueue(int capacity, Comparator<? super E> comparator) {
        super(comparator);
        this.capacity = capacity; // NOTE (capacity <= 0) means no elements will be saved!
    }

    @Override
    public boolean add(E e) {
        // With zero or negative capacity, every add is rejected.
        if (capacity <= 0) return false;
        if (size() < capacity) {
            return super.add(e);
        } else if (comparator() == null) {
            return false;
        } else if (comparator().compare(last(), e) > 0) {
            pollLast(); // same as comparator().compare(e, last()) < 0
            return super.add(e);
        } else {
            return false;
        }
    }

    private static final long serialVersionUID = 508240356324581908L;
}
