package com.talrizo.core.thread;

public class ThreadPool {
}
