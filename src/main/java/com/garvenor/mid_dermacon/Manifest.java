/*
 * Holds the app's custom permission name as a string constant.
 */
package com.garvenor.mid_dermacon;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.medivision.dermacon.permission.C2D_MESSAGE";
    }


}
