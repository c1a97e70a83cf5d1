/*
 * Exposes one Engine through static calls for the rest of the application once a ScreenFacade has
 * been constructed. The constructor replaces the static engine, so every static method acts on the
 * most recently built one and throws NullPointerException if none was built. Drawing and most
 * queries are gated by Config.disabled, and focus calls by Engine.isRunning. advance and exit
 * switch the shared running flag before handing control to the engine.
 */
package unnamed;

import app.ExecutionMidlet;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class ScreenFacade {
    protected ExecutionMidlet midlet;
    protected Displayable displayable;
    /**
     * Static and shared by every method below; set only by the constructor.
     */
    private static Engine engine;

    public ScreenFacade(ExecutionMidlet midlet, Displayable displayable) {
        this.midlet = midlet;
        this.displayable = displayable;
        engine = new Engine(this);
    }

    protected final void notifyMidlet() {
        // Shows the midlet's menu; midlet.menu must be set.
        midlet.menu.show();
    }

    public static final void setViewport(int width, int height, int topY, int bottomY) {
        engine.setViewport(width, height, topY, bottomY);
    }

    public static final void renderTop(Graphics g) {
        // Nothing is drawn while ads are disabled.
        if (!Config.disabled) {
            engine.renderTop(g);
        }
    }

    public static final void renderBottom(Graphics g) {
        if (!Config.disabled) {
            engine.renderBottom(g);
        }
    }

    public static final void openTopBanner() {
        engine.openTopBanner();
    }

    public static final int getTopImageHeight() {
        // A missing image counts as zero size instead of failing.
        if (engine.topImage != null) {
            return engine.topImage.getHeight();
        } else {
            return 0;
        }
    }

    public static final int getTopImageWidth() {
        if (engine.topImage != null) {
            return engine.topImage.getWidth();
        } else {
            return 0;
        }
    }

    public static final int getBottomImageHeight() {
        if (engine.bottomImage != null) {
            return engine.bottomImage.getHeight();
        } else {
            return 0;
        }
    }

    public static final int getBottomImageWidth() {
        if (engine.bottomImage != null) {
            return engine.bottomImage.getWidth();
        } else {
            return 0;
        }
    }

    public static final void resizeTop(int w, int h) {
        if (engine.topImage != null) {
            // The resized copy replaces the stored image; a missing image stays missing.
            engine.topImage = Engine.resizeImage(engine.topImage, w, h);
        }
    }

    public static final void resizeBottom(int w, int h) {
        if (engine.bottomImage != null) {
            engine.bottomImage = Engine.resizeImage(engine.bottomImage, w,
                    30);
        }
    }

    public static final void openBottomBanner() {
        engine.openBottomBanner();
    }

    /**
     * The top banner counts only when ads are not disabled, the engine runs and the banner is loaded.
     */
    public static final boolean hasTopBanner() {
        if (Config.disabled) {
            return false;
        }
        if (Engine.isRunning()) {
            return Engine.hasTopBanner();
        }
        return false;
    }

    public static final boolean hasBottomBanner() {
        if (Config.disabled) {
            return false;
        }
        if (Engine.isRunning()) {
            return Engine.hasBottomBanner();
        }
        return false;
    }

    public static final boolean isRunning() {
        if (Config.disabled) {
            return false;
        }
        return Engine.isRunning();
    }

    /**
     * When the engine is not running, the requested focus is ignored and the top banner loses it.
     */
    public static final void setTopFocus(boolean focus) {
        if (Engine.isRunning()) {
            engine.setTopFocus(focus);
        } else {
            engine.setTopFocus(false);
        }
    }

    /**
     * When the engine is not running, the requested focus is ignored and the bottom banner loses it.
     */
    public static final void setBottomFocus(boolean focus) {
        if (Engine.isRunning()) {
            engine.setBottomFocus(focus);
        } else {
            engine.setBottomFocus(false);
        }
    }

    public static final boolean isTopFocused() {
        if (Engine.isRunning()) {
            return engine.isTopFocused();
        }
        return false;
    }

    public static final boolean isBottomFocused() {
        if (Engine.isRunning()) {
            return engine.isBottomFocused();
        }
        return false;
    }

    public static final void refresh() {
        if (Config.disabled) {
            return;
        }
        // Skipped entirely while ads are disabled.
        engine.refresh();
    }

    public static final void openStatus() {
        engine.openStatus();
    }

    public static void openBuyApp() {
        engine.openBuyApp();
    }

    public static void showAbout() {
        engine.showAbout();
    }

    public static final boolean hasStatus() {
        // Unlike hasBuyApp, this answer is not gated by Config.disabled.
        return engine.hasStatus();
    }

    public static final boolean hasBuyApp() {
        if (Config.disabled) {
            return false;
        }
        return engine.hasBuyApp();
    }

    public static final String getStatus() {
        return engine.currentStatus();
    }

    /**
     * Marks the engine as running before choosing what to show next. A pending engine action takes
     * priority and ends the call.
     */
    public static final void advance() {
        Engine.running = true;
        if (engine.isExiting()) {
            return;
        }
        // isRunning also returns false when ads are disabled, which sends the call to showNext
        // even though running was just set.
        if (!isRunning()) {
            if (!isRunning()) {
                engine.showNext();
            } else {
                engine.showFallback();
            }
        } else if (Config.mode == 0) {
            engine.showFallback();
        } else {
            // A successful tryAdvance ends the call; otherwise the fallback is shown.
            if (engine.tryAdvance()) {
                return;
            }
            engine.showFallback();
        }
    }

    /**
     * Clears the running flag and rewinds AdState to step 1 before relaunching the pending task.
     * Any exception, including a null pendingTask, goes to recover.
     */
    public static final void exit() {
        try {
            Engine.running = false;
            AdState.step = 1;
            engine.pendingTask.prepare();
            engine.launch(engine.pendingTask);
        } catch (Exception ex) {
            engine.recover();
        }
    }

    protected static final boolean checkState() {
        // The same check advance makes in its last branch, without showing a fallback when it
        // fails.
        return engine.tryAdvance();
    }
}
