/*
 * Runs the MIDlet on the large device with no ad server answering, then ends it. NAME_ASCENDING
 * runs the fallback test ("f") before the exit test ("r"). The exit destroys the one MIDlet the
 * JVM has.
 */
package unnamed;

import static app.Phone.field;
import static app.Phone.key;
import static app.Phone.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import app.MenuCanvas;
import app.Phone;

/** The ad SDK with no ad server answering, then the exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NoAdServerTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start(Phone.LARGE, Phone.nothingAnswering());
        waitFor(MenuCanvas.class);
    }

    @Test
    public void fallbackBannersShowWhenNothingAnswers() throws Exception {
        Engine engine = field(ScreenFacade.class, "engine");
        Phone.waitUntil(() -> ScreenFacade.hasTopBanner() && ScreenFacade.hasBottomBanner());
        assertNotNull(engine.altTopImage);
        // With nothing answering, the engine shows its alt images themselves as both banners.
        assertSame(engine.altTopImage, engine.topImage);
        assertSame(engine.altBottomImage, engine.bottomImage);
    }

    @Test
    public void rightSoftKeyOnTheMenuEndsTheMidlet() throws Exception {
        // The host keeps a context only while the MIDlet runs. The right soft key on the menu must
        // end the MIDlet so the lookup turns null.
        assertNotNull(MIDletBridge.getMIDletContext(Phone.midlet));
        key(-7);
        Phone.waitUntil(() -> MIDletBridge.getMIDletContext(Phone.midlet) == null);
        assertNull(MIDletBridge.getMIDletContext(Phone.midlet));
    }
}
