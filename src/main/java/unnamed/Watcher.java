package unnamed;

/**
 * Hands a newly made AdsLoader to its engine, which then loads banners through it.
 */
final class Watcher {
    Watcher(AdsLoader loader) {
        // Engine.prepareAd then loads through this field.
        loader.host.adsLoader = loader;
    }
}
