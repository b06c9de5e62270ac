package taltafen.misc;

import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import taltafen.data.Card;
import taltafen.data.Category;

/**
 * Decorates a category and filters its rows by level
 * and by a search text.
 */
public class CategoryFilter extends Category implements TableModelListener {

   /**
    * Holds absolute source row numbers, already offset by getIndex(), in source order. Null means
    * every source row is shown and row maps to getIndex()+row.
    */
   protected int[] rowIndices; // null if no filtering
   protected Category source;
   private int levelMin;
   private int levelMax;
   protected boolean nullAllowed;

   // for caching search result
   private String previousSearch;
   private String searchText;
   private int[] searchColumns;
   private boolean prefixMatch=false;

   /**
    * Levels 1 to 10 with no search text means no filtering, so rowIndices starts as null.
    */
   public CategoryFilter(Category source) {
     this(source, 1, 10);
   }
   
   public CategoryFilter(Category source, int levelMin, int levelMax) {
     super(source.getStructure());
     setSource(source);
     filterByLevel(levelMin, levelMax);
   }

   public void setSource(Category source) {
     // Detach from the old source first so its change events no longer reach this filter.
     if (this.source!=null) {
       this.source.removeTableModelListener(this);
     }
     this.source = source;
     // Takes the source's start index so unfiltered rows map as getIndex()+row.
     setIndex(source.getIndex());
     source.addTableModelListener(this);
   }

  /**
   * Used for finding words.
   */
  public void setSearch(String search, boolean prefixMatch, int[] searchColumns) {

    // Keeps the last text so filterByLevel can narrow the previous result instead of scanning
    // every row.
    previousSearch = searchText;
    if (search==null || search.equals("")) {
      searchText = null;
    } else {
      // A trailing "*" is dropped, e.g. "hou*" searches for "hou". Both sides are lowercased, so
      // matching ignores case.
      if (search.endsWith("*")) {
        searchText = search.substring(0,search.length()-1).toLowerCase();
      } else {
        searchText = search.toLowerCase();
      }

    }
    this.prefixMatch = prefixMatch;
    this.searchColumns = searchColumns;

    filterByLevel(levelMin, levelMax);
  }

  /**
   * Construct a filtered list of rows.
   * Works by creating a list of row indices, using the
   * existing order of the category.
   */
   public void filterByLevel(int levelMin, int levelMax) {

      this.levelMin = levelMin;
      this.levelMax = levelMax;

     // Full level range and no search: drop the index so every source row passes through.
     if (levelMin==1 && levelMax==10 && searchText==null) {
       rowIndices = null;
       tableChanged(new TableModelEvent(this));
       return;
     }

     // create new index
     Vector matchingRows = new Vector();
     // Reuses the previous result when the new text extends the old one, e.g. "ho" then "hou"; a
     // cell containing "hou" also contains "ho".
     if (levelMin==1 && levelMax==10 && previousSearch!=null && searchText.startsWith(previousSearch)) {
       // if extending previous search we can reuse row indices
       for (int i=0; i<rowIndices.length; i++) {
         Card row = source.getRow(rowIndices[i]);
         if (row.getLevel()>=levelMin && row.getLevel()<=levelMax && matches(row)) {
           matchingRows.addElement(new Integer(rowIndices[i]));
         }
       }
     } else {
       int rowCount = source.getRowCount();
       int index = getIndex();
       for (int i=0; i<rowCount; i++) {

         // Source rows are addressed absolutely, starting at getIndex().
         Card row = source.getRow(index + i);
         if (row.getLevel()>=levelMin && row.getLevel()<=levelMax && matches(row)) {
           matchingRows.addElement(new Integer(index + i));
         }
       }
     }

     // Only the next setSearch may narrow this result; a level change or refresh scans again.
     previousSearch = null;

     // convert index to int array
     rowIndices = new int[matchingRows.size()];
     for (int i=0; i<matchingRows.size(); i++) {
       rowIndices[i] = ((Integer)matchingRows.elementAt(i)).intValue();
     }

     // notify listeners
     tableChanged(new TableModelEvent(this));
   }

