/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.jalvirix.delhaize.common;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="be.delhaize.permission.C2D_MESSAGE";
    }
}
