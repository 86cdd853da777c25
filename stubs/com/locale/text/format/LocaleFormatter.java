// Stand-in for the LocaleFormatter library: converts Simplified Chinese text to Traditional
// Chinese with the platform's ICU transform "Hans-Hant".
package com.locale.text.format;

import android.icu.text.Transliterator;

public final class LocaleFormatter {

    private static LocaleFormatter instance;

    private final Transliterator transliterator = Transliterator.getInstance("Hans-Hant");

    private LocaleFormatter() {
    }

    public static synchronized LocaleFormatter getInstance() {
        if (instance == null) instance = new LocaleFormatter();
        return instance;
    }

    public String format(String text) {
        return transliterator.transliterate(text);
    }
}
