/*
 * Modal Swing dialog that downloads update archives from a fixed update server, unpacks them into
 * the program path and reports progress in its text areas, progress bar and label. Each
 * constructor shows the target version read from the server's version list, then starts a worker
 * thread that runs the general update and, if the flags ask for them, a platform-specific update
 * and a Java runtime update, in that order. Each download shares the fields fos and rbc: the
 * update method opens the remote stream and the local file, a second thread copies the bytes, and
 * the calling thread polls the file size for the progress display before Unzip extracts the
 * archive. update_error collects failures from all steps and selects the closing message.
 */
package bririvex;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JDialog;

/**
 * Both constructors make the dialog modal to its parent and start the update themselves, so
 * creating an instance is enough to run the whole sequence.
 */
@SuppressWarnings({ "serial", "ConvertToTryWithResources" })
public class GUI_Updater extends JDialog {
    // Local archive file of the current download; reassigned by each update method and read by the
    // downloadFile thread, so it must be set before that thread starts.
    private FileOutputStream fos;
    // Channel over the remote archive stream; like fos, it is set by the update method before
    // downloadFile runs and is closed by that method once the copy thread has ended.
    private ReadableByteChannel rbc;
    // Made visible again when the window is closed before the update sequence has finished.
    private Window parent;
    // Progress bar placed inside panelPB by the constructors and resized to the panel whenever the
    // dialog is resized.
    private MyProgressBar mypb = new MyProgressBar();
    // Relative path, so the archive lands in the working directory; every download overwrites the
    // same file.
    private String ZIPFILE = "update.zip";
    // Version entry of the Java runtime on the server, set by checkForJavaUpdates and written to
    // jversion.txt only after a successful Java update; it keeps "-1" until a check has run.
    private String vnummer = "-1";
    private final String serververzeichnis;
    // Set only at the very end of starteUpdate; until then, closing the window does not dispose
    // the dialog.
    private boolean updateFertig = false;
    private final String oldversion;
    // Raised by any failing step, including the download thread, read once at the end of
    // starteUpdate to choose the closing message, and then cleared.
    private boolean update_error = false;
    // Enables the Java runtime step of starteUpdate.
    private final boolean check4java;
    // Enables the platform-specific step of starteUpdate.
    private final boolean check4os;
    // Target directory handed to Unzip for every archive.
    private final String progpath;
    
    /**
     * Creates new form GUI_Updater
     * @param parent
     * @param serververzeichnis
     * @param progname
     * @param oldversion
     * @param check4os
     * @param check4java
     * @param progpath
     */
    public GUI_Updater(javax.swing.JFrame parent, String serververzeichnis, String progname, String oldversion, boolean check4os, boolean check4java, String progpath) {
        // Modal dialog owned by the frame; the second constructor does the same for a dialog
        // parent, so changes must be made in both.
        super(parent,true);
        Hilfsfunktionen.myDebug("INFO starte GUI_Updater...");
        Hilfsfunktionen.myDebug("INFO Servervz: " + serververzeichnis);
        Hilfsfunktionen.myDebug("INFO ProgName:" + progname);
        Hilfsfunktionen.myDebug("INFO Oldversion: " + oldversion);
        Hilfsfunktionen.myDebug("INFO check4os: " + check4os);
        Hilfsfunktionen.myDebug("INFO check4java: " + check4java);
        Hilfsfunktionen.myDebug("INFO ProgPath: " + progpath);
        this.serververzeichnis = serververzeichnis;
        this.check4os = check4os;
        this.check4java = check4java;
        this.parent=parent;
        this.oldversion = oldversion;
        this.progpath = progpath;
        // initComponents must run before initFrame, which writes into the uversion label it
        // creates.
        initComponents();
        initFrame();
        titel.setText(titel.getText() + " " + progname );
        panelPB.add(mypb);
        mypb.setVisible(true);
        // panelPB already has a size here because initComponents ends with pack(); later changes
        // are handled by formComponentResized.
        mypb.setSize(panelPB.getWidth(), panelPB.getHeight());
        try {
            // Reads the version list from the network on the constructor's thread, before the
            // update thread exists.
            schreibeInfotext(serververzeichnis);
        } catch (URISyntaxException ex) {
            System.out.println("Proxyfehler 5");
        } 
        // Started last, so every component the worker thread writes to has been created.
        runUpdate();
    }

