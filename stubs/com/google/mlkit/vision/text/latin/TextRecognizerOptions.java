package com.google.mlkit.vision.text.latin;

/** Stand-in for the text recogniser's options: only the default (Latin script) exists. */
public final class TextRecognizerOptions {
    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions();

    private TextRecognizerOptions() {
    }
}
