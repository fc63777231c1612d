package com.talrizo.core.util;

/**
 * DisplayUtil under the name some callers use.
 */
public class ScreenUtil extends DisplayUtil {
}
