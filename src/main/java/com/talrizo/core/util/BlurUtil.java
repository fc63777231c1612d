package com.talrizo.core.util;

/**
 * BitmapUtils under the name some callers use.
 */
public class BlurUtil extends BitmapUtils {
}
