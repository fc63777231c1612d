package com.talrizo.core.thread;

public class WorkerThread {
}
