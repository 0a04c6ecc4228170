/*
 * View modes, each holding an int value that can be changed at runtime and is shared by every user
 * of the constant. fromValue returns the first mode, in declaration order, whose current value
 * matches, or null when none does.
 */
package com.pelreren.simlosslessplay;

public enum ViewMode {
  NONE(-1), FOLDER(0), MUSICQUEUE(1), NOPLAYING(2);
  private int value;

  private ViewMode(int value) {
    this.value = value;
  }

  public static ViewMode fromValue(int t) {
    for (ViewMode e : values()) {
      if (t == e.getValue())
        return e;
    }
    return null;
  }

  public static void setValue(ViewMode mode, int value) {
    mode.value = value;
  }

  /**
   * Sets every mode except NONE to -2. After this, fromValue(-2) returns FOLDER, the first of
   * them, and fromValue(0) returns null until setValue assigns 0 again.
   */
  public static void resetValues() {
    for (ViewMode m : values()) {
      if (m != NONE)
        m.value = -2;
    }
  }

  public int getValue() {
    return value;
  }
}
