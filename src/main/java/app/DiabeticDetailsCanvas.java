/*
 * Shows five personal details as a scrollable list on a full-screen canvas, edits them one at a
 * time in a shared Form, and keeps them in a record store whose records 1 to 5 hold the fields in
 * label order. The constructor lays out the list and loads the stored strings into both values and
 * savedValues. keyPressed moves the selection or opens the Form for the selected row, and
 * commandAction checks the Done input, writes it into values and returns to the canvas. Saving
 * copies every value back to the store only when none is empty, and leaving with unsaved changes
 * first asks for confirmation. Messages and the confirmation are drawn by paint as boxes over the
 * list, and the next key press closes a message.
 */
package app;

import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import unnamed.ScreenFacade;

/**
 * Keeps its own scroll window (firstVisible, visibleItems, maxScroll) and modal state (mode,
 * showAlert), and redraws from them on every repaint.
 */
public final class DiabeticDetailsCanvas extends Canvas implements
		CommandListener {
	/**
	 * The row order here is the index used by the switch cases in commandAction and keyPressed,
	 * and by the record ids, which are index + 1.
	 */
	private String[] labels = { "Name : ", "Age : ", "Gender : ", "Height : ",
			"Weight : " };
	/**
	 * values holds what the list shows and what saveRecords writes; hasChanges compares it with
	 * savedValues.
	 */
	private String[] values = { "", "", "", "", "" };
	/**
	 * savedValues holds what loadRecords last read.
	 */
	private String[] savedValues = { "", "", "", "", "" };
	private int leftMargin, topY, listHeight;
	/**
	 * mode 0 is list navigation and 1 the save confirmation; confirmChoice 0 picks Yes and 1 picks
	 * No; selected is a row index, or -1 or labels.length while a facade banner has focus.
	 */
	private byte visibleItems, maxScroll, firstVisible, mode, confirmChoice,
			selected;
	/**
	 * One Form is reused for every edit: keyPressed clears it and appends fresh fields, and
	 * commandAction reads them back, so both must agree on which fields exist for each row.
	 */
	private Form form = new Form("Diabetic Tracker");
	private TextField inputField = new TextField("", "", 50, TextField.ANY);
	private TextField inchesField = new TextField("", "", 2, TextField.NUMERIC);
	private Command doneCommand = new Command("Done", Command.OK, 1);
	private ChoiceGroup choices;

	private Canvas parent;
	/**
	 * Non-null only between showNotify and hideNotify.
	 */
	private Timer timer;
	int counter;
	/**
	 * When showAlert is set, alertCode 0 to 4 names a field that is still empty, 5
	 * (labels.length) means saved and 6 means not saved.
	 */
	private byte alertCode;
	private boolean showAlert;

	/**
	 * Only the Done command is handled, and the branch is picked by selected, which still names
	 * the row that was opened for editing. An error alert is shown over the form so the entry can
	 * be corrected, while an accepted entry returns to this canvas.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == doneCommand) {
			switch (selected) {
			case 0:
				values[selected] = inputField.getString();
				AppResources.display.setCurrent(this);
				break;
			case 1:
				values[selected] = inputField.getString();
				// An empty age goes straight back to the list; a number above 130 shows the error
				// over the form.
				if (!values[selected].equalsIgnoreCase("")) {
					if (Integer.parseInt(values[selected]) > 130) {
						Alert a = new Alert("Note", "Incorrect value", null,
								AlertType.ERROR);
						AppResources.display.setCurrent(a, form);
					} else {
						AppResources.display.setCurrent(this);
					}
				} else {
					AppResources.display.setCurrent(this);
				}
				break;
			case 2:
				// Stores the text of the chosen option, Male or Female.
				values[selected] = choices.getString(choices.getSelectedIndex());
				AppResources.display.setCurrent(this);
				break;
			case 3:
				System.out.println("Coming in case 3 when clicked.");
				boolean flag = false;
				// Feet must be 2 to 10 and inches at most 12. A blank inches field counts as 0, so
				// feet 5 with blank inches gives "5 Feet 0 Inches", and 5 with 7 gives "5 Feet 7
				// Inches". An empty feet field leaves the value unchanged.
				if (!inputField.getString().equalsIgnoreCase("")) {
					if (Integer.parseInt(inputField.getString()) > 10
							| Integer.parseInt(inputField.getString()) < 2)
						flag = true;
					if (!inchesField.getString().equalsIgnoreCase("")) {
						if (Integer.parseInt(inchesField.getString()) > 12)
							flag = true;
						else
							values[selected] = inputField.getString()
									+ " Feet " + inchesField.getString()
									+ " Inches";
					} else
						values[selected] = inputField.getString()
								+ " Feet 0 Inches";
				}
				if (flag == true) {
					Alert a = new Alert("Note", "Incorrect value", null,
							AlertType.ERROR);
					AppResources.display.setCurrent(a, form);
					// A rejected height puts back the last loaded value.
					values[selected] = savedValues[selected];
				} else
					AppResources.display.setCurrent(this);
				break;
			case 4:
				// An empty weight field leaves the value as it was and keeps the form on screen.
				if (!inputField.getString().equalsIgnoreCase("")) {
					// The limit is checked in kilograms, so pounds are divided by 2.2 first: 600
					// lbs gives 272.7, truncated to 272 and rejected, while 500 lbs gives 227 and
					// is stored as "500 lbs" in its own unit.
					double kgvalue = Double.parseDouble(inputField.getString());
					if (choices.getSelectedIndex() == 0)
						kgvalue = kgvalue / 2.2;
					if ((int) kgvalue > 250) {
						System.out.println("Wt more than 250..");
						Alert a = new Alert("Note", "Incorrect value", null,
								AlertType.ERROR);
						AppResources.display.setCurrent(a, form);
					} else {
						values[selected] = inputField.getString() + " "
								+ choices.getString(choices.getSelectedIndex());
						AppResources.display.setCurrent(this);
					}
				}
				break;
			}
			// Repaints so the new value shows once this canvas is current again.
			repaint();
		}
	}

	public DiabeticDetailsCanvas(Canvas parent) {
		this.parent = parent;
		setFullScreenMode(true);
		form.addCommand(doneCommand);
		form.setCommandListener(this);
		// computeLayout runs after setFullScreenMode, so its heights are read in full-screen mode.
		computeLayout();
		loadRecords();
	}

	/**
	 * Opens or creates the store. A new store is seeded with five empty records so that
	 * saveRecords can later set ids 1 to 5. An existing store is read into both arrays, so
	 * hasChanges is false right after loading, and a null record reads as the empty string. Errors
	 * are only printed and leave the fields empty.
	 */
	private void loadRecords() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("MyPerDetailRecord", true);
			int nRec = rs.getNumRecords();
			if (nRec == 0) {
				byte[] empty = "".getBytes();
				for (byte i = 0; i < labels.length; i++) {
					rs.addRecord(empty, 0, empty.length);
				}
			} else {
				for (byte i = 0; i < labels.length; i++) {
					byte[] buf = rs.getRecord(i + 1);
					String s = buf == null ? "" : new String(buf);
					savedValues[i] = values[i] = s;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Closing in finally releases the store even after a read error.
			try {
				if (rs != null)
					rs.closeRecordStore();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Derives the list window from the screen height. With a 160 pixel screen, a header of 30 and
	 * a bold font of 16, topY is 40, listHeight is 160 - (40 + 32 + 10) = 78, visibleItems is 78 /
	 * 23 = 3 and maxScroll is 5 - 3 = 2. When every row fits, maxScroll is zero or negative and no
	 * scroll bar is drawn.
	 */
	private void computeLayout() {
		leftMargin = 3;
		topY = AppResources.headerHeight + 10;
		listHeight = getHeight() - (topY + 2 * AppResources.boldFontHeight + 10);
		visibleItems = (byte) (listHeight / (AppResources.boldFontHeight + 7));
		System.out.println("no. of vertical items: " + visibleItems);
		maxScroll = (byte) (labels.length - visibleItems);
		firstVisible = 0;
	}

	public final void sizeChanged(int w, int h) {
		computeLayout();

		// Keeps the selected row on screen after a resize by moving the window so that the
		// selection becomes its last row, no further than maxScroll.
		if (selected >= visibleItems) {
			firstVisible = (byte) (selected - visibleItems + 1);
		}
		if (firstVisible > maxScroll) {
			firstVisible = maxScroll;
		}
		// maxScroll is negative when all rows fit, so this clamp must come after the one above.
		if (firstVisible < 0) {
			firstVisible = 0;
		}

		repaint();
	}

	/**
	 * Stops at the first empty value and sets alertCode to its index, so paint names that field
	 * and moves the selection to it; nothing is written then. Otherwise records 1 to 5 are
	 * overwritten in label order. A failed write only prints the trace and shows no message.
	 */
	private void saveRecords() {
		for (byte i = 0; i < values.length; i++) {
			if (values[i].length() <= 0) {
				showAlert = true;
				alertCode = i;
				return;
			}
		}

		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("MyPerDetailRecord", true);
			for (byte i = 0; i < labels.length; i++) {
				byte[] buf = values[i].getBytes();
				rs.setRecord(i + 1, buf, 0, buf.length);
			}
			// A successful write sets alertCode to 5 so that the "Details Saved" box appears;
			// the next key press then returns to the parent.
			showAlert = true;
			alertCode = (byte) labels.length;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null)
					rs.closeRecordStore();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		System.gc();
	}

	/**
	 * Draws in layers: background, header, then the list and soft-key bar, then the message box,
	 * then the save question, and the facade banners last so they sit over everything.
	 */
	public final void paint(Graphics g) {
		setFullScreenMode(true);
		int w = getWidth();
		g.setGrayScale(255);
		g.fillRect(0, 0, w, getHeight());
		AppResources.paintHeader(g, getWidth());

		g.setFont(AppResources.boldFont);
		paintList(w, g, this, topY);
		if (showAlert) {
			byte index = alertCode;
			byte pendingCode = -1;
			// count is the top of a box three text lines tall, centred vertically.
			int count = (getHeight() - 3 * (AppResources.plainFontHeight + 2)) / 2;
			String s = "";
			switch (index) {
			case 0:
				s = "Please Enter Name ";
				pendingCode = index;
				break;
			case 1:
				s = "Please Enter Age ";
				pendingCode = index;
				break;
			case 2:
				s = "Please Enter Gender ";
				pendingCode = index;
				break;
			case 3:
				s = "Please Enter Height ";
				pendingCode = index;
				break;
			case 4:
				s = "Please Enter Weight ";
				pendingCode = index;
				break;
			case 5:
				s = "Details Saved ! ";
				break;
			case 6:
				s = "Details Not Saved !";
				break;
			}
			// A missing-field message also moves the selection to that field; the list was already
			// drawn above, so the highlight shows on the next repaint.
			if (pendingCode != -1) {
				selected = pendingCode;
				// With the field past the first screen, the window is moved to its last position,
				// labels.length - visibleItems.
				if (selected >= visibleItems)
					firstVisible = (byte) (labels.length - visibleItems);
				else
					firstVisible = 0;
			}
			g.setFont(AppResources.plainFont);
			int fwidth = AppResources.plainFont.stringWidth(s);
			int startX = (getWidth() - fwidth) / 2;
			g.setColor(240, 225, 255);
			g.fillRoundRect(startX - 6, count - 5, fwidth + 12,
					(AppResources.plainFontHeight + 2) * 3, 14, 14);
			g.setColor(89, 0, 179);
			g.drawRoundRect(startX - 6, count - 5, fwidth + 12,
					(AppResources.plainFontHeight + 2) * 3, 14, 14);
			g.setColor(0);
			g.drawString(s, startX, count, Graphics.TOP | Graphics.LEFT);
			int startY = count + AppResources.plainFontHeight + 4;
			int width = AppResources.plainFont.stringWidth("   OK   ");
			int height = width + 4 + 4;
			g.setColor(89, 0, 179);
			g.fillRoundRect((getWidth() - height) / 2 - 2, startY, width + 4,
					AppResources.plainFontHeight + 3, 5, 7);
			g.setColor(255, 255, 255);
			g.drawString("   Ok   ", (getWidth() - height) / 2, startY,
					Graphics.TOP | Graphics.LEFT);
		}
		// mode 1 draws the Yes/No question; confirmChoice decides which of the two buttons is
		// filled with the dark colour.
		if (mode == 1)// save
		{
			g.setFont(AppResources.plainFont);
			int count = (getHeight() - 6 * (AppResources.plainFontHeight + 2)) / 2;
			g.setColor(240, 225, 255);
			String s1 = "Do you want to save";
			String s2 = "the Record?";
			g.setFont(AppResources.plainFont);
			int fwidth = AppResources.plainFont.stringWidth(s1);
			int startX = (getWidth() - fwidth) / 2;
			g.fillRoundRect(startX - 6, count - 5, fwidth + 12,
					(AppResources.plainFontHeight + 2) * 4, 14, 14);
			g.setColor(89, 0, 179);
			g.drawRoundRect(startX - 6, count - 5, fwidth + 12,
					(AppResources.plainFontHeight + 2) * 4, 14, 14);
			g.setGrayScale(0);
			g.drawString(s1, startX, count, Graphics.TOP | Graphics.LEFT);
			count = count + AppResources.plainFontHeight + 1;
			g.drawString(s2, startX, count, Graphics.TOP | Graphics.LEFT);
			g.setFont(AppResources.boldFont);
			count = count + AppResources.plainFontHeight + 4;
			int width = AppResources.boldFont.stringWidth("Yes");
			// Both buttons use the width of "Yes", and height is the span of both plus the 5 pixel
			// gap, used to centre the pair.
			int height = (width + 4 + 4) * 2 + 5;
			switch (confirmChoice) {
			case 0:
				// Yes
				g.setColor(89, 0, 179);
				g.fillRoundRect((getWidth() - height) / 2 - 2, count, width + 4,
						AppResources.boldFontHeight + 3, 5, 7);
				g.setColor(255, 255, 255);
				g.drawString("Yes", (getWidth() - height) / 2, count,
						Graphics.TOP | Graphics.LEFT);
				// No
				g.setColor(240, 225, 255);
				g.fillRect((getWidth() - height) / 2 - 2 + width + 4 + 5,
						count, width + 4, AppResources.boldFontHeight + 3);
				g.setColor(0, 0, 0);
				g.drawString(" No", (getWidth() - height) / 2 + width + 4 + 5,
						count, Graphics.TOP | Graphics.LEFT);
				break;
			case 1:
				// Yes
				g.setColor(240, 225, 255);
				g.fillRect((getWidth() - height) / 2 - 2, count, width + 4,
						AppResources.boldFontHeight + 3);
				g.setColor(0, 0, 0);
				g.drawString("Yes", (getWidth() - height) / 2, count,
						Graphics.TOP | Graphics.LEFT);
				// No
				g.setColor(89, 0, 179);
				g.fillRoundRect((getWidth() - height) / 2 - 2 + width + 4 + 5,
						count, width + 4, AppResources.boldFontHeight + 3, 5, 7);
				g.setColor(255, 255, 255);
				g.drawString(" No", (getWidth() - height) / 2 + width + 4 + 5,
						count, Graphics.TOP | Graphics.LEFT);
				break;
			}
		}
		// Banner images are cut to 25 pixels at the top and 30 at the bottom before they are
		// rendered.
		if (ScreenFacade.isRunning()) {
			if (ScreenFacade.getTopImageHeight() > 25) {
				ScreenFacade.resizeTop(ScreenFacade.getTopImageWidth(), 25);
			}
			if (ScreenFacade.getBottomImageHeight() > 30) {
				ScreenFacade.resizeBottom(ScreenFacade.getBottomImageWidth(),
						30);
			}
			ScreenFacade.renderTop(g);
			ScreenFacade.renderBottom(g);
		}

	}

	/**
	 * Draws the title, the visible rows starting at firstVisible, a scroll bar when maxScroll is
	 * positive, and the Save and Back bar at the bottom; om is the canvas whose fields are drawn.
	 */
	private void paintList(int w, Graphics g, DiabeticDetailsCanvas om, int startY) {
		int y = startY;
		{
			g.setColor(89, 0, 179);
			g.setFont(AppResources.boldFont);
			g.drawString("My Details ", om.leftMargin - 2, y, Graphics.LEFT
					| Graphics.TOP);
		}
		y += AppResources.boldFontHeight + 7;
		int numItems = Math.min(visibleItems, labels.length);
		byte startIndex = firstVisible;
		int acc = 0;
		// The bar spans the visible rows and is split into maxScroll + 1 steps; the thumb sits at
		// step firstVisible and takes any remainder. With 3 rows of 23 pixels, h is 69 and
		// maxScroll 2 gives incr 23, so firstVisible 1 puts the thumb 23 pixels down. acc then
		// narrows every row by the bar width.
		if (maxScroll > 0) {
			acc += 4;
			int h = visibleItems * (AppResources.boldFontHeight + 7);
			int incr = h / (maxScroll + 1);
			int rem = h % (maxScroll + 1);
			g.setColor(255, 255, 255);
			g.fillRect(om.getWidth() - acc - 4, y, 4, h);
			g.setColor(240, 225, 255);
			g.drawRect(om.getWidth() - acc - 4, y, 4, h);
			g.setColor(89, 0, 179);
			g.fillRect(om.getWidth() - acc - 4, y + startIndex * incr, 4, incr
					+ rem);
		}
		for (int i = 0; i < numItems; i++) {
			String coating = "";
			// No row is highlighted while selected is -1 or labels.length, which is how banner
			// focus looks on the list.
			if (om.selected == startIndex) {
				g.setColor(240, 225, 255);
				g.fillRoundRect(om.leftMargin - 2, y, w - 2 * om.leftMargin + 4
						- acc, AppResources.boldFontHeight + 6, 6, 6);
				g.setColor(184, 113, 255);
				g.drawRoundRect(om.leftMargin - 2, y, w - 2 * om.leftMargin + 4
						- acc, AppResources.boldFontHeight + 6, 6, 6);
				g.setColor(89, 0, 179);
				g.drawRoundRect(om.leftMargin, y - 2, w - 2 * om.leftMargin
						- acc, AppResources.boldFontHeight + 10, 8, 8);
				g.drawRoundRect(om.leftMargin - 1, y - 1, w - 2 * om.leftMargin
						+ 2 - acc, AppResources.boldFontHeight + 8, 10, 10);
			} else {
				g.setColor(50, 50, 50);
			}
			// The height row gets a trailing space.
			if (startIndex == 3)
				coating = " ";
			g.drawString(om.labels[startIndex] + om.values[startIndex] + coating,
					om.leftMargin + 2, y + 2,
					Graphics.LEFT | Graphics.TOP);
			y += AppResources.boldFontHeight + 7;
			startIndex++;
		}
		// Commands here...
		g.setColor(240, 225, 255);
		g.fillRect(0, om.getHeight() - AppResources.boldFontHeight - 2,
				om.getWidth(), AppResources.boldFontHeight + 2);
		g.setColor(89, 0, 179);
		g.fillRect(0, om.getHeight() - AppResources.boldFontHeight - 2,
				om.getWidth(), 2);
		g.setFont(AppResources.boldFont);
		g.drawString("Save", 1, om.getHeight() - 1, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("Back", om.getWidth() - 1, om.getHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Compares ignoring case, so changing only the letter case of a value does not count as a
	 * change and leaving skips the confirmation.
	 */
	private boolean hasChanges() {
		boolean b = false;
		for (int i = 0; i < values.length; i++) {
			if (!values[i].equalsIgnoreCase(savedValues[i])) {
				b = true;
				break;
			}
		}
		return b;
	}

	/**
	 * Handles keys in priority order: an open message first, then the save question in mode 1,
	 * then list navigation in mode 0. Every path ends in a repaint.
	 */
	public final void keyPressed(int key) {
		DiabeticDetailsCanvas dd = this;
		// Any key closes a message; codes 5 and 6 (saved, not saved) also leave the screen, while
		// a missing-field message keeps the list on screen.
		if (dd.showAlert) {
			dd.showAlert = false;
			if (dd.alertCode >= dd.labels.length) {
				dd.returnToParent();
			}
		} else {
			switch (dd.mode) {
			case 1:
				System.out.println("Into handle confirmation");
				// Keys -3 and -4 move between Yes and No, and -5 acts on the choice. Yes runs
				// saveRecords, which shows either the saved message or a missing-field one; No
				// shows the not-saved message, so the next key leaves without writing.
				switch (key) {
				case -3:
					dd.confirmChoice = 0;
					break;
				case -4:
					dd.confirmChoice = 1;
					break;
				case -5:
					switch (dd.confirmChoice) {
					case 0:
						dd.saveRecords();
						dd.mode = 0;
						break;
					case 1:
						dd.mode = 0;
						dd.showAlert = true;
						dd.alertCode = (byte) (dd.labels.length + 1);
						break;
					}
					break;
				}
				break;
			case 0:
				switch (key) {
				case -1:// UP
					// While the facade is running, moving up from the top row goes to its area (-1
					// or labels.length) instead of wrapping around. From there, the next step
					// wraps to the last field.
					if (ScreenFacade.isRunning()) {
						if (dd.selected == 0) {
							if (ScreenFacade.hasTopBanner()) {
								ScreenFacade.setTopFocus(true);
								ScreenFacade.setBottomFocus(false);
								dd.selected = -1;
							} else if (ScreenFacade.hasBottomBanner()) {
								ScreenFacade.setTopFocus(false);
								ScreenFacade.setBottomFocus(true);
								dd.selected = (byte) dd.labels.length;
							} else {
								dd.selected = (byte) (dd.labels.length - 1);
								dd.firstVisible = (byte) (dd.labels.length - dd.visibleItems);
								if (dd.firstVisible < 0) {
									dd.firstVisible = 0;
								}
								ScreenFacade.setTopFocus(false);
								ScreenFacade.setBottomFocus(false);
							}
						} else if (ScreenFacade.isTopFocused()
								|| ScreenFacade.isBottomFocused()) {
							if (ScreenFacade.isTopFocused()) {
								if (ScreenFacade.hasBottomBanner()) {
									ScreenFacade.setTopFocus(false);
									ScreenFacade.setBottomFocus(true);
									dd.selected = (byte) dd.labels.length;
								} else {
									dd.selected = (byte) (dd.labels.length - 1);
									dd.firstVisible = (byte) (dd.labels.length - dd.visibleItems);
									if (dd.firstVisible < 0) {
										dd.firstVisible = 0;
									}
									ScreenFacade.setTopFocus(false);
									ScreenFacade.setBottomFocus(false);
								}
							} else if (ScreenFacade.isBottomFocused()) {
								dd.selected = (byte) (dd.labels.length - 1);
								dd.firstVisible = (byte) (dd.labels.length - dd.visibleItems);
								if (dd.firstVisible < 0) {
									dd.firstVisible = 0;
								}
								ScreenFacade.setTopFocus(false);
								ScreenFacade.setBottomFocus(false);
							}
						} else {
							// Scrolls the window up one row when the selection passes its top row.
							dd.selected--;
							if (dd.selected < dd.firstVisible) {
								dd.firstVisible--;
							}
						}
					} else {
						// Without banners, up from the first row wraps to the last and shows the
						// final window, clamped at 0 when all rows fit.
						if (dd.selected == 0) {
							dd.selected = (byte) (dd.labels.length - 1);
							dd.firstVisible = (byte) (dd.labels.length - dd.visibleItems);
							if (dd.firstVisible < 0) {
								dd.firstVisible = 0;
							}
						} else {
							dd.selected--;
							if (dd.selected < dd.firstVisible) {
								dd.firstVisible--;
							}
						}
					}
					break;
				case -2:// DOWN
					// Down mirrors up: from the last row, focus goes to the bottom banner, else to
					// the top banner, else wraps to the first row.
					if (ScreenFacade.isRunning()) {
						if (dd.selected == dd.labels.length - 1) {
							if (ScreenFacade.hasBottomBanner()) {
								ScreenFacade.setTopFocus(false);
								ScreenFacade.setBottomFocus(true);
								dd.selected = (byte) dd.labels.length;
							} else if (ScreenFacade.hasTopBanner()) {
								ScreenFacade.setTopFocus(true);
								ScreenFacade.setBottomFocus(false);
								dd.selected = -1;
							} else {
								dd.selected = 0;
								dd.firstVisible = 0;
								ScreenFacade.setTopFocus(false);
								ScreenFacade.setBottomFocus(false);
							}
						} else if (ScreenFacade.isTopFocused()
								|| ScreenFacade.isBottomFocused()) {
							if (ScreenFacade.isBottomFocused()) {
								if (ScreenFacade.hasTopBanner()) {
									ScreenFacade.setTopFocus(true);
									ScreenFacade.setBottomFocus(false);
									dd.selected = -1;
								} else {
									dd.selected = 0;
									dd.firstVisible = 0;
									ScreenFacade.setTopFocus(false);
									ScreenFacade.setBottomFocus(false);
								}
							} else if (ScreenFacade.isTopFocused()) {
								dd.selected = 0;
								dd.firstVisible = 0;
								ScreenFacade.setTopFocus(false);
								ScreenFacade.setBottomFocus(false);
							}
						} else {
							dd.selected++;
							// Scrolls when the selection moves just past the last visible row:
							// selected 3 with firstVisible 0 and 3 visible rows makes firstVisible
							// 1.
							if (dd.selected >= (dd.firstVisible + dd.visibleItems)) {
								dd.firstVisible++;
							}
						}
					} else {
						if (dd.selected == dd.labels.length - 1) {
							dd.selected = 0;
							dd.firstVisible = 0;
						} else {
							dd.selected++;
							if (dd.selected >= (dd.firstVisible + dd.visibleItems)) {
								dd.firstVisible++;
							}
						}
					}
					break;
				case -5:
				case KEY_NUM5:
					// While a banner has focus, this key opens that banner instead of an editor.
					if (ScreenFacade.isTopFocused() || ScreenFacade.isBottomFocused()) {
						if (ScreenFacade.isRunning()) {
							if (ScreenFacade.isTopFocused()) {
								if (ScreenFacade.hasTopBanner()) {
									ScreenFacade.openTopBanner();
								}
							} else if (ScreenFacade.isBottomFocused()) {
								if (ScreenFacade.hasBottomBanner()) {
									ScreenFacade.openBottomBanner();
								}
							}
						}
					} else {
						// The form is cleared and rebuilt for the selected row; new TextField and
						// ChoiceGroup objects replace the ones commandAction reads.
						dd.form.deleteAll();
						switch (dd.selected) {
						case 4:
							dd.inputField = new TextField("Weight : ", "", 4,
									TextField.DECIMAL);
							dd.choices = new ChoiceGroup("Unit: ",
									ChoiceGroup.EXCLUSIVE);
							dd.choices.append("lbs", null);
							dd.choices.append("kgs", null);
							dd.choices.setSelectedIndex(1, true);
							// A stored weight such as "72 kgs" is split at its first space into
							// the number "72" and the unit; any unit other than lbs selects kgs.
							if (!dd.values[dd.selected]
									.equalsIgnoreCase("")) {
								int index = dd.values[dd.selected]
										.indexOf(" ");
								String value = dd.values[dd.selected]
										.substring(0, index);
								dd.inputField.setString(value);
								index++;
								value = dd.values[dd.selected]
										.substring(index);
								int valueid = value.equalsIgnoreCase("lbs") ? 0
										: 1;
								dd.choices.setSelectedIndex(valueid, true);
							}
							dd.form.append(dd.inputField);
							dd.form.append(dd.choices);
							break;
						case 0:
							dd.inputField = new TextField("Name : ",
									dd.values[dd.selected], 25,
									TextField.ANY);
							dd.form.append(dd.inputField);
							break;
						// The gender and height editors start blank or on their first option, not
						// on the stored value.
						case 2:
							dd.choices = new ChoiceGroup("Gender: ",
									ChoiceGroup.EXCLUSIVE);
							dd.choices.append("Male", null);
							dd.choices.append("Female", null);
							dd.form.append(dd.choices);
							break;
						case 3:
							dd.inputField = new TextField("Feet : ", "", 2,
									TextField.NUMERIC);
							dd.inchesField = new TextField("Inches : ", "", 2,
									TextField.NUMERIC);
							dd.form.append(dd.inputField);
							dd.form.append(dd.inchesField);
							break;
						case 1:
							dd.inputField = new TextField("Age : ",
									dd.values[dd.selected], 3,
									TextField.NUMERIC);
							dd.form.append(dd.inputField);
							break;
						}
						AppResources.display.setCurrent(dd.form);
					}
					break;
				// With unsaved changes the save question opens, otherwise the parent becomes
				// current. Either way a MenuCanvas parent rebuilds its menu and banner focus is
				// cleared.
				case -7:
					if (dd.hasChanges())
						dd.mode = 1;
					else
						dd.returnToParent();
					if (parent instanceof MenuCanvas) {
						MenuCanvas mc = (MenuCanvas) parent;
						mc.buildMenu();
					}
					if (ScreenFacade.isRunning()) {
						ScreenFacade.setTopFocus(false);
						ScreenFacade.setBottomFocus(false);
					}
					break;
				case -6:
					// Saves without the question; an empty field still blocks the write.
					dd.saveRecords();
					break;
				}
				break;
			}
		}
		repaint();
	}

	private void returnToParent() {
		AppResources.display.setCurrent(parent);
	}

	/**
	 * Starts one repeating RedrawTask, first after 100 ms and then every second; the null check
	 * stops a second timer from starting when the canvas is shown again.
	 */
	protected final void showNotify() {
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new RedrawTask(this), 100, 1000);
		}
	}

	/**
	 * Cancelling on hide stops the task while another screen is current, and setting the field to
	 * null lets showNotify start a fresh timer.
	 */
	protected final void hideNotify() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
