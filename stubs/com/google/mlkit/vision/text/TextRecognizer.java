package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;

import inputimage.VisionImage;

/**
 * Stand-in for ML Kit's text recogniser, which is not served here: textrecognition.TextRecognizers
 * makes one that hands the work on to tesseract.
 */
public interface TextRecognizer {
    Task<Text> process(VisionImage image);
}
