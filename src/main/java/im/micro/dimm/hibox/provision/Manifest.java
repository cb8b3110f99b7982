/*
 * Holds, as string constants reachable as Manifest.permission.NAME, the names of the platform
 * permissions this package refers to.
 */
package im.micro.dimm.hibox.provision;

public final class Manifest {
    public static final class permission {
        public final static String DELETE_PACKAGES = "android.permission.DELETE_PACKAGES";
        public final static String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
        public final static String RECOVERY = "android.permission.RECOVERY";
        public final static String INSTALL_PACKAGES = "android.permission.INSTALL_PACKAGES";
        public final static String REBOOT = "android.permission.REBOOT";
    }
}
