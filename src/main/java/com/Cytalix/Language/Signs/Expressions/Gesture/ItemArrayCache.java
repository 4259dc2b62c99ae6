/*
 * A PositionalCache whose elements are ItemArrays, each created with the same per-element
 * capacity. A cleared ItemArray is emptied in place so the cache can hand it out again for another
 * position. dataObserver is not read or written here.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import android.support.v7.widget.RecyclerView;

public final class ItemArrayCache extends PositionalCache<ItemArray> {
    public RecyclerView.AdapterDataObserver dataObserver;
    private int elementCapacity;

    public ItemArrayCache(int blockSize, int minCapacity, int elementCapacity) {
        super(blockSize, minCapacity);
        this.elementCapacity = elementCapacity;
    }

    @Override
    protected final ItemArray createElement() {
        return new ItemArray(this.elementCapacity);
    }

    @Override
    protected final void clearElement(ItemArray element) {
        if (element.items != null) {
            // Nulls slots from the top down until size is 0, keeping the allocated array and its
            // capacity for reuse.
            while (element.size > 0) {
                element.items[element.size - 1] = null;
                element.size--;
            }
        }
    }

    @Override
    protected final ItemArray[] createArray(int size) {
        return new ItemArray[size];
    }
}
