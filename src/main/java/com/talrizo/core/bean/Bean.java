/*
 * Empty class with no fields or methods; only its type carries meaning.
 */
package com.talrizo.core.bean;

public class Bean {


}
