/*
 * Plots a paged line graph of stored readings: each record string is split on '@' into a
 * timestamp, a high value and a low value, and the two values are drawn as colored polylines over
 * a dotted grid with labeled reference levels. init sizes the grid from the screen, fetches the
 * first page from AppResources.tracker and fills three parallel vectors through loadRecords and
 * parseRecord; paint and the two draw methods read those vectors by index. Keys page through
 * records in steps of xCount - 1, return to the parent or open a record list.
 */
package app;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import unnamed.ScreenFacade;

public final class HistoryGraphCanvas extends Canvas {

	/**
	 * xCount and yCount count the vertical and horizontal grid lines; xStep and yStep are their
	 * pixel spacing. As yStep is 20 pixels per 20 units, values map at one pixel per unit.
	 */
	private byte xCount, yCount, xStep, yStep;
	/**
	 * yBase is the value of the lowest grid line, yMaxValue that of the top one, startIndex the
	 * position of the first record on the current page.
	 */
	private short yBase, yMaxValue, startIndex;
	private int graphLeftX;
	private int graphBottomY;

	private boolean noData = false;

	/**
	 * highValues, lowValues and dateLabels are filled in step, so one index addresses the same
	 * record in all three.
	 */
	private Vector highValues;
	private Vector lowValues;

	private Vector dateLabels;

	private Vector records;

	private Timer refreshTimer;
	private Canvas parent;
	int elapsedSeconds;

	HistoryGraphCanvas(Canvas parent) {
		this.xStep = 30;
		this.yStep = 20;
		this.yBase = 20;
		this.parent = parent;
		init();
	}

	private void init() {

		setFullScreenMode(true);
		// Four font heights are kept for the legend, date rows and soft-key row; e.g. height 320
		// with a 16-pixel font gives (320 - 64) / 20 = 12 rows. Fewer than 10 rows start the axis
		// at 40 so the upper reference lines still fit.
		yCount = (byte) ((getHeight() - 4 * AppResources.plainFontHeight) / yStep);
		System.out.println("total y ordinates.. " + yCount);
		if (yCount < 10) {
			this.yBase = 40;
		} else {
			this.yBase = 20;
		}

		// Width 240 gives (240 - 25) / 30 = 7 columns, so a page holds 6 records.
		xCount = (byte) ((getWidth() - 25) / xStep);

		System.out.println("Total xordinates: " + this.xCount);
		System.out.println("total x ordinates.. " + xCount);

		// Leaves room under the x axis for two alternating rows of date labels and the soft-key
		// labels.
		graphBottomY = getHeight() - 3 * AppResources.plainFontHeight + 5;

		// Axis labels are right-aligned at this x, so a three-digit number plus a space fits to
		// its left.
		graphLeftX = 0 + AppResources.plainFont.stringWidth("000 ");
		// With 12 rows and yBase 20 this is 20 + 20 * 11 = 240, the top label; parseRecord clamps
		// high values to it.
		yMaxValue = (short) (this.yBase + 20 * (yCount - 1));
		System.out.println("BP End Value: " + yMaxValue);
		records = AppResources.tracker.getRecords(0, xCount - 1);

		// A null result marks the screen empty and the vectors are never created.
		if (records == null) {
			noData = true;
		} else {
			loadRecords();
		}
	}

	/**
	 * Fresh vectors on each call make a new page replace the old one rather than append to it.
	 */
	private void loadRecords() {
		this.highValues = new Vector();
		this.lowValues = new Vector();

		this.dateLabels = new Vector();
		System.gc();
		for (int i = 0; i < records.size(); i++) {
			parseRecord((String) records.elementAt(i));
		}

	}

	private void parseRecord(String sRecord) {
		int delimIndex;
		int fieldIndex = 0;
		String[] recordFields = new String[5];

		System.out.println("SRecord: " + sRecord);
		// Only text followed by an '@' becomes a field; anything after the last '@' is dropped.
		// Fields 0 to 2 are milliseconds, high value and low value.
		while ((delimIndex = sRecord.indexOf('@')) != -1) {
			recordFields[fieldIndex] = sRecord.substring(0, delimIndex);

			sRecord = sRecord.substring(delimIndex + 1);

			fieldIndex++;
		}

		Calendar createdDate = Calendar.getInstance();
		createdDate.setTime(new Date(Long.parseLong(recordFields[0])));
		System.out.println("Month : " + createdDate.get(Calendar.MONTH));
		// Gives day, a backslash and the 1-based month, e.g. "5\3" for the fifth of March.
		String temp = createdDate.get(Calendar.DAY_OF_MONTH) + "\\"
				+ (createdDate.get(Calendar.MONTH) + 1);

		dateLabels.addElement(temp);

		// High values above the top line are clamped to it and low values below the axis raised to
		// yBase, so every point stays inside the grid.
		if (Integer.parseInt(recordFields[1]) > this.yMaxValue) {
			recordFields[1] = this.yMaxValue + "";
		}

		highValues.addElement(recordFields[1]);

		if (Integer.parseInt(recordFields[2]) < this.yBase) {
			recordFields[2] = this.yBase + "";
		}

		lowValues.addElement(recordFields[2]);

	}

