package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for ML Kit's translation entry point: its translators run Debian's apertium off the
 * main thread. A pair's "model" is apertium's mode for it, named by three-letter codes (eng-spa).
 */
public final class Translation {
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    public static Translator getClient(TranslatorOptions options) {
        String mode = new Locale(options.source).getISO3Language() + "-"
                + new Locale(options.target).getISO3Language();
        return new Translator() {
            @Override
            public Task<Void> downloadModelIfNeeded() {
                return Tasks.call(sExecutor, () -> {
                    if (!TranslateLanguage.modes().contains(mode)) {
                        throw new FileNotFoundException("apertium has no " + mode + " mode");
                    }
                    return null;
                });
            }

            @Override
            public Task<String> translate(String text) {
                return Tasks.call(sExecutor,
                        () -> TranslateLanguage.apertium(text, "-u", mode).trim());
            }

            /** Each translation runs its own apertium, which has ended by then. */
            @Override
            public void close() {
            }
        };
    }
}
