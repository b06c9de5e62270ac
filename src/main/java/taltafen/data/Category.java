package taltafen.data;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

import javax.swing.table.AbstractTableModel;

/**Abstract class that represents a category with data. Product should be a
 * set of table rows. The concrete class should implement at least a getRow(row)
 * method.
 */
public abstract class Category extends AbstractTableModel implements Cloneable {

	// Table header fields:
	protected transient String[] fieldNames, extraNames, headerNames;
	protected transient int fieldCount, extraCount;

	protected Properties properties;

	private int index = -1;
	/**Category structure (reference to single "real" object)*/
	protected CategoryStructure structure;

	/**Initializes settings store */
	public Category(CategoryStructure struct) {
		structure = struct;
		properties = new Properties();
		// default data:
		properties.put("{cat_title", "not defined");

		// Counts and names are copied once here. Later changes to the structure, such as a
		// clearCache after a localized value is set, do not reach this category.
		fieldCount = struct.getFieldCount();
		extraCount = struct.getExtraCount();
		fieldNames = struct.getFieldNames();
		extraNames = struct.getExtraNames();
		headerNames = struct.getHeaderNames();
	}

	// Most getters are already implemented in AbstractTableModel
	/**Returns true*/
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return true;
	}

	/**Returns count of all columns (fields and extra fields)*/
	public int getColumnCount() {
		return fieldCount + extraCount;
	}

	/**Returns column name */
	public String getColumnName(int col) {
		// Columns list fields first, then extra fields. With 3 fields, column 4 maps to
		// extraNames[1].
		if (col >= fieldCount) {
			return extraNames[col - fieldCount];
		} else {
			return fieldNames[col];
		}
	}

	/**Returns the category fields content as row vector.*/
	public Card getRow(int rowIndex) {
		return null;
	}

	/**Default -- does nothing*/
	public void addRow(Card row) {}

	/**Default -- does nothing*/
	public void insertRow(Card row, int index) {}

	/**Default -- does nothing*/
	public void deleteRow(int index) {}

	/**Returns an Enumeration that iterates over rows (episodes, cards, vocabulary
	 * records -- or whatever that is stored in the category)
	 */
	public Enumeration rowEnumeration() {
		return new Enumeration() {
			int row = 0;
			public boolean hasMoreElements() {
				// The row count is read on every step, so rows added or removed during iteration
				// move the end.
				return row < getRowCount();
			}
			public Object nextElement() {
				return getRow(row++);
			}
		};
	}

	/** Returns the category structure. We don't have to
	 * manage a field specification in this class.
	 */
	public CategoryStructure getStructure() {
		return structure;
	}

	/**Returns category properties file.*/
	public Properties getProperties() {
		return properties;
	}

	/**Sets category properties file*/
	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	/**Sets category name (in default locale)*/
	public void setTitle(String title) {
		// Only an English default locale writes the plain key. Other locales write a
		// language-suffixed key, so the plain title stays as the fallback.
		if (Locale.getDefault().getLanguage().equals("en")) {
			properties.put("{cat_title", title);
		} else {
			properties.put("{cat_title_" + Locale.getDefault().getLanguage(), title);
		}
	}

	/**Returns index of object if selected or -1.*/
	public int getIndex() {
		return index;
	}

	/**Set index of this category (index in a category list, or 0)*/
	public void setIndex(int index) {
		this.index = index;
	}

	/**Returns a shallow copy of this category.*/
	public Object clone() throws CloneNotSupportedException {
		// The copy shares the same properties and structure objects with the original.
		return super.clone();
	}

	/**Returns the category name ("toString" method)*/
	public String toString() {
		// The language-suffixed key is tried first, then the plain key set by the constructor or
		// an English setTitle.
		String value = properties.getProperty("{cat_title_"+Locale.getDefault().getLanguage());
		if (value == null) {
			return properties.getProperty("{cat_title");
		} else {
			return value;
		}
	}

}
