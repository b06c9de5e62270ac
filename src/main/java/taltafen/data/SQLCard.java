/*
 * Presents one row of a database table named CATEGORY_ plus the category id as a Card, reading and
 * writing each value with its own SQL statement instead of holding values. A column position
 * becomes a column name through the CategoryStructure: positions below the field count use
 * structure names, and later ones use id names offset by that count. Column names pass through
 * column before being joined into SQL, and values travel as bound parameters. Per-row options live
 * in one OPTION table keyed by category and row, which is created when an option write fails.
 */
package taltafen.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import taltafen.misc.Settings;
import taltafen.misc.TextUtils;

public class SQLCard extends Card {
  /**
   * Supplied by the owning category: the structure that names the columns, the open connection,
   * the table suffix and the ROW key of this card.
   */
  private CategoryStructure struct;
  private Connection connection;
  private int categoryId;
  private int rowId;

  public SQLCard() {
    super();
  }

  public SQLCard(CategoryStructure struct, Connection connection,
                 int categoryId, int rowId) {
    this.struct = struct;
    this.connection = connection;
    this.categoryId = categoryId;
    this.rowId = rowId;
  }

  /**
   * SQL errors are printed and swallowed, so the caller is not told when a value was not stored.
   */
  public void setValue(String value, int position) {
    try {
      String fieldName;
      if (position < struct.getFieldCount()) {
        fieldName = struct.getStructureName(position);
      } else {
        fieldName = struct.getIdName(position - struct.getFieldCount());
      }

      PreparedStatement st = connection.prepareStatement("UPDATE CATEGORY_" +
          categoryId + " SET " + column(fieldName) + "=? WHERE ROW=" + rowId);
      st.setString(1, value);
      st.executeUpdate();
      st.close();
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  public String getValue(int position) {
    try {
      String fieldName;
      if (position < struct.getFieldCount()) {
        fieldName = struct.getStructureName(position);
      } else {
        fieldName = struct.getIdName(position - struct.getFieldCount());
      }

      Statement st = connection.createStatement();
      ResultSet rs = st.executeQuery("SELECT " + column(fieldName) + " FROM CATEGORY_" +
                                     categoryId + " WHERE ROW=" + rowId);
      // A missing row gives an empty string, as does an error. A SQL NULL comes back as null from
      // getString.
      String result = rs.next() ? rs.getString(1) : "";
      st.close();
      return result;
    } catch (SQLException e) {
      e.printStackTrace();
      return "";
    }
  }

  public int getColumnCount() {
    return struct.getFieldCount();
  }

  /**
   * Accepts a name only if, once trimmed, it is non-empty and made solely of letters, digits and
   * underscores. For example, "LEVEL_2" passes, while "a b" and "x-y" throw. Returns the name
   * unchanged.
   */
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
   * One OPTION table holds options for all categories, keyed by category and row. Returns false
   * when the table could not be created.
   */
  public boolean createOptionTable() {
    try {
      Statement st = connection.createStatement();
      st.executeUpdate(
          "CREATE TABLE OPTION (KEY VARCHAR(16), VALUE VARCHAR(128), CATEGORY INT, ROW INT)");
      st.close();
      return true;
    } catch (SQLException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Updates the key if it already exists for this category and row, otherwise inserts it. col does
   * not enter either query. An error is retried once the OPTION table has been created.
   */
  public void setOption(String key, String data, int col) {
    try {
      String fieldName;
      if (col < struct.getFieldCount()) {
        fieldName = struct.getStructureName(col);
      } else {
        fieldName = struct.getIdName(col - struct.getFieldCount());
      }

      String query = "SELECT VALUE FROM OPTION WHERE " +
                     "KEY=? AND CATEGORY=" + categoryId + " AND ROW=" +
                     rowId;
      PreparedStatement st = connection.prepareStatement(query);
      st.setString(1, key);

      ResultSet rs = st.executeQuery();
      // A match means the key is already stored for this category and row, so its value is
      // replaced instead of adding a second row.
      if (rs.next()) {
        query = "UPDATE OPTION SET VALUE=? WHERE " +
                "KEY=? AND CATEGORY=" + categoryId + " AND ROW=" +
                rowId;
        PreparedStatement modify = connection.prepareStatement(query);
        modify.setString(1, data);
        modify.setString(2, key);
        modify.executeUpdate();
        modify.close();
      } else {
        query = "INSERT INTO OPTION (VALUE, KEY, CATEGORY, ROW) " +
                "VALUES (?, ?, " + categoryId + ", " +
                rowId + ")";
        PreparedStatement modify = connection.prepareStatement(query);
        modify.setString(1, data);
        modify.setString(2, key);
        modify.executeUpdate();
        modify.close();
      }

      st.close();
    } catch (SQLException e) {
      // Any failure, such as a missing OPTION table, leads to one attempt to create the table. The
      // write is repeated only if creation succeeds. Once the table exists, CREATE TABLE fails, so
      // a second failure does not recurse again.
      if (createOptionTable()) {
        setOption(key, data, col);
      }
      e.printStackTrace();
    }
  }

  /**
   * Gathers every key stored for this category and row into a new Settings. The field name derived
   * from col does not enter the query, so every column sees the same options. After an error, the
   * map holds whatever was read before it.
   */
  public Settings getOptions(int col) {
    Settings map = new Settings();
    try {
      String fieldName;
      if (col < struct.getFieldCount()) {
        fieldName = struct.getStructureName(col);
      } else {
        fieldName = struct.getIdName(col - struct.getFieldCount());
      }

      Statement st = connection.createStatement();
      String query = "SELECT KEY, VALUE FROM OPTION WHERE CATEGORY=" + categoryId +
          " AND ROW=" + rowId;

      ResultSet rs = st.executeQuery(query);
      while (rs.next()) {
        map.setSetting(rs.getString(1), rs.getString(2));
      }
      st.close();
    } catch (SQLException e) {
      e.printStackTrace();
    }

    return map;
  }

  /**
   * A missing key, an empty value and any exception all come back as an empty string.
   */
  public String getOption(String key, int col) {
    try {
      String result = getOptions(col).getSetting(key);
      if (result == null || result.equals("")) {
        return "";
      } else {
        return result;
      }
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * which is used directly as a column name, so the ID and level keys write to columns named after
   * them.
   */
  public void setField(String which, String value) {
    try {
      String query = "UPDATE " + "CATEGORY_" + categoryId + " SET " +
                     column(which) + "=? WHERE ROW=" + rowId;
      PreparedStatement st = connection.prepareStatement(query);
      st.setString(1, value);
      st.executeUpdate();
      st.close();
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  public Settings getStructOptions() {
    Settings map = new Settings();
    try {
      // Tokenizes the LEStruct setting on ';' and takes its last token, tokenized on ',', as the
      // list of option columns. These are selected together for this row, and each column's text
      // is stored under its name.
      String[] leStruct = TextUtils.tokenize(struct.getRawValue("LEStruct"), ";");
      String optionNamesString = leStruct[leStruct.length - 1];
      String[] optionNames = TextUtils.tokenize(optionNamesString, ",");

      String columnList = "";
      for (int i = 0; i < optionNames.length; i++) {
        if (i > 0) {
          columnList += ",";
        }
        columnList += column(optionNames[i]);
      }

      Statement st = connection.createStatement();
      String query = "SELECT " + columnList +
                     " FROM " + "CATEGORY_" + categoryId + " WHERE ROW=" +
                     rowId;
      ResultSet rs = st.executeQuery(query);
      if (rs.next()) {
        // JDBC columns count from 1, hence the shift against the zero-based name array.
        for (int i = 1; i <= optionNames.length; i++) {
          String value = rs.getString(i);
          map.setSetting(optionNames[i - 1], value);
        }
      }
      st.close();
    } catch (SQLException e) {
      e.printStackTrace();
    }

    return map;
  }

  public String getField(String which) {
    try {
      String query = "SELECT " + column(which) + " FROM " +
                     "CATEGORY_" + categoryId + " WHERE ROW=?";
      PreparedStatement statement = connection.prepareStatement(query);
      statement.setInt(1, rowId);
      ResultSet rs = statement.executeQuery();
      // Closing the statement closes rs, so the row is read first.
      String result = rs.next() ? rs.getString(1) : "";
      statement.close();
      return result;
    } catch (SQLException e) {
      return "";
    }
  }

  /**
   * Here position indexes the id names directly, without the field-count offset that setValue and
   * getValue apply.
   */
  public String getDirectValue(int position) {
    return getField(struct.getIdName(position));
  }

  public int getId() {
    String field = getField(ID_KEY);
    if (field == null) {
      return 0;
    }
    return Integer.parseInt(field);
  }

  public void setId(int id) {
    setField(ID_KEY, (new Integer(id)).toString());
  }

  /**
   * A null or blank level column counts as 5, whereas Card falls back to 9.
   */
  public int getLevel() {
    String field = getField(LEVEL_KEY);
    if (field == null || field.trim().equals("")) {
      return 5;
    } else {
      return Integer.parseInt(field);
    }
  }

  public String toString() {
    return new FileConvertion().formatRow(this);
  }

  /**
   * Returns this same object, so the result reads and writes the same database row.
   */
  public java.lang.Object clone() throws java.lang.CloneNotSupportedException {
    return this;
  }

}
