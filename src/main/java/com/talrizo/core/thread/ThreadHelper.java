package com.talrizo.core.thread;

/**
 * MainThreadUtil under the name some callers use.
 */
public class ThreadHelper extends MainThreadUtil {
}
