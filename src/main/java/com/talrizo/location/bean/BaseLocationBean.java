package com.talrizo.location.bean;

/**
 * Base of the location beans (LocationManager.LocationExt).
 */
public class BaseLocationBean extends Bean {
}
