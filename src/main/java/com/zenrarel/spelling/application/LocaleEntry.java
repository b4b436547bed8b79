/*
 * Pairs a language tag with a flag resource id, and shows the tag's locale name in the default
 * display language.
 */
package com.zenrarel.spelling.application;

import java.util.Locale;

class LocaleEntry {
    String languageTag;
    int flagResId;

    LocaleEntry(String languageTag, int flagResId) {
        this.languageTag = languageTag;
        this.flagResId = flagResId;
    }

    String displayName() {
        return Locale.forLanguageTag(languageTag).getDisplayName();
    }
}
