package com.Cytalix.Language.Signs.Expressions.Gesture;

/**
 * Owner of a SlideInPanel.
 */
public class PanelManager {
}
