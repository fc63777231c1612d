package com.talrizo.core.util;

/**
 * Event logging through EventLogger under the name (and method names) its callers use.
 */
public class AnalyticsUtil extends EventLogger {

}
