package unnamed;

/**
 * Phase of the ad SDK: step 0 while banners load, step 1 once the exit has begun.
 */
final class AdState {
    /**
     * Read by Loader.prepare and isExiting; any value but 1 means loading.
     */
    static int step = 0;
}