	/**
	 * Layout and the first page are rebuilt from the new size.
	 */
	public final void sizeChanged(int width, int height) {
		this.startIndex = 0;
		this.init();
		this.repaint();

	}

	public final void paint(Graphics g) {

		int difX, difY, k, topY;

		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());

		if (!noData) {

			g.setFont(AppResources.plainFont);

			difX = graphLeftX;
			for (byte b = 0; b < xCount; b++) {
				g.setGrayScale(200);
				g.setStrokeStyle(Graphics.DOTTED);
				System.out.println("B, dif" + b + ", " + difX);
				// Each vertical line runs from the top grid row, yCount * yStep above the axis
				// area, down to graphBottomY.
				g
						.drawLine(
								difX,
								getHeight()
										- (3 * AppResources.plainFontHeight + yCount
												* yStep) + 5, difX,
								graphBottomY);

				difX += xStep;
			}

			g.setGrayScale(200);
			k = graphBottomY;

			System.out.println("to start y with, "
					+ AppResources.plainFontHeight);
			// The first horizontal line is one step above the axis and carries label yBase; each
			// pass moves up yStep pixels and the label up 20.
			difY = k - yStep;
			topY = yBase;
			for (byte b = 0; b < yCount; b++) {
				g.setGrayScale(200);

				g.setStrokeStyle(Graphics.DOTTED);
				g.drawLine(graphLeftX, difY, graphLeftX + (xCount - 1) * xStep,
						difY);
				System.out.println("B, dif" + b + ", " + difY);

				// At label 180 a red "High" line sits on the row itself; at labels 160 and 80 the
				// line is drawn 10 pixels lower, i.e. at values 150 and 70, marked "High" and
				// "Low".
				if ((topY == 180) || ((topY - 10) == 150)
						|| ((topY - 10) == 70)) {
					g.setStrokeStyle(Graphics.SOLID);

					g.setColor(255, 0, 0);

					if ((topY - 10) == 150) {

						g.drawLine(graphLeftX, difY + 10, graphLeftX
								+ (xCount - 1) * xStep, difY + 10);

						g.drawString("High", graphLeftX + (xCount - 1) * xStep,
								difY + 2 + 10, Graphics.BASELINE | Graphics.LEFT);

					} else if ((topY - 10) == 70) {
						g.drawLine(graphLeftX, difY + 10, graphLeftX
								+ (xCount - 1) * xStep, difY + 10);
						g.drawString("Low", graphLeftX + (xCount - 1) * xStep,
								difY + 2 + 10, Graphics.BASELINE | Graphics.LEFT);

					} else {
						g
								.drawString("High", graphLeftX + (xCount - 1)
										* xStep, difY + 2, Graphics.BASELINE
										| Graphics.LEFT);

						g.drawLine(graphLeftX, difY, graphLeftX + (xCount - 1)
								* xStep, difY);
					}
				}

				if (topY == 120 || topY == 80) {
					g.setStrokeStyle(Graphics.SOLID);
					g.setColor(0, 164, 0);
					g
							.drawString("Ok", graphLeftX + (xCount - 1) * xStep,
									difY + 2, Graphics.BASELINE | Graphics.LEFT);
					g
							.drawLine(graphLeftX, difY, graphLeftX + (xCount - 1)
									* xStep, difY);

				}

				g.setColor(0);
				g.drawString(topY + "", graphLeftX, difY + 3, Graphics.BASELINE
						| Graphics.RIGHT);
				difY -= yStep;
				topY += 20;
			}

			g.setColor(0);
			g.setStrokeStyle(Graphics.SOLID);
			g.drawLine(graphLeftX, graphBottomY, getWidth() - 20, graphBottomY);
			g.drawLine(graphLeftX, AppResources.plainFontHeight - 2, graphLeftX,
					graphBottomY);

			// Legend colors match the series: the pink PreLunch underline is the high series
			// color, the purple PostLunch underline the low series color.
			g.drawString("mg/dl", graphLeftX, AppResources.plainFontHeight - 2,
					Graphics.BOTTOM | Graphics.HCENTER);

			g.drawString("PreLunch", graphLeftX
					+ AppResources.plainFont.stringWidth("mg/dl ") + 7,
					AppResources.plainFontHeight - 2, Graphics.BOTTOM
							| Graphics.LEFT);

			g.setColor(255, 89, 255);

			g.drawLine(graphLeftX + AppResources.plainFont.stringWidth("mg/dl ")
					+ 7, AppResources.plainFontHeight - 2, graphLeftX
					+ AppResources.plainFont.stringWidth("mg/dl ") + 7
					+ AppResources.plainFont.stringWidth("PreLunch"),
					AppResources.plainFontHeight - 2);
			g.setFont(AppResources.boldFont);
			g.setColor(0);
			g.drawString("PostLunch", getWidth() - 2,
					AppResources.plainFontHeight - 2, Graphics.BOTTOM
							| Graphics.RIGHT);
			g.setColor(103, 0, 206);
			g.drawLine(getWidth() - 2
					- AppResources.plainFont.stringWidth("PostLunch"),
					AppResources.plainFontHeight - 2, getWidth() - 2,
					AppResources.plainFontHeight - 2);
			g.setColor(89, 0, 179);
			g.drawString("History", 1, getHeight() - 1, Graphics.LEFT
					| Graphics.BOTTOM);

			g.drawString("Back", getWidth() - 1, getHeight() - 1,
					Graphics.BOTTOM | Graphics.RIGHT);
			g.drawImage(AppResources.leftArrowSource, 0, getHeight()
					- AppResources.boldFontHeight - 5, Graphics.LEFT
					| Graphics.BOTTOM);
			g.drawImage(AppResources.leftArrow, getWidth(), getHeight()
					- AppResources.boldFontHeight - 5, Graphics.RIGHT
					| Graphics.BOTTOM);

			drawHighSeries(g);
			drawLowSeries(g);
			return;

		}

