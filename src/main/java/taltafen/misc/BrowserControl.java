package taltafen.misc;

import java.awt.Desktop;
import java.net.URI;

/**
 * Hands an address to the system's browser: java.awt.Desktop where it can browse, else the
 * xdg-open command.
 */
public class BrowserControl {

    public static void open(String url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
                Desktop.getDesktop().browse(new URI(url));
            else
                Runtime.getRuntime().exec(new String[] { "xdg-open", url });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
