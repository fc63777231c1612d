package com.talrizo.core.app;

/**
 * This is a marker base with no members. Its effect rests entirely on the naming rule stated
 * below.
 */
public class ProguardIgnore {
 /**
  * 这个类所有的public constructor，public/protected的成员变量名，不能被混淆
  * 所有的子类也包含在内，同时不能继承不需要被混淆的类
 */
}
