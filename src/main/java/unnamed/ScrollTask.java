package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

/**
 * Slides an OptionMenu one step per run: direction 0 up until it is fully shown, direction 1 down
 * until it is below its resting place, where it is hidden. Every run repaints the canvas.
 */
final class ScrollTask extends TimerTask {
    private OptionMenu menu;
    private Canvas canvas;

    ScrollTask(OptionMenu menu, Canvas canvas) {
        this.menu = menu;
        this.canvas = canvas;
    }

    public final void run() {
        if (menu.scrollDirection == 0) {
            menu.scrollUp();
            // Offset 0 means fully shown.
            if (menu.getScrollOffset() == 0) {
                cancel();
            }
        } else {
            menu.scrollDown();
            // Strictly greater, so hiding waits until the menu is past its resting place. visible
            // is cleared before the repaint below.
            if (menu.getScrollOffset() > menu.getTotalHeight()) {
                menu.visible = false;
                cancel();
            }
        }
        // Also runs on the final step, so the last position or the hiding is drawn.
        canvas.repaint();
    }
}
