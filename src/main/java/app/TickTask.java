package app;

import java.util.TimerTask;

import unnamed.ScreenFacade;

/**
 * Counts repaint ticks on a LogEntryScreen and refreshes the facade once per 60 ticks.
 */
final class TickTask extends TimerTask {
    private LogEntryScreen canvas;
    
    public TickTask(LogEntryScreen canvas) {
        this.canvas = canvas;
    }
    public final void run(){
        final LogEntryScreen canvas = this.canvas;
        ++canvas.tick;
        // The counter wraps at 60, so the refresh happens on every 60th run.
        if(canvas.tick == 60){
            ScreenFacade.refresh();
            canvas.tick = 0;
        }
        canvas.repaint();
    }
}
