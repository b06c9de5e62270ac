package taltafen.actions;

import java.awt.event.ActionEvent;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultTreeModel;

import taltafen.data.AnswerCounter;
import taltafen.data.Category;
import taltafen.data.CategoryTree;
import taltafen.data.FileConvertion;
import taltafen.misc.CategoryFilter;
import taltafen.misc.SortedCategory;
import taltafen.search.SessionController;

/**
 * Opens the file named by the "fileName" value. With the "actionType" "Open..." it is a
 * vocabulary ("local://" names the bundled one), with "OpenScore..." a stored AnswerCounter.
 */
public class OpenAction extends AbstractAction {

    private SessionController controller;
    private boolean successful = false;

    public OpenAction(String name, SessionController controller) {
        super(name);
        this.controller = controller;
    }

    public void actionPerformed(ActionEvent e) {
        String fileName = (String) getValue("fileName");
        successful = false;
        if ("OpenScore...".equals(getValue("actionType"))) {
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(fileName));
                controller.setScore((AnswerCounter) in.readObject());
                in.close();
                successful = true;
            } catch (Exception ex) {
                System.err.println("Score file not read: " + fileName);
            }
            return;
        }
        DefaultTreeModel model = new FileConvertion().loadModel(fileName);
        if (model == null)
            return;
        controller.setTreeModel(model);
        CategoryTree tree = new CategoryTree(model);
        // The tree passes no child events on, so the controller hears the edits of each category.
        Category[] categories = tree.getCategories();
        for (int i = 0; i < categories.length; i++)
            categories[i].addTableModelListener(controller);
        controller.setCurrentCategory(new CategoryFilter(new SortedCategory(tree)));
        successful = true;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
