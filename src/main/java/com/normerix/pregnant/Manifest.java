/*
 * Holds one custom permission name as a string constant for other code.
 */
package com.normerix.pregnant;

public final class Manifest { 
  public static final class permission { 
    public static final String JPUSH_MESSAGE="com.normerix.pregnant.permission.JPUSH_MESSAGE";
  } 
}
