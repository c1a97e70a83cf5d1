package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CodeGeneratorTest {
    /** A 13-digit time identifier as AdsLoader pads it to 15 characters. */
    @Test
    public void generatesTheSameCodeForTheSameIdentifierAndSequence() {
        CodeGenerator generator = new CodeGenerator();
        assertEquals("S408D37BN40JN389", generator.generateCode("170000000000070", 1));
        assertEquals("S408D37BN40JN389", generator.generateCode("170000000000070", 1));
        assertEquals("ON651NH71N651N47", generator.generateCode("170000000000070", 2));
    }
}
