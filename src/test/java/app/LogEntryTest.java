/*
 * Drives the Log Entry screen by key presses and through the LCDUI forms it opens for each field,
 * then checks the screen's private fields and the stored logs. A field's form is filled by setting
 * its first item (a text or date field) and, when a unit is given, picking it in the second item
 * before pressing Done. The tests share the tracker's store without clearing it, so they compare
 * log counts before and after instead of totals.
 */
package app;

import static app.Phone.field;
import static app.Phone.key;
import static app.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Log Entry: its forms, their checks, Save and Back. */
public class LogEntryTest {
    /**
     * One day in milliseconds, used to pick a date just before or just after now.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(Phone.LARGE, Phone.nothingAnswering());
        waitFor(MenuCanvas.class);
    }

    private static LogEntryScreen open() throws Exception {
        Phone.select("Log Entry");
        key(-5);
        return waitFor(LogEntryScreen.class);
    }

    /** Opens the form of the selected field, fills it in and presses Done. */
    private static void edit(String text, int unit) throws Exception {
        key(-5);
        fill(text, unit);
    }

    /**
     * Fills the form already on screen; a negative unit leaves the second item alone, as the
     * note's form is filled with -1.
     */
    private static void fill(String text, int unit) throws Exception {
        Form form = waitFor(Form.class);
        ((TextField) form.get(0)).setString(text);
        if (unit >= 0) {
            ((ChoiceGroup) form.get(1)).setSelectedIndex(unit, true);
        }
        Phone.command("Done");
    }

    private static void editDate(long millis) throws Exception {
        key(-5);
        ((DateField) waitFor(Form.class).get(0)).setDate(new Date(millis));
        Phone.command("Done");
    }

    /**
     * getAllRecords returns null when the store holds no logs, which counts as 0 here.
     */
    private static int logCount() {
        String[] logs = AppResources.tracker.getAllRecords();
        return logs == null ? 0 : logs.length;
    }

    @Test
    public void aFullEntryIsSavedAsMillisPrePostNote() throws Exception {
        int before = logCount();
        LogEntryScreen screen = open();
        // A day back, so the date passes the check that refuses future dates.
        long date = System.currentTimeMillis() - DAY;
        editDate(date);
        waitFor(LogEntryScreen.class);
        key(-2);
        // 5 in the second unit is stored as 90 (5 × 18), while 140 in the first unit is kept as
        // typed; see the expected record below.
        edit("5", 1);
        waitFor(LogEntryScreen.class);
        key(-2);
        edit("140", 0);
        waitFor(LogEntryScreen.class);
        key(-2);
        edit("after walk", -1);
        waitFor(LogEntryScreen.class);
        Phone.paint();
        key(-6);
        assertEquals(4, (byte) field(screen, "alertCode"));
        String[] logs = AppResources.tracker.getAllRecords();
        assertEquals(before + 1, logs.length);
        // The new log is the last record: the chosen millis, pre, post and note joined by '@' with
        // a trailing '@'.
        assertEquals(date + "@90@140@after walk@", logs[logs.length - 1]);
        key(-5);
        waitFor(MenuCanvas.class);
    }

    @Test
    public void futureDatesAndReadingsOutsideTheRangeAreRefusedWithTheFormKept() throws Exception {
        LogEntryScreen screen = open();
        // A day ahead is refused; after OK the same date form is back, so the date is corrected on
        // it without reopening.
        editDate(System.currentTimeMillis() + DAY);
        assertEquals("Invalid Date Entered", waitFor(Alert.class).getString());
        Phone.command("OK");
        ((DateField) waitFor(Form.class).get(0)).setDate(new Date(System.currentTimeMillis() - DAY));
        Phone.command("Done");
        waitFor(LogEntryScreen.class);

        key(-2);
        // 300 in the first unit and 14 in the second (14 × 18 = 252) are both refused and leave
        // the reading empty, while 13 (13 × 18 = 234) is accepted and stored in mg/dl.
        edit("300", 0);
        assertTrue(waitFor(Alert.class).getString().startsWith("Enter Value between 36"));
        Phone.command("OK");
        fill("14", 1);
        waitFor(Alert.class);
        assertEquals("", ((String[]) field(screen, "records"))[1]);
        Phone.command("OK");
        fill("13", 1);
        waitFor(LogEntryScreen.class);
        assertEquals("234", ((String[]) field(screen, "records"))[1]);

        int before = logCount();
        // Back after changes asks first; once it is answered the screen shows its alert and no log
        // has been written.
        key(-7);
        assertEquals(1, (byte) field(screen, "dialogState"));
        key(-4, -5);
        assertEquals(6, (byte) field(screen, "alertCode"));
        assertEquals(before, logCount());
        key(-5);
        waitFor(MenuCanvas.class);
    }

    @Test
    public void saveWithAReadingMissingNamesItAndSelectsIt() throws Exception {
        int before = logCount();
        LogEntryScreen screen = open();
        editDate(System.currentTimeMillis() - DAY);
        waitFor(LogEntryScreen.class);
        // Save with no readings names the first missing one, selects its row and keeps the screen;
        // no log is written.
        key(-6);
        assertTrue((boolean) field(screen, "showAlert"));
        assertEquals(1, (byte) field(screen, "alertCode"));
        Phone.paint();
        assertEquals(1, (byte) field(screen, "selectedIndex"));
        key(-5);
        assertSame(screen, Phone.current());
        assertEquals(before, logCount());
        key(-7, -4, -5, -5);
        waitFor(MenuCanvas.class);
    }

    @Test
    public void onAShortScreenSaveScrollsToTheMissingReading() throws Exception {
        LogEntryScreen screen = open();
        int width = screen.getWidth();
        int height = screen.getHeight();
        try {
            // Two rows fit, so the missing post reading at row 2 is off screen and Save must
            // scroll to it; the finally block restores the size even when an assertion fails,
            // before the keys that leave.
            Phone.resize(width, Phone.heightForRows(2));
            assertEquals(2, (byte) field(screen, "visibleItems"));
            editDate(System.currentTimeMillis() - DAY);
            waitFor(LogEntryScreen.class);
            key(-2);
            edit("100", 0);
            waitFor(LogEntryScreen.class);
            key(-6);
            assertEquals(2, (byte) field(screen, "alertCode"));
            Phone.paint();
            assertEquals(2, (byte) field(screen, "selectedIndex"));
            assertEquals(2, (byte) field(screen, "scrollOffset"));
        } finally {
            Phone.resize(width, height);
        }
        key(-5, -7, -4, -5, -5);
        waitFor(MenuCanvas.class);
    }
}
