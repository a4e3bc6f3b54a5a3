/*
 * Beispiel: so ruft ein Programm die Updateprüfung auf und liest danach UPDATECHECK.
 *
 * java -cp target/classes <JVM-Einstellungen aus der README> example/UpdateExample.java \
 *      <name> <installierteVersion> <zielordner> [check4java] [check4os]
 */
import java.awt.EventQueue;

import bririvex.GUI_DIALOG_check4updates;

public class UpdateExample {

    public static void main(final String[] args) throws Exception {
        // Der modale Dialog läuft wie jeder Swing-Dialog auf dem Event-Thread und kehrt erst
        // zurück, wenn er geschlossen ist.
        EventQueue.invokeAndWait(() -> {
            // args[0] is passed as both name arguments, and args[2] is the target folder. Fewer
            // than three arguments throw an ArrayIndexOutOfBoundsException. check4java and
            // check4os are false when left out.
            final GUI_DIALOG_check4updates dialog = new GUI_DIALOG_check4updates(null, true, args[0], args[0], args[1],
                    args.length > 3 && Boolean.parseBoolean(args[3]), args.length > 4 && Boolean.parseBoolean(args[4]), false, args[2]);
            System.out.println("UPDATECHECK = " + dialog.UPDATECHECK);
            dialog.dispose();
        });
    }
}
