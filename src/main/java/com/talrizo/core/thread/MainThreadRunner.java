package com.talrizo.core.thread;

/**
 * MainThreadUtil under the name some callers use.
 */
public class MainThreadRunner extends MainThreadUtil {
}
