/*
 * Draws a vertical popup list of text options that ends at a given y position and moves a
 * selection through it by key codes. The constructor measures row height and width from the font.
 * start and the -7 key each launch a timer running ScrollTask every 10 ms, after setting
 * scrollDirection to 0 or 1. paint shifts every row by scrollOffset, which scrollUp and scrollDown
 * move in steps of 4 pixels.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class OptionMenu {
    private int xPos = 0;
    private int yPos;
    private int baseX = 0;
    private short barWidth;
    private int itemHeight;
    private short totalHeight;
    private byte selectedIndex;
    public boolean visible;
    private String[] options;
    private Font font;
    private Canvas canvas;
    private int scrollOffset;
    private boolean animating;
    /**
     * Set to 0 by start and to 1 by the -7 key before each new timer starts.
     */
    byte scrollDirection;

    /**
     * yPos is moved up by the full list height so the list ends at the given y; each row takes the
     * font height plus 4 pixels. A non-empty options array needs a non-null font, since
     * computeBarWidth measures with it.
     */
    public OptionMenu(int xPosition, int yPosition, String[] options,
                      Font font, Canvas canvas) {
        this.yPos = yPosition;
        this.canvas = canvas;
        this.options = options;
        if (this.options == null) {
            this.options = new String[0];
        }
        this.font = font;
        if (font != null) {
            this.itemHeight = font.getHeight();
        }
        this.totalHeight =
                (short) (((this.itemHeight + 4) * this.options.length));
        this.yPos -= totalHeight;
        this.barWidth = (short) computeBarWidth();
    }

    public final int getScrollOffset() {
        return scrollOffset;
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    final void scrollUp() {
        scrollOffset -= 4;
        // Clamped at 0, where rows sit at their unshifted positions.
        if (scrollOffset <= 0) {
            scrollOffset = 0;
        }
    }

    final void scrollDown() {
        scrollOffset += 4;
        // Once it reaches the list height it is pinned 2 pixels beyond it.
        if (scrollOffset >= totalHeight) {
            scrollOffset = totalHeight + 2;
        }
    }

    public final int getTotalHeight() {
        return totalHeight;
    }

    private int computeBarWidth() {
        int maxWidth = 0;
        for (int i = 0; i < options.length; i++) {
            int optionWidth = font.stringWidth(options[i]);
            if (maxWidth < optionWidth) {
                maxWidth = optionWidth;
            }
        }
        return maxWidth + 25;
    }

    public final void start(boolean animated) {
        // animating is set before the test, so each call resets scrollOffset to totalHeight and
        // starts a new 10 ms timer.
        this.animating = true;
        if (animating) {
            scrollOffset = totalHeight;
            scrollDirection = 0;
            Timer timer = new Timer();
            timer.scheduleAtFixedRate(new ScrollTask(this, canvas), 10, 10);
        }
    }

    public final void paint(Graphics g) {
        int currentY;
        xPos = baseX;
        int backgroundHeight = totalHeight;
        g.setFont(font);
        g.setColor(0);
        g.setColor(255, 255, 255);
        g.fillRect(xPos - 2, yPos + scrollOffset - 2, barWidth + 4,
                backgroundHeight + 4);
        currentY = yPos + scrollOffset;
        // Rows are drawn only while their top is above yPos + totalHeight; at scrollOffset =
        // totalHeight the first row already starts there, so only the background is drawn.
        for (int i = 0; i < options.length && currentY < yPos +
                totalHeight; i++) {
            // The selected row gets a filled rounded highlight and two outer outlines; other rows
            // use gray level 55.
            if (selectedIndex == i) {
                g.setColor(240, 225, 255);
                g.fillRoundRect(xPos + 4, currentY + 4, barWidth - 8,
                        itemHeight, 4, 4);
                g.setColor(184, 113, 255);
                g.drawRoundRect(xPos + 4, currentY + 4, barWidth - 8,
                        itemHeight, 4, 4);
                g.setColor(89, 0, 179);
                g.drawRoundRect(xPos + 3, currentY + 3, barWidth - 6,
                        itemHeight + 2, 6, 6);
                g.drawRoundRect(xPos + 2, currentY + 2, barWidth - 4,
                        itemHeight + 4, 8, 8);
            } else {
                g.setGrayScale(55);
            }
            g.drawString(options[i], xPos + 6, currentY + 4, Graphics.TOP |
                    Graphics.LEFT);
            currentY = currentY + itemHeight + 4;
            System.out.println("Coming in loop of option bar menu.." +
                    currentY);
        }
        g.setColor(89, 0, 179);
        g.drawRect(xPos - 1, yPos + scrollOffset - 1, barWidth + 3,
                backgroundHeight + 2);
    }

    public final void handleKey(int keyState) {

        switch (keyState) {


            // Code -2 moves forward and -1 backward, each wrapping around at the ends.
            case -2:
                if (selectedIndex == options.length - 1) {
                    selectedIndex = 0;
                    break;
                } else {
                    selectedIndex++;
                    break;
                }

            case -1:
                if (selectedIndex == 0) {
                    selectedIndex = (byte) (options.length - 1);
                    break;
                } else {
                    selectedIndex--;
                    break;
                }

            // With animation on, -7 starts a timer with scrollDirection 1 instead of hiding;
            // visible is cleared directly only when animating is false.
            case -7:
                if (animating) {
                    scrollDirection = 1;
                    Timer timer1 = new Timer();
                    timer1.scheduleAtFixedRate(new ScrollTask(this, canvas), 10,
                            10);
                    break;
                } else {
                    visible = false;
                    break;
                }
        }

    }
}
