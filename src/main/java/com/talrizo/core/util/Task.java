package com.talrizo.core.util;

/**
 * A ScheduledTask under its shorter name.
 */
public class Task extends ScheduledTask {
}
