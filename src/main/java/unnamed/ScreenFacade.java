package unnamed;

import app.ExecutionMidlet;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Static front end to a single Engine. Every constructor call replaces the shared engine, so only
 * the most recently built facade's engine is used by the static methods.
 */
public final class ScreenFacade {
    protected ExecutionMidlet midlet;
    protected Displayable displayable;
    private static Engine engine;

    public ScreenFacade(ExecutionMidlet midlet, Displayable displayable) {
        this.midlet = midlet;
        this.displayable = displayable;
        engine = new Engine(this);
    }

    protected final void notifyMidlet() {
        midlet.menu.show();
    }

    public static final void setViewport(int x, int y, int width, int height) {
        engine.setViewport(x, y, width, height);
    }

    /**
     * Drawing is skipped entirely while Config.disabled is set.
     */
    public static final void render(Graphics g) {
        if (!Config.disabled) {
            engine.render(g);
        }
    }

    public static final void renderOverlay(Graphics g) {
        if (!Config.disabled) {
            engine.renderOverlay(g);
        }
    }

    public static final void update() {
        engine.update();
    }

    public static final int getTopImageHeight() {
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
            engine.topImage = Engine.resizeImage(engine.topImage, w, h);
        }
    }

    /**
     * The height argument is ignored; the bottom image is always scaled to 30 pixels high.
     */
    public static final void resizeBottom(int w, int h) {
        if (engine.bottomImage != null) {
            engine.bottomImage = Engine.resizeImage(engine.bottomImage, w,
                    30);
        }
    }

    public static final void tick() {
        engine.tickEngine();
    }

    /**
     * Readiness requires all three conditions: not disabled, Engine.isReady, and checkLoaded.
     */
    public static final boolean isReady() {
        if (Config.disabled) {
            return false;
        }
        if (Engine.isReady()) {
            return Engine.checkLoaded();
        }
        return false;
    }

    public static final boolean isLoaded() {
        if (Config.disabled) {
            return false;
        }
        if (Engine.isReady()) {
            return Engine.checkPlaying();
        }
        return false;
    }

    public static final boolean isPlaying() {
        if (Config.disabled) {
            return false;
        }
        return Engine.isReady();
    }

    /**
     * When the engine is not ready, the requested state is ignored and it is forced to unpaused.
     */
    public static final void setPaused(boolean pause) {
        if (Engine.isReady()) {
            engine.setPaused(pause);
        } else {
            engine.setPaused(false);
        }
    }

    /**
     * When the engine is not ready, the requested state is ignored and it is forced to unmuted.
     */
    public static final void setMuted(boolean mute) {
        if (Engine.isReady()) {
            engine.setMuted(mute);
        } else {
            engine.setMuted(false);
        }
    }

    public static final boolean hasFocus() {
        if (Engine.isReady()) {
            return engine.hasFocusNow();
        }
        return false;
    }

    public static final boolean isVisible() {
        if (Engine.isReady()) {
            return engine.isOnScreen();
        }
        return false;
    }

    public static final void reset() {
        if (Config.disabled) {
            return;
        }
        engine.resetEngine();
    }

    public static final void onTick() {
        engine.onTickEngine();
    }

    public static void onShow() {
        engine.onShow();
    }

    public static void onHide() {
        engine.onHide();
    }

    public static final boolean isActive() {
        return engine.isRunning();
    }

    public static final boolean isEnabled() {
        if (Config.disabled) {
            return false;
        }
        return engine.checkEnabled();
    }

    public static final String getStatus() {
        return engine.currentStatus();
    }

    /**
     * Marks the engine as stopped before choosing what to show next. A pending engine action takes
     * priority and ends the call.
     */
    public static final void advance() {
        Engine.stopped = true;
        if (engine.checkPending()) {
            return;
        }
        if (!isPlaying()) {
            // This repeats the outer test, so inside this branch it is always true and showNext is
            // always taken; showFallback here is never reached.
            if (!isPlaying()) {
                engine.showNext();
            } else {
                engine.showFallback();
            }
        } else if (Config.mode == 0) {
            engine.showFallback();
        } else {
            if (engine.tryAdvance()) {
                return;
            }
            engine.showFallback();
        }
    }

    /**
     * Clears the stopped flag and rewinds AdState to step 1 before relaunching the pending task.
     * Any exception, including a null pendingTask, goes to recover.
     */
    public static final void restart() {
        try {
            Engine.stopped = false;
            AdState.step = 1;
            engine.pendingTask.prepare();
            engine.launch(engine.pendingTask);
        } catch (Exception ex) {
            engine.recover();
        }
    }

    protected static final boolean checkState() {
        return engine.tryAdvance();
    }
}
