/*
 * Turns a click on a table header into a sort of the table's rows. The clicked view column is
 * mapped to its model column, and the renderer's state for that column selects increasing,
 * decreasing or no sorting. The SortedCategory behind the table's CategoryFilter model applies the
 * choice, and then the model is refreshed. The renderer marks the column as pressed while the
 * click is handled and is reset to -1 afterwards.
 */
package taltafen.misc;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

import taltafen.search.SessionController;
import taltafen.ui.component.SortButtonRenderer;

/**
 *
 * The listener class for the row sorting mechanism.
 *
 */

public class SortHeaderListener extends MouseAdapter {

    private JTableHeader header;
	private SortButtonRenderer renderer;
    private SessionController controller;

    public SortHeaderListener(SessionController controller, JTableHeader header, SortButtonRenderer renderer) {
        super();
        this.controller = controller;
        this.header = header;
        this.renderer = renderer;
    }

    public void mouseClicked(MouseEvent e) {
        int column = header.columnAtPoint(e.getPoint());
        // Sorting works on model columns; a click outside any column stays -1 and skips the sort
        // branch below.
        column = header.getTable().convertColumnIndexToModel(column);
        // set correct status for the renderer
        renderer.setPressedColumn(column);
        renderer.setSelectedColumn(column);
        header.repaint();

        // An open cell editor is stopped before the rows move, so its edit is not left on a row
        // that has changed position.
        if (header.getTable().isEditing())
            header.getTable().getCellEditor().stopCellEditing();

        boolean enabled = false;
        boolean sortIncreasing = true;
        // renderer state UP sorts increasing, state DOWN decreasing
        if (SortButtonRenderer.UP == renderer.getState(column)) {
            enabled = true;
            sortIncreasing = true;
        } else if (SortButtonRenderer.DOWN == renderer.getState(column)) {
            enabled = true;
            sortIncreasing = false;
        }
        SortedCategory valueCategory = (SortedCategory) ((CategoryFilter) header.getTable().getModel()).getSource();
        if (enabled && e.getClickCount() == 1 && column != -1) {
            int shift = e.getModifiers() & InputEvent.SHIFT_MASK;
            int ctrl = e.getModifiers() & InputEvent.CTRL_MASK;
            // Shift reverses an UP state, so UP with Shift sorts decreasing; with DOWN, Shift
            // changes nothing.
            boolean increasing = (sortIncreasing && shift == 0);
            boolean getReference = ctrl != 0;
            // With Ctrl, applySortOrder is used. Without it, applySortOrder is used only when the
            // root has no stored order for this column and the category shows every row;
            // sortByColumn is used in all other cases.
            if (getReference)
                valueCategory.applySortOrder(column, increasing);
            else if (!controller.getRootCategory().getSorter().hasSortedRows(column) &&
                     valueCategory.getRowCount() == controller.getRootCategory().getTotalRowCount())
            {
                valueCategory.applySortOrder(column, increasing);
            }
            else
                valueCategory.sortByColumn(column, increasing);
            // shift pressed - add column
			if (shift != 0)
				renderer.setSelectedColumn(column);
			header.repaint();
        }
		// Any renderer state other than DOWN or UP removes the sorting.
		if (!enabled)
            valueCategory.clearFilter();
        ((CategoryFilter) header.getTable().getModel()).refresh();
        // reset pressed column
		renderer.setPressedColumn(-1);
		renderer.repaint();
    }

}
