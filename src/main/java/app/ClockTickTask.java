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
        HistoryGraphCanvas target;
        HistoryGraphCanvas canvas = target = this.screen;
        ++(target).pageOffset;
        // wrap around after 60 runs
        if (canvas.pageOffset == 60) {
            ScreenFacade.refresh();
            canvas.pageOffset = 0;
        }

        canvas.repaint();
    }
}
