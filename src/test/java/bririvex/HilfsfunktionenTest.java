/*
 * Exercises the static helpers against the real file system, the console and the screen. Text
 * files are written, appended, read and deleted, and the debug output is captured and checked for
 * ANSI colour codes. Windows are centred and icons are loaded from resources. The internet check
 * is tested against a local socket. Tests that change global state (os.name, System.out, debug
 * mode) restore it in finally blocks so later tests see normal settings.
 */
package bririvex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

class HilfsfunktionenTest {

    @Test
    void textdateienSchreibenAnhaengenLesenLoeschen() {
        // The file sits in the folder PConfig reports, so that folder must already exist; the test
        // checks this further down.
        final String datei = PConfig.getVerzeichnis() + "texte.txt";
        assertTrue(Hilfsfunktionen.schreibeInDatei(datei, new ArrayList<>(List.of("eins", "Größe"))));
        Hilfsfunktionen.schreibeZeileInDatei(datei, "drei");
        assertEquals(List.of("eins", "Größe", "drei"), Hilfsfunktionen.leseDatei(datei));
        // The ISO-8859-1 write and read show that an explicit charset is used on both sides; ß
        // survives only if they match.
        assertTrue(Hilfsfunktionen.schreibeInDatei(datei, new ArrayList<>(List.of("Maß")), "ISO-8859-1"));
        assertEquals(List.of("Maß"), new Hilfsfunktionen().leseDatei(datei, "ISO-8859-1"));
        assertTrue(Hilfsfunktionen.existiertVerzeichnis(PConfig.getVerzeichnis()));
        assertTrue(Hilfsfunktionen.loescheDatei(datei));
        assertFalse(Hilfsfunktionen.existiertDatei(datei));
        // Deleting a file that is already gone reports false instead of throwing.
        assertFalse(Hilfsfunktionen.loescheDatei(datei));
        // Reading a missing file yields an empty list, not null or an exception.
        assertEquals(List.of(), Hilfsfunktionen.leseDatei(datei));
        // eine neue Datei legt schreibeZeileInDatei selbst an
        Hilfsfunktionen.schreibeZeileInDatei(datei, "neu");
        assertEquals(List.of("neu"), new Hilfsfunktionen().leseDatei(datei, Hilfsfunktionen.getCharsetForActualSystem()));
        // auch unter Windows (oder Mac) kommen Umlaute so zurück, wie sie geschrieben wurden
        final String os = System.getProperty("os.name");
        // Faking a Windows os.name makes the helpers choose their Windows charset, and the round
        // trip must still return the umlauts unchanged.
        System.setProperty("os.name", "Windows 10");
        try {
            Hilfsfunktionen.schreibeInDatei(datei, new ArrayList<>(List.of("Größe")));
            Hilfsfunktionen.schreibeZeileInDatei(datei, "Maß");
            assertEquals(List.of("Größe", "Maß"), Hilfsfunktionen.leseDatei(datei));
        } finally {
            // os.name is restored even if an assertion fails, otherwise later tests would run with
            // the faked system name.
            System.setProperty("os.name", os);
        }
        Hilfsfunktionen.loescheDatei(datei);
    }

    @Test
    void lockDateiKommtUndGeht() {
        // The lock file is expected in the working directory as .LOCK, and isLocked must follow
        // its creation and removal.
        Hilfsfunktionen.lockApp();
        assertTrue(Hilfsfunktionen.isLocked());
        assertTrue(Files.exists(Path.of(".LOCK").toAbsolutePath()));
        Hilfsfunktionen.removeLock();
        assertFalse(Hilfsfunktionen.isLocked());
    }

    @Test
    void changelogAuswahlWirdGespeichert() throws Exception {
        // setShowChangelogOnOff writes into config/changelog.txt relative to the working
        // directory, so the folder is created first.
        Files.createDirectories(Path.of("config"));
        Hilfsfunktionen.setShowChangelogOnOff(true);
        assertEquals(List.of("true"), Files.readAllLines(Path.of("config", "changelog.txt")));
        Hilfsfunktionen.setShowChangelogOnOff(false);
        assertEquals(List.of("false"), Files.readAllLines(Path.of("config", "changelog.txt")));
    }

