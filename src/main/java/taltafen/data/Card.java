/*
 * Holds one row of string values by column, plus an option map per column and card-level fields: a
 * level, an integer id and any other named entries kept in one Settings. setField and getField
 * send the level and ID keys to their own fields and every other key to that Settings.
 * getDirectValue reads the same fields by position: options first, then level, then id. clone
 * rebuilds the column values and clones each Settings.
 */
package taltafen.data;

import java.io.Serializable;

import taltafen.misc.Settings;

public class Card implements java.lang.Cloneable, Serializable {

  public static final String TITLE_KEY = "isTitle";
  public static final String ID_KEY = "ID";
  public static final String LEVEL_KEY = "level";

  /**Local value array**/
  private String[] values;

  /**
   * Created on the first setOption with one slot per column, so the card must have been built with
   * a column count. A slot stays null until its column gets an option.
   */
  private Settings[] valueMaps;

  private Settings options;

  private String level;

  private int id = -1;

  public Card() {
  }

  public Card(int size) {
    this.values = new String[size];
  }

  public void setValue(String value, int position) {
    try {
      values[position] = value;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * An out-of-range position is caught and printed. Like an unset slot, it comes back as an empty
   * string.
   */
  public String getValue(int position) {
    try {
      if (values[position] == null) {
        return "";
      } else {
        return values[position];
      }
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

  public int getColumnCount() {
    return values.length;
  }

  public void setOption(String key, String data, int col) {
    if (valueMaps == null) {
      valueMaps = new Settings[values.length];
    }
    Settings value = valueMaps[col];
    if (value == null) {
      valueMaps[col] = new Settings();
      value = valueMaps[col];
    }
    value.setSetting(key, data);
  }

  public Settings getOptions(int col) {
    if (valueMaps == null) {
      return null;
    } else {
      return valueMaps[col];
    }
  }

  /**
   * Returns null when the column has no map at all, but an empty string when the map exists and
   * lacks this key.
   */
  public String getOption(String key, int col) {
    if (valueMaps == null || valueMaps[col] == null) {
      return null;
    }
    String value = valueMaps[col].getSetting(key);
    if (value == null) {
      return "";
    }
    return value;
  }

  public void setField(String which, String value) {
    if (which.equals(LEVEL_KEY)) {
      this.level = value;
    } else if (which.equals(ID_KEY)) {
      this.setId(Integer.parseInt(value));
    } else {
      if (options == null) {
        options = new Settings();
      }
      options.setSetting(which, value);
    }
  }

  public Settings getStructOptions() {
    return options;
  }

  public String getField(String which) {
    if (which.equals(LEVEL_KEY)) {
      return level;
    } else if (which.equals(ID_KEY)) {
      return String.valueOf(id);
    } else {
      String result = options == null ? null : options.getSetting(which);
      if (result != null) {
        return result;
      } else {
        return "";
      }
    }
  }

  /**
   * Example: with two options, positions 0 and 1 read them by index, 2 gives the level, 3 gives
   * the id as text, and 4 and beyond give an empty string.
   */
  public String getDirectValue(int position) {
    int optionCount = (options == null ? 0 : options.size());
    if (position < optionCount) {
      String value = options.getValueAt(position);
      if (value != null) {
        return value;
      } else {
        return "";
      }
    } else if (position == optionCount) {
      return level;
    } else if (position == 1 + optionCount) {
      return "" + id;
    } else {
      return "";
    }
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  /**
   * A level that is unset or not numeric makes parseInt throw, so it counts as 9.
   */
  public int getLevel() {
    int result;
    try {
      result = Integer.parseInt(level);
    } catch (NumberFormatException e) {
      result = 9;
    }
    return result;
  }

  public void setLevel(int l) {
    level = (new Integer(l)).toString();
  }

  public String toString() {
    return new FileConvertion().formatRow(this);
  }

  /**
   * Values are copied by reference through setValue. Each column map and the card options are
   * cloned on their own, so changing an option on the copy leaves the source alone.
   */
  public java.lang.Object clone() throws java.lang.CloneNotSupportedException {
    Card copy = new Card(values.length);

    for (int i = 0; i < values.length; i++) {
      copy.setValue(values[i], i);
      if (valueMaps != null && valueMaps[i] != null) {
        if (copy.valueMaps == null) {
          copy.valueMaps = new Settings[values.length];
        }
        copy.valueMaps[i] = (Settings) valueMaps[i].clone();
      }
    }

    copy.id = this.id;
    copy.level = this.level;

    if (this.options != null) {
      copy.options = (Settings) this.options.clone();
    }

    return copy;
  }

}
