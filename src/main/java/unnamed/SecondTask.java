/*
 * Runs engine.refreshAd on whatever thread starts it, locking only this task object.
 */
package unnamed;

final class SecondTask implements Runnable {
    private Engine engine;

    SecondTask(Engine engine) {
        this.engine = engine;
    }

    public final void run() {
        synchronized (this) {
            engine.refreshAd();
        }
    }
}
