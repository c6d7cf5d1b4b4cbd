package pg.app.sundaysuspensestories;

/**
 * Permission constants of the app.
 */
public final class Manifest {
    /**
     * Holds the permission string used for C2DM messaging.
     */
    public static final class permission {
        /**
         * Application specific permission for C2DM messages.
         */
        public static final String C2D_MESSAGE = "pg.app.sundaysuspensestories.permission.C2D_MESSAGE";
    }
}
