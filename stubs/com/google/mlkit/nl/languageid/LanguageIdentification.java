package com.google.mlkit.nl.languageid;

/**
 * Stand-in for ML Kit's language identification, which is not served here: its client hands the
 * work on to the optimaize language-detector.
 */
public final class LanguageIdentification {
    public static LanguageIdentifier getClient() {
        return new LanguageIdentifier();
    }
}
