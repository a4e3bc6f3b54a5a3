package bririvex;

/**
 * Entry point with no behavior; the dialogs are used from other code.
 */
public class MainClass {

    /**
     * @param args the command line arguments
     */
    public static void main(final String[] args) {
    }
}
