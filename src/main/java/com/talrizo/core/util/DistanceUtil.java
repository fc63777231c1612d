package com.talrizo.core.util;

/**
 * FormatUtil under the name some callers use.
 */
public class DistanceUtil extends FormatUtil {
}
