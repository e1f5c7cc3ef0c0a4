/*
 * Declares the app's MAPS_RECEIVE permission name as a string constant.
 */
package mark.wheelsdealers;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="mark.wheelsdealers.permission.MAPS_RECEIVE";
    }
}
