package unnamed;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

/**
 * Plain stand-in for the ad network SDK's core, which is not rebuilt here. It keeps the two
 * banners, loads them off the UI thread through AdsLoader, draws them with a frame round the one
 * that has focus, opens links with the MIDlet's platformRequest, shows the About screen and ends
 * the MIDlet. Its settings come from the descriptor: Ad-Server-URL (the ad document),
 * Buy-App-URL, Status-Label and Status-URL.
 */
final class Engine implements CommandListener {
    /** Set from the start (advance) to the exit (exit): banners live only in between. */
    static boolean running;
    /** The top banner is there. */
    static boolean topLoaded;
    /** The bottom banner is there. */
    static boolean bottomLoaded;

    /**
     * altTopImage and altBottomImage come from the jar; topImage and bottomImage are set by
     * ParseState.
     */
    Image topImage, bottomImage, altTopImage, altBottomImage;
    String baseUrl;
    String[] urls = new String[3];
    String topLink, bottomLink;
    Loader pendingTask;
    AdsLoader adsLoader;
    private ScreenFacade facade;
    private int width, topY, bottomY;
    private boolean topFocus, bottomFocus;

    Engine(ScreenFacade facade) {
        this.facade = facade;
        // Null when the descriptor has no Ad-Server-URL.
        urls[0] = facade.midlet.getAppProperty("Ad-Server-URL");
        try {
            altTopImage = Image.createImage("/adTop.png");
            altBottomImage = Image.createImage("/adBottom.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static boolean isRunning() {
        return running;
    }

    static boolean hasTopBanner() {
        return topLoaded;
    }

    static boolean hasBottomBanner() {
        return bottomLoaded;
    }

    final void setViewport(int width, int height, int topY, int bottomY) {
        this.width = width;
        this.topY = topY;
        this.bottomY = bottomY;
    }

    final void renderTop(Graphics g) {
        if (topImage != null) {
            // The top banner hangs from topY, centred. The bottom banner is anchored by its bottom
            // edge at bottomY.
            g.drawImage(topImage, width / 2, topY, Graphics.HCENTER | Graphics.TOP);
            if (topFocus) {
                drawFrame(g, topImage, topY);
            }
        }
    }

    final void renderBottom(Graphics g) {
        if (bottomImage != null) {
            g.drawImage(bottomImage, width / 2, bottomY, Graphics.HCENTER | Graphics.BOTTOM);
            if (bottomFocus) {
                // The image is anchored at BOTTOM, so its top edge, where the frame starts, is
                // bottomY minus its height.
                drawFrame(g, bottomImage, bottomY - bottomImage.getHeight());
            }
        }
    }

    private void drawFrame(Graphics g, Image image, int y) {
        // Two nested one-pixel rectangles make a 2-pixel red border inside the image. A
        // 100-pixel-wide image gets an outer rect spanning x..x+99 and an inner one spanning
        // x+1..x+98.
        int x = (width - image.getWidth()) / 2;
        g.setColor(0xff0000);
        g.drawRect(x, y, image.getWidth() - 1, image.getHeight() - 1);
        g.drawRect(x + 1, y + 1, image.getWidth() - 3, image.getHeight() - 3);
    }

    /** A scaled copy of the image, nearest pixel. */
    static Image resizeImage(Image source, int w, int h) {
        int sw = source.getWidth();
        int sh = source.getHeight();
        int[] in = new int[sw * sh];
        source.getRGB(in, 0, sw, 0, 0, sw, sh);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Nearest pixel: source row y*sh/h and column x*sw/w. Halving 100 to 50 wide,
                // target x=10 reads source x=20.
                out[y * w + x] = in[(y * sh / h) * sw + x * sw / w];
            }
        }
        // true keeps the source's alpha channel.
        return Image.createRGBImage(out, w, h, true);
    }

    final void setTopFocus(boolean focus) {
        topFocus = focus;
    }

    final boolean isTopFocused() {
        return topFocus;
    }

    final void setBottomFocus(boolean focus) {
        bottomFocus = focus;
    }

    final boolean isBottomFocused() {
        return bottomFocus;
    }

    /** Fire on the top banner. */
    final void openTopBanner() {
        open(topLink);
    }

    /** Fire on the bottom banner. */
    final void openBottomBanner() {
        open(bottomLink);
    }

    private void open(String url) {
        try {
            // The boolean result of platformRequest is ignored.
            facade.midlet.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
    }

    final void refresh() {
        // prepare runs here, before the thread starts, so the tasks follow AdState.step at the
        // time of this call.
        pendingTask = new Loader(this);
        pendingTask.prepare();
        launch(pendingTask);
    }

    final void launch(Loader loader) {
        // Each call starts a new thread, so loading stays off the UI thread; two refreshes can
        // overlap.
        new Thread(new LoaderRunnable(loader)).start();
    }

    final void prepareAd() {
        // The new loader is not stored here. adsLoader must be set for it, as Watcher does, before
        // the next line.
        if (adsLoader == null) {
            new AdsLoader(this);
        }
        adsLoader.loadAds();
    }

    final void refreshAd() {
        // Only a Canvas is repainted; forms such as About are left as they are.
        Displayable current = Display.getDisplay(facade.midlet).getCurrent();
        if (current instanceof Canvas) {
            ((Canvas) current).repaint();
        }
    }

    final void finishAd() {
        facade.midlet.destroyApp(true);
    }

    final void recover() {
        finishAd();
    }

    final boolean isExiting() {
        // The same test Loader.prepare makes, so while this is true a refresh ends the MIDlet.
        return AdState.step == 1;
    }

    final void showNext() {
        facade.notifyMidlet();
    }

    final void showFallback() {
        facade.notifyMidlet();
        // Runs after the MIDlet is notified; at step 1 this refresh ends the MIDlet.
        refresh();
    }

    final boolean tryAdvance() {
        facade.notifyMidlet();
        // Reports whether the top banner is loaded, not whether the advance happened.
        return hasTopBanner();
    }

    /** About: the product and its maker, from the descriptor. */
    final void showAbout() {
        Form about = new Form("About");
        // A missing attribute is concatenated as the text "null".
        about.append(new StringItem("About Product\n", facade.midlet.getAppProperty("MIDlet-Name")
                + " " + facade.midlet.getAppProperty("MIDlet-Version") + "\n"
                + facade.midlet.getAppProperty("MIDlet-Description") + "\n"));
        about.append(new StringItem("About Us\n", facade.midlet.getAppProperty("MIDlet-Vendor")
                + "\n" + facade.midlet.getAppProperty("MIDlet-Info-URL")));
        about.addCommand(new Command("Back", Command.BACK, 1));
        about.setCommandListener(this);
        Display.getDisplay(facade.midlet).setCurrent(about);
    }

    public final void commandAction(Command c, Displayable d) {
        // Back is the only command added, and any command returns through notifyMidlet.
        facade.notifyMidlet();
    }

    /** Buy App is shown when the descriptor names its link. */
    final boolean hasBuyApp() {
        return facade.midlet.getAppProperty("Buy-App-URL") != null;
    }

    final void openBuyApp() {
        open(facade.midlet.getAppProperty("Buy-App-URL"));
    }

    /** The red status entry is shown when the descriptor names its label and link. */
    final boolean hasStatus() {
        return currentStatus() != null && facade.midlet.getAppProperty("Status-URL") != null;
    }

    final String currentStatus() {
        return facade.midlet.getAppProperty("Status-Label");
    }

    final void openStatus() {
        open(facade.midlet.getAppProperty("Status-URL"));
    }
}
