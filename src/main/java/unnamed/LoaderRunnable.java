/*
 * Runs the given Loader's static load method on whatever thread executes it.
 */
package unnamed;

final class LoaderRunnable implements Runnable {
	private Loader loader;
	
	LoaderRunnable(Loader loader) {
		this.loader = loader;
	}
	public final void run() {
		Loader.load(loader);
	}
}
