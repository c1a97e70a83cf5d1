/*
 * Runs the MIDlet on the small default device with an ad URL where nothing listens, and checks the
 * splash, the menu's movement through the banners and its scrolling, and the Symptoms info page.
 * All tests share the one MIDlet. Each test therefore waits for the menu and reaches its entry
 * with Phone.select instead of assuming where an earlier test left the selection.
 */
package app;

import static app.Phone.field;
import static app.Phone.key;
import static app.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import unnamed.ScreenFacade;

/** Start, the menu and the info pages, on the small default phone with no ad server answering. */
public class StartMenuTest {
    /**
     * The screen current right after start, captured before any test runs, since by then the
     * splash may already have given way to the menu.
     */
    private static Displayable first;

    @BeforeClass
    public static void start() throws Exception {
        // The port was free when probed and its socket is closed again, so ad requests get no
        // answer.
        Phone.start(Phone.SMALL, Phone.nothingAnswering());
        // waitFor polls up to 200 times at 50 ms, about ten seconds, and throws if the splash
        // never becomes current.
        first = waitFor(SplashCanvas.class);
    }

    @Test
    public void startShowsTheSplashThenTheMenu() throws Exception {
        assertTrue(first instanceof SplashCanvas);
        MenuCanvas menu = waitFor(MenuCanvas.class);
        assertSame(menu, ((ExecutionMidlet) Phone.midlet).menu);
        assertEquals("History", ((String[]) field(menu, "menuItems"))[0]);

        // Pausing and resuming through the host must keep the same menu object current, not build
        // a new one.
        MIDletAccess access = MIDletBridge.getMIDletAccess(Phone.midlet);
        access.pauseApp();
        access.startApp();
        assertSame(menu, Phone.current());
        assertSame(menu, ((ExecutionMidlet) Phone.midlet).menu);
    }

    @Test
    public void menuWrapsThroughTheBannersScrollsAndOpensEntries() throws Exception {
        // The banners must be present first, because the up and down steps below count them as
        // stops.
        MenuCanvas menu = waitFor(MenuCanvas.class);
        Phone.waitUntil(() -> ScreenFacade.hasTopBanner() && ScreenFacade.hasBottomBanner());
        String[] items = field(menu, "menuItems");
        byte visible = field(menu, "visibleItems");
        assertTrue(items.length > visible);
        Phone.select("History");

        // From History (index 0), up focuses the top banner with selectedIndex -1. A second up
        // focuses the bottom banner. A third up reaches the last entry, scrolled so that it is the
        // bottom visible row: offset items.length - visible.
        key(-1);
        assertEquals(-1, (byte) field(menu, "selectedIndex"));
        assertTrue(ScreenFacade.isTopFocused());
        key(-1);
        assertTrue(ScreenFacade.isBottomFocused());
        key(-1);
        assertEquals(items.length - 1, (byte) field(menu, "selectedIndex"));
        assertEquals(items.length - visible, (byte) field(menu, "scrollOffset"));
        assertFalse(ScreenFacade.isTopFocused() || ScreenFacade.isBottomFocused());

        // From the last entry, down passes the bottom banner, then the top banner, then lands on
        // History with the scroll back at 0.
        key(-2, -2, -2);
        assertEquals(0, (byte) field(menu, "selectedIndex"));
        assertEquals(0, (byte) field(menu, "scrollOffset"));
        // Pressing down visible times from index 0 selects index visible, one row past the first
        // page, so the list scrolls by exactly one row.
        for (int i = 0; i < visible; i++) {
            key(-2);
        }
        assertEquals(visible, (byte) field(menu, "selectedIndex"));
        assertEquals(1, (byte) field(menu, "scrollOffset"));

        // visible - 1 presses of up from index visible leave index 1, which must be Log Entry.
        for (int i = 1; i < visible; i++) {
            key(-1);
        }
        assertEquals("Log Entry", items[(byte) field(menu, "selectedIndex")]);
        // Both the left soft key (-6) and fire (-5) open the entry, and the right soft key (-7)
        // returns to the menu.
        key(-6);
        waitFor(LogEntryScreen.class);
        key(-7);
        waitFor(MenuCanvas.class);
        key(-5);
        waitFor(LogEntryScreen.class);
        key(-7);
        waitFor(MenuCanvas.class);

        Phone.select("Help");
        // Down from Help, the last entry, sets selectedIndex to items.length, one past the array,
        // while the bottom banner holds focus. A same-size resize must still keep the offset on
        // the last page, and painting must not fail on that index.
        key(-2);
        assertEquals(items.length, (byte) field(menu, "selectedIndex"));
        Phone.resize(menu.getWidth(), menu.getHeight());
        assertEquals(items.length - visible, (byte) field(menu, "scrollOffset"));
        Phone.paint();
    }

    @Test
    public void infoPagesWrapAtTheScreenWidthScrollAndGoBack() throws Exception {
        Phone.select("Symptoms");
        key(-5);
        TextViewCanvas page = waitFor(TextViewCanvas.class);
        Vector<?> lines = field(page, "lines");
        int blank = 0;
        for (Object line : lines) {
            // Each wrapped line must fit in the screen width less 10 pixels.
            assertTrue(line + " is too wide", AppResources.plainFont.stringWidth((String) line) <= page.getWidth() - 10);
            if (((String) line).isEmpty()) {
                blank++;
            }
        }
        assertTrue(blank > 10);
        assertEquals("SYMPTOMS", lines.elementAt(2));
        assertTrue(lines.contains("Diabetes Type 1:"));

        int visible = field(page, "visibleLines");
        for (int i = 0; i < 3; i++) {
            key(-2);
        }
        assertEquals(3, (int) field(page, "firstLine"));
        key(-1);
        assertEquals(2, (int) field(page, "firstLine"));
        assertTrue(lines.size() > visible);
        Phone.paint();

        // BooleanSupplier cannot throw checked exceptions, so reflection failures count as "not
        // yet". The page's timer must have ticked at least once while the page is open.
        Phone.waitUntil(() -> {
            try {
                return (int) field(page, "secondsElapsed") > 0;
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue((int) field(page, "secondsElapsed") > 0);
        key(-7);
        waitFor(MenuCanvas.class);
    }
}
