/*
 * Declares an empty class with no fields or methods.
 */
package com.talrizo.location.bean;

public class Bean {
}
