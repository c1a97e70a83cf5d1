/*
 * Runs engine.finishAd on whatever thread starts it, locking only this task object.
 */
package unnamed;

final class ThirdTask implements Runnable {
    private Engine engine;

    ThirdTask(Engine engine) {
        this.engine = engine;
    }

    public final void run() {
        synchronized (this) {
            engine.finishAd();
        }
    }
}
