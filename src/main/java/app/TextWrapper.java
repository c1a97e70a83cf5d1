package app;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Splits a text into lines no wider than a given width, breaking between words. Each '\n' ends a
 * line, so " \n \n " gives an empty line; a word wider than the line stands alone on its line.
 */
final class TextWrapper {
    /**
     * Replaced, not cleared, on each wrap call, so a Vector returned by an earlier getLines call
     * keeps its lines.
     */
    private Vector lines = new Vector();

    final void wrap(String text, int width, Font font) {
        lines = new Vector();
        int start = 0;
        while (true) {
            int end = text.indexOf('\n', start);
            // When no '\n' is left, the rest of the text is the last paragraph, so a trailing '\n'
            // gives a final empty line.
            wrapParagraph(text.substring(start, end == -1 ? text.length() : end), width, font);
            if (end == -1) {
                break;
            }
            start = end + 1;
        }
    }

    private void wrapParagraph(String paragraph, int width, Font font) {
        StringBuffer line = new StringBuffer();
        int start = 0;
        // Uses <= so the last word, which has no space after it, is still taken; start then passes
        // the length and the loop ends.
        while (start <= paragraph.length()) {
            int end = paragraph.indexOf(' ', start);
            if (end == -1) {
                end = paragraph.length();
            }
            String word = paragraph.substring(start, end);
            start = end + 1;
            // Runs of spaces give empty words. Skipping them keeps double spaces out of the
            // output.
            if (word.length() == 0) {
                continue;
            }
            // Only a non-empty line is broken, so an over-wide word is placed alone rather than
            // looping.
            if (line.length() > 0
                    && font.stringWidth(line.toString() + " " + word) > width) {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
        }
        // Always added, even when empty, so an empty paragraph still gives one line.
        lines.addElement(line.toString());
    }

    final Vector getLines() {
        return lines;
    }
}
