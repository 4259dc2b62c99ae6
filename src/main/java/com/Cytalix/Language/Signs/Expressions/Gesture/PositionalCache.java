/*
 * Keeps reusable elements for list positions in one of two modes. If all positions fit, the array
 * is indexed directly by position. Otherwise it works as a ring, where position modulo length
 * picks the slot and a parallel positions array records which position owns each slot. Subclasses
 * create, clear and allocate elements. Callers set the item count through ensureCapacity and fetch
 * one element per position with getElement.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import java.util.Arrays;

public abstract class PositionalCache<E> {
    private int blockSize;
    private int minCapacity;
    private E[] elements;
    /**
     * The position that owns each slot, or -1 for an empty slot. It is null in direct mode.
     */
    private int[] positions;
    /**
     * The count last passed to ensureCapacity. getElement compares it with the array length to
     * choose direct or ring indexing.
     */
    private int size;

    protected PositionalCache(int blockSize, int minCapacity) {
        this.blockSize = blockSize;
        this.minCapacity = minCapacity;
    }

    protected abstract E createElement();

    public final void ensureCapacity(int minCapacity, int size) {
        // Growth applies only to an existing array. The new length is a whole number of blocks
        // strictly above minCapacity: blockSize 10 and minCapacity 25 give (25/10+1)*10 = 30, and
        // 30 gives 40.
        if (this.elements != null && minCapacity > this.elements.length) {
            int maxBlocks = (minCapacity / this.blockSize) + 1;
            int newSize = maxBlocks * this.blockSize;
            if (this.positions != null) {
                if (this.elements == null || this.elements.length < this.positions.length) {
                    throw new IllegalStateException("positions.length > elements.length");
                }
                E[] newElements = createArray(newSize);
                int[] newPositions = new int[newSize];
                Arrays.fill(newPositions, -1);
                // Slots that have an owner move to position % newSize. Slots without an owner have
                // their element cleared and left behind.
                for (int i = 0; i < this.positions.length; i++) {
                    int position = this.positions[i];
                    if (position != -1) {
                        int destIndex = position % newSize;
                        newElements[destIndex] = this.elements[i];
                        newPositions[destIndex] = position;
                    } else {
                        E element = this.elements[i];
                        if (element != null) {
                            clearElement(element);
                        }
                    }
                }
                this.elements = newElements;
                this.positions = newPositions;
            } else if (this.elements != null) {
                E[] newElements = createArray(newSize);
                System.arraycopy(this.elements, 0, newElements, 0, this.elements.length);
                this.elements = newElements;
            }
        }
        if (this.elements == null) {
            // On the first allocation, a size within the larger of the two minimums gets a direct
            // array. For example, size 5 with minimums 10 gets a direct array of 10. Size 50 gets
            // a ring of max(minCapacity, blockSize) slots, all marked -1.
            if (size <= Math.max(minCapacity, this.minCapacity)) {
                this.elements = createArray(Math.max(size, minCapacity));
                this.positions = null;
            } else {
                int mc = Math.max(minCapacity, this.blockSize);
                this.elements = createArray(mc);
                this.positions = new int[mc];
                Arrays.fill(this.positions, -1);
            }
        }
        this.size = size;
    }

    protected abstract void clearElement(E e);

    protected abstract E[] createArray(int i);

    public final E getElement(int position) {
        // Passing the current length never triggers growth, so on later calls this only keeps
        // size. On the first call it allocates with blockSize.
        int minCapacity = this.elements != null ? this.elements.length : this.blockSize;
        ensureCapacity(minCapacity, this.size);
        if (this.elements != null) {
            // In direct mode the position must be below the array length. The element is created
            // on first use and returned without clearing.
            if (this.elements.length >= this.size) {
                if (this.elements[position] == null) {
                    this.elements[position] = createElement();
                }
                return this.elements[position];
            } else {
                // With 10 slots, position 23 uses slot 3. If slot 3 last served position 13, its
                // element is cleared before it is returned for 23.
                int index = position % this.elements.length;
                if (this.elements[index] == null) {
                    this.elements[index] = createElement();
                } else if (this.positions == null || this.positions[index] != position) {
                    clearElement(this.elements[index]);
                }
                if (this.positions != null) {
                    this.positions[index] = position;
                }
                return this.elements[index];
            }
        }
        return null;
    }
}
