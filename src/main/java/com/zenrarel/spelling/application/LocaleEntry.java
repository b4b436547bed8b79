package com.zenrarel.spelling.application;

import java.util.Locale;

class LocaleEntry {
    String languageTag;
    int sortOrder;

    LocaleEntry(String languageTag, int sortOrder) {
        this.languageTag = languageTag;
        this.sortOrder = sortOrder;
    }

    /**
     * Rendered in the device's default locale, so it follows the system language.
     */
    String displayName() {
        return Locale.forLanguageTag(languageTag).getDisplayName();
    }
}
