package com.google.mlkit.vision.common;

import android.content.Context;
import android.media.Image;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for ML Kit's input image: the bytes of an image file that tesseract can read, either
 * as the file was (fromFilePath) or as a grey PGM of a camera frame's luminance (fromMediaImage).
 */
public final class InputImage {
    private final byte[] mBytes;

    private InputImage(byte[] bytes) {
        mBytes = bytes;
    }

    public byte[] getBytes() {
        return mBytes;
    }

    public static InputImage fromFilePath(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return new InputImage(in.readAllBytes());
        }
    }

    /** Turns the frame clockwise by rotationDegrees, so that its text reads upright. */
    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        Image.Plane luminance = image.getPlanes()[0];
        ByteBuffer buffer = luminance.getBuffer();
        int width = image.getWidth();
        int height = image.getHeight();
        boolean turned = rotationDegrees % 180 != 0;
        int outWidth = turned ? height : width;
        byte[] header = ("P5\n" + outWidth + " " + (turned ? width : height) + "\n255\n")
                .getBytes(StandardCharsets.US_ASCII);
        byte[] pgm = new byte[header.length + width * height];
        System.arraycopy(header, 0, pgm, 0, header.length);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int outX = x;
                int outY = y;
                if (rotationDegrees == 90) {
                    outX = height - 1 - y;
                    outY = x;
                } else if (rotationDegrees == 180) {
                    outX = width - 1 - x;
                    outY = height - 1 - y;
                } else if (rotationDegrees == 270) {
                    outX = y;
                    outY = width - 1 - x;
                }
                pgm[header.length + outY * outWidth + outX] =
                        buffer.get(y * luminance.getRowStride() + x * luminance.getPixelStride());
            }
        }
        return new InputImage(pgm);
    }
}
