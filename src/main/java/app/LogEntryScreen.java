package app;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import unnamed.ScreenFacade;

// Screen for adding a new log entry
public final class LogEntryScreen extends Canvas implements CommandListener {
    // Labels for each field
    private String[] labels = {"Date : ", "PreLunch : ", "PostLunch : ", "Notes : "};
    // Current values entered (date as formatted string, numbers, notes)
    private String[] values = {"", "", "", ""};
    // Unit labels
    private String[] units = {"mg/dl", "mmol/l", ""};
    // Raw values for storage
    private String[] records = {"", "", "", ""};
    // Layout helpers
    private int labelWidth;
    private int marginX;
    private int topY;
    private int listHeight;
    private byte visibleItems;
    private byte maxScroll;
    private byte scrollOffset;
    // Dialog state: 0 = field list, 1 = save confirmation
    private byte dialogState;
    // Confirm dialog selected option (0: Yes, 1: No)
    private byte confirmChoice;
    // Currently selected field (0: date, 1: PreLunch, 2: PostLunch, 3: Notes)
    private byte selectedIndex;
    // Unit chooser
    private ChoiceGroup unitChoice;
    private StringItem unitConversionItem = new StringItem("Unit Conversion : ", "1 mmol/l = 18 mg/dl");
    // Input form and fields
    private Form form;
    private TextField inputField;
    private Command doneCommand;
    // code of alert to display
    private byte alertCode;
    // Whether an alert overlay is shown
    private boolean showAlert;
    // Date picker
    private DateField dateField;
    // Last selected date timestamp
    private String timeMillis;
    // Screen to return to
    private Canvas parentScreen;
    // Selected unit per reading (2 = no unit chosen yet)
    private byte preUnitIndex;
    private byte postUnitIndex;
    private Timer timer;
    int tick;
    
    /**
     * Runs when Done is pressed on the edit form. It validates the field being edited, stores the
     * result, and returns to this canvas or keeps the form up behind an error alert.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.doneCommand) {
            switch (this.selectedIndex) {
                // Arrow-style cases never fall through, so each branch handles only its own field.
                case 0 -> {
                    Date date;
                    // Dates later than the current time are refused, and the alert returns to the
                    // form so the user can pick again.
                    if ((date = this.dateField.getDate()).getTime() > (new Date()).getTime()) {
                        AppResources.display.setCurrent(new Alert("Note", "Invalid Date Entered", null, AlertType.ERROR), this.form);
                    } else {
                        // records[0] keeps epoch milliseconds, which is also what the date picker
                        // is seeded from the next time it opens.
                        this.timeMillis = (new StringBuffer(String.valueOf(date.getTime()))).toString();
                        Calendar calendar;
                        (calendar = Calendar.getInstance()).setTime(date);
                        // Numbers are not zero-padded, so 3 March 2024 at 09:05 shows as
                        // "3\3\2024 ( 9:5 ) ".
                        this.values[this.selectedIndex] = (new StringBuffer()).append(calendar.get(Calendar.DAY_OF_MONTH)).append("\\").append(calendar.get(Calendar.MONTH) + 1).append("\\").append(calendar.get(Calendar.YEAR)).append(" ( ").append(calendar.get(Calendar.HOUR_OF_DAY)).append(":").append(calendar.get(Calendar.MINUTE)).append(" ) ").toString();
                        this.records[this.selectedIndex] = this.timeMillis;
                        AppResources.display.setCurrent(this);
                    }
                }
                case 1 -> {
                    String text;
                    // An empty entry leaves the stored value and unit unchanged and just returns
                    // to the list.
                    if (!(text = this.inputField.getString()).equalsIgnoreCase("")) {
                        // The field is created with constraint 2 (numeric) and at most 4
                        // characters, so this parse sees a whole number.
                        int reading = Integer.parseInt(text);
                        this.preUnitIndex = (byte)this.unitChoice.getSelectedIndex();
                        // Readings are stored in mg/dl. An mmol/l entry is multiplied by 18, so 5
                        // mmol/l is stored as 90.
                        if (this.unitChoice.getString(this.preUnitIndex).equalsIgnoreCase("mmol/l")) {
                            reading *= 18;
                        }

                        // The accepted range is checked after conversion: 36 to 240 mg/dl, which
                        // is 2 to 13 mmol/l in whole numbers.
                        if (reading > 240 | reading < 36) {
                            AppResources.display.setCurrent(new Alert("Note", "Enter Value between 36 mg/dl(or 2 mmol) to 240 mg/dl (13 mmol).", null, AlertType.ERROR), this.form);
                            // This leaves the switch without storing anything. The alert returns
                            // to the form, so the rejected text stays editable.
                            break;
                        }

                        // values keeps the text as typed for display, next to the unit suffix.
                        // records keeps the mg/dl figure for storage, for example "5" shown and
                        // "90" stored.
                        this.values[this.selectedIndex] = text;
                        this.records[this.selectedIndex] = (new StringBuffer()).append(reading).toString();
                        AppResources.display.setCurrent(this);
                    } else {
                        AppResources.display.setCurrent(this);
                    }
                }
                // Same rules as the PreLunch branch, but the chosen unit goes into postUnitIndex.
                case 2 -> {
                    String text;
                    if (!(text = this.inputField.getString()).equalsIgnoreCase("")) {
                        int reading = Integer.parseInt(text);
                        this.postUnitIndex = (byte)this.unitChoice.getSelectedIndex();
                        if (this.unitChoice.getString(this.postUnitIndex).equalsIgnoreCase("mmol/l")) {
                            reading *= 18;
                        }

                        if (reading > 240 | reading < 36) {
                            AppResources.display.setCurrent(new Alert("Note", "Enter Value between 36 mg/dl(or 2 mmol) to 240 mg/dl (13 mmol).", null, AlertType.ERROR), this.form);
                            break;
                        }

                        this.values[this.selectedIndex] = text;
                        this.records[this.selectedIndex] = (new StringBuffer()).append(reading).toString();
                        AppResources.display.setCurrent(this);
                    } else {
                        AppResources.display.setCurrent(this);
                    }
                }
                // Notes are stored as typed. An empty note is accepted here, and saveRecord does
                // not require it.
                default -> {
                    this.values[this.selectedIndex] = this.inputField.getString();
                    this.records[this.selectedIndex] = this.inputField.getString();
                    AppResources.display.setCurrent(this);
                }
            }
            this.repaint();
        }
    }

    /**
     * The canvas is full screen, so the soft-key labels in the footer are drawn by paint and not
     * by the platform.
     */
    public LogEntryScreen(Canvas parentScreen) {
        this.form = new Form("Diabetic Tracker");
        // Placeholder field. keyPressed replaces it with a field configured for the selected row
        // before the form is shown.
        this.inputField = new TextField("", "", 50, TextField.ANY);
        this.doneCommand = new Command("Done", Command.OK, 1);
        this.parentScreen = parentScreen;
        this.setFullScreenMode(true);
        this.labelWidth = AppResources.boldFont.stringWidth("XXXXXXXXXXXX");
        this.form.addCommand(this.doneCommand);
        this.form.setCommandListener(this);
        // Index 2 points at the empty entry in units, so no unit suffix is drawn until a reading
        // has been edited once.
        this.preUnitIndex = 2;
        this.postUnitIndex = 2;
        // The date picker starts at the current time until a date has been confirmed.
        this.timeMillis = (new StringBuffer(String.valueOf((new Date()).getTime()))).toString();
        this.computeLayout();
    }

