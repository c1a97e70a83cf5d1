/*
 * Turns a numeric timestamp and a sequence number into a code of digits and capital letters. Four
 * 4-digit fields are cut from the timestamp, each is scrambled by its own digits, the fields are
 * averaged into each other, and the results are joined as decimal text. Then up to six digits of
 * that text are replaced by letters made from neighbouring digit pairs. The helpers are static and
 * work on StringBuffers. replaceCharAt edits the buffer it is given, so which buffer a name refers
 * to matters.
 */
package unnamed;

public final class CodeGenerator {

    public final String generateCode(String timestamp, int
            sequenceNumber) {
        int intM1 = 0;
        int intM2 = 0;
        int intM3 = 0;
        int intM4 = 0;
        StringBuffer sbTimeStamp = new StringBuffer();
        StringBuffer sbTimeStampFinal = new StringBuffer();
        StringBuffer sbTempChar = new StringBuffer();
        StringBuffer sbReplacedChar = new StringBuffer();
        StringBuffer sbTemp1 = new StringBuffer();
        sbTimeStamp.append(timestamp);
        int intChar = -1;
        try {
            // The four parses share one try, so the first failure leaves that field and every
            // later one at 0. Fields start at offsets 11, 8, 4 and 0, so a full parse needs at
            // least 15 characters; a shorter input makes substringOf return the whole text.
            intM1 = Integer.parseInt(substringOf(sbTimeStamp, 11, 4));
            intM2 = Integer.parseInt(substringOf(sbTimeStamp, 8, 4));
            intM3 = Integer.parseInt(substringOf(sbTimeStamp, 4, 4));
            intM4 = Integer.parseInt(substringOf(sbTimeStamp, 0, 4));
        } catch (NumberFormatException e) {
            // values that fail to parse keep their current value
        }
        // sequenceNumber only changes the multipliers for the first field: they are the four
        // lowest decimal digits of intM1 + sequenceNumber.
        int tempNumberM1 = intM1 + sequenceNumber;

        // Each pass multiplies by the next digit from the right, or applies ×9+537 for a zero
        // digit, then folds the value below 10000 by adding its high and low four-digit parts. For
        // 1234: ×4 = 4936, ×3 = 14808 folds to 4809, ×2 = 9618, ×1 = 9618.
        for (int strIndex = 0; strIndex < 4; strIndex++) {
            if (tempNumberM1 % 10 == 0) {
                intM1 = intM1 * 9 + 537;
            } else {
                intM1 = intM1 * (tempNumberM1 % 10);
            }
            tempNumberM1 = tempNumberM1 / 10;
            while (intM1 >= 10000) {
                intM1 = intM1 / 10000 + intM1 % 10000;
            }
        }

        // Same scramble for the second field, driven by its own digits; the third and fourth
        // follow the same way.
        int tempNumberM2 = intM2;

        for (int strIndex = 0; strIndex < 4; strIndex++) {
            if (tempNumberM2 % 10 == 0) {
                intM2 = intM2 * 9 + 537;
            } else {
                intM2 = intM2 * (tempNumberM2 % 10);
            }
            tempNumberM2 = tempNumberM2 / 10;
            while (intM2 >= 10000) {
                intM2 = intM2 / 10000 + intM2 % 10000;
            }
        }


        int tempNumberM3 = intM3;

        for (int strIndex = 0; strIndex < 4; strIndex++) {
            if (tempNumberM3 % 10 == 0) {
                intM3 = intM3 * 9 + 537;
            } else {
                intM3 = intM3 * (tempNumberM3 % 10);
            }
            tempNumberM3 = tempNumberM3 / 10;
            while (intM3 >= 10000) {
                intM3 = intM3 / 10000 + intM3 % 10000;
            }
        }


        int tempNumberM4 = intM4;

        for (int strIndex = 0; strIndex < 4; strIndex++) {
            if (tempNumberM4 % 10 == 0) {
                intM4 = intM4 * 9 + 537;
            } else {
                intM4 = intM4 * (tempNumberM4 % 10);
            }
            tempNumberM4 = tempNumberM4 / 10;
            while (intM4 >= 10000) {
                intM4 = intM4 / 10000 + intM4 % 10000;
            }
        }


        // Nine rounds of pairwise averaging with integer division; each update reads the value
        // just computed, so intM4 mixes in the new intM1.
        for (int strIndex = 0; strIndex < 9; strIndex++) {
            intM1 = (intM1 + intM2) / 2;
            intM2 = (intM2 + intM3) / 2;
            intM3 = (intM3 + intM4) / 2;
            intM4 = (intM4 + intM1) / 2;
        }

        // Joined in the order 4, 2, 1, 3 without zero padding, so the text length depends on the
        // values.
        sbTimeStampFinal.append(intM4);
        sbTimeStampFinal.append(intM2);
        sbTimeStampFinal.append(intM1);
        sbTimeStampFinal.append(intM3);

        sbTimeStamp.delete(0, sbTimeStamp.length());
        sbTimeStamp.append(sbTimeStampFinal.toString());
        sbTemp1.delete(0, sbTemp1.length());
        // sbTemp1 keeps the all-digit text and letter values are always read from it, so earlier
        // replacements never feed later ones.
        sbTemp1.append(sbTimeStampFinal.toString());
        int position = -1;
        int lettersLeft = 6;


        // Each round picks the digit 1 to 9 with the most occurrences. Ties go to the higher
        // digit, because the scan runs down from '9' and needs a strictly larger count. '0' is
        // never replaced.
        while (lettersLeft > 0) {
            int max = 0;
            int currentNumber = 0;


            StringBuffer tempStrBuf = new StringBuffer();
            tempStrBuf.append(sbTimeStamp.toString());
            for (char achar = '9'; achar > '0'; achar--) {
                currentNumber = 0;
                while (indexOfChar(tempStrBuf, achar) != -1) {
                    tempStrBuf.deleteCharAt(indexOfChar(tempStrBuf, achar));
                    currentNumber++;
                }
                if (currentNumber > max) {
                    max = currentNumber;
                    intChar = achar;
                }
            }
            // No digit 1..9 is left to replace, so fewer than six letters are put in.
            if (max == 0) {
                break;
            }
            // Occurrences of the chosen digit are replaced left to right until six letters have
            // been placed in total.
            for (int j1 = 0; j1 < max; j1++) {
                position = indexOfChar(sbTimeStamp, ((char) intChar));
                // At position 0, the pair is formed from the first digit and the digit at index 14
                // of the unmodified copy, or its last digit when the copy is shorter.
                if (position == 0) {
                    sbTempChar.delete(0, sbTempChar.length());
                    sbTempChar.append(sbTemp1.charAt(position));
                    sbTempChar.append(sbTemp1.charAt(Math.min(14, sbTemp1.length() - 1)));
                    int interNumber = Integer.parseInt(new String(sbTempChar));
                    sbReplacedChar.delete(0, sbReplacedChar.length());
                    sbReplacedChar.append(toAlphanumeric(interNumber));
                    sbTimeStamp = replaceCharAt(sbTimeStamp, position, 1, sbReplacedChar);
                    sbTimeStampFinal = replaceCharAt(sbTimeStampFinal, position, 1, sbReplacedChar);
                } else {


                    // Elsewhere the pair is the digit before position and the digit at it: for
                    // "…89…" with the 9 at position 4, the pair is 89, which toAlphanumeric turns
                    // into 'L'.
                    int interNumber = Integer.parseInt(substringOf(sbTemp1, position - 1, 2).toString());
                    sbReplacedChar.delete(0, sbReplacedChar.length());
                    sbReplacedChar.append(toAlphanumeric(interNumber));
                    // replaceCharAt returns the buffer it was given, so from here sbTimeStampFinal
                    // refers to the same buffer as sbTimeStamp and both calls write into it.
                    sbTimeStampFinal = replaceCharAt(sbTimeStamp, position, 1, sbReplacedChar);
                    sbTimeStampFinal = replaceCharAt(sbTimeStampFinal, position, 1, sbReplacedChar);
                }
                if (--lettersLeft == 0) {
                    break;
                }

            }
        }




        return sbTimeStampFinal.toString();
    }

