package com.elvalin.elearning.common.utils;

import java.text.Normalizer;

public class StringUtil {

    /**
     * Drops the Vietnamese accents of a text: "Lớp học" gives "Lop hoc".
     */
    public static String getEngStringFromUnicodeString(String text) {
        if (text == null) {
            return null;
        }
        String noMarks = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        return noMarks.replace('đ', 'd').replace('Đ', 'D');
    }
}
