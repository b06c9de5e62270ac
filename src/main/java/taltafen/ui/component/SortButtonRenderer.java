package taltafen.ui.component;

import java.awt.Component;
import java.awt.Insets;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the table header cells as buttons. Each click on a column's header moves it from no sort
 * to increasing (state 2), then decreasing (state 1), then back to no sort (state 0).
 */
public class SortButtonRenderer extends JButton implements TableCellRenderer {

    public static final int NONE = 0;
    public static final int DOWN = 1;
    public static final int UP = 2;

    private Hashtable states = new Hashtable();
    private int pressedColumn = -1;

    public SortButtonRenderer() {
        setMargin(new Insets(0, 0, 0, 0));
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        int modelColumn = table.convertColumnIndexToModel(column);
        setText(value == null ? "" : value.toString());
        int state = getState(modelColumn);
        setIcon(state == UP ? UIManager.getIcon("Table.ascendingSortIcon")
                : state == DOWN ? UIManager.getIcon("Table.descendingSortIcon") : null);
        getModel().setPressed(modelColumn == pressedColumn);
        getModel().setArmed(modelColumn == pressedColumn);
        return this;
    }

    public void setPressedColumn(int column) {
        pressedColumn = column;
    }

    /** Only one column is sorted at a time: the others return to no sort. */
    public void setSelectedColumn(int column) {
        if (column < 0)
            return;
        int state = getState(column);
        int next = state == UP ? DOWN : state == DOWN ? NONE : UP;
        states.clear();
        states.put(new Integer(column), new Integer(next));
    }

    public int getState(int column) {
        Integer state = (Integer) states.get(new Integer(column));
        return state == null ? NONE : state.intValue();
    }
}