    /**
     * Linear scan for the first match, or -1; the letter loop relies on replaced digits no longer
     * matching.
     */
    private static int indexOfChar(StringBuffer temp, char target) {
        for (int k = 0; k < temp.length(); k++) {
            if (temp.charAt(k) == target) {
                return k;
            }
        }
        return -1;
    }

    /**
     * For 0 to 99 the steps come to 'A' plus n mod 26: 27 → 92 → 98 → 'B', and 98 → 46 → 111 → 117
     * → 'U'.
     */
    private static char toAlphanumeric(int interNumber) {
        if (interNumber > 51) {
            interNumber = interNumber % 52;
        }
        interNumber = interNumber + 65;
        if (interNumber > 90) { // for smallCaps
            interNumber = interNumber + 6;
        }
        if (interNumber > 96 && interNumber <= 122) {
            interNumber = interNumber - 32;
        }
        return (char) interNumber;
    }

    /**
     * Returns count characters from beg, or the whole buffer, after printing a stack trace, when
     * the range does not fit.
     */
    private static String substringOf(StringBuffer sb, int beg, int count) {
        try {
            StringBuffer returnBuffer = new StringBuffer();
            int sbLength = sb.length();
            if (beg < 0 || beg > (sbLength - 1)) {
                throw new StringIndexOutOfBoundsException();
            } else if ((beg + count) > sbLength) {
                throw new StringIndexOutOfBoundsException();
            } else {
                for (int k = beg; k < beg + count; k++) {
                    returnBuffer.append(sb.charAt(k));
                }
                System.out.println("Return Char = " + returnBuffer.toString());
                return returnBuffer.toString();
            }
        } catch (IndexOutOfBoundsException strioobe) {
            strioobe.printStackTrace();
            return sb.toString();
        }
    }

    /**
     * Writes the first character of c at pos in place and returns the same buffer; an out-of-range
     * pos leaves it unchanged.
     */
    private static StringBuffer replaceCharAt(StringBuffer sb, int pos, int limit, StringBuffer c) {
        int sbLength = sb.length();
        if (pos < 0 || pos > (sbLength - 1)) {
            return sb;
        } else if (sbLength < (pos + 1)) {
            return sb;
        } else if (sb.length() > pos) {
            sb.setCharAt(pos, c.charAt(0));
            return sb;
        } else {
            return sb;
        }
    }
}
