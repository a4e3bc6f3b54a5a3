package bririvex;

/**
 * Konstanten der Bibliothek.
 */
public final class MyConstants {

    /**
     * Schema-Präfix der Update-URLs, wenn HTTPS verwendet wird (siehe Hilfsfunktionen.useHTTPS()).
     */
    public static final String URL_PROTOKOLL_S = "https://";
}
