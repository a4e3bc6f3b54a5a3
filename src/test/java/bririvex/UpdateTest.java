/*
 * Drives the update dialogs end to end the way a program would, against a local HTTPS file server
 * started once for the class. Before all tests it fills a static temp folder with
 * versionen/versionen.txt and autoupdates/<name>/update.zip archives, then starts the server
 * process on that folder. Each test opens a dialog on the event thread and polls visible windows
 * for expected texts. It presses buttons by their labels and finally reads UPDATECHECK or checks
 * the installed files in a per-test folder.
 */
package bririvex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Die Dialoge gegen den Stand-in des Update-Servers (stubs/UpdateServer.java), so wie ein Programm
 * sie auf dem Event-Thread öffnet.
 */
class UpdateTest {

    @TempDir
    static Path server;
    @TempDir
    Path progpath;
    private static Process updateServer;

    @BeforeAll
    static void starteUpdateServer() throws Exception {
        Files.createDirectories(server.resolve("versionen"));
        // prog and its _linux variant are at 2.0 for the upgrade test. kaputt is listed but gets
        // an invalid archive, while leer is listed with no archive at all. unbekannt is missing
        // entirely, and jre_linux supplies the version expected in data/jversion.txt.
        Files.write(server.resolve("versionen/versionen.txt"), List.of("prog=2.0", "prog_linux=2.0", "kaputt=1.1", "leer=1.1", "jre_linux=0.0-test"));
        zip("prog", "prog.txt", "unter/b.txt");
        zip("prog_linux", "linux.txt");
        zip("jvm_linux", "jre/release");
        Files.createDirectories(server.resolve("autoupdates/kaputt"));
        Files.writeString(server.resolve("autoupdates/kaputt/update.zip"), "kein Archiv");

        // The stubs folder is found through the trustStore property, so the JVM must be started
        // with javax.net.ssl.trustStore pointing into it; otherwise Path.of fails on null.
        final Path stubs = Path.of(System.getProperty("javax.net.ssl.trustStore")).getParent();
        updateServer = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                stubs.resolve("UpdateServer.java").toString(), server.toString(), stubs.resolve("updateserver.p12").toString())
                .redirectErrorStream(true).start();
        // Reading the first line blocks until the server has started or died; since stderr is
        // merged, a startup error appears as that line in the assertion message.
        final String zeile = new BufferedReader(new InputStreamReader(updateServer.getInputStream())).readLine();
        assertTrue(zeile != null && zeile.startsWith("UpdateServer läuft"), "Stand-in startet nicht: " + zeile);
    }

    @AfterAll
    static void beendeUpdateServer() {
        updateServer.destroy();
    }

    @Test
    void gleicheVersionSchliesstDenDialogMitNoupdate() throws Exception {
        // The dialog is modal, so the future only completes after it closes; with equal versions
        // it closes itself and the 30-second timeout catches a dialog left open.
        final GUI_DIALOG_check4updates dialog = oeffne("prog", "2.0").get(30, TimeUnit.SECONDS);
        assertEquals(dialog.NOUPDATE, dialog.UPDATECHECK);
    }

    @Test
    void aktualisierenInstalliertProduktPlattformUndJava() throws Exception {
        // jversion.txt is written to data/ under the working directory, which must exist.
        Files.createDirectories(Path.of("data"));
        final CompletableFuture<GUI_DIALOG_check4updates> ergebnis = oeffne("prog", "1.0");
        final Window pruefung = warteAuf(GUI_DIALOG_check4updates.class, "Es wurde auf Aktualisierungen geprüft.");
        // Labels are wrapped in pipes by texte, so |1.0| and |2.0| match whole label texts, not
        // parts of longer versions.
        assertTrue(texte(pruefung).contains("|1.0|") && texte(pruefung).contains("|2.0|"), texte(pruefung));
        klicke(pruefung, "aktualisieren");

        final Window updaterFenster = warteAuf(GUI_Updater.class, "Klicken Sie nun auf 'beenden'");
        final String updater = texte(updaterFenster);
        assertTrue(updater.contains("Die Updates wurden durchgeführt."), updater);
        assertTrue(updater.contains("[beenden]"), updater);
        // With check4java and check4os on, files from the product, the platform archive and the
        // Java archive must all be installed; the expected names assume a Linux host, since only
        // _linux archives are served.
        for (final String datei : List.of("prog.txt", "unter/b.txt", "linux.txt", "jre/release")) {
            assertTrue(Files.exists(progpath.resolve(datei)), datei);
        }
        assertEquals(List.of("0.0-test"), Files.readAllLines(Path.of("data", "jversion.txt")));
        klicke(updaterFenster, "beenden");

        final GUI_DIALOG_check4updates dialog = ergebnis.get(30, TimeUnit.SECONDS);
        assertEquals(dialog.UPDATE, dialog.UPDATECHECK);
        // The downloaded update.zip in the working directory must be gone after the update, here
        // and after the failing case.
        assertFalse(Files.exists(Path.of("update.zip")));
        dialog.dispose();
    }

    @Test
    void fehlerAbbruchKaputtesUndFehlendesArchiv() throws Exception {
        final CompletableFuture<GUI_DIALOG_check4updates> ergebnis = oeffne("unbekannt", "1.0");
        // unbekannt is not in versionen.txt, so the check ends in an error and the update button
        // is shown disabled, as "(aktualisieren)".
        final GUI_DIALOG_check4updates pruefung = (GUI_DIALOG_check4updates) warteAuf(GUI_DIALOG_check4updates.class, "- Fehler -");
        assertEquals(pruefung.UPDATEERROR, pruefung.UPDATECHECK);
        assertTrue(texte(pruefung).contains("(aktualisieren)"));
        klicke(pruefung, "abbrechen");
        // Cancelling replaces the error state, so the returned dialog carries UPDATECANCEL, not
        // UPDATEERROR.
        assertEquals(pruefung.UPDATECANCEL, ergebnis.get(30, TimeUnit.SECONDS).UPDATECHECK);

        final String kaputt = aktualisiere("kaputt", false);
        assertTrue(kaputt.contains("Fehler: Das Teil-Update konnte nicht durchgeführt werden."), kaputt);
        assertTrue(kaputt.contains("Die Updates wurden mit Fehlern durchgeführt."), kaputt);
        assertFalse(Files.exists(Path.of("update.zip")));

        // leer is listed but has no archive, so the server answers 404 and the updater reports
        // that no update is available.
        final String leer = aktualisiere("leer", false);
        assertTrue(leer.contains("Es steht kein Update zur Verfügung."), leer);

        // ein kaputtes Java-Archiv wird nicht als installierte Java-Version eingetragen
        final Path jvm = server.resolve("autoupdates/jvm_linux/update.zip");
        // The valid Java archive is saved and written back in finally, because the server folder
        // is shared with other tests that need it intact.
        final byte[] archiv = Files.readAllBytes(jvm);
        Files.createDirectories(Path.of("data"));
        Files.deleteIfExists(Path.of("data", "jversion.txt"));
        Files.writeString(jvm, "kein Archiv");
        try {
            // leer has no product archive, so only the Java part runs, and it must fail without
            // recording a Java version.
            final String java = aktualisiere("leer", true);
            assertTrue(java.contains("Die Updates wurden mit Fehlern durchgeführt."), java);
            assertFalse(Files.exists(Path.of("data", "jversion.txt")));
        } finally {
            Files.write(jvm, archiv);
        }
    }

    @Test
    void fortschrittsbalkenMeldetSeinEnde() throws Exception {
        final MyProgressBar balken = new MyProgressBar();
        // isEnded is checked only after a pause, so the test allows the end to be reported some
        // time after killPB returns.
        Thread.sleep(200);
        assertFalse(balken.isEnded());
        // wie am Ende von GUI_Updater: der letzte Wert kommt auch an, wenn gleich danach killPB folgt
        balken.updateValue(42);
        balken.killPB();
        Thread.sleep(200);
        assertTrue(balken.isEnded());
        assertEquals(42, balken.getValue());
    }

    /** Startet GUI_Updater direkt für produkt und gibt seine Texte zurück, sobald er fertig ist. */
    private String aktualisiere(final String produkt, final boolean check4java) throws Exception {
        // The updater is opened directly, without the check dialog, on the event thread.
        EventQueue.invokeLater(() -> new GUI_Updater((JFrame) null, produkt, produkt, "1.0", false, check4java, progpath.toString()).setVisible(true));
        final Window updater = warteAuf(GUI_Updater.class, "Klicken Sie nun auf 'beenden'");
        final String texte = texte(updater);
        klicke(updater, "beenden");
        // Waiting until the window is hidden keeps the next call from finding this old updater,
        // which shows the same final text.
        while (updater.isVisible()) {
            Thread.sleep(50);
        }
        return texte;
    }

    private CompletableFuture<GUI_DIALOG_check4updates> oeffne(final String produkt, final String version) {
        final CompletableFuture<GUI_DIALOG_check4updates> ergebnis = new CompletableFuture<>();
        // The constructor blocks until the modal dialog closes, so complete runs only then and the
        // caller gets the closed dialog.
        EventQueue.invokeLater(() -> ergebnis.complete(new GUI_DIALOG_check4updates(null, true, produkt, produkt, version, true, true, false, progpath.toString())));
        return ergebnis;
    }

    private static void zip(final String name, final String... dateien) throws Exception {
        Files.createDirectories(server.resolve("autoupdates/" + name));
        try (OutputStream datei = Files.newOutputStream(server.resolve("autoupdates/" + name + "/update.zip"));
                ZipOutputStream zip = new ZipOutputStream(datei)) {
            for (final String eintrag : dateien) {
                zip.putNextEntry(new ZipEntry(eintrag));
                // Each entry holds its own name as content; only the file names matter for the
                // tests.
                zip.write(eintrag.getBytes());
            }
        }
    }

    /** Wartet, bis ein sichtbares Fenster der Klasse typ den Text zeigt. */
    private static Window warteAuf(final Class<? extends Window> typ, final String text) throws Exception {
        // 600 rounds of 50 ms give roughly 30 seconds before the test fails.
        for (int i = 0; i < 600; i++) {
            for (final Window w : Window.getWindows()) {
                if (typ.isInstance(w) && w.isVisible() && texte(w).contains(text)) {
                    return w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(typ.getSimpleName() + " zeigt nicht: " + text);
    }

    /** Alle Texte eines Fensters mit | getrennt; Knöpfe als [an] oder (aus). */
    private static String texte(final Container c) {
        final StringBuilder sb = new StringBuilder();
        // Buttons and labels are checked before the generic Container case because Swing
        // components are Containers too and would otherwise be searched only for children.
        for (final Component k : c.getComponents()) {
            if (k instanceof AbstractButton) {
                final String t = ((AbstractButton) k).getText();
                sb.append(k.isEnabled() ? "[" + t + "]" : "(" + t + ")");
            } else if (k instanceof JLabel) {
                sb.append('|').append(((JLabel) k).getText()).append('|');
            } else if (k instanceof JTextComponent) {
                sb.append(((JTextComponent) k).getText());
            } else if (k instanceof Container) {
                sb.append(texte((Container) k));
            }
        }
        return sb.toString();
    }

    /**
     * Searches the component tree depth-first for a button with exactly this text and queues its
     * click on the event thread; it returns without waiting for the click to run.
     */
    private static void klicke(final Container c, final String knopf) {
        for (final Component k : c.getComponents()) {
            if (k instanceof AbstractButton && knopf.equals(((AbstractButton) k).getText())) {
                EventQueue.invokeLater(((AbstractButton) k)::doClick);
                return;
            } else if (k instanceof Container) {
                klicke((Container) k, knopf);
            }
        }
    }
}
