package app;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ScreenFacade;

/**
 * Main application class. Provides startApp(), pauseApp(), destroyApp() of the midlet.
 * Responsible for the Midlet startup: shows the splash screen and sets up the screen helper.
 * 
 */

public class ExecutionMidlet extends MIDlet {
	public MenuCanvas menu;
	private ScreenFacade helper;

	public ExecutionMidlet() {
		// The display handle and tracker are set here, before startApp runs, because screens
		// created in startApp read them from AppResources.
		AppResources.display = Display.getDisplay(this);
		AppResources.initTracker();
	}

	public void startApp() {
		// startApp runs again when the MIDlet resumes from pause: the screens it shows are kept.
		if (this.menu != null) {
			return;
		}
		this.menu = new MenuCanvas(this);
		SplashCanvas splash = new SplashCanvas(menu);
		AppResources.display.setCurrent(splash);
		this.helper = new ScreenFacade(this, this.menu);

		// Viewport and refresh are applied after the splash is made current.
		ScreenFacade.setViewport(240, 320, 2, 300);
		ScreenFacade.refresh();
	}

	public void pauseApp() {

	}

	public void destroyApp(boolean unconditional) {
		try {
			System.gc();
			notifyDestroyed();
		} catch (Exception e) {
		}
	}
}
