/*
 * Holds the permission name string used for C2D messaging.
 */
package utility.videosongs;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "utility.videosongs.permission.C2D_MESSAGE";
    }
}
