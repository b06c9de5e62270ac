package taltafen.misc;

import javax.swing.event.TableModelEvent;

import taltafen.data.Card;
import taltafen.data.Category;

/**
 * A CategoryFilter that can also sort its rows by a column,
 * using cached sort orders.
 */
public class SortedCategory extends CategoryFilter {


  /** The current sort column. */
  int sortColumn;
  /** Sort direction: ascending=true, descending=false, */
  boolean ascending = true;



  /** Number of comparisons made while sorting. */
  int comparisons;

  /** True once sorted. */
  boolean sorted = false;
  
  /**
   * Per-column sort orders; sortByColumn reads them and applySortOrder writes them.
   */
  SortedRowCache sortOrder;
  
  boolean sortPending = false;


  public SortedCategory(Category category) {
    super(category);
    this.sortOrder = category.getStructure().getSorter();
  }


  /**
   * Remove filter.
   */
  public void clearFilter() {
    rowIndices = null;
    fireTableDataChanged();
  }

  /**
   * Unlike CategoryFilter, a level change does not refilter, so the sorted order stays.
   */
  public void setValueAt(Object value, int row, int column) {
    // don't filter again
    source.setValueAt(value, toSourceRow(row), column);
  }


  /**
   * row is a source row, with no getIndex() offset. It goes first, and entries from it up shift up
   * by one, e.g. {5,3,8} with row 4 gives {4,6,3,9} and with row 5 gives {5,6,3,9}.
   */
  public void insertRow(Card card, int row) {

    if (rowIndices!=null) {
      int[] newIndices = new int[rowIndices.length + 1];
      newIndices[0] = row;
      for (int i=0; i<rowIndices.length; i++) {
        if (rowIndices[i]>=row) {
          newIndices[i+1] = rowIndices[i]+1;
        } else {
          newIndices[i+1] = rowIndices[i];
        }
      }
      rowIndices = newIndices;
    }
    source.insertRow(card, row);
  }


  /**
   * Delete the specified row from this model and from the data source.
   */
  public void deleteRow(int row) {
    // row is compared to source rows directly. The new array is one shorter, so row must appear
    // exactly once. Entries above row move down by one, as the source rows do.
    if (rowIndices!=null) {
      int[] newIndices = new int[rowIndices.length - 1];
      int currentIndex = 0;
      for (int i=0; i<rowIndices.length; i++) {
        if (row!=rowIndices[i]) {
          newIndices[currentIndex++] = rowIndices[i]>row ? rowIndices[i]-1 : rowIndices[i];
        }
      }
      rowIndices = newIndices;
    }
    source.deleteRow(row);

  }


  public boolean isSorted() {
    return sorted;
  }

  public boolean isSortedBy(int column) {
    return sorted && column==sortColumn;
  }

  public int toSourceRow(int row) {
    // Sorted, rowIndices is indexed from getIndex(), e.g. with index 100, row 102 reads
    // rowIndices[2].
    return rowIndices==null ? row : rowIndices[row - getIndex()];
  }

  /**
   * Compare the cells of two source rows in a column; null values sort last.
   */
  public int compareCells(int row1, int row2, int column) {
    String a = (String)source.getValueAt(row1, column);
    String b = (String)source.getValueAt(row2, column);
    if (a==null && b==null) return 0;
    if (a==null) return 1;
    if (b==null) return -1;
    return compareStrings(a,b);
  }

  /**
   * Compare strings ignoring case and accents; empty strings sort last.
   */
  public static int compareStrings(String a, String b) {
    // Empty strings sort after non-empty ones; compareCells puts nulls after both.
    if (a.length()==0 && b.length()==0) return 0;
    if (a.length()==0) return 1;
    if (b.length()==0) return -1;
    return normalize(a).compareTo(normalize(b));
  }

  public static String normalize(String a) {
    // A leading "to " is ignored, so "to go" sorts as "go". Listed accented letters fold to their
    // base letter and ß to 'b'; other characters keep their code.
    if (a.startsWith("to ")) a = a.substring(3);
    char[] c = a.toLowerCase().toCharArray();
    for (int i=0,len=c.length; i<len; i++) {
      if (c[i]>=128) {
        if (c[i]=='\u00e1' || c[i]=='\u00e0' || c[i]=='\u00e2') {
          c[i] = 'a';
        } else if (c[i]=='\u00df') {
          c[i] = 'b';
        } else if (c[i]=='\u00e7') {
          c[i] = 'c';
        } else if (c[i]=='\u00e9' || c[i]=='\u00e8' || c[i]=='\u00ea' || c[i]=='\u00eb') {
          c[i] = 'e';
        } else if (c[i]=='\u00ed' || c[i]=='\u00ec' || c[i]=='\u00ee' || c[i]=='\u00ef') {
          c[i] = 'i';
        } else if (c[i]=='\u00f1') {
          c[i] = 'n';
        } else if (c[i]=='\u00f3' || c[i]=='\u00f4' ) {
          c[i] = 'o';
        } else if (c[i]=='\u00fa' || c[i]=='\u00f9' || c[i]=='\u00fb') {
          c[i] = 'u';
        }
      }
    }
    return new String(c);
  }

