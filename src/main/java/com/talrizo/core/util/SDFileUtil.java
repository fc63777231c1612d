package com.talrizo.core.util;

/**
 * FileUtil2 under the name some callers use.
 */
public class SDFileUtil extends FileUtil2 {
}
