package app;

import java.util.TimerTask;

import unnamed.ScreenFacade;

// Timer task that advances the screen's counter and repaints it
final class ClockTickTask extends TimerTask {
    // Reference to the screen
    private HistoryGraphCanvas screen;

    public ClockTickTask(HistoryGraphCanvas screen) {
        // Save the screen
        this.screen = screen;
    }

    public final void run() {
        HistoryGraphCanvas canvas = this.screen;
        ++canvas.elapsedSeconds;
        // wrap around after 60 runs
        if (canvas.elapsedSeconds == 60) {
            ScreenFacade.refresh();
            canvas.elapsedSeconds = 0;
        }

        canvas.repaint();
    }
}
