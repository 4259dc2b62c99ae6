/*
 * Get and set ListItem entries by position. ItemArray implements it.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

public interface ItemStore {
    ListItem getItem(int position);

    void setItem(int position, ListItem item);
}
