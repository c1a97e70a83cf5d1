/*
 * Timer task that starts the owner's app once SplashCanvas reports it dismissed, otherwise marks
 * it dismissed, then repaints.
 */
package app;

import java.util.TimerTask;

final class PollTask extends TimerTask {
	private SplashCanvas owner;

	PollTask(SplashCanvas om) {
		owner = om;
	}

	public final void run() {
		if (SplashCanvas.isDismissed(owner)) {
			cancel();
			owner.startApp();
		} else {
			SplashCanvas.markDismissed(owner, true);
		}
		owner.repaint();
	}
}
