/*
 * Extracts the entries of a ZIP archive into a target folder and reports progress along the way.
 * The bar's maximum is set to the entry count, and each entry's name is shown and logged as it is
 * written. A summary or the error text is appended to the message area. The boolean result tells
 * the caller whether the whole archive was written.
 */
package bririvex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * Entpackt ein Updatearchiv in das Programmverzeichnis.
 */
public class Unzip {

    /**
     * Entpackt alle Einträge von zipdatei nach zielverzeichnis; Unterverzeichnisse werden angelegt,
     * vorhandene Dateien überschrieben.
     *
     * @return true, wenn alle Einträge entpackt wurden; false, wenn das Archiv nicht gelesen oder
     * eine Datei nicht geschrieben werden konnte
     */
    public boolean unzipFile(final String zipdatei, final MyProgressBar pb, final JTextArea meldungen, final JLabel meldungen2, final String zielverzeichnis) {
        try (ZipFile zip = new ZipFile(zipdatei)) {
            // The maximum counts folder entries too, because the counter below advances once per
            // entry of either kind; an archive with prog.txt and unter/b.txt and no folder entry
            // gives 2.
            pb.setMaximum(zip.size());
            int i = 0;
            final Enumeration<? extends ZipEntry> eintraege = zip.entries();
            while (eintraege.hasMoreElements()) {
                final ZipEntry eintrag = eintraege.nextElement();
                // Entry names are resolved relative to the target folder, so a name like
                // unter/b.txt lands in a subfolder of it.
                final File ziel = new File(zielverzeichnis, eintrag.getName());
                meldungen2.setText("Entpacke " + eintrag.getName());
                Hilfsfunktionen.myDebug("INFO Entpacke " + eintrag.getName() + " nach " + ziel);
                if (eintrag.isDirectory()) {
                    ziel.mkdirs();
                } else {
                    // Parent folders are created for each file because an archive may list files
                    // without separate folder entries, as the test archives do.
                    ziel.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(eintrag)) {
                        // REPLACE_EXISTING lets an update overwrite installed files; without it
                        // Files.copy throws on the first file that already exists.
                        Files.copy(in, ziel.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                // Pre-increment makes the value the number of finished entries, so after the last
                // entry it equals the maximum.
                pb.updateValue(++i);
            }
            meldungen.append(i + " Einträge nach " + zielverzeichnis + " entpackt.\n");
            return true;
        } catch (final IOException e) {
            Hilfsfunktionen.myDebug("FEHLER in unzipFile(): " + e);
            meldungen.append("Fehler beim Entpacken von " + zipdatei + ": " + e.getLocalizedMessage() + "\n");
            return false;
        }
    }
}