    /**
     * Creates new form GUI_Updater
     * @param parent
     * @param serververzeichnis    
     * @param progname
     * @param oldversion
     * @param check4os
     * @param check4java
     * @param progpath
     */
    public GUI_Updater(javax.swing.JDialog parent, String serververzeichnis, String progname, String oldversion, boolean check4os, boolean check4java, String progpath) {
        // Same sequence as the frame constructor, for a dialog parent.
        super(parent,true);
        Hilfsfunktionen.myDebug("INFO starte GUI_Updater...");
        Hilfsfunktionen.myDebug("INFO Servervz: " + serververzeichnis);
        Hilfsfunktionen.myDebug("INFO ProgName:" + progname);
        Hilfsfunktionen.myDebug("INFO Oldversion: " + oldversion);
        Hilfsfunktionen.myDebug("INFO check4os: " + check4os);
        Hilfsfunktionen.myDebug("INFO check4java: " + check4java);
        Hilfsfunktionen.myDebug("INFO ProgPath: " + progpath);
        this.serververzeichnis = serververzeichnis;
        this.check4os = check4os;
        this.check4java = check4java;
        this.parent=parent;
        this.oldversion = oldversion;
        this.progpath = progpath;
        initComponents();
        initFrame();
        titel.setText(titel.getText() + " " + progname );
        panelPB.add(mypb);
        mypb.setVisible(true);
        mypb.setSize(panelPB.getWidth(), panelPB.getHeight());
        try {
            schreibeInfotext(serververzeichnis);
        } catch (URISyntaxException ex) {
            System.out.println("Proxyfehler 5");
        } 
        runUpdate();
    }

    // Runs the whole update off the caller's thread so the constructor returns at once; the worker
    // writes to the Swing components directly from that thread.
    private void runUpdate(){
        Thread t = new Thread(starteUpdate);
        t.start();
    }

    // Runs the steps in a fixed order (general, platform, Java), each of which may raise
    // update_error, then writes the final message, fills the progress bar, enables closing and
    // removes any archive left behind.
    Runnable starteUpdate = new Runnable() {
        public void run() {
            meldungen.append("Hole allgemeine Updates...\n");
            meldungen.setCaretPosition(meldungen.getDocument().getLength());
            try {
                // Fetches the archive from the folder named after serververzeichnis; the boolean
                // result is ignored, failures are seen only through update_error.
                aktualisiereProdukt(serververzeichnis); // updates
            } catch (URISyntaxException ex) {
                System.out.println("Proxyfehler 4");
            } 
            if(check4os){
                meldungen.append("\nPr\u00fcfe auf platformspezifische Updates...\n");
                meldungen.setCaretPosition(meldungen.getDocument().getLength());
                aktualisiereProduktSpezial(); // updates
            }
            if(check4java){
                meldungen.append("\nPr\u00fcfe auf Java-Updates...\n");
                meldungen.setCaretPosition(meldungen.getDocument().getLength());
                aktualisiereJVM(); // updates
            }

            // A single failure in any step is enough to show the error text instead of the success
            // text.
            if(!update_error)
                hinweise.setText("Die Updates wurden durchgef\u00fchrt. Sie verwenden jetzt die aktuellsten Versionen der Programmkomponenten!\n"); // hinweise
            else {
                hinweise.setText("Die Updates wurden mit Fehlern durchgef\u00fchrt. Beachten Sie die Hinweise der verherigen Ausgaben.\nKontaktieren Sie ggf. den Support.");
                // Cleared after reporting so a later run starts without the old error.
                update_error = false;
            }
            // Enables closing even if no step enabled it.
            schliessen.setEnabled(true);
            meldungen.setCaretPosition(meldungen.getDocument().getLength());
            System.out.println("scrolle5...");
            hinweise.append("Aktualisierung abgeschlossen. Bitte starten Sie das Programm neu.");
            // The bar is switched to determinate and set to 100 of 100 before killPB is called.
            mypb.setIndeterminate(false); //pbar
            mypb.setMaximum(100); //pbar
            mypb.updateValue(100); //pbar
            mypb.killPB();
            meldungen.append("Klicken Sie nun auf 'beenden' und starten das Programm neu.\n");
            meldungen.setCaretPosition(meldungen.getDocument().getLength());
            System.out.println("scrolle4...");
            // From now on the window-close handler disposes the dialog instead of only showing the
            // parent.
            updateFertig = true;
            // Successful unpacking already deletes the archive, so a file found here is left from
            // a failed unpack.
            if(new File(ZIPFILE).exists()){
                try{
                    new File(ZIPFILE).delete();
                }
                catch(Exception e){
                    Hilfsfunktionen.myDebug("Konnte Datei >" + ZIPFILE + "< nicht l\u00f6schen.");
                }
            }
        }
    };
    
