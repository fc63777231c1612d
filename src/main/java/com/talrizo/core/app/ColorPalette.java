/*
 * Five packed ARGB colour ints, inherited by every ControllerHost implementer.
 */
package com.talrizo.core.app;

public interface ColorPalette {
    int[] colors = new int[]{0xFFFF6633, 0xFF00BB55, 0xFF6688FF, 0xFF00BBBB, 0xFFEE55AA};
}
