/*
 * Runs engine.prepareAd on whatever thread starts it, locking only this task object.
 */
package unnamed;

final class FirstTask implements Runnable {
    private Engine engine;

    FirstTask(Engine engine) {
        this.engine = engine;
    }

    public final void run() {
        synchronized (this) {
            engine.prepareAd();
        }
    }
}
