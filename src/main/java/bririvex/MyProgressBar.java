package bririvex;

public final class MyProgressBar extends javax.swing.JProgressBar implements Runnable {

    private int wert = 0;
    private boolean runit = false;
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
        // Reports the thread's interrupt flag rather than whether the loop has actually stopped.
        return t.isInterrupted();
    }

    @Override
    public void run() {
        Hilfsfunktionen.myDebug("### STARTE THREAD IN MyProgressbar() ###");
        // Copies wert to the bar every 10 ms, so updateValue can be called from any thread. The
        // fields are not volatile, so the loop may not see the changes.
        while (this.runit) {
            this.setValue(this.wert);
            try {
                Thread.sleep(10);
            } catch (final InterruptedException e) {
            }
        }
        Hilfsfunktionen.myDebug("### THREAD IN MyProgressbar() BEENDET ###");
    }
}
