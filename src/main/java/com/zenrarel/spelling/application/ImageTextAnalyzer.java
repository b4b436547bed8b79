/*
 * Feeds CameraX analysis frames to one shared ML Kit Latin text recognizer and posts each
 * recognized text to a LiveData supplied by the caller. An AtomicBoolean owned by the caller
 * switches capture on and off without rebuilding the analyzer. The static recognizer is also
 * handed out through getRecognizer() for still images.
 */
package com.zenrarel.spelling.application;

import android.annotation.SuppressLint;
import android.media.Image;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.lifecycle.MutableLiveData;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.util.concurrent.atomic.AtomicBoolean;

public class ImageTextAnalyzer implements ImageAnalysis.Analyzer {
    private final static TextRecognizer mRecognizer = TextRecognition
            .getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
    private final MutableLiveData<String> mResult;
    private final AtomicBoolean mIsCapturing;

    ImageTextAnalyzer(MutableLiveData<String> resultText, AtomicBoolean isCapturing) {
        mResult = resultText;
        mIsCapturing = isCapturing;
    }

    public static TextRecognizer getRecognizer() {
        return mRecognizer;
    }

    @SuppressLint("UnsafeOptInUsageError")
    @Override
    public void analyze(@NonNull ImageProxy imageProxy) {

        // Frames are dropped while capturing is off
        if (!mIsCapturing.get()) {
            // Each frame must be closed, here and on every other path, or CameraX stops delivering
            // new ones.
            imageProxy.close();
            return;
        }

        int rotationDegrees = imageProxy.getImageInfo().getRotationDegrees();

        Image mediaImage = imageProxy.getImage();

        if (mediaImage == null) {
            imageProxy.close();
            return;
        }

        InputImage image = InputImage.fromMediaImage(mediaImage, rotationDegrees);

        // The frame is closed only after recognition completes, on success or failure, since the
        // InputImage reads from its underlying image.
        mRecognizer
                .process(image)
                .addOnSuccessListener(
                        visionText -> {
                            // postValue hands the text to observers on the main thread, whichever
                            // thread the listener runs on.
                            mResult.postValue(visionText.getText());
                        })
                .addOnCompleteListener(
                        task -> imageProxy.close());
    }
}
