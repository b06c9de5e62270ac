package taltafen;

import java.text.ParseException;

import taltafen.misc.CommandLineConverter;
import taltafen.misc.Resource;
import taltafen.ui.TaltaFenGUI;

/**
 * Starts the program: with -cmd among the arguments the command line converter, otherwise the
 * main window, behind the expiry check.
 */
public class TaltaFen {

    public static void main(String[] args) throws ParseException {
        if (Resource.containsArg(args, "-cmd")) {
            CommandLineConverter.main(args);
            return;
        }
        new Resource(args).checkExpiry();
        TaltaFenGUI.open(args);
    }
}
