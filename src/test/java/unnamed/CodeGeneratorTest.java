package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CodeGeneratorTest {
    /** A 13-digit time identifier as AdsLoader pads it to 15 characters. */
    @Test
    public void generatesTheSameCodeForTheSameIdentifierAndSequence() {
        CodeGenerator generator = new CodeGenerator();
        assertEquals("S408D37BN40JN389", generator.generateCode("170000000000070", 1));
        // The same input twice must give the same code, so no state kept between calls may change
        // it.
        assertEquals("S408D37BN40JN389", generator.generateCode("170000000000070", 1));
        assertEquals("ON651NH71N651N47", generator.generateCode("170000000000070", 2));
    }

    /** Mixed values shorter than 15 digits, and fewer than six digits 1..9 left to replace. */
    @Test(timeout = 5000)
    public void shortMixedValuesStillGiveACode() {
        // The timeout fails the test instead of hanging if generation does not end for these
        // inputs.
        CodeGenerator generator = new CodeGenerator();
        assertEquals("CFMK35G43M30", generator.generateCode("000072797003017", 0));
        assertEquals("M000J000J000J000", generator.generateCode("6001", 0));
    }
}
