package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for ML Kit's translator, which is not served here: Translation makes
 * one that hands the work on to apertium.
 */
public interface Translator {
    Task<Void> downloadModelIfNeeded();

    Task<String> translate(String text);

    void close();
}
