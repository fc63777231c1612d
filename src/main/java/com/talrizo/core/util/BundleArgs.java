package com.talrizo.core.util;

/**
 * Entry point for building fragment arguments; the builder is BundleBuilder.
 */
public class BundleArgs {

    public static BundleBuilder newBuilder() {
        return BundleBuilder.create();
    }
}
