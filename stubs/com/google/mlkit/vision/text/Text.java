package com.google.mlkit.vision.text;

/** Stand-in for ML Kit's recognised text: the text that tesseract read. */
public final class Text {
    private final String mText;

    public Text(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
