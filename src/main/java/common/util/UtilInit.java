package common.util;

/**
 * The shared utilities' start-up hook, run first by AppInitializer. The utilities in this tree keep no
 * state that needs setting up, so there is nothing to do here.
 */
public class UtilInit {

    public static void init() {
    }
}
