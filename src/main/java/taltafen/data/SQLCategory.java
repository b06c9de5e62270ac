/*
 * Stores a category in a database table named CATEGORY_ plus its id, with one row per card keyed
 * by an integer ROW column, and serves it as a table model. All instances share one static
 * connection, opened from the static driver and either the URL or the HSQLDB path, so those must
 * be set before the first connection. Reads go through prepared statements for each column and a
 * cell cache keyed by row and column. Writes go through SQLCard objects bound to a row, and
 * inserts and deletes renumber ROW to open or close a gap.
 */
package taltafen.data;

import java.awt.Point;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class SQLCategory extends MemoryCategory {
  private static Connection connection;

  private static String dbPath;
  private static String driverClass = "org.hsqldb.jdbcDriver";
  private static String dbUrl;

  private int categoryId;
  private String label;
  private boolean cached = false;

  private Vector statements = new Vector();
  private Hashtable valueCache = new Hashtable();

  public SQLCategory(CategoryStructure struct) {
    this(struct, new Properties());
    this.properties.put("{cat_title", "Unknown");
  }

  public SQLCategory(CategoryStructure struct, Properties p) {
    // Uses id 0 with update set, so this form drops and recreates CATEGORY_0.
    this(struct, p, 0, true);
  }

  /**
   * With update set, CATEGORY_ plus id is dropped and recreated empty. Otherwise the existing
   * table is reused, and the shared connection is opened only if missing. In both cases one SELECT
   * per column is prepared, so getValueAt can pick a statement by column number.
   */
  public SQLCategory(CategoryStructure struct, Properties p, int id,
                     boolean update) {
    super(struct, p);
    this.categoryId = id;
    this.cached = update;

    try {
      if (update) {
        createTable();
      } else if (connection == null) {
        connect();
      }

      for (int i = 0; i < getColumnCount(); i++) {
        String fieldName;
        // The leading fieldNames columns are named through the structure, and the rest take
        // headerNames in order.
        if (i < fieldNames.length) {
          fieldName = struct.getStructureName(i);
        } else {
          fieldName = headerNames[i - fieldNames.length];
        }

        String query = "SELECT " + column(fieldName) + " FROM " + "CATEGORY_" + id +
                       " WHERE ROW=?";
        PreparedStatement st = connection.prepareStatement(query);
        statements.addElement(st);

      }
    } catch (SQLException e) {
      e.printStackTrace();
    }

  }

  public static void setDbPath(String path) {
    dbPath = path;
  }

  private static String column(String name) throws SQLException {
    String trimmed = name == null ? "" : name.trim();
    if (trimmed.length() == 0) {
      throw new SQLException("Invalid column name: " + name);
    }
    for (int i = 0; i < trimmed.length(); i++) {
      char c = trimmed.charAt(i);
      if (!Character.isLetterOrDigit(c) && c != '_') {
        throw new SQLException("Invalid column name: " + name);
      }
    }
    return name;
  }

  /**
   * Takes effect only for a connection not yet opened, because connect runs only while the shared
   * connection is null.
   */
  public static void setDriverAndUrl(String driver, String url) {
    driverClass = driver;
    dbUrl = url;
  }

  private void createTable() throws SQLException {
    if (connection == null) {
      connect();
    }

    Statement st = connection.createStatement();
    // IF EXISTS lets the drop succeed when the table is created for the first time.
    String query = "DROP TABLE CATEGORY_" + categoryId + " IF EXISTS";
    st.executeUpdate(query);

    String colList = "";
    for (int i = 0; i < fieldNames.length; i++) {
      String colName = structure.getStructureName(i);
      colList += column(colName) + " VARCHAR, ";

    }
    for (int i = 0; i < headerNames.length; i++) {
      colList += column(headerNames[i]) + " VARCHAR, ";
    }

    // Strips the trailing ", " left by the loops.
    colList = colList.substring(0, colList.length() - 2);

    // Without a custom URL, the table is created as an HSQLDB CACHED table, which keeps its rows
    // on disk rather than wholly in memory.
    String dataModify = null;
    if (dbUrl != null) {
      dataModify = "CREATE TABLE ";
    } else {
      dataModify = "CREATE CACHED TABLE ";
    }
    query = dataModify + "CATEGORY_" + categoryId + " (" +
            "ROW INT PRIMARY KEY, " + colList + ")";
    st.executeUpdate(query);
    st.close();
  }

  /**
   * Failures are printed and leave the shared connection null.
   */
  private void connect() {
    try {
      Class.forName(driverClass);
      if (dbUrl != null) {
        connection = DriverManager.getConnection(dbUrl);
      } else {
        connection = DriverManager.getConnection("jdbc:hsqldb:" + dbPath, "sa",
            "");
      }
      connection.setAutoCommit(true);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Cells are cached under Point(row, col). A null value is never cached, so it is queried again
   * on each read. A missing row gives an empty string without being cached.
   */
  public Object getValueAt(int row, int col) {
    Point location = new Point(row, col);

    if (valueCache.get(location) != null) {
      return valueCache.get(location);
    }

    try {
      // The statement for col was prepared in the constructor, so col must be below the column
      // count at that time.
      PreparedStatement st = (PreparedStatement) statements.elementAt(col);
      st.setInt(1, row);
      ResultSet rs = st.executeQuery();

      if (rs.next()) {
        String result = rs.getString(1);
        valueCache.put(new Point(row, col), result);
        return result;
      } else {
        return "";
      }
    } catch (SQLException sqe) {
      sqe.printStackTrace();
      return "";
    }

  }

  /**
   * Counts with a query on every call. No count is kept.
   */
  public int getRowCount() {
    try {
      Statement st = connection.createStatement();
      ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM CATEGORY_" +
                                     categoryId);
      int count = rs.next() ? rs.getInt(1) : 0;
      st.close();
      return count;
    } catch (SQLException e) {
      e.printStackTrace();
      return 0;
    }
  }

  public void setValueAt(Object value, int row, int col) {
    // Drops the cached cell first, so the next read fetches the new value from the table.
    valueCache.remove(new Point(row, col));
    String stringValue = value.toString();
    getRow(row).setValue(stringValue, col);

  }

  /**
   * hasMoreElements counts rows again on each call, so rows added or removed mid-walk change where
   * it stops.
   */
  public Enumeration rowEnumeration() {
    return new Enumeration() {
      int index = 0;

      public boolean hasMoreElements() {
        return index < getRowCount();
      }

      public Object nextElement() {
        return getRow(index++);
      }
    };
  }

  /**
   * Each call builds a new SQLCard bound to the row number. Nothing is read until its methods run.
   */
  public Card getRow(int row) {
    return new SQLCard(getStructure(), connection, categoryId, row);
  }

  public void addRow(Card c) {
    // Inserting at the current count appends when ROW values run from 0 without gaps.
    insertRow(c, getRowCount());
  }

  public void insertRow(Card c, int index) {
    int value = index;
    try {
      String colNames = "";
      String params = "";
      for (int i = 0; i < fieldNames.length; i++) {
        String colName = structure.getStructureName(i);
        colNames += column(colName) + ", ";
        params += "?, ";
      }
      for (int i = 0; i < headerNames.length; i++) {
        colNames += column(headerNames[i]) + ", ";
        params += "?, ";
      }

      colNames = colNames.substring(0, colNames.length() - 2);
      params = params.substring(0, params.length() - 2);

      Statement st = connection.createStatement();
      // Rows at or after index move up by one, from the highest down, so each new ROW value is
      // free before it is written and the primary key never collides. Example: with rows 0 to 3
      // and index 2, row 3 becomes 4, then row 2 becomes 3, and the new card takes ROW 2.
      ResultSet rs = st.executeQuery("SELECT ROW FROM CATEGORY_" + categoryId +
                                     " WHERE ROW>=" + index +
                                     " ORDER BY ROW DESC");
      while (rs.next()) {
        value = rs.getInt(1);

        Statement modify = connection.createStatement();
        String query = "UPDATE CATEGORY_" + categoryId + " SET ROW=" +
                       (value + 1) + " WHERE ROW=" + value;
        modify.executeUpdate(query);
        modify.close();

      }
      st.close();

      String query = "INSERT INTO CATEGORY_" + categoryId +
                     " (ROW, " + colNames + ") VALUES (" + index +
                     ", " + params + ")";
      PreparedStatement statement = connection.prepareStatement(query);
      for (int i = 0; i < fieldNames.length; i++) {
        // Parameters follow the column list: values from getValue first, then the header fields
        // from getDirectValue by position.
        statement.setString(i + 1, c.getValue(i));
      }
      for (int i = 0; i < headerNames.length; i++) {
        statement.setString(i + fieldNames.length + 1, c.getDirectValue(i));
      }
      statement.executeUpdate();
      statement.close();
    } catch (SQLException e) {
      e.printStackTrace();
    }

    // Cached cells may now sit at shifted rows, so the whole cache is cleared.
    valueCache.clear();
    fireTableRowsInserted(index, index);
  }

  public void deleteRow(int index) {
    try {
      Statement st = connection.createStatement();
      st.executeUpdate("DELETE FROM CATEGORY_" + categoryId + " WHERE ROW=" +
                       index);

      st.executeUpdate("DELETE FROM CATEGORY_" + categoryId + " WHERE ROW=" +
                       index);

      // Later rows move down one in ascending order, so the gap closes without key collisions.
      // Example: deleting row 1 of rows 0 to 3 moves 2 to 1, then 3 to 2.
      ResultSet rs = st.executeQuery("SELECT ROW FROM CATEGORY_" + categoryId +
                                     " WHERE ROW>" + index + " ORDER BY ROW");
      while (rs.next()) {
        int value = rs.getInt(1);

        Statement modify = connection.createStatement();
        String query = "UPDATE CATEGORY_" + categoryId + " SET ROW=" +
                       (value - 1) + " WHERE ROW=" + value;
        modify.executeUpdate(query);
        modify.close();
      }
      st.close();
    } catch (SQLException e) {
      e.printStackTrace();
    }

    valueCache.clear();
    fireTableRowsDeleted(index, index);
  }

  public int getCategoryId() {
    return categoryId;
  }

}
