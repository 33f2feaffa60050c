/*
 * Declares the package's C2D_MESSAGE permission name as a constant for code that needs it.
 */
package com.calnolin.firenice;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.calnolin.firenice.permission.C2D_MESSAGE";
    }
}
