package com.talrizo.core.util;

public class TimeUtil {
}
