package com.melvovio.app.utils;

import java.text.Normalizer;

/**
 * Folds accented letters to their plain form so that filters match "é" with "e".
 */
public class StringNormalizer {

    public static String normalize(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
