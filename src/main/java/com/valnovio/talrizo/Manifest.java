package com.valnovio.talrizo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission name scoped to this application id for the push service.
     */
    public static final String talrizo = "getui.permission.GetuiService.com.valnovio.talrizo";
  }
}
