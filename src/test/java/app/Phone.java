package app;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

/**
 * Test harness: runs the MIDlet in MicroEmulator's Headless host inside the test JVM, with the
 * project's descriptor (its ad server setting replaced), and drives the current screen as the
 * host does. One MIDlet a JVM: surefire forks one for each test class.
 */
public final class Phone {
    /**
     * Resource paths of MicroEmulator device descriptors, passed as --device.
     */
    public static final String LARGE = "org/microemu/device/large/device.xml";
    public static final String SMALL = "org/microemu/device/default/device.xml";
    /**
     * The host reports a platformRequest as a message whose text holds this marker followed by the
     * URL; everything after the marker is recorded.
     */
    private static final String REQUEST = "following URL: ";
    /** The URLs the MIDlet asked the host to open (platformRequest). */
    public static final List<String> opened = new CopyOnWriteArrayList<String>();
    public static MIDlet midlet;

    public static void start(String device, String adServerUrl) throws Exception {
        // Read from the working directory, so tests must run from the project root. (?m) makes ^
        // and $ match at each line, so only the Ad-Server-URL line changes; a descriptor without
        // one is written unchanged. The URL is a replacement string, so it must hold no '$' or
        // '\'.
        String descriptor = new String(Files.readAllBytes(Paths.get("DiabetesTracker.jad")), StandardCharsets.UTF_8)
                .replaceAll("(?m)^Ad-Server-URL: .*$", "Ad-Server-URL: " + adServerUrl);
        Path jad = Files.createTempFile("tracker", ".jad");
        Files.write(jad, descriptor.getBytes(StandardCharsets.UTF_8));
        // Registered before the MIDlet starts so requests made while starting are caught. Each
        // call adds another listener, one more reason for one start per JVM.
        Message.addListener((level, title, text, error) -> {
            if (text != null && text.contains(REQUEST)) {
                opened.add(text.substring(text.indexOf(REQUEST) + REQUEST.length()));
            }
        });
        // The tests cast Phone.midlet and read its fields, so the MIDlet must come from the class
        // loader the tests use.
        Headless.main(new String[] {"--device", device, "--appclassloader", "system",
                "--propertiesjad", jad.toString(), "app.ExecutionMidlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    /**
     * The socket is closed again before returning, so nothing in this JVM listens on the port.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** An address on this machine where nothing answers. */
    public static String nothingAnswering() throws Exception {
        return "http://127.0.0.1:" + freePort() + "/ads";
    }

    /** Starts stubs/AdServer.java on a free port; returns the process, its ad URL in url[0]. */
    public static Process startAdServer(String[] url) throws Exception {
        int port = freePort();
        // Runs the source file with the single-file launcher of the same JDK, relative to the
        // working directory. Errors are merged into stdout so a compile failure ends up in the
        // exception message.
        Process server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/AdServer.java", String.valueOf(port)).redirectErrorStream(true).start();
        // Blocks until the server prints its first line; null means the process ended without
        // output.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        if (line == null || !line.contains("listening")) {
            server.destroy();
            throw new IllegalStateException("ad server did not start: " + line);
        }
        url[0] = "http://127.0.0.1:" + port + "/ads";
        return server;
    }

    public static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    public static <T> T waitFor(Class<T> type) throws InterruptedException {
        // waitUntil gives up silently after about 10 s (200 polls of 50 ms), so the type is
        // checked again here.
        waitUntil(() -> type.isInstance(current()));
        if (!type.isInstance(current())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but the screen is " + current());
        }
        return type.cast(current());
    }

    public static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    /** Moves down the menu, through the banners, until the entry is selected; returns the menu. */
    public static MenuCanvas select(String entry) throws Exception {
        MenuCanvas menu = waitFor(MenuCanvas.class);
        String[] items = field(menu, "menuItems");
        // Down passes each entry and, past the last, both banners: one lap is items.length + 2
        // presses, and two laps reach the entry from any start. While a banner has focus,
        // selectedIndex lies outside 0..items.length-1.
        for (int i = 0; i < 2 * items.length + 2; i++) {
            byte selected = field(menu, "selectedIndex");
            if (selected >= 0 && selected < items.length && items[selected].equals(entry)) {
                return menu;
            }
            key(-2);
        }
        throw new AssertionError(entry + " not reached");
    }

    /** Presses keys on the current screen, each with its device key code. */
    public static void key(int... codes) throws Exception {
        for (int code : codes) {
            Displayable screen = current();
            // Called directly on the test thread, not queued through the host; getMethod finds
            // only public methods, so keyPressed(int) must be public on the screen.
            screen.getClass().getMethod("keyPressed", int.class).invoke(screen, code);
        }
    }

    /** Gives the phone a screen of this size, as the host does for its resizable device. */
    public static void resize(int width, int height) {
        DeviceDisplayImpl display = (DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay();
        display.setDisplayRectangle(new Rectangle(0, 0, width, height));
        // Both areas get the new size before the screen is told through sizeChanged.
        display.setDisplayPaintable(new Rectangle(0, 0, width, height));
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().sizeChanged();
    }

    /** A screen height at which the field lists of Log Entry and My Details show this many rows. */
    public static int heightForRows(int rows) {
        // Header, 10 px, two bold lines, 10 px, then a bold line plus 7 px a row: with a 20 px
        // header and 15 px bold font, 3 rows give 20+10+30+10+3*22 = 136.
        return AppResources.headerHeight + 10 + 2 * AppResources.boldFontHeight + 10
                + rows * (AppResources.boldFontHeight + 7);
    }

    /** Paints the current screen into an off-screen image. */
    public static Image paint() throws Exception {
        Displayable screen = current();
        Image image = Image.createImage(screen.getWidth(), screen.getHeight());
        // paint must be public for getMethod to find it.
        screen.getClass().getMethod("paint", Graphics.class).invoke(screen, image.getGraphics());
        return image;
    }

    public static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte so results compare with 0xRRGGBB values.
        return rgb[0] & 0xffffff;
    }

    /** Fires the command with this label on the current screen, as the host does. */
    public static void command(String label) throws Exception {
        Displayable screen = current();
        // getDeclaredMethod also finds non-public methods; setAccessible lets it be called either
        // way.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object command : (Vector<?>) commands.invoke(screen)) {
            if (((Command) command).getLabel().equals(label)) {
                // Only the first command with a matching label is fired.
                MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction((Command) command, screen);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen);
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        // A Class as owner reads a static field of that class. getDeclaredField looks in that
        // exact class only. Primitive fields come back boxed, so a byte field must be read as
        // byte; the unchecked cast fails only where the caller uses the value.
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner instanceof Class ? null : owner);
    }
}
