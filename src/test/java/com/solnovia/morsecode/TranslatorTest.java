/*
 * Tests the Translator's static conversions. These are single characters each way, text to spaced
 * code with given letter and word gaps, and code back to text from spaced, keyboard-typed and
 * compact forms. Unknown characters or codes come out empty and are left out of longer strings.
 */
package com.solnovia.morsecode;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TranslatorTest {

    @Test
    public void singleCharactersInBothDirections() {
        assertEquals(".-", Translator.toCode("A"));
        assertEquals(".-", Translator.toCode("a"));
        assertEquals("-----", Translator.toCode("0"));
        // A character or code with no entry maps to an empty string.
        assertEquals("", Translator.toCode("?"));
        assertEquals("Q", Translator.toText("--.-"));
        assertEquals("9", Translator.toText("----."));
        assertEquals("", Translator.toText("........"));
        for (char c : Translator.getAlphabetArray()) {
            assertEquals(String.valueOf(c), Translator.toText(Translator.toCode(String.valueOf(c))));
        }
    }

    @Test
    public void textToCodeSpacesSymbolsLettersAndWordsByMorseTiming() {
        // The 3 and 7 are the letter and word gaps in spaces: three between A and B, seven between
        // B and C.
        assertEquals(". -   - . . .       - . - .", Translator.textToCode("AB C", 3, 7));
        assertEquals(". . .   - - -", Translator.textToCode("s?o", 3, 7));
        // Leading, trailing and repeated whitespace collapse into a single word gap.
        assertEquals(". -       - . . .", Translator.textToCode(" A \n B ", 3, 7));
        assertEquals("", Translator.textToCode("?!", 3, 7));
    }

    @Test
    public void codeToTextReadsSpacedFormKeyboardInputAndCompactCodes() {
        assertEquals("SOS HELP", Translator.codeToText(Translator.textToCode("SOS HELP", 3, 7)));
        // What the Morse keyboard types: ". " per symbol, two more for a letter space, seven for a
        // word space.
        assertEquals("A E", Translator.codeToText(". - " + "       " + ". "));
        // Trailing spaces after the last letter add nothing.
        assertEquals("AE", Translator.codeToText(". -   .   "));
        assertEquals("A", Translator.codeToText(".-"));
        // An unknown letter is left out, the rest stays.
        assertEquals("AE", Translator.codeToText(". -   . . . . . . . .   ."));
    }
}
