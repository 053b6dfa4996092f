package lorrovan.lapnwave;

/**
 * Holds the app-specific permission string that GCM needs in order to deliver messages to this
 * package.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission required to receive GCM messages.
         */
        public static final String C2D_MESSAGE = "lorrovan.lapnwave.permission.C2D_MESSAGE";
    }
}
