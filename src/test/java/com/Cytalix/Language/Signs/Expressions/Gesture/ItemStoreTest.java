/*
 * Pins the behaviour of ItemArray, ItemArrayCache and FlagUtils with plain JUnit. The tests cover
 * positions, size, equality and hashing of an ItemArray, how the cache hands out arrays by
 * position in two setups, and one flag bit.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ItemStoreTest {
    private final ListItem a = new ListItem();
    private final ListItem b = new ListItem();

    @Test
    public void itemArrayKeepsItemsByPositionWithinItsCapacity() {
        ItemArray items = new ItemArray(5);
        assertNull(items.getItem(0));
        items.setItem(3, a);
        // Setting position 3 makes size 4: size covers every position up to the highest one set,
        // empty or not.
        assertEquals(4, items.size);
        assertNull(items.getItem(2));
        assertSame(a, items.getItem(3));
        // Positions 5 and -1 lie outside capacity 5 and are ignored without an exception.
        items.setItem(5, b);
        items.setItem(-1, b);
        assertNull(items.getItem(5));
        // Clearing an item does not shrink size, and toString lists every position below size.
        items.setItem(3, null);
        assertEquals(4, items.size);
        assertNull(items.getItem(-1));
        assertEquals(ItemArray.class.getName() + "{0:null, 1:null, 2:null, 3:null}", items.toString());
    }

    @Test
    public void equalItemArraysHashEqual() {
        ItemArray one = new ItemArray(3);
        ItemArray two = new ItemArray(3);
        one.setItem(1, a);
        two.setItem(1, a);
        assertEquals(one, two);
        assertEquals(one.hashCode(), two.hashCode());
        two.setItem(0, b);
        assertNotEquals(one, two);
        assertFalse(one.equals(null));
    }

    @Test
    public void directCacheGivesOneItemArrayPerPositionAndKeepsThemWhenItGrows() {
        // After ensureCapacity(20, 20), each position gets its own ItemArray, and growing to 31
        // later keeps those same objects and their items.
        ItemArrayCache cache = new ItemArrayCache(10, 25, 2);
        cache.ensureCapacity(20, 20);
        ItemArray five = cache.getElement(5);
        assertSame(five, cache.getElement(5));
        assertNotSame(five, cache.getElement(6));
        five.setItem(1, a);
        five.setItem(2, b);
        assertEquals(2, five.size);

        cache.ensureCapacity(31, 20);
        assertSame(five, cache.getElement(5));
        assertSame(a, cache.getElement(5).getItem(1));
    }

    @Test
    public void ringCacheClearsAReusedSlotAndMovesElementsWhenItGrows() {
        ItemArrayCache cache = new ItemArrayCache(10, 25, 2);
        cache.ensureCapacity(30, 100);
        ItemArray slot = cache.getElement(47);
        slot.setItem(0, a);
        assertSame(slot, cache.getElement(47));
        assertEquals(1, slot.size);

        // After ensureCapacity(30, 100), positions 47 and 17, which are 30 apart, map to one
        // array, and asking for 17 returns it emptied of 47's item.
        assertSame(slot, cache.getElement(17));
        assertEquals(0, slot.size);
        slot.setItem(0, b);

        // After growing to 45, position 17 keeps its array and item, while 47 gets a different
        // array.
        cache.ensureCapacity(45, 100);
        ItemArray moved = cache.getElement(17);
        assertSame(slot, moved);
        assertSame(b, moved.getItem(0));
        assertTrue(cache.getElement(47) != slot);
    }

    @Test
    public void flag8() {
        // 12 has the bit of value 8 set and 4 does not.
        assertTrue(FlagUtils.hasFlag8(12));
        assertFalse(FlagUtils.hasFlag8(4));
    }
}
