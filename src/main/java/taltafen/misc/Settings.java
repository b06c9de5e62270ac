/*
 * Keeps settings in a Hashtable alongside a Vector that records every key, comment line and
 * non-data line in the order they were read or added, so that save can write the file back in that
 * order. load fills both from a stream of key=value lines. setSetting, remove and clear keep the
 * Vector in step with the table, while keys and getValueAt walk the Vector rather than the table.
 */
package taltafen.misc;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import taltafen.data.FileConvertion;

/**
 *
 * Table of settings that keeps the keys and comment lines
 * in the order in which they were read, so they can be saved back.
 *
 */

public class Settings extends Hashtable {

    /**
     * Holds both keys and raw lines that start with "#" or contain no "=", so not every entry is a
     * table key.
     */
    private Vector keyOrder = new Vector(1, 3);

    public Settings() {
        super(1, 3f);
    }

    public Object setSetting(String key, String value) {
        // An existing key keeps its position and only new keys are appended, so a changed value is
        // saved where it was read.
        if (keyOrder.contains(key))
            keyOrder.setElementAt(key, keyOrder.indexOf(key));
        else
            keyOrder.addElement(key);
        return put(key, value);
    }

    public String getSetting(String key) {
        return (String) get(key);
    }

    public void addKey(String newKey) {
        keyOrder.addElement(newKey);
    }

    public void load(InputStream in) throws IOException
    {
        loadLines(in, "");
    }

    public String loadLines(InputStream in, String section) throws IOException
    {
        String line = "";
        // Each load starts a new order list but leaves earlier entries in the table, so keys from
        // a previous load can still be read through getSetting but drop out of keys and save.
        keyOrder = new Vector();
        // With the empty section passed by load, every line matches and reading runs until
        // readLine returns null; the line that stops the loop is returned to the caller.
        line = FileConvertion.readLine(in);
        // Loop while the lines belong to the section or are comments
        while (line != null && (line.startsWith(section) || line.startsWith("#")))
        {
            // Find if there's data in the line
            int equalsPos = line.indexOf("=");
            if (line.startsWith("#") || equalsPos == -1)
            {
                keyOrder.addElement(line);
            }
            else
            {
                // put the pair into the table.
                String key = line.substring(0, equalsPos);
                // Splits at the first "=", so "Locale=fr=x" gives the key "Locale" and the value
                // "fr=x".
                put(key,
                    line.substring(equalsPos + 1,
                                   line.length()));
                keyOrder.addElement(key);
            }
            line = FileConvertion.readLine(in);
        }
        return line;
    }

    public void save(OutputStream out, String details) throws IOException {
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out));
        String line;
        if (details != null && !details.equals("")) {
            writer.write(details);
            writer.newLine();
        }

        // Print the contents.
        Enumeration e = keyOrder.elements();
        while (e.hasMoreElements()) {
            line = (String) e.nextElement();
            if (line.startsWith("#"))
                writer.write(line);
            else {
                // A null value means the entry is a raw line kept from loading, or a key added by
                // addKey with no value, and it is written back unchanged.
                String settingValue = getSetting(line);
                if (settingValue != null)
                    writer.write(line + "=" + settingValue);
               else
                    writer.write(line);
            }
            writer.newLine();
        }
        // Closing the writer also closes the caller's stream.
        writer.close();
    }

    public void clear() {
        super.clear();
        keyOrder = new Vector();
    }

    public Object remove(Object key) {
        String settingKey = (String) key;
        // Only a key that has a value is dropped from the order list, and removeElement drops just
        // its first occurrence.
        if (getSetting(settingKey) != null)
            keyOrder.removeElement(settingKey);
        return super.remove(settingKey);
    }

    /**
     * Enumerates the order list, so comment and non-data lines are returned along with the keys.
     */
    public Enumeration keys() {
        return keyOrder.elements();
    }

    public Object clone() {
        Settings newSettings = (Settings) super.clone();
        // The order list is copied so the clone can be changed without reordering the original.
        newSettings.keyOrder = (Vector) keyOrder.clone();
        return newSettings;
    }

    public String getValueAt(int row) {
        String settingValue = getSetting((String) keyOrder.elementAt(row));
        if (settingValue == null) {
            return "";
        }
        return settingValue;
    }

}//---
