package app;

import java.util.TimerTask;

import unnamed.ScreenFacade;

/**
 * Counts runs on the owner and calls ScreenFacade.refresh() on every 60th, then repaints.
 */
final class CounterTask extends TimerTask
{
	private RecordListCanvas owner;

	public CounterTask(final RecordListCanvas ap)
	{
		owner = ap;
	}

	public final void run()
	{
		owner.elapsedSeconds++;
		// Checks for exactly 60, so a counter that starts above 60 is never reset.
		if (owner.elapsedSeconds==60)
		{
			ScreenFacade.refresh();
			owner.elapsedSeconds = 0;
		}

		owner.repaint();
	}
}
