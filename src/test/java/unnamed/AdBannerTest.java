/*
 * Starts the AdServer stub in its own JVM on a free port and runs the MIDlet on the large device
 * with that server's /ads URL. Before any test it waits until both banners hold images different
 * from the engine's alt images, i.e. ones loaded from the server. The tests check the drawn banner
 * colours, the parsed click links, and menu focus moving onto the banners. They also check the
 * About form and the Buy App and status entries. Links opened through platformRequest are recorded
 * in Phone.opened from the host's messages.
 */
package unnamed;

import static app.Phone.field;
import static app.Phone.key;
import static app.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.MenuCanvas;
import app.Phone;

/** Banners from the ad server stand-in, their links, About, Buy App and the status entry. */
public class AdBannerTest {
    private static Process server;
    private static String base;
    private static Engine engine;

    @BeforeClass
    public static void start() throws Exception {
        String[] url = new String[1];
        server = Phone.startAdServer(url);
        base = url[0].substring(0, url[0].lastIndexOf('/'));
        Phone.start(Phone.LARGE, url[0]);
        waitFor(MenuCanvas.class);
        // Passing a Class makes Phone.field read the static field.
        engine = field(ScreenFacade.class, "engine");
        Phone.waitUntil(() -> engine.topImage != null && engine.topImage != engine.altTopImage
                && engine.bottomImage != null && engine.bottomImage != engine.altBottomImage);
    }

    @AfterClass
    public static void stop() {
        server.destroy();
    }

    @Test
    public void bannersLoadFromTheServerAndBothAreDrawn() throws Exception {
        assertTrue(ScreenFacade.hasTopBanner() && ScreenFacade.hasBottomBanner());
        // 25 is the height the stub gives banner 0.
        assertEquals(25, engine.topImage.getHeight());
        Image screen = Phone.paint();
        // x 120 lies right of the stub's white square (x 8 to 20 on a 25-pixel banner), so only
        // the fill colour can show there.
        assertEquals(0x3366cc, Phone.pixel(screen, 120, 3));
        assertEquals(0xcc6633, Phone.pixel(screen, 120, screen.getHeight() - 15 - 3));
    }

    @Test
    public void linksKeepTheirQuestionMarksAndAtSigns() {
        // The stub writes these links with '?' and '@'; both must survive parsing unchanged.
        assertEquals(base + "/click?ad=1@slot0", engine.topLink);
        assertEquals(base + "/click?ad=2@slot1", engine.bottomLink);
    }

    @Test
    public void downFromTheLastEntryReachesTheBannersAndFireOpensTheLink() throws Exception {
        MenuCanvas menu = waitFor(MenuCanvas.class);
        String[] items = field(menu, "menuItems");
        Phone.select("Help");
        key(-2);
        assertTrue(ScreenFacade.isBottomFocused());
        assertFalse(ScreenFacade.isTopFocused());
        // The platform request is reported through the host's message listener, so the test polls
        // for it.
        key(-5);
        Phone.waitUntil(() -> Phone.opened.contains(engine.bottomLink));
        assertTrue(Phone.opened.contains(engine.bottomLink));
        // Down from the bottom banner moves to the top banner, then to History, as with up in
        // reverse.
        key(-2);
        assertTrue(ScreenFacade.isTopFocused());
        assertEquals(-1, (byte) field(menu, "selectedIndex"));
        key(-2);
        assertFalse(ScreenFacade.isTopFocused() || ScreenFacade.isBottomFocused());
        assertEquals("History", items[(byte) field(menu, "selectedIndex")]);
    }

    @Test
    public void aboutShowsTheProductAndUsAndBackReturns() throws Exception {
        Phone.select("About");
        key(-5);
        Form about = waitFor(Form.class);
        StringItem product = (StringItem) about.get(0);
        StringItem us = (StringItem) about.get(1);
        assertTrue(product.getLabel().startsWith("About Product"));
        assertTrue(product.getText().contains("Diabetes Tracker 1.0.0"));
        assertTrue(product.getText().contains("blood glucose"));
        assertTrue(us.getLabel().startsWith("About Us"));
        // The About Us text is built from the descriptor's vendor and info URL, so the expected
        // strings come from the same properties.
        assertTrue(us.getText().contains(Phone.midlet.getAppProperty("MIDlet-Vendor")));
        assertTrue(us.getText().contains(Phone.midlet.getAppProperty("MIDlet-Info-URL")));
        // Fires the Back command through the host's display access, since a Form has no keyPressed
        // to drive.
        Phone.command("Back");
        waitFor(MenuCanvas.class);
    }

    @Test
    public void buyAppAndTheStatusEntryOpenTheirLinks() throws Exception {
        MenuCanvas menu = waitFor(MenuCanvas.class);
        String[] items = field(menu, "menuItems");
        String status = Phone.midlet.getAppProperty("Status-Label");
        // The status entry takes its label from the descriptor and sits just before Buy App.
        assertEquals(status, items[8]);
        assertEquals("Buy App", items[9]);
        Phone.select("Buy App");
        key(-5);
        Phone.select(status);
        key(-5);
        // Only the URL of the second request is awaited; both are then checked.
        Phone.waitUntil(() -> Phone.opened.contains(Phone.midlet.getAppProperty("Status-URL")));
        assertTrue(Phone.opened.contains(Phone.midlet.getAppProperty("Buy-App-URL")));
        assertTrue(Phone.opened.contains(Phone.midlet.getAppProperty("Status-URL")));
    }

}