  /**
   * Compare using the comparator and current sort direction.
   */
  public int compareByColumn(int row1, int row2) {
    comparisons++;
    int rv = compareCells(row1, row2, sortColumn);
    // Descending order negates the comparison.
    return ascending ? rv : -rv;
  }


  /**
   * Sort all rows by the current sort column.
   */
  public void sortRows() {

    comparisons = 0;

    // The count comes from the current filter, before the index is rebuilt as consecutive source
    // rows from getIndex().
    int len = getRowCount();
    rowIndices = new int[len];
    for (int i=0; i<len; i++) rowIndices[i] = getIndex() + i;

    // Both copies must start equal because mergeSort swaps source and target at each level. The
    // sorted result ends up in b.
    int[] a = rowIndices.clone();
    int[] b = rowIndices.clone();
    mergeSort(a,b,getIndex(),getIndex()+rowIndices.length);
    rowIndices = b;
  }


  /**
   * Merge sort of the row indices between fromIndex and toIndex
   * (offset by the category index); the result ends up in scratch.
   */
  public void mergeSort(int[] x, int[] scratch, int fromIndex, int toIndex) {
    // Bounds are absolute row numbers; array slots are offset by getIndex().
    if (toIndex-fromIndex<2) return;
    int mid = (fromIndex+toIndex)/2;
    mergeSort(scratch, x, fromIndex, mid);
    mergeSort(scratch, x, mid, toIndex);
    int a = fromIndex;
    int b = mid;
    // both halves already in order: just copy
    if (toIndex-fromIndex>=4 && compareByColumn(x[mid-getIndex()-1],x[mid-getIndex()])<=0) {
      for (int i=fromIndex; i<toIndex; i++) {
        scratch[i-getIndex()] = x[i-getIndex()];
      }
      return;
    }
    for (int i=fromIndex; i<toIndex; i++) {
      // Ties take the left row, since only a result above 0 takes the right one, so equal rows
      // keep their order.
      if (b<toIndex && (a>=mid || compareByColumn(x[a-getIndex()],x[b-getIndex()])>0)) {
        scratch[i-getIndex()] = x[b-getIndex()];
        b++;
      } else {
        scratch[i-getIndex()] = x[a-getIndex()];
        a++;
      }
    }
  }

  public void swapRows(int row1, int row2) {
    int tmp = rowIndices[row1];
    rowIndices[row1] = rowIndices[row2];
    rowIndices[row2] = tmp;
  }

  /**
   * Sort ascending by the given column.
   */
  public void sortBy(int column) {
    sortByColumn(column, true);
  }

  /**
   * Sort by this column, using the cached sort order if there is one.
   */
  public void sortByColumn(int column, boolean asc) {

    ascending = asc;
    sortColumn = column;

    // Sorts afresh only when the column has no cached order. Descending reverses the cached
    // ascending order.
    if (!sortOrder.hasSortedRows(column)) {
      sortRows();
    } else {
      if (asc) {
        rowIndices = sortOrder.getSortedRowsInRange(column,source.getIndex(),getRowCount());
      } else {
        rowIndices = reversed(sortOrder.getSortedRowsInRange(column,source.getIndex(),getRowCount()));
      }
    }
    sorted = true;
    // Listeners redraw with the new order.
    super.tableChanged(new TableModelEvent(this)); // notify listeners
  }


  /**
   * Sort the rows and store the sort order in the cache.
   */
  public void applySortOrder(int column, boolean asc) {
    ascending = asc;
    sortColumn = column;

    sortRows();

    if (asc) {
      // The cache always holds ascending order, so a descending result is reversed before saving.
      sortOrder.saveSortedRows(column,rowIndices);
    } else {
      sortOrder.saveSortedRows(column,reversed(rowIndices));
    }

    super.tableChanged(new TableModelEvent(this)); // force repaint and notifying all listeners
  }

  public int[] reversed(int[] a) {
    int[] tmp = new int[a.length];
    for (int j=a.length-1; j>=0; j--) {
      tmp[a.length-1-j] = a[j];
    }
    return tmp;
  }

}
