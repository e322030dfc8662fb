/*
 * Exposes one permission-name string constant, GetuiService, nested in a permission class.
 */
package com.soldara.genius;

public final class Manifest {
    public static final class permission {
        public static final String GetuiService="getui.permission.GetuiService";
    }
}
