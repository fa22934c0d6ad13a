/*
 * Holds this package's custom C2D_MESSAGE permission name as a constant.
 */
package org.fenvomex.newhtloginsdk;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "org.fenvomex.newhtloginsdk.permission.C2D_MESSAGE";
  }
}
