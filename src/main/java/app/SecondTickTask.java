package app;

import java.util.TimerTask;

import unnamed.ScreenFacade;

/**
 * Counts seconds for the menu; every 60th run refreshes ScreenFacade and the count starts again.
 */
final class SecondTickTask extends TimerTask
{
	private MenuCanvas owner;

	public SecondTickTask(final MenuCanvas ap)
	{
		owner = ap;
	}

	public final void run()
	{
		owner.elapsedSeconds++;
		// Uses an equality test, so the count must be zero when the timer starts.
		if (owner.elapsedSeconds==60)
		{
			ScreenFacade.refresh();
			owner.elapsedSeconds = 0;
		}

		owner.repaint();
	}
}
