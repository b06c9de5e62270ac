package taltafen.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import taltafen.data.FileConvertion;
import taltafen.search.SessionController;

/**
 * Creates the faster file: every section of the loaded vocabulary is sorted into its structure's
 * SortedRowCache, and the vocabulary is written with its sorted sections to vocabulary_fast.txt.
 */
public class StartFasterAction extends AbstractAction {

    private SessionController controller;
    private boolean resort;

    public StartFasterAction(SessionController controller, boolean resort) {
        super("create the faster file");
        this.controller = controller;
        this.resort = resort;
    }

    public void actionPerformed(ActionEvent e) {
        controller.getRootCategory().getSorter().sortAll(resort);
        FileConvertion converter = new FileConvertion();
        // all the structure's columns, extra fields included
        converter.setStructure(controller.getRootCategory());
        converter.writeToFile(converter.modelToString(controller.getTreeModel()), "vocabulary_fast.txt");
    }
}
