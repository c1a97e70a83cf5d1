package unnamed;

/**
 * The ad SDK's settings: ads are on (disabled false) and mode 0, which shows the app at once and
 * loads banners in the background.
 */
final class Config {
    /**
     * Static fields, so one setting is shared by the whole process.
     */
    static boolean disabled = false;
    static int mode = 0;
}
