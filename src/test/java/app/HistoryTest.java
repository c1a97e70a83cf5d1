/*
 * Drives the History list, its options menu, the detail view and the graph by simulated key
 * presses on a large screen, checking the canvases' private fields through Phone.field. Before
 * every test the "Diabetes" store is emptied, and each test saves its own logs as
 * "millis@pre@post@note@" strings, so the counts and rows it checks come only from what it added.
 * The phone starts once for the class, and each test walks back to MenuCanvas before it ends.
 */
package app;

import static app.Phone.field;
import static app.Phone.key;
import static app.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.OptionMenu;

/** History (the list, its options menu, details, delete) and the graph, on logs the test saves. */
public class HistoryTest {
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000; the L makes day * DAY in log() a
     * long product.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Time of the first log; log(day, …) adds whole days to it, so logs are one day apart and in
     * order.
     */
    private static final long FIRST = 1700000000000L;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(Phone.LARGE, Phone.nothingAnswering());
        waitFor(MenuCanvas.class);
    }

    /**
     * Runs before every test: the store is closed first because RMS refuses to delete an open
     * store, then deleted and recreated through initTracker, so no logs remain.
     */
    @Before
    public void noLogs() throws Exception {
        AppResources.tracker.store.closeRecordStore();
        RecordStore.deleteRecordStore("Diabetes");
        AppResources.initTracker();
    }

    /**
     * Saves one log in the tracker's format; for example, log(1, 110, 160, "two") stores
     * "1700086400000@110@160@two@".
     */
    private static void log(int day, int pre, int post, String note) {
        AppResources.tracker.addRecord((FIRST + day * DAY) + "@" + pre + "@" + post + "@" + note + "@");
    }

    /**
     * Opens the list's options menu and waits out its slide: the menu must first be hidden, and
     * ScrollTask cancels itself once the scroll offset reaches 0, so offset 0 means fully shown.
     */
    private static void openOptions(OptionMenu options) throws Exception {
        Phone.waitUntil(() -> !options.visible);
        key(-6);
        assertTrue(options.visible);
        Phone.waitUntil(() -> options.getScrollOffset() == 0);
        assertEquals(0, options.getScrollOffset());
    }

    @Test
    public void historyListsTheLogsShowsDetailsOpensTheGraphAndDeletes() throws Exception {
        log(0, 100, 150, "one");
        log(1, 110, 160, "two");
        log(2, 120, 170, "three");
        Phone.select("History");
        key(-5);
        RecordListCanvas list = waitFor(RecordListCanvas.class);
        assertEquals(3, ((String[]) field(list, "records")).length);
        Phone.paint();

        // The expected details are those of the second log (110/160); the mmol/l figures equal
        // mg/dl divided by 18 and cut to two decimals, e.g. 160 / 18 = 8.888… gives 8.88.
        key(-2, -5);
        String details = field(waitFor(TextViewCanvas.class), "text");
        assertTrue(details, details.contains("PreLunch: 110 mg/dl ( 6.11 mmol/l )"));
        assertTrue(details, details.contains("PostLunch: 160 mg/dl ( 8.88 mmol/l )"));
        assertTrue(details, details.contains("Note: two "));
        key(-7);
        // Leaving the details returns the same list instance, so the menu read from it below
        // belongs to the screen on display.
        assertSame(list, waitFor(RecordListCanvas.class));

        OptionMenu options = field(list, "menu");
        openOptions(options);
        Phone.paint();
        // This deletes the selected log only: the first and third logs survive.
        key(-2, -2, -5);
        String[] left = AppResources.tracker.getAllRecords();
        assertEquals(2, left.length);
        String kept = String.join(",", left);
        assertTrue(kept, kept.contains("@100@150@one@") && kept.contains("@120@170@three@"));
        // ScrollTask hides the menu once it has slid below its resting place, after which the left
        // label reads Options again.
        Phone.waitUntil(() -> !options.visible);
        assertFalse(options.visible);
        assertEquals("Options", field(list, "leftLabel"));

        openOptions(options);
        // The graph is reached from the options menu too, and leaving it returns to the list.
        key(-1, -5);
        waitFor(HistoryGraphCanvas.class);
        key(-7);
        waitFor(RecordListCanvas.class);

        openOptions(options);
        key(-2, -2, -5);
        // With every log gone, getAllRecords returns null rather than an empty array, and the list
        // flags itself empty.
        assertNull(AppResources.tracker.getAllRecords());
        assertTrue((boolean) field(list, "empty"));
        Phone.paint();
        key(-7);
        waitFor(MenuCanvas.class);
    }

    @Test
    public void moreThan127LogsScrollAndShowTheirDetails() throws Exception {
        for (int i = 0; i < 130; i++) {
            log(i, 100, 150, "n" + i);
        }
        Phone.select("History");
        key(-5);
        RecordListCanvas list = waitFor(RecordListCanvas.class);
        // 128 presses from the first row reach index 128, one past 127, the largest signed byte;
        // the note is taken from that same index of the list's own records, so the check does not
        // depend on their order.
        for (int i = 0; i < 128; i++) {
            key(-2);
        }
        Phone.paint();
        assertEquals(128, (int) field(list, "selectedRow"));
        key(-5);
        String details = field(waitFor(TextViewCanvas.class), "text");
        String note = ((String[]) field(list, "records"))[128].split("@")[3];
        assertTrue(details, details.contains("Note: " + note + " "));
        key(-7);
        waitFor(RecordListCanvas.class);
        key(-7);
        waitFor(MenuCanvas.class);
    }

    @Test
    public void logsWhoseRecordIdsPass32767AreListedAndDeleted() throws Exception {
        RecordStore store = AppResources.tracker.store;
        // Each add-then-delete uses up one record ID; RMS IDs start at 1 and are not reused, so
        // the two logs saved next get IDs above 32767, the largest short value.
        for (int i = 0; i < 32767; i++) {
            store.deleteRecord(store.addRecord(new byte[0], 0, 0));
        }
        log(0, 100, 150, "one");
        log(1, 110, 160, "two");
        Phone.select("History");
        key(-5);
        RecordListCanvas list = waitFor(RecordListCanvas.class);
        Phone.paint();
        openOptions(field(list, "menu"));
        key(-2, -2, -5);
        // Of the two logs with those high IDs, one is deleted and one is left.
        assertEquals(1, AppResources.tracker.getAllRecords().length);
        key(-7);
        waitFor(MenuCanvas.class);
    }

    @Test
    public void withoutLogsHistoryAndGraphSayNoDataAndGoBack() throws Exception {
        Phone.select("History");
        key(-5);
        assertTrue((boolean) field(waitFor(RecordListCanvas.class), "empty"));
        Phone.paint();
        key(-7);
        Phone.select("Graph");
        key(-5);
        assertTrue((boolean) field(waitFor(HistoryGraphCanvas.class), "noData"));
        Phone.paint();
        // On the empty graph this one key leads straight back to the menu.
        key(-2);
        waitFor(MenuCanvas.class);
    }

    @Test
    public void theGraphPagesThroughTheLogsWithinTheirBounds() throws Exception {
        // Nine logs whose pre readings run 80, 90, …, 160, with empty notes.
        for (int i = 0; i < 9; i++) {
            log(i, 80 + 10 * i, 120 + 10 * i, "");
        }
        Phone.select("Graph");
        key(-5);
        HistoryGraphCanvas graph = waitFor(HistoryGraphCanvas.class);
        // xCount minus one is the page size, 6 on the large screen, so the first page holds six of
        // the nine high values.
        int page = (byte) field(graph, "xCount") - 1;
        assertEquals(6, page);
        Vector<?> first = field(graph, "highValues");
        assertEquals(page, first.size());
        Phone.paint();

        // Paging forward moves startIndex to 6; together the two pages hold all nine values, each
        // once.
        key(-4);
        assertEquals(page, (short) field(graph, "startIndex"));
        Vector<Object> all = new Vector<Object>(first);
        all.addAll((Vector<?>) field(graph, "highValues"));
        for (int i = 0; i < 9; i++) {
            assertTrue(all.contains(String.valueOf(80 + 10 * i)));
        }
        assertEquals(9, all.size());
        Phone.paint();
        // A further press forward stays at 6 and still shows the last 9 − 6 = 3 values, so paging
        // stops at the end.
        key(-4);
        assertEquals(page, (short) field(graph, "startIndex"));
        assertEquals(9 - page, ((Vector<?>) field(graph, "highValues")).size());

        // Paging back returns to 0 with the same first page, and a further press back stays at 0.
        key(-3);
        assertEquals(0, (short) field(graph, "startIndex"));
        assertEquals(first, field(graph, "highValues"));
        key(-3);
        assertEquals(0, (short) field(graph, "startIndex"));

        // The list opens from the graph, and leaving it returns to the same graph instance.
        key(-6);
        waitFor(RecordListCanvas.class);
        key(-7);
        assertSame(graph, waitFor(HistoryGraphCanvas.class));
        key(-7);
        waitFor(MenuCanvas.class);
    }
}
