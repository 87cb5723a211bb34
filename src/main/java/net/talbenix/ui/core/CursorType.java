/*
 * Declares four cursor kinds as enum constants: NORMAL, CLICK, SCROLL, TEXT.
 */
package net.talbenix.ui.core;

public enum CursorType {
  NORMAL,
  CLICK,
  SCROLL,
  TEXT
};