    /**
     * Works out how many field rows fit between the title and the footer, and how far the list can
     * scroll.
     */
    private void computeLayout() {
        this.marginX = 2;
        this.topY = AppResources.headerHeight + 10;
        // This subtracts the title area, the footer (one bold line plus 2) and a margin of about
        // one more line plus 10.
        this.listHeight = this.getHeight() - (this.topY + 2 * AppResources.boldFontHeight + 10);
        // Each row is one bold line plus 7 pixels. For example, a height of 320 with header 30 and
        // font height 16 gives topY 40, listHeight 238, and 238 / 23 = 10 rows.
        this.visibleItems = (byte)(this.listHeight / (AppResources.boldFontHeight + 7));
        System.out.println((new StringBuffer("no. of vertical items: ")).append(this.visibleItems).toString());
        // This is negative when every label fits (4 - 10 = -6 in the example above). paint draws
        // the scroll bar only when it is above zero.
        this.maxScroll = (byte)(this.labels.length - this.visibleItems);
        this.scrollOffset = 0;
    }

    /**
     * A size change recomputes the layout and resets scrolling, then scrolls again if the selected
     * row would now be off screen.
     */
    public final void sizeChanged(int width, int height) {
        this.computeLayout();
        // A selection at or past visibleItems becomes the last visible row, no further than
        // maxScroll.
        if (this.selectedIndex >= this.visibleItems) {
            this.scrollOffset = (byte)(this.selectedIndex - this.visibleItems + 1);
        }

        if (this.scrollOffset > this.maxScroll) {
            this.scrollOffset = this.maxScroll;
        }

        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }

