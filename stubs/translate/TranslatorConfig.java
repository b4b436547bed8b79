package translate;

/** Stand-in for the translator's options: the source and target language codes. */
public final class TranslatorConfig {
    final String source;
    final String target;

    private TranslatorConfig(String source, String target) {
        this.source = source;
        this.target = target;
    }

    public static final class Builder {
        private String source;
        private String target;

        public Builder source(String source) {
            this.source = source;
            return this;
        }

        public Builder target(String target) {
            this.target = target;
            return this;
        }

        public TranslatorConfig build() {
            return new TranslatorConfig(source, target);
        }
    }
}