		g.setColor(89, 0, 179);
		g.setFont(AppResources.boldFont);
		g.drawString("No Data Available", getWidth() / 2, getHeight() / 2,
				Graphics.TOP | Graphics.HCENTER);

		g.drawString("Press any key..", getWidth() / 2, getHeight() / 2
				+ AppResources.boldFontHeight, Graphics.TOP
				| Graphics.HCENTER);
	}

	private void drawHighSeries(Graphics g) {

		g.setColor(0);
		g.setFont(AppResources.plainFont);

		int baseY, y0, x1, y1, xOff;
		short value;
		// The first point sits one column right of the y axis, so at most xCount - 1 points fit.
		byte bMin = (byte) Math.min(xCount - 1, highValues.size());

		// y coordinate of the lowest value (yBase) on the graph
		baseY = getHeight() - (3 * AppResources.plainFontHeight + yStep) + 5;

		x1 = graphLeftX + xStep;

		g
				.drawString((String) dateLabels.elementAt(0), x1, graphBottomY,
						Graphics.TOP | Graphics.HCENTER);
		xOff = x1;

		System.out.println("ShStarting index value: " + startIndex + ", bmin: "
				+ bMin);

		value = Short.parseShort((String) highValues.elementAt(0));

		// baseY is the yBase grid row, so e.g. a value of yBase + 50 is drawn 50 pixels above it.
		y0 = baseY - (value - this.yBase);

		System.out.println("sy, y1: " + baseY + ", " + y0);

		// Lines are always pink; only the marker color is switched just before fillRect.
		g.setColor(255, 89, 255);
		// Every point at or above 140, or at or below 70, is drawn red.
		if ((value >= 140 | value <= 70)) {
			g.setColor(198, 0, 0);

		}

		g.fillRect(x1 - 3, y0 - 3, 6, 6);
		// Draws points 2 to bMin, each joined to the previous one held in xOff and y0.
		for (byte b = 0; b < bMin - 1; b++) {
			g.setColor(0);

			x1 += xStep;

			// alternate the date labels between two rows
			if ((b + 1) % 2 == 0) {
				// Even indexes, including label 0 drawn before the loop, stay on the upper row and
				// odd ones drop one font height, so neighbours 30 pixels apart do not overlap.
				g.drawString((String) dateLabels.elementAt(b + 1), x1,
						graphBottomY, Graphics.TOP | Graphics.HCENTER);
			} else {
				g.drawString((String) dateLabels.elementAt(b + 1), x1,
						graphBottomY + AppResources.plainFontHeight,
						Graphics.TOP | Graphics.HCENTER);
			}

			value = Short.parseShort((String) highValues.elementAt(b + 1));

			y1 = baseY - (value - this.yBase);

			g.setColor(255, 89, 255);

			g.drawLine(xOff, y0, x1, y1);

			if (value >= 140 | value <= 70) {
				g.setColor(198, 0, 0);

			}

			g.fillRect(x1 - 3, y1 - 3, 6, 6);

			xOff = x1;
			y0 = y1;
		}
	}

	/**
	 * Uses the same x positions and value mapping as drawHighSeries, so each low point lines up
	 * under its high point and date; it draws no labels and turns markers red at 180 or more, or
	 * 70 or less.
	 */
	private void drawLowSeries(Graphics g) {

		byte bMin = (byte) Math.min(xCount - 1, highValues.size());
		int baseY, y0, y1, x1;
		short value;

		int xOff;
		baseY = getHeight() - (3 * AppResources.plainFontHeight + yStep) + 5;

		x1 = xOff = graphLeftX + xStep;

		System.out.println("ShStarting index value: " + startIndex + ", bmin: "
				+ bMin);

		value = Short.parseShort((String) lowValues.elementAt(0));

		y0 = baseY - (value - this.yBase);

		System.out.println("sy, y1: " + baseY + ", " + y0);

		g.setColor(103, 0, 206);

		if ((value >= 180 | value <= 70)) {
			g.setColor(198, 0, 0);

		}

		g.fillRect(x1 - 3, y0 - 3, 6, 6);
		g.setColor(0);

		for (byte b = 0; b < bMin - 1; b++) {

			x1 += xStep;
			value = Short.parseShort((String) lowValues.elementAt(b + 1));

			y1 = baseY - (value - this.yBase);

			g.setColor(103, 0, 206);

			g.drawLine(xOff, y0, x1, y1);

			if (value >= 180 | value <= 70) {
				g.setColor(198, 0, 0);

			}
			g.fillRect(x1 - 3, y1 - 3, 6, 6);
			xOff = x1;
			y0 = y1;
		}
	}

	/**
	 * Holding a key repeats its action, so arrows keep paging.
	 */
	public final void keyRepeated(int keyCode) {
		if (this.noData) {
			AppResources.display.setCurrent(this.parent);

		} else {
			handleKey(keyCode);
		}

		repaint();
	}

	public final void keyPressed(int keyCode) {

		if (this.noData) {
			AppResources.display.setCurrent(this.parent);

		} else {
			handleKey(keyCode);
		}

		repaint();
	}

	private void handleKey(int keyCode) {

		// Any key not matched here only triggers the caller's repaint.
		switch (keyCode) {

		// right soft key: back to the parent screen
		case -7:
			AppResources.display.setCurrent(this.parent);

			if (ScreenFacade.isRunning()) {
				ScreenFacade.setTopFocus(false);
				ScreenFacade.setBottomFocus(false);

			}
			// Returning to a MenuCanvas calls its buildMenu before the caller repaints this
			// canvas.
			if (this.parent instanceof MenuCanvas) {
				MenuCanvas menu = (MenuCanvas) this.parent;
				menu.buildMenu();
				return;
			}

			break;

		// left soft key: show the record list
		case -6:
			RecordListCanvas list = new RecordListCanvas(this);
			AppResources.display.setCurrent(list);
			System.gc();
			if (ScreenFacade.isRunning()) {
				ScreenFacade.setTopFocus(false);
				ScreenFacade.setBottomFocus(false);

			}
			break;

		// right key: next page of records
		case -4: {

			// Steps by the number of points a page shows; with 7 columns the second page starts at
			// record 6.
			startIndex += xCount - 1;

			records = AppResources.tracker.getRecords(startIndex, xCount - 1);

			// An empty page restores startIndex and leaves the previous vectors on screen.
			if (records.size() != 0) {
				System.out.println("in Processing data");

				loadRecords();
				return;
			} else {
				startIndex -= xCount - 1;

				System.out.println("not in processing data, " + startIndex);
				return;
			}

		}

		// left key: previous page of records
		case -3: {

			startIndex -= xCount - 1;
			// Clamped at 0, so pressing left on the first page reloads it.
			if (startIndex < 0) {

				startIndex = 0;
			}

			records = AppResources.tracker.getRecords(startIndex, xCount - 1);

			if (records != null) {
				loadRecords();
				return;
			}

		}
			break;

		default: {
		}
		}

	}

	protected final void showNotify() {

		// A timer is created only when none exists, so repeated showNotify calls start no second
		// one; hideNotify cancels it and clears the field since a cancelled Timer cannot be
		// scheduled again.
		if (refreshTimer == null) {
			refreshTimer = new Timer();
			refreshTimer.schedule(new ClockTickTask(this), 100, 1000);

		}

	}

	protected final void hideNotify() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}

	}

}
