package taltafen.data;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Presents several categories as one row range. boundaries holds each child's exclusive end row in
 * add order, and categoryByEnd maps each end to its child.
 */
public class CategoryTree extends Category {
	private Vector boundaries = new Vector();
	private Hashtable categoryByEnd = new Hashtable();
	/**
	 * Every child in add order, empty ones included.
	 */
	private Vector children = new Vector();
	/**
	 * Holds {row, end, localRow} of the last getValueAt; -1 means no lookup yet.
	 */
	private int[] lastLookup = new int[] {-1,0,0};

	/**
	 * -1 means not yet computed.
	 */
	private int cachedRowCount = -1;

	public CategoryTree(CategoryStructure struct) {
		super(struct);
	}

	/**
	 * Walks the tree in preorder. Nodes without a user object are skipped. Any user object that is
	 * not a CategoryStructure must be a Category.
	 */
	public CategoryTree(DefaultTreeModel model) {
		super((CategoryStructure)((DefaultMutableTreeNode)model.getRoot()).getUserObject());

		Enumeration nodes = ((DefaultMutableTreeNode)model.getRoot()).
			preorderEnumeration();


		while(nodes.hasMoreElements()) {
			Object userObject = ((DefaultMutableTreeNode)nodes.nextElement()).getUserObject();
			if(userObject == null) {
				continue;
			}

			if(userObject instanceof CategoryStructure) {
				this.addCategory(((CategoryStructure)userObject).getCategory());
			} else {
				this.addCategory((Category)userObject);
			}
		}

	}

	public Object getValueAt(int row, int col) {
		if(lastLookup[0] == row) {
			return ((Category)categoryByEnd.get(new Integer(lastLookup[1]))).
				getValueAt(lastLookup[2], col);
		}

		int end = findBoundary(row);
		Category category = (Category)categoryByEnd.get(new Integer(end));
		int localRow = toLocalRow(row);

		lastLookup = new int[] {row, end, localRow};
		return category.getValueAt(localRow, col);
	}

	public void setValueAt(Object value, int row, int col) {
		getCategoryAt(row).setValueAt(value, toLocalRow(row), col);
	}

	/**
	 * Returns the first end greater than row, or the last end when row equals it, so a row can be
	 * appended to the last child; -1 when row is past every child.
	 */
	private int findBoundary(int row) {
		Enumeration ends = boundaries.elements();
		int value = -1;
		while(ends.hasMoreElements()) {
			value = ((Integer)ends.nextElement()).intValue();
			if(row< value) {
				return value;
			}
		}
		return row == value ? value : -1;
	}

	/**
	 * Example: with start index 0 and children of 3 and 4 rows, boundaries are 3 and 7, and row 5
	 * maps to local row 2 of the second child, and row 7 to local row 4, the end of that child.
	 */
	public int toLocalRow(int row) {
		int last = -1;
		Enumeration ends = boundaries.elements();
		while(ends.hasMoreElements()) {
			int value = ((Integer)ends.nextElement()).intValue();
			if(row < value) {
				if(last == -1) {
					return row-this.getIndex();
				} else {
					return row-last;
				}
			}
			last = value;
		}
		return row == last ? getCategoryAt(row).getRowCount() : row;
	}

	public int getRowCount() {
		if(cachedRowCount != -1) {
			return cachedRowCount;
		}
		if(boundaries.size()>0) {
			cachedRowCount = ((Integer)boundaries.lastElement()).intValue()
				-this.getIndex();
			return cachedRowCount;
		}
		return 0;
	}

	/**
	 * The first child sets the start index if it is still unset. An empty child shares its end
	 * with the previous child, and only the first category stored for an end is kept for lookups.
	 */
	public void addCategory(Category category) {
		// The rows change, so the cached count and lookup no longer hold.
		cachedRowCount = lastLookup[0] = -1;
		children.addElement(category);
		if(this.getIndex() == -1) {
			this.setIndex(category.getIndex());
		}
		int index = boundaries.size() > 0
			? ((Integer)boundaries.lastElement()).intValue()
			: this.getIndex();
		boundaries.addElement(new Integer(index+category.getRowCount()));
		if(!categoryByEnd.containsKey(new Integer(index+category.getRowCount()))) {
			categoryByEnd.put(new Integer(index+category.getRowCount()), category);
		}
	}

	public Card getRow(int row) {
		return getCategoryAt(row).getRow(toLocalRow(row));
	}

	/**
	 * The child's row count changed, so all boundaries are rebuilt. The child list is read before
	 * clearing.
	 */
	public void insertRow(Card card, int row) {
		getCategoryAt(row).insertRow(card, toLocalRow(row));
		Category[] categories = this.getCategories();
		boundaries.clear();
		categoryByEnd.clear();
		children.clear();

		for(int i = 0; i< categories.length; i++) {
			this.addCategory(categories[i]);
		}
	}

	public void deleteRow(int row) {
		getCategoryAt(row).deleteRow(toLocalRow(row));
		Category[] categories = this.getCategories();
		boundaries.clear();
		categoryByEnd.clear();
		children.clear();

		for(int i = 0; i< categories.length; i++) {
			this.addCategory(categories[i]);
		}
	}

	public Category getCategoryAt(int row) {
		int end = findBoundary(row);
		return (Category)categoryByEnd.get(new Integer(end));
	}

	public Category[] getCategories() {
		Category[] categories = new Category[boundaries.size()];
		for(int i = 0; i< boundaries.size(); i++) {
			categories[i] = (Category)children.elementAt(i);
		}
		return categories;
	}


}