   /**
    * Used when filtering on the fly.
    */
   protected boolean matches(Card row) {
     if (searchText==null) {
       return true;
     }
     // A row matches if any one search column matches; null cells never match.
     for (int i=0; i<searchColumns.length; i++) {
       String test = row.getValue(searchColumns[i]);
       if (test!=null) {
         test = test.toLowerCase();
       }

       if (!prefixMatch && test!=null && test.indexOf(searchText)!=-1) {
         return true;
       }
       if (prefixMatch && test!=null && test.startsWith(searchText)) {
         return true;
       }
     }
     return false;
   }

  /**
   * Row 3 in this model might map to row 1000 or row 105 of the data source.
   */
  public int getRowCount() {
    if (rowIndices==null) {
      return source.getRowCount();
    }
    return rowIndices.length;
  }

  public int getColumnCount() {
    return source.getColumnCount();
  }

  public String getColumnName(int column) {
    return source.getColumnName(column);
  }

  public Object getValueAt(int row, int column) {
    return source.getValueAt(toSourceRow(row), column);
  }

  public Card getRow(int row) {
    return source.getRow(toSourceRow(row));
  }


  /**
   * Translate the row in this table to
   * the corresponding row in the source table and set the value there.
   * Filters again when the level column is changed.
   */
  public void setValueAt(Object value, int row, int column) {
    source.setValueAt(value, toSourceRow(row), column);
    // Columns after the field columns hold attributes, looked up at column minus getFieldCount().
    // A "level" change can move the row in or out of the level range, so the filter is rebuilt.
    if (column>getStructure().getFieldCount() && getStructure().getFieldName(column-getStructure().getFieldCount()).equals("level")) {
      filterByLevel(levelMin, levelMax);
    }
  }

  /**
   * Returns the source Category.
   */
  public Category getSource() {
    return source;
  }

  /**
   * Translate a row index from this model in an index from the source.
   */
  public int toSourceRow(int row) {
    // Unfiltered with index 100, row 3 maps to source row 103. Filtered, row is a position in
    // rowIndices.
    return rowIndices==null ? getIndex() + row : rowIndices[row];
  }

  /**
   * Returns an array (int[]) containing the indices in the source model
   * of each row in this filtered model, or null if there is no filtering.
   */
  public int[] getRowIndices() {
    return rowIndices;
  }


  /**
   * Inserts a row into the source after the given one. When filtering includes level 5, the row
   * indices are also extended with the row following the given one; otherwise the new row is not
   * shown.
   */
  public void insertRow(Card card, int row) {
    int sourceRow = toSourceRow(row);
    // The source puts the card at sourceRow+1, so later rows move up by one, and sourceRow+1 goes
    // right after sourceRow, e.g. {100,104} with index 100 and row 0 gives {100,101,105}.
    if (rowIndices!=null) {
      boolean shown = levelMin<=5 && levelMax>=5;
      int[] newIndices = new int[rowIndices.length + (shown ? 1 : 0)];
      int currentIndex = 0;
      for (int i=0; i<rowIndices.length; i++) {
        newIndices[currentIndex++] = rowIndices[i]>sourceRow ? rowIndices[i]+1 : rowIndices[i];
        if (shown && sourceRow==rowIndices[i]) {
          newIndices[currentIndex++] = rowIndices[i]+1;
        }
      }
      rowIndices = newIndices;
    }
    source.insertRow(card, sourceRow);
  }

  /**
   * Delete the specified row from this model and from the data source.
   */
  public void deleteRow(int row) {
    int sourceRow = toSourceRow(row);
    if (rowIndices!=null) {
      // The new array is one shorter, so sourceRow must appear exactly once in rowIndices. Later
      // source rows move down by one.
      int[] newIndices = new int[rowIndices.length - 1];
      int currentIndex = 0;
      for (int i=0; i<rowIndices.length; i++) {
        if (sourceRow!=rowIndices[i]) {
          newIndices[currentIndex++] = rowIndices[i]>sourceRow ? rowIndices[i]-1 : rowIndices[i];
        }
      }
      rowIndices = newIndices;
    }
    source.deleteRow(sourceRow);
  }

  public void refresh() {
    filterByLevel(levelMin, levelMax);
  }

  /**
   * Events from the source and from this filter both reach this model's listeners.
   */
  public void tableChanged(TableModelEvent e) {
    // Forward event to listeners
    fireTableChanged(e);
  }
}
