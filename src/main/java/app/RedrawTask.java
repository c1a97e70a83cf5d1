package app;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

import unnamed.ScreenFacade;

final class RedrawTask extends TimerTask {
	private DiabeticDetailsCanvas canvas;

	public RedrawTask(DiabeticDetailsCanvas canvas) {
		this.canvas = canvas;

	}

	/**
	 * Runs once a second for the details canvas; every 60th tick, about once a minute, refreshes
	 * ScreenFacade and restarts the count.
	 */
	public final void run() {
		DiabeticDetailsCanvas clock = this.canvas;
		clock.counter++;

		if (clock.counter == 60) {

			ScreenFacade.refresh();
			clock.counter = 0;
		}
		clock.repaint();

	}
}
