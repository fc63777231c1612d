package com.talrizo.core.util;

public class PagingHelper {
}
