/*
 * Drives My Details by key presses and through the LCDUI forms each field opens, checks the
 * canvas's private fields, and reads back what was saved by opening the screen again. Before every
 * test the "MyPerDetailRecord" store is deleted, so each test starts with no details. A form is
 * filled the same way for every field: the text field at index 0 gets the main value, any other
 * text field gets the inches, and every choice group gets the given index.
 */
package app;

import static app.Phone.field;
import static app.Phone.key;
import static app.Phone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** My Details: the fields' forms and checks, Save, Back, and the record store. */
public class MyDetailsTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start(Phone.LARGE, Phone.nothingAnswering());
        waitFor(MenuCanvas.class);
    }

    @Before
    public void noDetails() throws Exception {
        // A missing store is the usual case before the first save, so not-found is ignored.
        try {
            RecordStore.deleteRecordStore("MyPerDetailRecord");
        } catch (RecordStoreNotFoundException e) {
            // nothing saved yet
        }
    }

    private static DiabeticDetailsCanvas open() throws Exception {
        Phone.select("My Details");
        key(-5);
        return waitFor(DiabeticDetailsCanvas.class);
    }

    /** Opens the selected field's form, types into its text fields and picks the choice. */
    private static void enter(String text, String inches, int choice) throws Exception {
        key(-5);
        fill(text, inches, choice);
    }

    private static void fill(String text, String inches, int choice) throws Exception {
        Form form = waitFor(Form.class);
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof TextField) {
                ((TextField) form.get(i)).setString(i == 0 ? text : inches);
            } else {
                ((ChoiceGroup) form.get(i)).setSelectedIndex(choice, true);
            }
        }
        Phone.command("Done");
    }

    /** Fills in Name, Age and Gender from the first row, leaving Gender selected. */
    private static void enterNameAgeAndGender() throws Exception {
        enter("Ann", null, 0);
        waitFor(DiabeticDetailsCanvas.class);
        key(-2);
        enter("45", null, 0);
        waitFor(DiabeticDetailsCanvas.class);
        key(-2);
        enter(null, null, 1);
        waitFor(DiabeticDetailsCanvas.class);
    }

    /**
     * Each refused value shows this alert; after OK the same form is back, which is why the next
     * try calls fill and not enter.
     */
    private static void refused() throws Exception {
        assertEquals("Incorrect value", waitFor(Alert.class).getString());
        Phone.command("OK");
    }

    @Test
    public void savedDetailsComeBackWhenTheScreenOpensAgain() throws Exception {
        open();
        enterNameAgeAndGender();
        key(-2);
        enter("5", "7", 0);
        waitFor(DiabeticDetailsCanvas.class);
        key(-2);
        // Choice 1 gives kgs here and Female for Gender, as the saved values below show.
        enter("70.5", null, 1);
        DiabeticDetailsCanvas details = waitFor(DiabeticDetailsCanvas.class);
        Phone.paint();
        key(-6);
        assertEquals(5, (byte) field(details, "alertCode"));
        key(-5);
        waitFor(MenuCanvas.class);

        // Reopening reads the store, so these values show what was written: height joins feet and
        // inches, and weight carries its unit.
        assertArrayEquals(new String[] {"Ann", "45", "Female", "5 Feet 7 Inches", "70.5 kgs"},
                (String[]) field(open(), "values"));
        key(-7);
        waitFor(MenuCanvas.class);
    }

    @Test
    public void ageHeightAndWeightOutOfBoundsAreRefused() throws Exception {
        DiabeticDetailsCanvas details = open();
        key(-2);
        // Age 131 is refused and 130 is accepted.
        enter("131", null, 0);
        refused();
        fill("130", null, 0);
        waitFor(DiabeticDetailsCanvas.class);
        assertEquals("130", ((String[]) field(details, "values"))[1]);

        key(-2, -2);
        // Height: 11 feet with no inches, and 5 feet with 13 inches, are refused and leave the
        // value empty; 10 feet 12 inches is accepted.
        enter("11", "", 0);
        refused();
        fill("5", "13", 0);
        refused();
        assertEquals("", ((String[]) field(details, "values"))[3]);
        fill("10", "12", 0);
        waitFor(DiabeticDetailsCanvas.class);
        assertEquals("10 Feet 12 Inches", ((String[]) field(details, "values"))[3]);

        key(-2);
        // Weight: 253 kgs and 553 lbs are refused, and 551 lbs is accepted.
        enter("253", null, 1);
        refused();
        fill("553", null, 0);
        refused();
        fill("551", null, 0);
        waitFor(DiabeticDetailsCanvas.class);
        assertEquals("551 lbs", ((String[]) field(details, "values"))[4]);
        key(-7, -4, -5, -5);
        waitFor(MenuCanvas.class);
    }

    @Test
    public void saveNamesTheFirstEmptyFieldAndBackWithChangesAsksYesNo() throws Exception {
        DiabeticDetailsCanvas details = open();
        enter("Ann", null, 0);
        waitFor(DiabeticDetailsCanvas.class);
        // Save with only Name filled names Age, the first empty field, selects row 1 and keeps the
        // screen.
        key(-6);
        assertTrue((boolean) field(details, "showAlert"));
        assertEquals(1, (byte) field(details, "alertCode"));
        Phone.paint();
        assertEquals(1, (byte) field(details, "selected"));
        key(-5);
        assertSame(details, Phone.current());

        // Back with unsaved changes asks first; after it is answered nothing has been stored, as
        // the five empty values on reopening show.
        key(-7);
        assertEquals(1, (byte) field(details, "mode"));
        key(-4, -5);
        assertEquals(6, (byte) field(details, "alertCode"));
        key(-5);
        waitFor(MenuCanvas.class);
        assertArrayEquals(new String[] {"", "", "", "", ""}, (String[]) field(open(), "values"));
        key(-7);
        waitFor(MenuCanvas.class);
    }

    @Test
    public void onAShortScreenSaveScrollsToTheEmptyField() throws Exception {
        DiabeticDetailsCanvas details = open();
        int width = details.getWidth();
        int height = details.getHeight();
        try {
            // Three rows fit, so after Name, Age and Gender the first empty field, Height at row
            // 3, is off screen; Save selects it and scrolls so rows 2 to 4 show.
            Phone.resize(width, Phone.heightForRows(3));
            assertEquals(3, (byte) field(details, "visibleItems"));
            enterNameAgeAndGender();
            key(-6);
            assertEquals(3, (byte) field(details, "alertCode"));
            Phone.paint();
            assertEquals(3, (byte) field(details, "selected"));
            assertEquals(2, (byte) field(details, "firstVisible"));
        } finally {
            // The size is restored even when an assertion fails, before the keys that leave the
            // screen.
            Phone.resize(width, height);
        }
        key(-5, -7, -4, -5, -5);
        waitFor(MenuCanvas.class);
    }
}
