/*
 * Static helpers used across the application: line-based text file reading and writing in UTF-8 or
 * a named charset, a lock file and a changelog flag under the working directory, centring of Swing
 * windows, colored debug output, a reachability check and lookup of dialog icons. Paths come from
 * PConfig.getVerzeichnis, the working directory with a trailing separator. schreibeInDatei writes
 * one entry per line and leseDatei returns those lines again, so a list of strings survives a
 * write and a read unchanged. Most helpers report through myDebug, which prints only while the
 * debug flag in PConfig is set.
 */
package bririvex;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class Hilfsfunktionen {

    /**
     * Resolved once, when the class is first used, to the working directory followed by config and
     * a separator.
     */
    private static final String CONFIGDIR = PConfig.getVerzeichnis() + "config" + System.getProperty("file.separator");

    /**
     * Overwrites config/changelog.txt with a single line, "true" or "false". The config directory
     * must already exist; otherwise schreibeInDatei fails and returns false, and that result is
     * dropped here.
     */
    public static void setShowChangelogOnOff(final boolean selected) {
        final ArrayList<String> zeile = new ArrayList<>();
        if (selected) {
            zeile.add("true"); //NOI18N
            Hilfsfunktionen.schreibeInDatei(Hilfsfunktionen.CONFIGDIR + "changelog.txt", zeile); //NOI18N
        } else {
            zeile.add("false"); //NOI18N
            Hilfsfunktionen.schreibeInDatei(Hilfsfunktionen.CONFIGDIR + "changelog.txt", zeile); //NOI18N
        }
    }

    public static boolean existiertDatei(final String dateiMitPfad) {
        return new File(dateiMitPfad).exists();
    }

    public static boolean existiertVerzeichnis(final String verzeichnisMitPfad) {
        // File.exists is true for any existing path, so a regular file with this name also yields
        // true.
        return new File(verzeichnisMitPfad).exists();
    }

    /**
     * Zentriert ein Fenster zum Bildschirm
     *
     * @param frame
     */
    public static void centerFrame(final javax.swing.JFrame frame) {
        // Width and height are read at call time, so the window needs its final size first (after
        // pack or setSize). Example: on a 1920x1080 screen, an 800x600 frame is placed at
        // (960-400, 540-300) = (560, 240).
        final int framewidth = frame.getWidth();
        final int frameheight = frame.getHeight();
        final Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
        frame.setLocation((int) Math.round(screensize.width / 2.0 - framewidth / 2.0), (int) Math.round(screensize.height / 2.0 - frameheight / 2.0));
    }

    /**
     * Zentriert ein ModalDialog zum Bildschirm
     *
     * @param modalframe
     */
    public static void centerFrame(final javax.swing.JDialog modalframe) {
        // Same arithmetic as the JFrame overload. A dialog larger than the screen gets a negative
        // position.
        final int framewidth = modalframe.getWidth();
        final int frameheight = modalframe.getHeight();
        final Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
        modalframe.setLocation((int) Math.round(screensize.width / 2.0 - framewidth / 2.0), (int) Math.round(screensize.height / 2.0 - frameheight / 2.0));
    }

    /**
     * Returns true whenever the path existed before the delete call and false when there was
     * nothing to delete.
     */
    public static boolean loescheDatei(final String dateiname) {
        final File f = new File(dateiname);
        if (f.exists()) {
            f.delete();
            System.out.println("Datei wurde gel\u00f6scht: " + dateiname);
            return true;
        }
        return false;
    }

    /**
     * Returns the file's lines without their terminators. A missing file gives an empty list, and
     * an I/O error returns whatever lines were read up to that point.
     */
    public static ArrayList<String> leseDatei(final String dateiname) {
        final ArrayList<String> temp = new ArrayList<>();
        try {
            final File datei = new File(dateiname);
            if (datei.exists()) {
                final java.io.FileInputStream fis = new FileInputStream(datei);
                // Decodes UTF-8, as schreibeInDatei writes it.
                final java.io.InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
                final BufferedReader fr = new BufferedReader(isr);
                String zeile;
                while ((zeile = fr.readLine()) != null) {
                    temp.add(zeile);
                }
                fr.close();
            } else {
                Hilfsfunktionen.myDebug("Datei existiert nicht!");
            }
        } catch (final IOException e) {
            Hilfsfunktionen.myDebug("FEHLER: " + e);
        }
        return temp;
    }

    public static boolean useHTTPS() {
        return true;
    }

    public static String getProtocol() {
        return MyConstants.URL_PROTOKOLL_S;
    }

    /**
     * Instance method, unlike the other helpers, so a Hilfsfunktionen object is needed to call it.
     * An unknown charset name raises UnsupportedEncodingException, an IOException, so the result
     * is then an empty list. getCharsetForActualSystem supplies a matching name.
     */
    public ArrayList<String> leseDatei(final String dateiname, final String charset) {
        Hilfsfunktionen.myDebug("DATEINAME: " + dateiname);
        Hilfsfunktionen.myDebug("CHARSET  : " + charset);
        final ArrayList<String> temp = new ArrayList<>();
        try {
            final File datei = new File(dateiname);
            if (datei.exists()) {
                // Logs the JVM default charset, which can differ from the charset actually used
                // for decoding below.
                Hilfsfunktionen.myDebug("Zeichencodierung: " + java.nio.charset.Charset.defaultCharset());
                final java.io.FileInputStream fis = new FileInputStream(datei);
                final java.io.InputStreamReader isr = new InputStreamReader(fis, charset);
                final BufferedReader fr = new BufferedReader(isr);
                String zeile;
                int i = 0;
                while ((zeile = fr.readLine()) != null) {
                    temp.add(zeile);
                    // The count ends equal to temp.size() and is used only for the debug line.
                    i++;
                }
                fr.close();
                Hilfsfunktionen.myDebug("Zeilen gelesen: " + i);
            } else {
                Hilfsfunktionen.myDebug("Datei existiert nicht!");
            }
        } catch (final IOException e) {
            Hilfsfunktionen.myDebug("FEHLER: " + e);
        }
        return temp;
    }

    /**
     * Appends one line by reading the whole file and rewriting it with the new line at the end, so
     * the cost grows with file size. Errors go to stderr whether or not debug is on.
     */
    public static void schreibeZeileInDatei(final String dateiname, final String zeile) {

        try {
            if (!new File(dateiname).exists()) { //noch keine Datei
                Hilfsfunktionen.myDebug("Datei existiert noch nicht. Lege neue Datei an.");
                // Both branches write UTF-8; a new file uses "\n", while rewriting an existing file
                // uses the platform line separator.
                final BufferedWriter fw = new BufferedWriter(new FileWriter(dateiname, StandardCharsets.UTF_8));
                fw.write(zeile + "\n");
                fw.close();
            } else { //Datei existiert bereits. Bestehende Datei um zeile erweitern.
                final java.io.FileInputStream fis = new FileInputStream(dateiname);
                final java.io.InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
                final BufferedReader fr = new BufferedReader(isr);
                final List<String> temp = new ArrayList<String>();
                String zeileAlt;
                while ((zeileAlt = fr.readLine()) != null) {
                    temp.add(zeileAlt);
                }
                temp.add(zeile);
                fr.close();
                // Datei wurde komplett gelesen, mit einer neuen Zeile erweitert
                // und bereit zum wegschreiben...
                Writer fw = new FileWriter(dateiname, StandardCharsets.UTF_8);
                for (int j = 0; j < temp.size(); j++) {
                    fw.append(temp.get(j) + System.getProperty("line.separator"));
                }
                fw.close();
            }
        } catch (final IOException e) {
            System.err.println("FEHLER: " + e);
        }
    }

    /**
     * Truncates or creates the file and writes each entry followed by the platform line separator.
     * An empty list leaves an empty file. Returns false on any I/O error, for example when the
     * directory does not exist.
     */
    public static boolean schreibeInDatei(final String dateiname, final ArrayList<String> text) {
        Hilfsfunktionen.myDebug("INFO: Schreibe Datei in: " + dateiname);
        try {
            final OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(dateiname), StandardCharsets.UTF_8);

            for (int j = 0; j < text.size(); j++) {
                out.write(text.get(j) + System.getProperty("line.separator"));
            }
            out.close();
            return true;
        } catch (final IOException e) {
            myDebug("FEHLER in schreibeInDatei(): " + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Same as the UTF-8 overload but encodes with the named charset. An unsupported name throws
     * UnsupportedEncodingException, which is caught, so the method returns false.
     */
    public static boolean schreibeInDatei(final String dateiname, final ArrayList<String> text, final String charset) {
        Hilfsfunktionen.myDebug("INFO: Schreibe Datei in: " + dateiname);
        try {
            final OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(dateiname), charset);

            for (int j = 0; j < text.size(); j++) {
                out.write(text.get(j) + System.getProperty("line.separator"));
            }
            out.close();
            return true;
        } catch (final IOException e) {
            myDebug("FEHLER in schreibeInDatei(): " + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * The prefix test ignores case, so "fehler: x" is shown red like "FEHLER: x". Text without a
     * known prefix is printed in the terminal's current color, and every line starts with ">> ".
     */
    public static void myDebug(String text) {
        if (PConfig.getDebug()) {
            // 31 = red, 34 = blue, 33 = yellow, 35 = magenta, 32 = green
            if (text.toUpperCase().startsWith("FEHLER")) {
                text = (char) 27 + "[31m" + text;
            } else if (text.toUpperCase().startsWith("HINWEIS")) {
                text = (char) 27 + "[34m" + text;
            } else if (text.toUpperCase().startsWith("SQL")) {
                text = (char) 27 + "[33m" + text;
            } else if (text.toUpperCase().startsWith("INFO")) {
                text = (char) 27 + "[35m" + text;
            } else if (text.toUpperCase().startsWith("TEST")) {
                text = (char) 27 + "[32m" + text;
            }
            // Escape sequence 27 starts an ANSI color code. The suffix switches to white after
            // each line.
            System.out.println(">> " + text + (char) 27 + "[37m"); // zurücksetzen auf white
        }
    }

    /**
     * Tests reachability with a TCP connect to google.de port 80, waiting at most 3 s.
     */
    public static boolean checkInternetConnection() {
        boolean b = false;
        try {
            final String host = "google.de";
            // Sets a JVM-wide system property on every call, before the connection is attempted.
            System.setProperty("java.net.useSystemProxies", "true");
            final Socket s1 = new Socket();
            final SocketAddress sockaddr = new InetSocketAddress(host, 80);
            s1.connect(sockaddr, 3000); // 3 s warten auf Verbindung
            // An unresolvable host, a refused connection or the timeout all end in the catch
            // block, leaving b false.
            b = s1.isConnected();
            s1.close();
        } catch (final IOException ex) {
            System.err.println("Internetverbindung besteht nicht.");
        }
        return b;
    }

    public static String getCharsetForActualSystem() {
        // Windows is tested first. For example, "Mac OS X" yields "US-ASCII" and "Linux" falls
        // through to "UTF-8".
        if (System.getProperty("os.name").matches(".*Windows.*")) {
            return "windows-1252";
        } else if (System.getProperty("os.name").matches(".*Mac.*")) {
            return "US-ASCII";
        } else {
            return "UTF-8";
        }
    }

    /**
     * The lock is only the existence of .LOCK in the working directory; lockApp creates it and
     * removeLock deletes it.
     */
    public static boolean isLocked() {
        return existiertDatei(PConfig.getVerzeichnis() + ".LOCK");
    }

    public static void removeLock() {
        myDebug("Entferne LOCK Datei");
        loescheDatei(PConfig.getVerzeichnis() + ".LOCK");
    }

    public static void lockApp() {
        myDebug("Setze LOCK Datei");
        // Creates .LOCK containing one empty line. If the file already exists, another empty line
        // is appended.
        schreibeZeileInDatei(PConfig.getVerzeichnis() + ".LOCK", "");
    }

    public static Icon getImageIcon_HINT(Object o) {
        myDebug("ICON-TYPE: hint");
        // Each typed wrapper passes an empty prefix, so the image is looked up under ressources/
        // relative to the package of o's class. The type is logged here and again in the
        // three-argument method.
        return getImageIcon(o, "hint", "");
    }

    public static Icon getImageIcon_WARNING(Object o) {
        myDebug("ICON-TYPE: warning");
        return getImageIcon(o, "warning", "");
    }

    public static Icon getImageIcon_INFO(Object o) {
        myDebug("ICON-TYPE: info");
        return getImageIcon(o, "info", "");
    }

    public static Icon getImageIcon_QUESTION(Object o) {
        myDebug("ICON-TYPE: question");
        return getImageIcon(o, "question", "");
    }

    public static Icon getImageIcon_SUCCESS(Object o) {
        myDebug("ICON-TYPE: success");
        return getImageIcon(o, "success", "");
    }

    public static Icon getImageIcon(Object o, String typ) {
        myDebug("ICON-TYPE: " + typ);
        return getImageIcon(o, typ, "");
    }

    public static Icon getImageIcon(Object o, String typ, String pfad) {
        myDebug("ICON-TYPE: " + typ);
        // pfad is put in front of the resource name. Without a leading slash, Class.getResource
        // resolves the path relative to the package of o's class. A typ that matches none of the
        // cases returns null.
        switch (typ) {
            case "warning":
                return new ImageIcon(o.getClass().getResource(pfad + "ressources/dialog-warning.png"));
            case "hint":
                return new ImageIcon(o.getClass().getResource(pfad + "ressources/emblem-important.png"));
            case "info":
                return new ImageIcon(o.getClass().getResource(pfad + "ressources/help-about.png"));
            case "question":
                return new ImageIcon(o.getClass().getResource(pfad + "ressources/help-hint.png"));
            case "success":
                return new ImageIcon(o.getClass().getResource(pfad + "ressources/dialog-ok-apply.png"));
        }
        return null;
    }
}
