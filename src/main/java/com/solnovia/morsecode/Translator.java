package com.solnovia.morsecode;

import java.util.HashMap;
import java.util.Map;

/**
 * International Morse code for the characters the app teaches. Codes come in two forms: compact,
 * ".-" for one character, and spaced, the form the translator shows and plays, where each space is
 * one silent time unit: symbols of a letter 1 apart, letters 3 apart and words 7 apart.
 */
public class Translator {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private static final String[] CODES = {
            ".-", "-...", "-.-.", "-..", ".", "..-.", "--.", "....", "..", ".---", "-.-", ".-..", "--",
            "-.", "---", ".--.", "--.-", ".-.", "...", "-", "..-", "...-", ".--", "-..-", "-.--", "--..",
            "-----", ".----", "..---", "...--", "....-", ".....", "-....", "--...", "---..", "----."
    };

    private static final Map<String, String> TEXT_TO_CODE = new HashMap<>();
    private static final Map<String, String> CODE_TO_TEXT = new HashMap<>();

    static {
        for (int i = 0; i < CODES.length; i++) {
            String character = String.valueOf(ALPHABET.charAt(i));
            TEXT_TO_CODE.put(character, CODES[i]);
            CODE_TO_TEXT.put(CODES[i], character);
        }
    }

    /**
     * A to Z, then 0 to 9. The stats table returns its rows in this order.
     */
    public static String getAlphabet() {
        return ALPHABET;
    }

    public static char[] getAlphabetArray() {
        return ALPHABET.toCharArray();
    }

    /**
     * Compact code of one character in either case, or "" when it has none.
     */
    public static String toCode(String character) {
        String code = TEXT_TO_CODE.get(character.toUpperCase());
        return code == null ? "" : code;
    }

    /**
     * Upper-case character of one compact code, or "" for an unknown code.
     */
    public static String toText(String code) {
        String character = CODE_TO_TEXT.get(code);
        return character == null ? "" : character;
    }

    /**
     * Spaced code of a text: "AB C" gives ". -   - . . .       - . - .". Characters without a code
     * are left out.
     */
    public static String textToCode(String text, int letterGap, int wordGap) {
        StringBuilder result = new StringBuilder();
        for (String word : text.trim().split("\\s+")) {
            StringBuilder wordCode = new StringBuilder();
            for (char character : word.toCharArray()) {
                String code = toCode(String.valueOf(character));
                if (code.isEmpty()) continue;
                if (wordCode.length() > 0) wordCode.append(spaces(letterGap));
                wordCode.append(spaced(code));
            }
            if (wordCode.length() == 0) continue;
            if (result.length() > 0) result.append(spaces(wordGap));
            result.append(wordCode);
        }
        return result.toString();
    }

    /**
     * Text of a spaced code, reading one space inside a letter, two to six between letters and
     * seven or more between words; a compact code such as ".-" reads as one letter. Unknown codes
     * are left out and words come back one space apart.
     */
    public static String codeToText(String code) {
        StringBuilder text = new StringBuilder();
        for (String word : code.trim().split(" {7,}")) {
            StringBuilder wordText = new StringBuilder();
            for (String letter : word.trim().split(" {2,}")) {
                wordText.append(toText(letter.replace(" ", "")));
            }
            if (wordText.length() == 0) continue;
            if (text.length() > 0) text.append(' ');
            text.append(wordText);
        }
        return text.toString();
    }

    private static String spaced(String code) {
        StringBuilder result = new StringBuilder();
        for (char symbol : code.toCharArray()) {
            if (result.length() > 0) result.append(' ');
            result.append(symbol);
        }
        return result.toString();
    }

    private static String spaces(int count) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < count; i++) result.append(' ');
        return result.toString();
    }
}