        this.repaint();
    }

    /**
     * Validates and stores the entry. Either way it ends with an alert whose code tells paint and
     * keyPressed what happened.
     */
    private void saveRecord() {
        // iterate through all fields except the last
        for (byte field = 0; field < this.values.length - 1; field++) {
            // check if the field is empty
            if (this.values[field].length() <= 0) {
                // if empty, show alert
                this.showAlert = true;
                // set alert code
                this.alertCode = field;
                return; // exit if a field is empty
            }
        }
        LogEntryScreen screen = this;
        String record = "";
        for (int i = 0; i < screen.records.length; ++i) {
            // Every stored value is followed by '@', including the last one. For example:
            // "1700000000000@90@144@note@".
            record = (new StringBuffer(String.valueOf(record))).append(screen.records[i]).append("@").toString();
            System.out.println((new StringBuffer("str:")).append(record).toString());
        }
        // attempt to add the record to the tracker
        // A true result from addRecord gives code 5 (database full) and false gives code 4
        // (saved). Both codes make the next key press leave the screen.
        if (AppResources.tracker.addRecord(record)) {
            screen.showAlert = true;
            screen.alertCode = 5;
        } else {
            screen.showAlert = true;
            screen.alertCode = 4;
        }
        System.gc();
    }

    /**
     * Draws the background, header, title, visible rows, scroll bar, footer, and then any alert or
     * confirmation dialog over them, in that order.
     */
    public final void paint(Graphics graphics) {
        // ensure full screen mode is enabled
        this.setFullScreenMode(true);
        int width = this.getWidth();
        // set grayscale background to white
        graphics.setGrayScale(255);
        // fill the entire screen with the background color
        graphics.fillRect(0, 0, width, this.getHeight());
        // draw the application header at the top
        AppResources.paintHeader(graphics, this.getWidth());
        // set font to bold
        graphics.setFont(AppResources.boldFont);
        // draw the title and the visible fields
        LogEntryScreen screen;
        Graphics screenGraphics = graphics;
        screen = this;
        LogEntryScreen listScreen;
        Graphics listGraphics = graphics;
        listScreen = this;
        // start drawing with the top position
        int titleY = listScreen.topY;
        // The title sits at topY, and rows start one bold line plus 7 below it.
        listGraphics.setColor(89, 0, 179);
        listGraphics.setFont(AppResources.boldFont);
        listGraphics.drawString("Log New Entry ", listScreen.marginX -2, titleY, Graphics.LEFT
                | Graphics.TOP);
        int rowY = titleY + AppResources.boldFontHeight + 7;
        // This caps the row loop at the label count when more rows fit than there are fields.
        int rowCount = Math.min(listScreen.visibleItems, listScreen.labels.length);
        // index of the first visible field
        byte row = listScreen.scrollOffset;
        // width reserved for scroll indicator
        int scrollBarWidth = 0;
        // draw scroll indicator if more labels than visible
        if (listScreen.maxScroll > 0) {
            // reserve space on the right edge
            scrollBarWidth = 4;
            // total height of the visible rows
            int trackHeight = listScreen.visibleItems * (AppResources.boldFontHeight + 7);
            // height of each scroll position segment
            int thumbHeight = trackHeight / (listScreen.maxScroll + 1);
            // remainder to add to the thumb
            int thumbRemainder = trackHeight % (listScreen.maxScroll + 1);
            // track area background
            listGraphics.setColor(255, 255, 255);
            listGraphics.fillRect(listScreen.getWidth() - 4 - scrollBarWidth, rowY, 4, trackHeight);
            // track border
            listGraphics.setColor(240, 225, 255);
            listGraphics.drawRect(listScreen.getWidth() - 4 - scrollBarWidth, rowY, 4, trackHeight);
            // draw the scroll thumb
            listGraphics.setColor(89, 0, 179);
            // row still equals scrollOffset here, so the thumb's position follows the scroll
            // position.
            listGraphics.fillRect(listScreen.getWidth() - 4 - scrollBarWidth, rowY + (row * thumbHeight), 4, thumbHeight + thumbRemainder);
        }

        // loop through visible items and draw each field
        for (int item = 0; item < rowCount; ++item) {
            // unit text appended to the value
            String unitText = "";
            // calculate the width of the label
            screen.labelWidth = AppResources.boldFont.stringWidth(screen.labels[row]);
            // check if this item is the selected one
            if (screen.selectedIndex == row) {
                // fill the background of the selected item
                screenGraphics.setColor(240, 225, 255);
                screenGraphics.fillRoundRect(screen.marginX - 2, rowY, width - (2 * screen.marginX - 4) - scrollBarWidth, AppResources.boldFontHeight + 6, 6, 6);
                // draw border around the selected item
                screenGraphics.setColor(184, 113, 255);
                screenGraphics.drawRoundRect(screen.labelWidth + screen.marginX - 2, rowY, width, AppResources.boldFontHeight + 6, 12, 12);
                // draw accent lines around the selected item
                screenGraphics.setColor(89, 0, 179);
                screenGraphics.drawRoundRect(screen.labelWidth + screen.marginX, rowY - 2, width, AppResources.boldFontHeight + 10, 14, 14);
                screenGraphics.drawRoundRect(screen.labelWidth + screen.marginX - 1, rowY - 1, width, AppResources.boldFontHeight + 8, 16, 16);
            } else {
                // set dark gray text color for other items
                screenGraphics.setColor(55, 55, 55);
            }

            // append unit text for the PreLunch and PostLunch fields
            if (row == 1) {
                String unitSuffix = new StringBuffer(" ") .append(screen.units[screen.preUnitIndex]) .toString();
                unitText = unitText + unitSuffix;
            } else if (row == 2) {
                String unitSuffix = (new StringBuffer(" ")).append(screen.units[screen.postUnitIndex]).toString();
                unitText += unitSuffix;
            }

            // draw the value text after the label
            screenGraphics.drawString((new StringBuffer(String.valueOf(screen.values[row]))).append(unitText).toString(), screen.labelWidth + screen.marginX + 1, rowY + 2, Graphics.LEFT
                    | Graphics.TOP);
            // draw the label text
            screenGraphics.drawString(screen.labels[row], screen.marginX + 1, rowY + 2, Graphics.LEFT
                    | Graphics.TOP);
            rowY += AppResources.boldFontHeight + 7;
            ++row;
        }

        // draw a footer area with soft-key labels
        Graphics footerGraphics = graphics;
        LogEntryScreen footerScreen = this;
        // draw footer background
        footerGraphics.setColor(240, 225, 255);
        footerGraphics.fillRect(0, footerScreen.getHeight() - AppResources.boldFontHeight - 2, footerScreen.getWidth(), AppResources.boldFontHeight + 2);
        // draw a line at the top of the footer
        footerGraphics.setColor(89, 0, 179);
        footerGraphics.fillRect(0, footerScreen.getHeight() - AppResources.boldFontHeight - 2, footerScreen.getWidth(), 2);
        // set bold font for footer
        footerGraphics.setFont(AppResources.boldFont);
        // left softkey label
        footerGraphics.drawString("Save", 1, footerScreen.getHeight() - 1, Graphics.LEFT
                | Graphics.BOTTOM);
        // right softkey label
        footerGraphics.drawString("Back", footerScreen.getWidth() - 1, footerScreen.getHeight() - 1, Graphics.RIGHT
                | Graphics.BOTTOM);
        String message;
        // check if an alert should be shown
        if (showAlert) {
            byte code = alertCode;
            // determine the alert message based on the alert code
            message = "";
            // whether the alert points at an empty field
            boolean selectsField = false;
            int messageWidth;
            int messageX;
            Graphics alertGraphics = graphics;
            LogEntryScreen alertScreen = this;
            // calculate the starting Y position for the alert dialog
            int boxY = (alertScreen.getHeight() - (AppResources.plainFontHeight + 2) * 3) / 2;
            LogEntryScreen fieldScreen = alertScreen;
            // vertical position of the OK button
            int buttonY = boxY;
            switch (code) {
                case 0:
                    // set the alert message for an empty date field
                    message = "Date not Entered ";
                    selectsField = true;
                    break;
                case 1:
                    // set the alert message for an empty pre-lunch reading
                    message = "PreLunch Reading not Entered ";
                    selectsField = true;
                    break;
                case 2:
                    // set the alert message for an empty post-lunch reading
                    message = "PostLunch Reading not Entered ";
                    selectsField = true;
                    break;
                case 3:
                    // set the alert message for an empty note field
                    message = "Note is not Entered ";
                    selectsField = true;
                    break;
                case 4:
                    message = "Record saved Successfully";
                    break;
                case 5:
                    message = "Database Full, Delete some Logs";
                    break;
                case 6:
                    message = "Record Not Saved !";
                    break;
                default:
            }

            // For a missing-field alert, this moves the selection to the empty field so the user
            // can press fire to edit it.
            if (selectsField) {
                // Set the selected field to the index that caused the error
                fieldScreen.selectedIndex = code;
                // If the selected item is beyond the visible range...
                if (fieldScreen.selectedIndex >= fieldScreen.visibleItems) {
                    // Scroll to the end of the list so the selected item is visible
                    fieldScreen.scrollOffset = (byte)(fieldScreen.labels.length - fieldScreen.visibleItems);
                } else {
                    // Otherwise, keep the list scrolled to the top
                    fieldScreen.scrollOffset = 0;
                }
            }

            // Set the font for the modal dialog
            alertGraphics.setFont(AppResources.plainFont);
            // Measure the width of the message text
            messageWidth = AppResources.plainFont.stringWidth(message);
            // Calculate the X coordinate to center the dialog horizontally
            messageX = (alertScreen.getWidth() - messageWidth) / 2;
            // Draw the rounded rectangle background for the modal dialog
            graphics.setColor(240, 225, 255);
            // The box is sized to the message width plus 6 pixels on each side, so long messages
            // widen the dialog.
            graphics.fillRoundRect(messageX - 6, boxY - 5, messageWidth + 12, (AppResources.plainFontHeight + 2) * 3, 14, 14);
            // Draw the border around the modal dialog
            graphics.setColor(89, 0, 179);
            graphics.drawRoundRect(messageX - 6, boxY - 5, messageWidth + 12, (AppResources.plainFontHeight + 2) * 3, 14, 14);
            graphics.setGrayScale(0);
            // Draw the message
            graphics.drawString(message, messageX, boxY, Graphics.LEFT
                    | Graphics.TOP);
            // Position of the "OK" button below the message
            buttonY += AppResources.plainFontHeight + 4;
            // Get the width of the "   OK   " text
            int okWidth = AppResources.plainFont.stringWidth("   OK   ");
            // width used to center the OK button
            int buttonWidth = okWidth + 4 + 4;
            // Set the color for the OK button's background
            alertGraphics.setColor(89, 0, 179);
            alertGraphics.fillRoundRect((alertScreen.getWidth() - buttonWidth) / 2 - 2, buttonY, okWidth + 4, AppResources.plainFontHeight + 3, 5, 7);
            // Set the color for the OK button's text
            alertGraphics.setColor(255, 255, 255);
            // Draw the "OK" button text
            alertGraphics.drawString("   Ok   ", (fieldScreen.getWidth() - buttonWidth) / 2, buttonY, Graphics.LEFT | Graphics.TOP);
        }

        // check if the confirmation dialog should be shown
        Graphics confirmGraphics;
        // The confirmation is drawn after the alert block, so it covers an alert if both are
        // active.
        if (dialogState == 1) {
            confirmGraphics = graphics;
            LogEntryScreen confirmScreen = this;
            confirmGraphics.setFont(AppResources.plainFont);
            // calculate the starting Y position for the confirmation dialog
            int dialogY = (confirmScreen.getHeight() - (AppResources.plainFontHeight + 2) * 6) / 2;
            graphics.setColor(240, 225, 255);
            // define the confirmation message
            String firstLine = "Do you want to save";
            String secondLine = "the Record?";
            confirmGraphics.setFont(AppResources.plainFont);
            // calculate the width of the dialog background based on the text
            int textWidth = AppResources.plainFont.stringWidth(firstLine);
            // calculate the X coordinate to center the dialog horizontally
            int dialogX = (confirmScreen.getWidth() - textWidth) / 2;
            // draw the modal background
            graphics.fillRoundRect(dialogX - 6, dialogY - 5, textWidth + 12, AppResources.plainFontHeight + 2 << 2, 14, 14);
            graphics.setColor(89, 0, 179);
            // Draw the border around the modal dialog
            confirmGraphics.drawRoundRect(dialogX - 6, dialogY - 5, textWidth + 12, AppResources.plainFontHeight + 2 << 2, 14, 14);
            confirmGraphics.setGrayScale(0);
            // Draw the first line of the confirmation message
            confirmGraphics.drawString(firstLine, dialogX, dialogY, Graphics.LEFT | Graphics.TOP);
            // Draw the second line below the first
            int secondLineY;
            confirmGraphics.drawString(secondLine, dialogX, (secondLineY = dialogY + AppResources.plainFontHeight + 1), Graphics.LEFT | Graphics.TOP);
            // Set the font for the modal buttons
            confirmGraphics.setFont(AppResources.boldFont);
            // Position of the "Yes" and "No" buttons
            int buttonY = secondLineY + AppResources.plainFontHeight + 4;
            // Get the width of the "Yes" button
            int yesWidth = AppResources.boldFont.stringWidth("Yes");
            // This is two buttons, each the width of "Yes" plus 8, with a 5-pixel gap between
            // them. The total is used to center the pair.
            int buttonsWidth = (yesWidth + 4 + 4 << 1) + 5;
            // The selected option gets the filled purple button and the other gets the pale
            // background.
            switch (confirmChoice) {
                case 0:
                    confirmGraphics.setColor(89, 0, 179);
                    confirmGraphics.fillRoundRect((confirmScreen.getWidth() - buttonsWidth) / 2 - 2, buttonY, yesWidth + 4, AppResources.boldFontHeight + 3, 5, 7);
                    confirmGraphics.setColor(255, 255, 255);
                    confirmGraphics.drawString("Yes", (confirmScreen.getWidth() - buttonsWidth) / 2, buttonY, Graphics.LEFT | Graphics.TOP);
                    confirmGraphics.setColor(240, 225, 255);
                    confirmGraphics.fillRect((confirmScreen.getWidth() - buttonsWidth) / 2 - 2 + yesWidth + 4 + 5, buttonY, yesWidth + 4, AppResources.boldFontHeight + 3);
                    confirmGraphics.setColor(0);
                    confirmGraphics.drawString(" No", (confirmScreen.getWidth() - buttonsWidth) / 2 + yesWidth + 4 + 5, buttonY, Graphics.LEFT | Graphics.TOP);
                    break;
                case 1:
                    confirmGraphics.setColor(240, 225, 255);
                    confirmGraphics.fillRect((confirmScreen.getWidth() - buttonsWidth) / 2 - 2, buttonY, yesWidth + 4, AppResources.boldFontHeight + 3);
                    confirmGraphics.setColor(0);
                    confirmGraphics.drawString("Yes", (confirmScreen.getWidth() - buttonsWidth) / 2, buttonY, Graphics.LEFT | Graphics.TOP);
                    confirmGraphics.setColor(89, 0, 179);
                    confirmGraphics.fillRoundRect((confirmScreen.getWidth() - buttonsWidth) / 2 - 2 + yesWidth + 4 + 5, buttonY, yesWidth + 4, AppResources.boldFontHeight + 3, 5, 7);
                    confirmGraphics.setColor(255, 255, 255);
                    confirmGraphics.drawString(" No", (confirmScreen.getWidth() - buttonsWidth) / 2 + yesWidth + 4 + 5, buttonY, Graphics.LEFT | Graphics.TOP);
            }
        }

        // draw the ScreenFacade areas on top of everything else
        if (ScreenFacade.isRunning()) {
            // cap the height of the top area
            if (ScreenFacade.getTopImageHeight() > 25) {
                ScreenFacade.resizeTop(ScreenFacade.getTopImageWidth(), 25);
            }

            // cap the height of the bottom area
            if (ScreenFacade.getBottomImageHeight() > 30) {
                ScreenFacade.resizeBottom(ScreenFacade.getBottomImageWidth(), 30);
            }

            ScreenFacade.renderTop(graphics);
            ScreenFacade.renderBottom(graphics);
        }
    }

    /**
     * Returns true if the date or either reading has any text. A note alone does not count.
     */
    private boolean hasEntries() {
        boolean found = false;

        for(int index = 0; index < this.values.length - 1; ++index) {
            if (!this.values[index].equalsIgnoreCase("")) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Any key first dismisses an open alert and is used for nothing else.
     */
    public final void keyPressed(int keyCode) {
        if (this.showAlert) {
            this.showAlert = false;
            // Codes 4 to 6 mean the entry was saved, the database was full, or saving was
            // declined. The screen is left after any of these.
            if (this.alertCode >= 4) {
                this.returnToParent();
            }
        } else {
            int key = keyCode;
            LogEntryScreen screen = this;
            switch (screen.dialogState) {
                case 0:
                    int listKey = key;
                    LogEntryScreen owner = screen;
                    switch (listKey) {
                        // right soft key: back
                        case -7:
                            // Back with unsaved data asks for confirmation first. With no data it
                            // leaves at once.
                            if (owner.hasEntries()) {
                                owner.dialogState = 1;
                            } else {
                                owner.returnToParent();
                            }
                            if (ScreenFacade.isRunning()) {
                                ScreenFacade.setTopFocus(false);
                                ScreenFacade.setBottomFocus(false);
                            }

                            // The menu is rebuilt even when only the confirmation was opened and
                            // the screen has not been left yet.
                            if (owner.parentScreen instanceof MenuCanvas) {
                                MenuCanvas menu;
                                (menu = (MenuCanvas)owner.parentScreen).buildMenu();
                            }
                            break;
                        // left soft key: save
                        case -6:
                            if (ScreenFacade.isRunning()) {
                                ScreenFacade.setTopFocus(false);
                                ScreenFacade.setBottomFocus(false);
                            }

                            owner.saveRecord();
                            break;
                        // fire or key 5: edit the selected field
                        case -5:
                        case KEY_NUM5:
                            // Fields are edited only while the ScreenFacade banners have no
                            // focus. Otherwise the key goes to them.
                            if (!ScreenFacade.isTopFocused() && !ScreenFacade.isBottomFocused()) {
                                // The form is cleared and rebuilt with the selected field's items
                                // each time it opens.
                                owner.form.deleteAll();
                                switch (owner.selectedIndex) {
                                    case 0:
                                        owner.dateField = new DateField("* Date & Time : ", DateField.DATE_TIME);
                                        // This parse relies on timeMillis always holding a number,
                                        // as set by the constructor and commandAction.
                                        long millis = Long.parseLong(owner.timeMillis);
                                        owner.dateField.setDate(new Date(millis));
                                        owner.form.append(owner.dateField);
                                        break;
                                    case 1:
                                        // The current text is put back in the field. Constraint 2
                                        // limits input to numbers, with at most 4 characters.
                                        owner.inputField = new TextField("* Enter the PreLunch Reading : ", owner.values[owner.selectedIndex], 4, TextField.NUMERIC);
                                        owner.unitChoice = new ChoiceGroup("Unit: ", ChoiceGroup.EXCLUSIVE);
                                        owner.unitChoice.append("mg/dl", null);
                                        owner.unitChoice.append("mmol/l", null);
                                        // The first edit changes "no unit" to mg/dl, so the suffix
                                        // is shown from then on.
                                        if (owner.preUnitIndex == 2) {
                                            owner.preUnitIndex = 0;
                                        }

                                        owner.unitChoice.setSelectedIndex(owner.preUnitIndex, true);
                                        owner.form.append(owner.inputField);
                                        owner.form.append(owner.unitChoice);
                                        owner.form.append(owner.unitConversionItem);
                                        break;
                                    case 2:
                                        owner.inputField = new TextField("* Enter the PostLunch Reading : ", owner.values[owner.selectedIndex], 4, TextField.NUMERIC);
                                        owner.unitChoice = new ChoiceGroup("Unit: ", ChoiceGroup.EXCLUSIVE);
                                        owner.unitChoice.append("mg/dl", null);
                                        owner.unitChoice.append("mmol/l", null);
                                        if (owner.postUnitIndex == 2) {
                                            owner.postUnitIndex = 0;
                                        }

                                        owner.unitChoice.setSelectedIndex(owner.postUnitIndex, true);
                                        owner.form.append(owner.inputField);
                                        owner.form.append(owner.unitChoice);
                                        owner.form.append(owner.unitConversionItem);
                                        break;
                                    case 3:
                                        // Constraint 0 allows any text, up to 50 characters.
                                        owner.inputField = new TextField("Enter the Note : ", owner.values[owner.selectedIndex], 50, TextField.ANY);
                                        owner.form.append(owner.inputField);
                                }

                                AppResources.display.setCurrent(owner.form);
                            } else if (ScreenFacade.isRunning()) {
                                if (ScreenFacade.isTopFocused()) {
                                    if (ScreenFacade.hasTopBanner()) {
                                        ScreenFacade.openTopBanner();
                                    }
                                } else if (ScreenFacade.isBottomFocused() && ScreenFacade.hasBottomBanner()) {
                                    ScreenFacade.openBottomBanner();
                                }
                            }
                            break;
                        // down
                        case -2:
                            if (ScreenFacade.isRunning()) {
                                if (owner.selectedIndex == owner.labels.length - 1) {
                                    if (ScreenFacade.hasBottomBanner()) {
                                        ScreenFacade.setTopFocus(false);
                                        ScreenFacade.setBottomFocus(true);
                                        owner.selectedIndex = (byte)owner.labels.length;
                                    } else if (ScreenFacade.hasTopBanner()) {
                                        ScreenFacade.setTopFocus(true);
                                        ScreenFacade.setBottomFocus(false);
                                        owner.selectedIndex = -1;
                                    } else {
                                        owner.selectedIndex = 0;
                                        owner.scrollOffset = 0;
                                    }
                                } else if (!ScreenFacade.isTopFocused() && !ScreenFacade.isBottomFocused()) {
                                    ++owner.selectedIndex;
                                    // The list scrolls by one row once the selection passes the
                                    // bottom visible row.
                                    if (owner.selectedIndex >= owner.scrollOffset + owner.visibleItems) {
                                        ++owner.scrollOffset;
                                    }
                                } else if (ScreenFacade.isBottomFocused()) {
                                    if (ScreenFacade.hasTopBanner()) {
                                        ScreenFacade.setTopFocus(true);
                                        ScreenFacade.setBottomFocus(false);
                                        owner.selectedIndex = -1;
                                    } else {
                                        owner.selectedIndex = 0;
                                        owner.scrollOffset = 0;
                                        ScreenFacade.setTopFocus(false);
                                        ScreenFacade.setBottomFocus(false);
                                    }
                                } else if (ScreenFacade.isTopFocused()) {
                                    owner.selectedIndex = 0;
                                    owner.scrollOffset = 0;
                                    ScreenFacade.setTopFocus(false);
                                    ScreenFacade.setBottomFocus(false);
                                }
                            } else if (owner.selectedIndex == owner.labels.length - 1) {
                                // Without the ScreenFacade, moving down from the last field wraps
                                // to the first and the list scrolls back to the top.
                                owner.selectedIndex = 0;
                                owner.scrollOffset = 0;
                            } else {
                                ++owner.selectedIndex;
                                if (owner.selectedIndex >= owner.scrollOffset + owner.visibleItems) {
                                    ++owner.scrollOffset;
                                }
                            }
                            break;
                        // up
                        case -1:
                            // Moving up works the same way as down, but from the first field.
                            // Coming back from the areas selects the last field.
                            if (ScreenFacade.isRunning()) {
                                if (owner.selectedIndex == 0) {
                                    if (ScreenFacade.hasTopBanner()) {
                                        ScreenFacade.setTopFocus(true);
                                        ScreenFacade.setBottomFocus(false);
                                        owner.selectedIndex = -1;
                                    } else if (ScreenFacade.hasBottomBanner()) {
                                        ScreenFacade.setTopFocus(false);
                                        ScreenFacade.setBottomFocus(true);
                                        owner.selectedIndex = (byte)owner.labels.length;
                                    } else {
                                        owner.selectedIndex = (byte)(owner.labels.length - 1);
                                        // This is the scroll offset that shows the last field on
                                        // the bottom row, kept at 0 or above when every field
                                        // fits.
                                        owner.scrollOffset = (byte)(owner.labels.length - owner.visibleItems);
                                        if (owner.scrollOffset < 0) {
                                            owner.scrollOffset = 0;
                                        }

                                        ScreenFacade.setTopFocus(false);
                                        ScreenFacade.setBottomFocus(false);
                                    }
                                } else if (!ScreenFacade.isTopFocused() && !ScreenFacade.isBottomFocused()) {
                                    --owner.selectedIndex;
                                    if (owner.selectedIndex < owner.scrollOffset) {
                                        --owner.scrollOffset;
                                    }
                                } else if (ScreenFacade.isTopFocused()) {
                                    if (ScreenFacade.hasBottomBanner()) {
                                        ScreenFacade.setTopFocus(false);
                                        ScreenFacade.setBottomFocus(true);
                                        owner.selectedIndex = (byte)owner.labels.length;
                                    } else {
                                        owner.selectedIndex = (byte)(owner.labels.length - 1);
                                        owner.scrollOffset = (byte)(owner.labels.length - owner.visibleItems);
                                        if (owner.scrollOffset < 0) {
                                            owner.scrollOffset = 0;
                                        }

                                        ScreenFacade.setTopFocus(false);
                                        ScreenFacade.setBottomFocus(false);
                                    }
                                } else if (ScreenFacade.isBottomFocused()) {
                                    owner.selectedIndex = (byte)(owner.labels.length - 1);
                                    owner.scrollOffset = (byte)(owner.labels.length - owner.visibleItems);
                                    if (owner.scrollOffset < 0) {
                                        owner.scrollOffset = 0;
                                    }

                                    ScreenFacade.setTopFocus(false);
                                    ScreenFacade.setBottomFocus(false);
                                }
                            } else if (owner.selectedIndex == 0) {
                                owner.selectedIndex = (byte)(owner.labels.length - 1);
                                owner.scrollOffset = (byte)(owner.labels.length - owner.visibleItems);
                                if (owner.scrollOffset < 0) {
                                    owner.scrollOffset = 0;
                                }
                            } else {
                                --owner.selectedIndex;
                                if (owner.selectedIndex < owner.scrollOffset) {
                                    --owner.scrollOffset;
                                }
                            }
                    }
                    break;
                case 1:
                    int confirmKey = key;
                    LogEntryScreen confirmScreen = screen;
                    // In the confirmation, left and right choose the option and fire applies it.
                    // Other keys are ignored.
                    System.out.println("Into handle confirmation");
                    switch (confirmKey) {
                        // fire: apply the chosen option
                        case -5:
                            switch (confirmScreen.confirmChoice) {
                                case 0:
                                    // If a required field is empty, saveRecord raises a
                                    // missing-field alert and the screen stays open for editing.
                                    confirmScreen.saveRecord();
                                    confirmScreen.dialogState = 0;
                                    break;
                                case 1:
                                    // Declining shows "Record Not Saved !", and the next key press
                                    // leaves the screen.
                                    confirmScreen.showAlert = true;
                                    confirmScreen.alertCode = 6;
                                    confirmScreen.dialogState = 0;
                            }
                            break;
                        // right: select "No"
                        case -4:
                            confirmScreen.confirmChoice = 1;
                            break;
                        // left: select "Yes"
                        case -3:
                            confirmScreen.confirmChoice = 0;
                    }
            }
        }

        this.repaint();
    }

    private void returnToParent() {
        AppResources.display.setCurrent(this.parentScreen);
    }

    /**
     * Starts the periodic tick while the screen is shown: first after 100 ms, then every second.
     */
    protected final void showNotify() {
        if (this.timer == null) {
            this.timer = new Timer();
            // A cancelled Timer cannot be scheduled again, which is why hideNotify drops it and a
            // new one is created here.
            this.timer.schedule(new TickTask(this), 100L, 1000L);
        }

    }

    /**
     * Stops the ticks while the screen is hidden, so no repaints are requested for a screen that
     * is not showing.
     */
    protected final void hideNotify() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

    }
}