    @Test
    void debugAusgabeNurImDebugModusUndFarbigNachPraefix() {
        final PrintStream alt = System.out;
        final ByteArrayOutputStream puffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(puffer, true));
        try {
            // With debug off nothing may be printed, which the missing "still" in the captured
            // output proves.
            PConfig.setDebug(false);
            Hilfsfunktionen.myDebug("FEHLER still");
            PConfig.setDebug(true);
            Hilfsfunktionen.myDebug("fehler rot");
            Hilfsfunktionen.myDebug("Hinweis blau");
            Hilfsfunktionen.myDebug("SQL gelb");
            Hilfsfunktionen.myDebug("Info magenta");
            Hilfsfunktionen.myDebug("Test gruen");
            Hilfsfunktionen.myDebug("ohne Farbe");
        } finally {
            PConfig.setDebug(false);
            System.setOut(alt);
        }
        // ESC plus "[" starts an ANSI colour sequence; the expected codes are 31 red, 34 blue, 33
        // yellow, 35 magenta and 32 green, chosen by the word the message begins with.
        final String esc = "\u001b[";
        final String ausgabe = puffer.toString();
        assertFalse(ausgabe.contains("still"));
        // "fehler rot" is written in lower case, so getting red here shows the prefix is matched
        // regardless of case; the message is followed by code 37.
        assertTrue(ausgabe.contains(">> " + esc + "31mfehler rot" + esc + "37m"));
        assertTrue(ausgabe.contains(">> " + esc + "34mHinweis blau"));
        assertTrue(ausgabe.contains(">> " + esc + "33mSQL gelb"));
        assertTrue(ausgabe.contains(">> " + esc + "35mInfo magenta"));
        assertTrue(ausgabe.contains(">> " + esc + "32mTest gruen"));
        // A message without a known prefix gets no leading colour code, but it is still followed
        // by code 37.
        assertTrue(ausgabe.contains(">> ohne Farbe" + esc + "37m"));
    }

    @Test
    void fensterWerdenZentriert() {
        final Dimension bildschirm = Toolkit.getDefaultToolkit().getScreenSize();
        final JFrame frame = new JFrame();
        // Odd sizes (201 high, 151 wide) check that rounding keeps the centre within half a pixel
        // of the screen centre.
        frame.setSize(300, 201);
        Hilfsfunktionen.centerFrame(frame);
        final JDialog dialog = new JDialog(frame);
        dialog.setSize(151, 100);
        Hilfsfunktionen.centerFrame(dialog);
        for (final java.awt.Window w : List.of(frame, dialog)) {
            assertEquals(bildschirm.width / 2.0, w.getX() + w.getWidth() / 2.0, 0.5);
            assertEquals(bildschirm.height / 2.0, w.getY() + w.getHeight() / 2.0, 0.5);
        }
        // Disposing the frame also disposes the dialog it owns.
        frame.dispose();
    }

    @Test
    void meldungsIconsAusRessourcen() {
        final Object o = new Hilfsfunktionen();
        assertNotNull(Hilfsfunktionen.getImageIcon_HINT(o));
        assertNotNull(Hilfsfunktionen.getImageIcon_WARNING(o));
        assertNotNull(Hilfsfunktionen.getImageIcon_INFO(o));
        assertNotNull(Hilfsfunktionen.getImageIcon_QUESTION(o));
        assertNotNull(Hilfsfunktionen.getImageIcon_SUCCESS(o));
        assertNotNull(Hilfsfunktionen.getImageIcon(o, "info"));
        // The third argument gives a different resource path, and the icon must be found through
        // it as well.
        assertNotNull(Hilfsfunktionen.getImageIcon(o, "warning", "../bririvex/"));
        // An unknown icon name gives null rather than an exception.
        assertNull(Hilfsfunktionen.getImageIcon(o, "unbekannt"));
    }

    @Test
    void internetVerbindungNurWennGoogleAntwortet() throws Exception {
        // stubs/hosts lenkt google.de auf 127.0.0.1
        try (ServerSocket server = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"))) {
            assertTrue(Hilfsfunktionen.checkInternetConnection());
        }
        assertFalse(Hilfsfunktionen.checkInternetConnection());
    }
}
