/*
 * Scans a string one char at a time and returns true at the first char in a CJK ideograph, kana,
 * Hangul syllable or half/full-width forms block.
 */
package com.galretix.primebox.util;

/**
 * Tells text whose characters take a full width (CJK and the like) from narrow text.
 */
public class TextLengthHelper {
    public static boolean isWideText(String text) {
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(text.charAt(i));
            if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || block == Character.UnicodeBlock.HIRAGANA || block == Character.UnicodeBlock.KATAKANA
                    || block == Character.UnicodeBlock.HANGUL_SYLLABLES
                    || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
                return true;
            }
        }
        // Empty text has no chars to scan, so it is never wide.
        return false;
    }
}
