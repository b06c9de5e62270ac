package taltafen.ui;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.JTableHeader;

import taltafen.misc.SortHeaderListener;
import taltafen.search.SessionController;
import taltafen.ui.component.SortButtonRenderer;

/**
 * The main window's content: the vocabulary's category tree beside the cards of the current
 * category, whose table header sorts the cards.
 */
public class TaltaFenGUI extends JPanel {

    public TaltaFenGUI(JFrame frame, String[] args) {
        super(new BorderLayout());
        SessionController controller = new SessionController(frame, this, args);
        JTree tree = new JTree(controller.getTreeModel());
        JTable table = new JTable(controller.getCurrentCategory());
        JTableHeader header = table.getTableHeader();
        SortButtonRenderer renderer = new SortButtonRenderer();
        header.setDefaultRenderer(renderer);
        header.addMouseListener(new SortHeaderListener(controller, header, renderer));
        controller.setSelectionModels(table.getSelectionModel(), tree.getSelectionModel());
        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), new JScrollPane(table)));
    }

    /**
     * Opens the main window. The title starts with the program's name; the controller appends
     * the file name.
     */
    public static JFrame open(String[] args) {
        JFrame frame = new JFrame("TaltaFen ");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(new TaltaFenGUI(frame, args));
        frame.pack();
        frame.setVisible(true);
        return frame;
    }
}
