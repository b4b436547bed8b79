package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.optimaize.langdetect.DetectedLanguage;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for ML Kit's language identifier: optimaize's detector with its built-in profiles, run
 * off the main thread. It gives the most probable language's code, or "und" when no language
 * reaches a probability of 0.5.
 */
public final class LanguageIdentifier {
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    private static LanguageDetector sDetector;

    LanguageIdentifier() {
    }

    public Task<String> identifyLanguage(String text) {
        return Tasks.call(sExecutor, () -> {
            List<DetectedLanguage> languages = detector().getProbabilities(text);
            if (languages.isEmpty() || languages.get(0).getProbability() < 0.5) {
                return "und";
            }
            return languages.get(0).getLocale().getLanguage();
        });
    }

    private static synchronized LanguageDetector detector() throws java.io.IOException {
        if (sDetector == null) {
            sDetector = LanguageDetectorBuilder.create(NgramExtractors.standard())
                    .withProfiles(new LanguageProfileReader().readAllBuiltIn())
                    .build();
        }
        return sDetector;
    }
}
