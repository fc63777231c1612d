package com.talrizo.core.util;

public class FileUtil2 {
}
