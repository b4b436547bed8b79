package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Tasks;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

/**
 * Stand-in for ML Kit's text recognition: its recogniser runs Debian's tesseract (English) on the
 * image off the main thread and gives the text that tesseract prints.
 */
public final class TextRecognition {
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    public static TextRecognizer getClient(TextRecognizerOptions options) {
        return image -> Tasks.call(sExecutor, () -> {
            Process process = new ProcessBuilder("tesseract", "stdin", "stdout", "-l", "eng")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            try (OutputStream in = process.getOutputStream()) {
                in.write(image.getBytes());
            }
            return new Text(new String(process.getInputStream().readAllBytes(),
                    StandardCharsets.UTF_8).trim());
        });
    }
}
