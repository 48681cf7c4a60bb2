package zenbevel.plamen.com.freeNumbers.utils;

/**
 * Resets the navigation before a theme change rebuilds the screen. The bottom navigation is
 * recreated with its activity, so it keeps no state to reset.
 */
public class DrawerResetHelper {

    private static final DrawerResetHelper INSTANCE = new DrawerResetHelper();

    public static DrawerResetHelper getInstance() {
        return INSTANCE;
    }

    public void resetNavView() {
    }
}
