package textoptions;

/** Stand-in for the text recogniser's options: only the default (Latin script) exists. */
public final class RecognizerOptions {
    public static final RecognizerOptions DEFAULT = new RecognizerOptions();

    private RecognizerOptions() {
    }
}
