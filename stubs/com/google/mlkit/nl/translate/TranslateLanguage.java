package com.google.mlkit.nl.translate;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the translator's language codes: the two-letter codes of the languages that the
 * installed apertium modes translate.
 */
public final class TranslateLanguage {
    private static List<String> sModes;

    /**
     * Unlike ML Kit, whose list is fixed, this list depends on the installed apertium modes and
     * fails with an UncheckedIOException when apertium cannot be started.
     */
    public static List<String> getAllLanguages() {
        Set<String> codes = new TreeSet<>();
        for (String mode : modes()) {
            for (String language : mode.split("-")) {
                String iso3 = language.split("_")[0];
                for (String code : Locale.getISOLanguages()) {
                    if (new Locale(code).getISO3Language().equals(iso3)) {
                        codes.add(code);
                    }
                }
            }
        }
        return new ArrayList<>(codes);
    }

    public static String fromLanguageTag(String tag) {
        String code = Locale.forLanguageTag(tag).getLanguage();
        return getAllLanguages().contains(code) ? code : null;
    }

    static synchronized List<String> modes() {
        if (sModes == null) {
            try {
                sModes = Arrays.asList(apertium("", "-l").trim().split("\\s+"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return sModes;
    }

    /** Runs apertium with these arguments on the input and gives what it prints. */
    static String apertium(String input, String... args) throws IOException {
        List<String> command = new ArrayList<>(Arrays.asList(args));
        command.add(0, "apertium");
        Process process = new ProcessBuilder(command)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try (OutputStream in = process.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
