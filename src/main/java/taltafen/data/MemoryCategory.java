/*
 * Keeps a category's cards in an in-memory Vector and serves them as a table model, firing
 * row-inserted, row-deleted and cell-update events as the list changes. Columns below fieldCount
 * map to card values by position. Later columns map to card fields named by headerNames.
 */
package taltafen.data;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.event.TableModelEvent;

public class MemoryCategory extends Category {
  private Vector rows = new Vector();

  public MemoryCategory(CategoryStructure struct) {
    super(struct);
  }

  public MemoryCategory(CategoryStructure struct, Properties p) {
    super(struct);
    setProperties(p);
  }

  public Object getValueAt(int row, int col) {
    Card c = (Card) rows.elementAt(row);
    // Example: with fieldCount 3, column 4 reads the field named headerNames[1].
    if (col >= fieldCount) {
      if (c.getField(headerNames[col - fieldCount]) != null) {
        return c.getField(headerNames[col - fieldCount]);
      } else {
        return "";
      }
    } else {
      return c.getValue(col);
    }
  }

  public int getRowCount() {
    return rows.size();
  }

  public void setValueAt(Object value, int row, int col) {
    String oldValue = (String) this.getValueAt(row, col);
    String stringValue = value.toString();
    Card c = (Card) rows.elementAt(row);
    if (col >= fieldCount) {
      c.setField(headerNames[col - fieldCount], stringValue);
    } else {
      c.setValue(stringValue, col);
    }

    // An update event fires only when the new text differs from the value read before the write.
    if (!stringValue.equals(oldValue)) {
      fireTableChanged(new TableModelEvent(this, row, row, col,
                                           TableModelEvent.UPDATE));
    }
  }

  public Enumeration rowEnumeration() {
    return rows.elements();
  }

  public Card getRow(int row) {
    return (Card) rows.elementAt(row);
  }

  public void addRow(Card c) {
    rows.addElement(c);
    fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
  }

  public void insertRow(Card c, int index) {
    // The card goes after the given index, so index names the row it follows. An index at or past
    // the last row appends, while the event still reports index + 1.
    if (index >= this.getRowCount() - 1) {
      rows.addElement(c);
    } else {
      rows.insertElementAt(c, index + 1);
    }
    fireTableRowsInserted(index + 1, index + 1);
  }

  public void deleteRow(int index) {
    rows.removeElementAt(index);
    fireTableRowsDeleted(index, index);
  }

  public void appendCategory(Category cat) {
    // Adds the other category's cards themselves, not copies, firing one insert event per row.
    for (int i = 0; i < cat.getRowCount(); i++) {
      this.addRow(cat.getRow(i));
    }
  }

}
