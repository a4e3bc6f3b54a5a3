/*
 * Holds process-wide settings as static state: the debug and dev flags, the version string, the
 * working directory and the taskbar icon. myDebug in Hilfsfunktionen reads the debug flag on every
 * call. The flags are also public fields, so code can change them without the setters.
 */
package bririvex;

public final class PConfig {

    public static boolean debug = false;
    public static boolean dev = false;
    private static final String VERSION = "1.0.2";

    public static boolean getDebug() {
        return debug;
    }

    public static void setDebug(final boolean b) {
        debug = b;
    }

    static void setDev(final boolean b) {
        dev = b;
    }

    static boolean getDev() {
        return dev;
    }

    public static String getVerzeichnis() {
        // new File("").getAbsolutePath() gives the working directory, and a separator is added.
        // For example, /home/u/app becomes /home/u/app/. The path is computed again and logged on
        // each call.
        final String verzeichnis = new java.io.File("").getAbsolutePath() + System.getProperty("file.separator");
        Hilfsfunktionen.myDebug("INFO aktuelles Arbeitsverzeichnis: " + verzeichnis + "\n");
        return verzeichnis;
    }

    public static java.awt.Image getTaskbarIcon() {
        // The resource path is relative to the bririvex package.
        return new javax.swing.ImageIcon(PConfig.class.getResource("icons/updater.png")).getImage();
    }

    static String getVersion() {
        return PConfig.VERSION;
    }
}
