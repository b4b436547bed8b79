package translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.nl.translate.Translator;

import java.io.FileNotFoundException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the translator factory: its translators run Debian's apertium off the main thread.
 * A pair's "model" is apertium's mode for it, named by three-letter codes (eng-spa).
 */
public final class TranslatorFactory {
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    public static Translator create(TranslatorConfig config) {
        String mode = new Locale(config.source).getISO3Language() + "-"
                + new Locale(config.target).getISO3Language();
        return new Translator() {
            @Override
            public Task<Void> downloadModelIfNeeded() {
                return Tasks.call(sExecutor, () -> {
                    if (!TranslateLanguageCodes.modes().contains(mode)) {
                        throw new FileNotFoundException("apertium has no " + mode + " mode");
                    }
                    return null;
                });
            }

            @Override
            public Task<String> translate(String text) {
                return Tasks.call(sExecutor,
                        () -> TranslateLanguageCodes.apertium(text, "-u", mode).trim());
            }

            /** Each translation runs its own apertium, which has ended by then. */
            @Override
            public void close() {
            }
        };
    }
}
