/*
 * Keeps one row order per section, both in memory and in the settings as a ";"-separated list
 * under "{sorted_section_" plus the section number. The stored list holds only the rows up to the
 * first blank value. getSortedRows rebuilds the full order by appending the blank rows from a
 * fresh CategoryTree over the tree model, so setTreeModel must be called before rows are read or
 * saved. The clear methods remove both the cached and the stored copies.
 */
package taltafen.misc;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;

import taltafen.data.CategoryTree;

/**
 *
 * Keeps the sorted row order of each section, cached in memory
 * and stored in the settings under "{sorted_section_<section>".
 */

public class SortedRowCache {

    /**
     * Maps a section number, as an Integer, to its full row order; a section that is neither
     * cached nor stored has no entry.
     */
    private Hashtable sectionCache = new Hashtable();
    private Settings settings;
    private DefaultTreeModel treeModel;
    
    public SortedRowCache(Settings settings) {
        this.settings = settings;
    }

    public void setTreeModel(DefaultTreeModel treeModel) {
        this.treeModel = treeModel;
    }

    public DefaultTreeModel getTreeModel() {
        return treeModel;
    }

    /**
     * Puts the stored rows first, then every row whose value in the section is null or empty, in
     * tree order, while space remains. With "3;0;2" stored over five rows where rows 1 and 4 are
     * blank, the result is [3,0,2,1,4]. Returns null when neither the cache nor the settings hold
     * the section.
     */
    public int[] getSortedRows(int section) {
        int[] sectionRows = (int[]) sectionCache.get(new Integer(section));
        if (sectionRows == null) {
            String setting = settings.getSetting("{sorted_section_" + section);
            if (setting != null) {
                int[] initialRows = TextUtils.parseIntList(setting, ";");
                CategoryTree sampleTree = new CategoryTree(treeModel);
                int totalRows = sampleTree.getRowCount();
                sectionRows = new int[totalRows];
                System.arraycopy(initialRows, 0, sectionRows, 0, initialRows.length);
                int nextRow = initialRows.length;
                for (int currentRow = 0; currentRow < totalRows; currentRow++) {
                    String currentValue = sampleTree.getRow(currentRow).getValue(section);
                    if ((currentValue == null || currentValue.length() == 0) &&
                        nextRow < sectionRows.length)
                    {
                        sectionRows[nextRow] = currentRow;
                        nextRow++;
                    }
                }
                sectionCache.put(new Integer(section), sectionRows);
            }
        }
        return sectionRows;
    }

    /**
     * Keeps, in sorted order, the rows from firstRow up to but not including firstRow + numRows,
     * so [3,0,2,1,4] with firstRow 1 and numRows 2 gives [2,1]. Unfilled slots stay 0, and a
     * section with no order must not be passed here, since the null from getSortedRows is not
     * checked.
     */
    public int[] getSortedRowsInRange(int section, int firstRow, int numRows) {
        int[] allRows = getSortedRows(section);
        int[] rows = new int[numRows];
        int nextRow = 0;
        for (int i = 0; i < allRows.length; i++) {
            if (allRows[i] >= firstRow && allRows[i] < firstRow + numRows)
                rows[nextRow++] = allRows[i];
        }
        return rows;
    }

    public void saveSortedRows(int section, int[] rows) {
        // A copy is cached so that later changes to the caller's array do not alter it.
        sectionCache.put(new Integer(section), rows.clone());
        // find the end of the list ie. cells with blank for that sortCategory.
        int endListPos = 0;
        CategoryTree tree = new CategoryTree(treeModel);
        int totalRows = tree.getRowCount();
        // Stops at the first row whose value is blank; rows is read for up to the tree's row
        // count, so it must hold at least that many entries.
        for (endListPos = 0; endListPos < totalRows; endListPos++) {
            String value = tree.getRow(rows[endListPos]).getValue(section);
            if (value == null || value.length() == 0)
                break;
        }
        // Only the part before the first blank row is stored, so [3,0,2,1,4] with row 1 blank
        // stores "3;0;2"; getSortedRows appends the blank rows again when reading it back.
        if (endListPos == totalRows)
            settings.setSetting("{sorted_section_" + section, TextUtils.joinInts(rows, ';'));
        else {
            int[] validRows = new int[endListPos];
            System.arraycopy(rows, 0, validRows, 0, endListPos);
            settings.setSetting("{sorted_section_" + section, TextUtils.joinInts(validRows, ';'));
        }
    }

    /**
     * Checks only the stored setting, not the in-memory cache.
     */
    public boolean hasSortedRows(int section) {
        return settings.containsKey("{sorted_section_" + section);
    }

    public void sortSection(int section) {
        CategoryTree tree = new CategoryTree(treeModel);
        SortedCategory valueCategory = new SortedCategory(tree);
        valueCategory.applySortOrder(section, true);
    }

    public void sortAll(boolean resort) {
        String structSetting = settings.getSetting("{LEStruct");
        List structList = TextUtils.split(structSetting, ";");
        // The section count is one less than the number of entries split from "{LEStruct", so four
        // entries give sections 0 to 2.
        int numSections = structList.size() - 1;
        for (int s = 0; s < numSections; s++) {
            // Without resort, only sections that have no stored order are sorted.
            if (resort || !settings.containsKey("{sorted_section_" + s))
                sortSection(s);
        }
    }

    public void clearSection(int section) {
         if (sectionCache.get(new Integer(section)) != null)
             sectionCache.remove(new Integer(section));
         // The setting is removed through Settings.remove, which also drops the key from the save
         // order.
         if (settings.containsKey("{sorted_section_" + section))
             settings.remove("{sorted_section_" + section);
    }

    public void clearAll() {
        // A copy is walked, since clearSection removes keys from the settings.
        Enumeration e = ((Settings) settings.clone()).keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            // keys() also yields comment lines, which this prefix test skips.
            if (key.startsWith("{sorted_section_")) {
                int section = Integer.parseInt(key.substring("{sorted_section_".length()));
                clearSection(section);
            }
        }
    }

    public String serialize(int[] sections) {
        String result = new String();
        for (int s = 0; s < sections.length; s++) {
            String setting = settings.getSetting("{sorted_section_" + sections[s]);
            // Sections with no stored order are skipped; each stored one adds a key=value line
            // ending in a newline.
            if (setting != null)
                result = result + "{sorted_section_" + s + "=" + setting + "\n";
        }
        return result;
    }

}//---
