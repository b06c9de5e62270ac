/*
 * Drives the AWT translator window and its applet form by hand: text goes into the first text
 * area, the first button's listeners are called directly, and the result is read from the second
 * text area. The tests check the language choices, word-by-word translation that keeps
 * punctuation, the -ShowNotFound option, and that the second button hands an address to the
 * browser, observed through the file named by the BROWSER_LOG environment variable.
 */
package taltafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static taltafen.ComponentFinder.find;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Container;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class AWTJLearnItTest {

    /**
     * Relies on ComponentFinder's layout order: text area 0 is the input, text area 1 the output,
     * and button 0 starts the translation.
     */
    private static String translate(Container translator, String text) {
        find(translator, TextArea.class, 0).setText(text);
        click(find(translator, Button.class, 0));
        return find(translator, TextArea.class, 1).getText();
    }

    /**
     * Calls each listener on the current thread instead of posting an event to the AWT queue, so
     * the translation is finished when this returns; the event's command is the button's label.
     */
    private static void click(Button button) {
        for (ActionListener listener : button.getActionListeners())
            listener.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
    }

    @Test
    public void translatorWindowTranslatesWordByWordAndOpensTheWebsite() throws Exception {
        AWTJLearnIt.main(new String[0]);
        // The window is found among all frames by being shown with the title "Basic TaltaFen"; if
        // none matches, frame stays null and the next find fails.
        Frame frame = null;
        for (Frame each : Frame.getFrames())
            if (each.isShowing() && each.getTitle().equals("Basic TaltaFen"))
                frame = each;
        Choice from = find(frame, Choice.class, 0);
        Choice to = find(frame, Choice.class, 1);
        assertEquals(6, to.getItemCount());
        assertEquals("french", from.getSelectedItem());
        assertEquals("english", to.getSelectedItem());
        assertEquals("italian", from.getItem(5));
        from.select("english");
        to.select("french");
        // Unknown words are dropped by default while the space after them stays, so "zebra horse"
        // gives " cheval".
        assertEquals("chien, chat!", translate(frame, "Dog, cat!"));
        assertEquals(" cheval", translate(frame, "zebra horse"));

        // The log is deleted first, so its later appearance shows that this click reached the
        // browser; the loop waits up to 100 times 100 ms, about ten seconds.
        File log = new File(System.getenv("BROWSER_LOG"));
        log.delete();
        click(find(frame, Button.class, 1));
        for (int i = 0; i < 100 && !log.exists(); i++)
            Thread.sleep(100);
        assertEquals("http://www.vocabulary-trainer.example/", new String(Files.readAllBytes(log.toPath())).trim());
        frame.dispose();
    }

    @Test
    public void unknownWordsStayWithShowNotFound() {
        // With -ShowNotFound the unknown "zebra" is kept as written, while "chien" still becomes
        // "dog" in the default french to english direction.
        AWTJLearnIt translator = new AWTJLearnIt(new String[] { "-ShowNotFound" });
        assertEquals("zebra dog", translate(translator, "zebra chien"));
    }

    @Test
    public void appletInAFrameTranslates() {
        // The no-argument constructor is the applet form; init and start are called by hand, as an
        // applet host would, before the frame is shown.
        AWTJLearnIt applet = new AWTJLearnIt();
        Frame frame = new Frame("Applet host");
        frame.add(applet);
        applet.init();
        applet.start();
        frame.pack();
        frame.setVisible(true);
        assertTrue(applet.isShowing());
        assertEquals("dog", translate(applet, "chien"));
        frame.dispose();
    }
}
