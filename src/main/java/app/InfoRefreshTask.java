package app;

import java.util.TimerTask;

/**
 * Timer task that calls owner.onTick() on the timer thread on every run.
 */
final class InfoRefreshTask extends TimerTask
{
	private TextViewCanvas owner;

	public InfoRefreshTask(final TextViewCanvas ap)
	{
		owner = ap;
	}

	public final void run()
	{
		owner.onTick();
	}
}
