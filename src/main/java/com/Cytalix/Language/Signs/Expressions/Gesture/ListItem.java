package com.Cytalix.Language.Signs.Expressions.Gesture;

/**
 * An item of an ItemStore.
 */
public class ListItem {
}
