/*
 * Holds the full custom permission name for push messages under this package.
 */
package com.syrarel.dongcai;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.syrarel.dongcai.permission.JPUSH_MESSAGE";
  }
}