    // Picks the platform folder from os.name in lower case; for example "Windows 10" contains
    // "windows", so the archive is fetched from serververzeichnis + "_windows". Any other system
    // only gets a message and counts as success.
    private boolean aktualisiereProduktSpezial(){
        System.out.println("System: " + System.getProperty("os.name")); // konsole
        try {
            if (System.getProperty("os.name").toLowerCase().contains("linux")){ // linux
                    return aktualisiereProdukt(serververzeichnis+"_linux");
            }
            else if (System.getProperty("os.name").toLowerCase().contains("windows")){ // windows
                    return aktualisiereProdukt(serververzeichnis+"_windows");

            }
            else
                meldungen.append("Es stehen keine platformspezifischen Updates zur Verf\u00fcgung.\n");
            return true;
            
        } catch (URISyntaxException ex) {
           meldungen.append("Es stehen keine platformspezifischen Updates zur Verf\u00fcgung.\n");
           return true;
        }      
    }
    
    // Reads the server's version list and returns the version entry of the given product.
    private String getUpdateVersionNumber(String produktname) throws URISyntaxException {
        try {
            // Lets URL connections use the operating system's proxy settings; it has to be set
            // before the connection below is opened.
            System.setProperty("java.net.useSystemProxies", "true");
            String nummer = "";
            
            Hilfsfunktionen.myDebug("INFO: UPDATER-URL: getUpdateVersionNumber: " + Hilfsfunktionen.getProtocol()  + "www.updates.example/versionen/versionen.txt");

            //wrapping in the java URL object:
            URL url = new URL(Hilfsfunktionen.getProtocol()  + "www.updates.example/versionen/versionen.txt");
            //Getting an input stream from the URL:
            URLConnection conn = url.openConnection();
            //Using a BufferedReader for the returned inputStream:
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            //Reading one line before the loop:
            System.out.println("Pr\u00fcfe Versionsnummer f\u00fcr: " + produktname);
            // Lines have the form name=value; reading starts with the first line and the loop
            // below stops at the first one that begins with produktname.
            nummer = rd.readLine();
            System.out.println("--> " + nummer);
            // Matching is by prefix, so when one product name starts with another, the order of
            // entries in the list decides which line is found.
            while (nummer != null && !nummer.startsWith(produktname)) {
                //Skipping lines until the product's entry is found:
                System.out.println("skip --> " + nummer);
                nummer = rd.readLine();
            }
            System.out.println("found --> " + nummer);
            rd.close();
            // No matching line gives "". Otherwise the text after the first "=" is returned, up to
            // any second "="; for example "jre_linux=1.8.0_201" yields "1.8.0_201".
            return nummer == null ? "" : nummer.split("=")[1];
        } 
        catch (IOException ex) {
            // A failed read also gives "" and sets update_error, so the info text then shows an
            // empty target version.
            Hilfsfunktionen.myDebug("Konnte URL nicht \u00f6ffnen.\n" + ex.getLocalizedMessage());
            meldungen.append("Konnte die Update-Informationen f\u00fcr " + produktname + " nicht holen.\n");
            update_error = true;
            return "";
        } 
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        titel = new javax.swing.JLabel();
        schliessen = new javax.swing.JButton();
        panelPB = new javax.swing.JPanel();
        meldungenSP = new javax.swing.JScrollPane();
        meldungen = new javax.swing.JTextArea();
        meldungen2 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        hinweise = new javax.swing.JTextArea();
        uversion = new javax.swing.JLabel();

        // Closing the window does nothing by itself; the WindowAdapter added in initFrame routes
        // it to schliessenX.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Auto-Updater");
        // Keeps the progress bar the size of its panel whenever the dialog is resized.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                formComponentResized(evt);
            }
        });

        titel.setFont(new java.awt.Font("Dialog", 1, 24)); // NOI18N
        titel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        titel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/bririvex/icons/updater_small.png"))); // NOI18N
        titel.setText("Autoupdater f\u00fcr");
        titel.setFocusable(false);

        schliessen.setIcon(new javax.swing.ImageIcon(getClass().getResource("/bririvex/icons/application-exit.png"))); // NOI18N
        schliessen.setText("beenden"); // NOI18N
        // Starts disabled; the update methods and the end of starteUpdate enable it.
        schliessen.setEnabled(false);
        schliessen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                schliessenActionPerformed(evt);
            }
        });

        panelPB.setFocusable(false);

        javax.swing.GroupLayout panelPBLayout = new javax.swing.GroupLayout(panelPB);
        panelPB.setLayout(panelPBLayout);
        panelPBLayout.setHorizontalGroup(
            panelPBLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 567, Short.MAX_VALUE)
        );
        panelPBLayout.setVerticalGroup(
            panelPBLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 19, Short.MAX_VALUE)
        );

        meldungenSP.setBackground(new java.awt.Color(214, 217, 223));
        meldungenSP.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Aktualisierungsdetails", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Noto Sans", 0, 19), javax.swing.UIManager.getDefaults().getColor("ProgressBar.foreground"))); // NOI18N
        meldungenSP.setOpaque(false);

        meldungen.setEditable(false);
        meldungen.setBackground(new java.awt.Color(214, 217, 223));
        meldungen.setColumns(20);
        meldungen.setLineWrap(true);
        meldungen.setRows(3);
        meldungen.setWrapStyleWord(true);
        meldungen.setBorder(null);
        meldungen.setFocusable(false);
        meldungen.setMargin(new java.awt.Insets(3, 3, 3, 3));
        meldungen.setOpaque(false);
        // This listener and the two below all move the caret to the end of the log, so the newest
        // message stays in view.
        meldungen.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(javax.swing.event.CaretEvent evt) {
                meldungenCaretUpdate(evt);
            }
        });
        meldungen.addInputMethodListener(new java.awt.event.InputMethodListener() {
            public void caretPositionChanged(java.awt.event.InputMethodEvent evt) {
                meldungenCaretPositionChanged(evt);
            }
            public void inputMethodTextChanged(java.awt.event.InputMethodEvent evt) {
            }
        });
        meldungen.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                meldungenPropertyChange(evt);
            }
        });
        meldungenSP.setViewportView(meldungen);

        meldungen2.setForeground(new java.awt.Color(69, 139, 255));
        meldungen2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        meldungen2.setFocusable(false);

        jScrollPane1.setBackground(new java.awt.Color(214, 217, 223));
        jScrollPane1.setBorder(null);
        jScrollPane1.setFocusTraversalPolicyProvider(true);
        jScrollPane1.setFocusable(false);
        jScrollPane1.setOpaque(false);

        hinweise.setEditable(false);
        hinweise.setBackground(new java.awt.Color(214, 217, 223));
        hinweise.setColumns(20);
        hinweise.setLineWrap(true);
        hinweise.setRows(2);
        hinweise.setWrapStyleWord(true);
        hinweise.setBorder(null);
        hinweise.setFocusTraversalPolicyProvider(true);
        hinweise.setFocusable(false);
        hinweise.setOpaque(false);
        jScrollPane1.setViewportView(hinweise);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1)
                    .addComponent(titel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(uversion, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(18, 18, 18)
                        .addComponent(schliessen))
                    .addComponent(panelPB, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(meldungen2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(meldungenSP))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(titel)
                .addGap(18, 18, 18)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 48, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(meldungenSP, javax.swing.GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(panelPB, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(meldungen2, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(schliessen)
                    .addComponent(uversion, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        // pack() lays out the components, which gives panelPB the size the constructor copies to
        // the progress bar.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Only disposes the dialog; it is called by the button and by schliessenX once the update has
    // finished.
    private void schliessenActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_schliessenActionPerformed
        Hilfsfunktionen.myDebug("INFO Schlie\u00dfe GUI_Updater.");
        dispose();
        Hilfsfunktionen.myDebug("INFO System EXIT");
    }//GEN-LAST:event_schliessenActionPerformed

    // Before the update has finished, closing the window only shows the parent again and leaves
    // this dialog open, because the default close operation does nothing.
    private void schliessenX() {
        Hilfsfunktionen.myDebug("INFO Schlie\u00dfe GUI_Updater.");
        if(updateFertig)
            schliessenActionPerformed(null);
        else
            parent.setVisible(true);
    }
    
    // Puts the caret back at the end of the document whenever the caret moves.
    private void meldungenCaretUpdate(javax.swing.event.CaretEvent evt) {//GEN-FIRST:event_meldungenCaretUpdate
        meldungen.setCaretPosition(meldungen.getDocument().getLength());
        System.out.println("scrolle1...");
    }//GEN-LAST:event_meldungenCaretUpdate

    private void meldungenCaretPositionChanged(java.awt.event.InputMethodEvent evt) {//GEN-FIRST:event_meldungenCaretPositionChanged
        meldungen.setCaretPosition(meldungen.getDocument().getLength());
        System.out.println("scrolle2...");
    }//GEN-LAST:event_meldungenCaretPositionChanged

    private void meldungenPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_meldungenPropertyChange
        meldungen.setCaretPosition(meldungen.getDocument().getLength());
        System.out.println("scrolle3...");
    }//GEN-LAST:event_meldungenPropertyChange

    // Resizes the progress bar to fill panelPB after the dialog changes size.
    private void formComponentResized(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentResized
        mypb.setSize(panelPB.getWidth(), panelPB.getHeight());
    }//GEN-LAST:event_formComponentResized

    // The target version is fetched from the server while the text is built; trim() removes
    // surrounding spaces or line ends from the entry, and a failed lookup leaves the version
    // blank.
    private void schreibeInfotext(String produkt) throws URISyntaxException{
        hinweise.setText("Ein Update steht zur Verf\u00fcgung. Sie verwenden Version " + oldversion + ".\n" +
           "Es wird auf " + getUpdateVersionNumber(produkt).trim() + " aktualisiert. Bitte warten.");
    }
    
    // Downloads <produktname>/update.zip from the server and unpacks it into progpath. A missing
    // file counts as "no update" and returns true, an I/O error returns false, and a failed unpack
    // returns true but sets update_error.
    private boolean aktualisiereProdukt(String produktname) throws URISyntaxException {
        try {
            // download the file
            Hilfsfunktionen.myDebug("\n\n\n##### Aktualisiere: " + produktname + " #####\n\n\n");
            System.setProperty("java.net.useSystemProxies", "true");

            Hilfsfunktionen.myDebug("INFO: UPDATER-URL: " + Hilfsfunktionen.getProtocol()  + "www.updates.example/autoupdates/" + produktname + "/update.zip");
            URL website = new URL(Hilfsfunktionen.getProtocol()  + "www.updates.example/autoupdates/" + produktname + "/update.zip");
            try{
                // Opening the stream first means a missing remote file is detected before the
                // local archive is created or truncated.
                rbc = Channels.newChannel(website.openStream());
            }catch(FileNotFoundException fnf){
                System.err.println("Datei wurde nicht gefunden (aktualisiereProdukt): " + fnf.getLocalizedMessage());                
                meldungen.append("Es steht kein Update zur Verf\u00fcgung.\n");
                schliessen.setEnabled(true);
                return true;
            }
            // fos and rbc must both be set before the download thread starts, because that thread
            // reads them from the fields.
            fos = new FileOutputStream(ZIPFILE);
            Thread t = new Thread(downloadFile);
            t.start();

            mypb.setValue(0);
            mypb.setVisible(true);
            mypb.setIndeterminate(false);
            mypb.setStringPainted(true);
            // Content length from a HEAD request, or -1 if it is unknown; for example 2,500,000
            // bytes gives a maximum of 2500.
            int size = tryGetFileSize(website);
            mypb.setMaximum((int)Math.floor(size/1000.0));// in kbyte
            // Busy-polls the bytes written so far until the copy thread ends; for example
            // 1,234,567 bytes on disk show as 1234 kB of the total.
            while(t.isAlive() && fos.getChannel().isOpen()) {
                mypb.updateValue((int)(fos.getChannel().size()/1000.0));
                meldungen2.setText((int)(fos.getChannel().size()/1000.0) + " kB von " + (int)(size/1000.0) + " kB \u00fcbertragen");
            }
            // Closed only after the copy thread has stopped, so the complete archive is on disk
            // before Unzip reads it.
            fos.close();
            rbc.close();

            // entpacken
            meldungen.append("Entpacke Updatearchiv.\n");
            Unzip unzipper = new Unzip();
            // Unzip gets the progress bar, log and label to report into; on success the archive is
            // deleted at once, on failure it stays until the end of starteUpdate.
            if (unzipper.unzipFile(ZIPFILE, mypb, meldungen, meldungen2, progpath)) {
                System.out.println("erfolgreich entpackt"); //konsole
                new File(ZIPFILE).delete();
            } else {
                meldungen.append("Fehler: Das Teil-Update konnte nicht durchgef\u00fchrt werden. Bitte versuchen Sie es noch einmal oder manuell.\n");
                System.out.println("nicht erfolgreich entpackt"); //konsole
                update_error = true;
            }
        } catch (IOException ex) {
            // Any I/O error during download or unpacking aborts this step, enables closing and
            // marks the run as failed.
            Hilfsfunktionen.myDebug("Fehler in aktualisiereProdukt(): " + ex.getLocalizedMessage());
            meldungen.append("Fehler: Konnte das Update nicht installieren. Bitte versuchen Sie es noch einmal oder manuell.\nFehlermeldung: " + ex.getLocalizedMessage());
            schliessen.setEnabled(true);
            update_error = true;
            return false;
        }
        // Reached after both successful and failed unpacking; only the I/O error path returns
        // false.
        schliessen.setEnabled(true);
        return true;
    }

    // Copies from rbc into fos starting at position 0, at most 80,000,000 bytes; the update method
    // polls the file size while this runs.
    Runnable downloadFile = new Runnable() {
        public void run() {
            try {
                meldungen.append("Starte Download.\n");
                fos.getChannel().transferFrom(rbc, 0, 80000000L);
                meldungen.append("Download fertig.\n");
            } catch (IOException ex) {
                // The thread ends after an error, which also ends the polling loop in the update
                // method.
                Hilfsfunktionen.myDebug("Fehler in Runnable downloadFile(): " + ex.getLocalizedMessage());
                        update_error = true;
            }
        }
    };
    
    // Sends a HEAD request and returns the Content-Length, which is -1 when the header is absent;
    // any I/O error also gives -1, and the connection is always disconnected in finally.
    private int tryGetFileSize(URL url) throws URISyntaxException{  
        System.setProperty("java.net.useSystemProxies", "true");
        HttpURLConnection conn = null;  
        try {  
          conn = (HttpURLConnection) url.openConnection();  
          conn.setRequestMethod("HEAD");  
          // Calling getInputStream sends the request so the response headers can be read.
          conn.getInputStream();  
          return conn.getContentLength();  
        } catch (IOException e) {  
          return -1;  
        } finally {  
          if (conn != null) {  
            conn.disconnect();  
          }  
        }  
    } 
    
    // Any difference, ignoring case, counts as an update, whether the server version is older or
    // newer; for example running "1.8.0_191" against a server entry "1.8.0_201" returns true, and
    // so does an empty entry from a failed lookup.
    private boolean checkForJavaUpdates(String system) throws URISyntaxException {
        Hilfsfunktionen.myDebug("Suche nach Java-Update f\u00fcr: " + system);
        // Stored in the field because aktualisiereJVM writes it to jversion.txt after a successful
        // install.
        vnummer = getJavaUpdateVersionNumber(system);
        if (!getJavaVersionNumber().equalsIgnoreCase(vnummer)) {
            Hilfsfunktionen.myDebug("INFO: Java-Updates gefunden");
            return true;
        }
        Hilfsfunktionen.myDebug("INFO: Keine Java-Updates gefunden");
        return false;
    }
    
    // Chooses linux or windows from os.name in upper case, checks for a newer runtime entry and,
    // if one is installed, records its version in data/jversion.txt below
    // PConfig.getVerzeichnis(); any other system only gets a message.
    private void aktualisiereJVM(){
        // Holds the single line written to jversion.txt.
        ArrayList<String> vnr = new ArrayList<>();
        try {
            if(System.getProperty("os.name").toUpperCase().contains("LINUX")){
                if (checkForJavaUpdates("linux")) {
                    if(aktualisiereJava("linux")){
                        vnr.add(vnummer);
                        // Written only after aktualisiereJava succeeds, so the file always names a
                        // runtime that was actually unpacked.
                        Hilfsfunktionen.schreibeInDatei(PConfig.getVerzeichnis() + System.getProperty("file.separator") + "data" + System.getProperty("file.separator") + "jversion.txt", vnr);
                        Hilfsfunktionen.myDebug("JAVA_UPDATE: SUCCESS");        
                    } else
                      meldungen.append("Bei dem Download von Java ist ein Fehler aufgetreten.\n");
                } else {
                   meldungen.append("Es liegt kein Java-Update vor.\n");
               }
            }
            else if(System.getProperty("os.name").toUpperCase().contains("WINDOWS")){
                if (checkForJavaUpdates("windows")) {
                    if(aktualisiereJava("windows")){
                        vnr.add(vnummer);
                        Hilfsfunktionen.schreibeInDatei(PConfig.getVerzeichnis() + System.getProperty("file.separator") + "data" + System.getProperty("file.separator") + "jversion.txt", vnr);
                        Hilfsfunktionen.myDebug("JAVA_UPDATE: SUCCESS");        
                    } else
                        meldungen.append("Bei dem Download von Java ist ein Fehler aufgetreten.\n");
                    
                } else
                    meldungen.append("Es steht kein Java-Update zur Verf\u00fcgung.\n");    
            }
            else{
                meldungen.append("Es steht kein Java-Update zur Verf\u00fcgung.\n");
            }
        }
        catch (URISyntaxException e) {
            meldungen.append("Es steht kein Java-Update zur Verf\u00fcgung.\n");
        }

    }
    
    // Returns the running JVM's java.version property, the value compared with the server entry.
    private String getJavaVersionNumber() {
        try {
            Properties systemproperties = System.getProperties();
            System.out.println("JAVA-VERSION: " + systemproperties.get("java.version"));
            return systemproperties.getProperty("java.version");
        } catch (Exception ex) {
            Hilfsfunktionen.myDebug("Fehler in getJavaVersionNumber(): Konnte URL nicht \u00f6ffnen.\n" + ex.getLocalizedMessage());
            return "";
        }
    }
    
    // Looks up the entry "jre_" + system in the version list, for example "jre_windows".
    private String getJavaUpdateVersionNumber(String system) throws URISyntaxException {                
        return getUpdateVersionNumber("jre_" + system);
    }
    
    // Same download-and-unpack path as aktualisiereProdukt, from the folder "jvm_" + systemname.
    // Unlike that method, a missing file and a failed unpack both return false, which makes the
    // caller report a download error.
    private boolean aktualisiereJava(String systemname)throws URISyntaxException{
        try {
            // download the file
            Hilfsfunktionen.myDebug("\n\n\n##### Aktualisiere JAVA: " + systemname + " #####\n\n\n");
            String pfadZuUpdateDatei = "jvm_"+systemname;
            System.setProperty("java.net.useSystemProxies", "true");

            Hilfsfunktionen.myDebug("INFO: UPDATER-URL: " + Hilfsfunktionen.getProtocol()  + "www.updates.example/autoupdates/" + pfadZuUpdateDatei + "/update.zip");
            URL website = new URL(Hilfsfunktionen.getProtocol()  + "www.updates.example/autoupdates/" + pfadZuUpdateDatei + "/update.zip");
            try{
                // As in aktualisiereProdukt, the remote stream is opened before the local archive
                // file is created.
                rbc = Channels.newChannel(website.openStream());
            }catch(FileNotFoundException fnf){
                System.err.println("Datei wurde nicht gefunden (aktualisiereJava): " + fnf.getLocalizedMessage());
                meldungen.append("Es steht kein Update zur Verf\u00fcgung.\n");
                schliessen.setEnabled(true);
                return false;
            }
            // Reuses the shared fos and rbc fields and the same downloadFile thread.
            fos = new FileOutputStream(ZIPFILE);
            Thread t = new Thread(downloadFile);
            t.start();

            mypb.setValue(0);
            mypb.setVisible(true);
            mypb.setIndeterminate(false);
            mypb.setStringPainted(true);
            int size = tryGetFileSize(website);
            mypb.setMaximum((int)Math.floor(size/1000.0));// in kbyte
            // Same polling loop as in aktualisiereProdukt, updating the bar and the kB label until
            // the copy thread ends.
            while(t.isAlive() && fos.getChannel().isOpen()) {
                mypb.updateValue((int)(fos.getChannel().size()/1000.0));
                meldungen2.setText((int)(fos.getChannel().size()/1000.0) + " kB von " + (int)(size/1000.0) + " kB \u00fcbertragen");
            }
            fos.close();
            rbc.close();

            // entpacken
            meldungen.append("Entpacke Updatearchiv.\n");
            Unzip unzipper = new Unzip();
            // The runtime archive is unpacked into the same progpath as the program archives.
            if (unzipper.unzipFile(ZIPFILE, mypb, meldungen, meldungen2, progpath)) {
                System.out.println("JAVA erfolgreich entpackt"); //konsole
                new File(ZIPFILE).delete();
            } else {
                meldungen.append("Fehler: Das Java-Update konnte nicht durchgef\u00fchrt werden. Bitte versuchen Sie es noch einmal oder manuell.\n");
                System.out.println("JAVA nicht erfolgreich entpackt");
                update_error = true;
                // Returning false here keeps jversion.txt unchanged.
                return false;
            }
        } catch (IOException ex) {
            Hilfsfunktionen.myDebug("Fehler in aktualisiereJava(): " + ex.getLocalizedMessage());
            meldungen.append("Fehler: Konnte das Java-Update nicht installieren. Bitte versuchen Sie es noch einmal oder manuell.\nFehlermeldung: " + ex.getLocalizedMessage());
            schliessen.setEnabled(true);
            update_error = true;
            return false;
        }
        schliessen.setEnabled(true);
        return true;
    }
    
    // Sets the taskbar icon and routes window closing to schliessenX. Centering runs after pack(),
    // so the dialog's final size is used; the label shows the updater version from PConfig.
    private void initFrame() {
        this.setIconImage(PConfig.getTaskbarIcon());
        // Determine what happens when the GUI is closed
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                schliessenX();
            }
        });
        Hilfsfunktionen.centerFrame(this);
        uversion.setText("Updater-Version: "+PConfig.getVersion());
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTextArea hinweise;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea meldungen;
    private javax.swing.JLabel meldungen2;
    private javax.swing.JScrollPane meldungenSP;
    private javax.swing.JPanel panelPB;
    private javax.swing.JButton schliessen;
    private javax.swing.JLabel titel;
    private javax.swing.JLabel uversion;
    // End of variables declaration//GEN-END:variables
}
