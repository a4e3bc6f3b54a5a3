package bririvex;

public final class MyProgressBar extends javax.swing.JProgressBar implements Runnable {

    private volatile int wert = 0;
    private volatile boolean runit = false;
    /**
     * The thread is created while the object is being constructed, and it starts before the
     * constructor returns.
     */
    private Thread t = new Thread(this);

    public MyProgressBar() {
        this.setStringPainted(true);
        this.runit = true;
        this.startPB();
    }

    /**
     * startet Thread
     */
    public void startPB() {
        t.start();
    }

    /**
     * aktualisiert den Prozent-Anzeigewert
     */
    public void updateValue(final int value) {
        this.wert = value;
    }

    /**
     * Clearing runit ends the loop; the interrupt only cuts the current sleep short.
     */
    public void killPB() {
        Hilfsfunktionen.myDebug("### BEENDE THREAD IN MyProgressbar() ###");
        this.t.interrupt();
        this.runit = false;
    }

    public boolean isEnded() {
        return !this.runit;
    }

    @Override
    public void run() {
        Hilfsfunktionen.myDebug("### STARTE THREAD IN MyProgressbar() ###");
        // Hands wert to the bar on the event thread every 10 ms, so updateValue can be called from
        // any thread.
        while (this.runit) {
            java.awt.EventQueue.invokeLater(() -> this.setValue(this.wert));
            try {
                Thread.sleep(10);
            } catch (final InterruptedException e) {
            }
        }
        // The value set right before killPB reaches the bar as well.
        java.awt.EventQueue.invokeLater(() -> this.setValue(this.wert));
        Hilfsfunktionen.myDebug("### THREAD IN MyProgressbar() BEENDET ###");
    }
}
