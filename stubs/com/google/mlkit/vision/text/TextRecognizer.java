package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;

import com.google.mlkit.vision.common.InputImage;

/**
 * Stand-in for ML Kit's text recogniser, which is not served here: TextRecognition makes one that
 * hands the work on to tesseract.
 */
public interface TextRecognizer {
    Task<Text> process(InputImage image);
}
