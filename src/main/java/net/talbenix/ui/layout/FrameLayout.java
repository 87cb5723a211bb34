/*
 * Keeps the inherited layout, so every child fills the whole inner area and children stack on top
 * of each other.
 */
package net.talbenix.ui.layout;

import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;

public class FrameLayout extends Layout {
    public FrameLayout(DisplayInfo display) {
        super(display);
    }

    public FrameLayout(DisplayInfo display, Component child) {
        this(display);
        add(child);
    }
}
