package unnamed;

/**
 * The engine's pending task. prepare() picks what it runs from AdState.step: at step 0 it loads the
 * banners and repaints the screen, at step 1 it ends the MIDlet.
 */
final class Loader {
    private Engine engine;
    private Runnable[] tasks = new Runnable[0];

    Loader(Engine engine) {
        this.engine = engine;
    }

    final void prepare() {
        // The step is read once, here. A later change of step does not alter a loader that is
        // already prepared.
        if (AdState.step == 1) {
            tasks = new Runnable[] { new ThirdTask(engine) };
        } else {
            tasks = new Runnable[] { new FirstTask(engine), new SecondTask(engine) };
        }
    }

    /**
     * Runs the tasks in order on the caller's thread; before prepare the array is empty.
     */
    static void load(Loader loader) {
        Runnable[] tasks = loader.tasks;
        for (int i = 0; i < tasks.length; i++) {
            tasks[i].run();
        }
    }
}
