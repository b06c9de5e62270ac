/*
 * Checks the start in two ways. One test launches this class's main in a fresh JVM, because the
 * normal start runs the expiry check: main runs TaltaFen.main on its own thread, watches for a
 * shown dialog, prints its message and presses its first button, and the exit status tells the
 * outcome. The other test opens the main window through TaltaFenGUI.open, which skips the check,
 * then sorts the cards by header clicks and edits one through the table.
 */
package taltafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static taltafen.ComponentFinder.find;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.Test;

import taltafen.ui.TaltaFenGUI;

public class TaltaFenTest {

    /** Run in its own JVM: starts the program, prints the warning it shows and confirms it. */
    public static void main(String[] args) throws Exception {
        // TaltaFen.main runs on a separate thread so that this thread stays free to look for the
        // dialog.
        new Thread(() -> {
            try {
                TaltaFen.main(new String[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        // Polls up to 300 times every 100 ms, about thirty seconds, for a dialog.
        for (int i = 0; i < 300; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    System.out.println(find((JDialog) window, JOptionPane.class, 0).getMessage());
                    JButton ok = find((JDialog) window, JButton.class, 0);
                    // The click runs on the event thread. The program is expected to end by itself
                    // with status 0; reaching exit(2) after ten more seconds means it did not, and
                    // exit(3) means no dialog appeared in time.
                    SwingUtilities.invokeLater(() -> ok.doClick());
                    Thread.sleep(10000);
                    System.exit(2);
                }
            }
            Thread.sleep(100);
        }
        System.exit(3);
    }

    @Test
    public void startWarnsThatTheVersionExpiredAndEndsOnceConfirmed() throws Exception {
        File output = File.createTempFile("taltafen", ".out");
        // Uses the running JVM's java binary and class path; standard error is merged into the
        // output file, so any stack trace or extra text fails the exact comparison below.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), TaltaFenTest.class.getName())
            .redirectErrorStream(true).redirectOutput(output).start();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        // The file's content is the assertion message, shown when the exit status is not 0.
        assertEquals(new String(Files.readAllBytes(output.toPath())), 0, process.exitValue());
        assertEquals("Sorry, this version has expired.\n", new String(Files.readAllBytes(output.toPath())));
    }

    private static void clickHeader(JTableHeader header, int column) throws Exception {
        // Clicks the middle of the column's header rectangle; invokeAndWait makes the header's
        // mouse listeners finish on the event thread before the assertions.
        Rectangle cell = header.getHeaderRect(column);
        Point center = new Point(cell.x + cell.width / 2, cell.y + cell.height / 2);
        SwingUtilities.invokeAndWait(() -> header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED,
            System.currentTimeMillis(), 0, center.x, center.y, 1, false)));
    }

    @Test
    public void mainWindowShowsTheVocabularySortsByHeaderClicksAndMarksEdits() throws Exception {
        JFrame frame = TaltaFenGUI.open(new String[0]);
        // The controller has appended the loaded file's name in brackets to the title "TaltaFen ".
        assertEquals("TaltaFen [vocabulary.txt]", frame.getTitle());
        JTree tree = find(frame.getContentPane(), JTree.class, 0);
        assertEquals(3, tree.getModel().getChildCount(tree.getModel().getRoot()));
        JTable table = find(frame.getContentPane(), JTable.class, 0);
        assertEquals(17, table.getRowCount());
        assertEquals("english", table.getColumnName(1));
        assertEquals("dog", table.getValueAt(0, 1));

        // Three clicks cycle the column as SortButtonRenderer does: increasing (apple first,
        // window last of the 17 rows), decreasing, then the file's order again with dog first.
        clickHeader(table.getTableHeader(), 1);
        assertEquals("apple", table.getValueAt(0, 1));
        assertEquals("window", table.getValueAt(16, 1));
        clickHeader(table.getTableHeader(), 1);
        assertEquals("window", table.getValueAt(0, 1));
        assertEquals("apple", table.getValueAt(16, 1));
        clickHeader(table.getTableHeader(), 1);
        assertEquals("dog", table.getValueAt(0, 1));

        // An edit through the table marks the title with " *", since the controller listens to
        // each category's table events.
        SwingUtilities.invokeAndWait(() -> table.setValueAt("doggy", 0, 1));
        assertEquals("doggy", table.getValueAt(0, 1));
        assertEquals("TaltaFen [vocabulary.txt *]", frame.getTitle());
        frame.dispose();
    }
}
