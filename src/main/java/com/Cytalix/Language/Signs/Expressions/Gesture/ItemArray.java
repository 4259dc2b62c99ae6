/*
 * A fixed-capacity array of ListItem slots indexed by position, for code that uses the ItemStore
 * interface. The backing array is created on the first write that is in range. size is one past
 * the highest slot given a non-null item. equals, hashCode and toString are all based on size and
 * the backing array.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import java.util.Arrays;

public final class ItemArray implements ItemStore {
    private int capacity;
    ListItem[] items;
    int size;

    public ItemArray() {
        this(10);
    }

    public ItemArray(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public final ListItem getItem(int position) {
        // Reads above size return null even when the position is within capacity: with capacity
        // 10, setItem(3, x) makes size 4, so getItem(5) is null. Before the first write, every
        // read returns null.
        if (position < 0 || position >= this.size || this.items == null) {
            return null;
        }
        return this.items[position];
    }

    @Override
    public final void setItem(int position, ListItem item) {
        // Positions below 0 or at or above capacity are ignored without an error.
        if (position >= 0 && position < this.capacity) {
            if (this.items == null) {
                this.items = new ListItem[this.capacity];
            }
            this.items[position] = item;
            // Storing null never shrinks size, so a cleared slot inside the range still counts and
            // prints as "i:null".
            if (item != null && position >= this.size) {
                this.size = position + 1;
            }
        }
    }

    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (getClass().equals(other.getClass())) {
            ItemArray that = (ItemArray) other;
            if (EqualsUtils.equal(this.size, that.size) && Arrays.equals(this.items, that.items)) {
                return true;
            }
            return false;
        }
        return false;
    }

    public final int hashCode() {
        return HashUtils.hash(this.size + 851, this.items);
    }

    public final String toString() {
        String ret = getClass().getName() + "{";
        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                ret = ret + ", ";
            }
            ret = this.items[i] == null ? ret + i + ":null" : ret + i + ":" + this.items[i].toString();
        }
        return ret + "}";
    }
}
