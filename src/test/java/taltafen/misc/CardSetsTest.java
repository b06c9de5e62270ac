/*
 * Tests the views that stack over a CategoryTree: the tree itself, which lays the rows of its
 * categories end to end; CategoryFilter, which keeps rows in a level range that match a search;
 * SortedCategory, which orders rows by a column; and SortedRowCache, which keeps sorted orders as
 * {sorted_section_N settings in the structure's store. Each test starts from category A (three
 * rows, one with an empty english word), B (two rows) and Empty (no rows).
 */
package taltafen.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.Before;
import org.junit.Test;

import taltafen.data.Card;
import taltafen.data.Category;
import taltafen.data.CategoryStructure;
import taltafen.data.CategoryTree;
import taltafen.data.FileConvertion;

public class CardSetsTest {

    private DefaultTreeModel model;
    private CategoryStructure structure;
    private CategoryTree tree;

    /**
     * Runs before each test, so every test gets a fresh tree and store.
     */
    @Before
    public void readCards() throws Exception {
        String text = "{LEStruct=english;german;level,ID\n[\n{cat_title=A\n"
            + "cat;Katze;1,1\n;Hund;5,2\napple;Apfel;3,3\n\\\n"
            + "[\n{cat_title=B\nhouse;Haus;7,4\nhour;Stunde;2,5\n\\\n[\n{cat_title=Empty\n\\\n";
        model = new FileConvertion().readModel(new ByteArrayInputStream(text.getBytes()));
        structure = (CategoryStructure) ((DefaultMutableTreeNode) model.getRoot()).getUserObject();
        tree = new CategoryTree(model);
    }

    /**
     * Index 0, 1 and 2 give A, B and Empty.
     */
    private Category child(int index) {
        return (Category) ((DefaultMutableTreeNode) ((DefaultMutableTreeNode) model.getRoot()).getChildAt(index)).getUserObject();
    }

    /**
     * Reads through getRow, so the values come in the view's own order.
     */
    private static String[] column(Category category, int col) {
        String[] values = new String[category.getRowCount()];
        for (int i = 0; i < values.length; i++)
            values[i] = category.getRow(i).getValue(col);
        return values;
    }

    @Test
    public void categoryTreeSpansItsCategoriesAndFollowsInsertAndDelete() {
        // Five rows: A's three, then B's two; row 3 is house, B's first, and row 4 is B's local
        // row 1.
        assertEquals(5, tree.getRowCount());
        assertEquals("house", tree.getValueAt(3, 0));
        assertSame(child(1), tree.getCategoryAt(3));
        assertEquals(1, tree.toLocalRow(4));
        Card card = new FileConvertion().parseRow("home;Heim;1,6", structure);
        // Inserting at tree row 3 puts home into B after house, at tree row 4.
        tree.insertRow(card, 3);
        assertEquals(6, tree.getRowCount());
        assertEquals(3, child(1).getRowCount());
        assertEquals("house", tree.getValueAt(3, 0));
        assertEquals("home", tree.getValueAt(4, 0));
        // Deleting cat moves every later row down by one, so house is now row 2.
        tree.deleteRow(0);
        assertEquals(5, tree.getRowCount());
        assertEquals(2, child(0).getRowCount());
        assertEquals("house", tree.getValueAt(2, 0));
        tree.setValueAt("Hause", 2, 1);
        assertEquals("Hause", child(1).getValueAt(0, 1));
        // the empty category after B keeps its place, and a row at the end goes to B
        assertSame(child(2), tree.getCategories()[3]);
        tree.insertRow(new FileConvertion().parseRow("hut;H\u00fctte;1,7", structure), 5);
        assertEquals(6, tree.getRowCount());
        assertEquals("hut", child(1).getValueAt(3, 0));
    }

    @Test
    public void filterKeepsALevelRangeAndMatchesTheSearchText() {
        // Levels 1 to 3 keep cat (1), apple (3) and hour (2); the blank card (5) and house (7)
        // drop out.
        CategoryFilter filter = new CategoryFilter(tree, 1, 3);
        assertArrayEquals(new String[] { "cat", "apple", "hour" }, column(filter, 0));
        filter.filterByLevel(1, 10);
        assertEquals(5, filter.getRowCount());
        // When no row is hidden the filter keeps no index list.
        assertTrue(filter.getRowIndices() == null);

        int[] english = new int[] { 0 };
        // With false the text may stand anywhere and case is ignored, so "OU" finds house and
        // hour; with true the value must start with it, so "a" finds apple but not cat, and a
        // trailing "*" does the same.
        filter.setSearch("OU", false, english);
        assertArrayEquals(new String[] { "house", "hour" }, column(filter, 0));
        filter.setSearch("a", true, english);
        assertArrayEquals(new String[] { "apple" }, column(filter, 0));
        filter.setSearch("ho*", true, english);
        assertArrayEquals(new String[] { "house", "hour" }, column(filter, 0));
        // a longer text narrows the previous result
        filter.setSearch("hour", true, english);
        assertArrayEquals(new String[] { "hour" }, column(filter, 0));
        // An empty text shows all five rows again.
        filter.setSearch("", true, english);
        assertEquals(5, filter.getRowCount());

        // the full level range brings back the rows that a narrower one hid
        filter.setSearch("h", true, english);
        filter.setSearch("ho", true, english);
        // The level filter keeps the last search: 1 to 3 leaves hour, and widening to 1 to 10
        // brings house back from the whole tree.
        filter.filterByLevel(1, 3);
        assertArrayEquals(new String[] { "hour" }, column(filter, 0));
        filter.filterByLevel(1, 10);
        assertArrayEquals(new String[] { "house", "hour" }, column(filter, 0));
    }

    @Test
    public void filterInsertsAndDeletesTheRowsItShows() {
        // Levels 2 to 5 show the blank card, apple and hour.
        CategoryFilter filter = new CategoryFilter(tree, 2, 5);
        // The new card lands after the filter's row 0 in A, and it shows because level 5 is in
        // range.
        filter.insertRow(new FileConvertion().parseRow("home;Heim;5,6", structure), 0);
        assertEquals(6, tree.getRowCount());
        assertArrayEquals(new String[] { "", "home", "apple", "hour" }, column(filter, 0));
        // Deleting filter row 0 removes the blank card from the tree too.
        filter.deleteRow(0);
        assertArrayEquals(new String[] { "home", "apple", "hour" }, column(filter, 0));
        assertArrayEquals(new String[] { "cat", "home", "apple", "house", "hour" }, column(tree, 0));
    }

    @Test
    public void sortedCategorySortsBothWaysWithBlanksLastAndReusesSavedOrders() {
        SortedCategory sorted = new SortedCategory(tree);
        // Increasing order puts the blank value last and hour before house; decreasing is the
        // exact reverse, blank first.
        sorted.sortByColumn(0, true);
        assertArrayEquals(new String[] { "apple", "cat", "hour", "house", "" }, column(sorted, 0));
        sorted.sortByColumn(0, false);
        assertArrayEquals(new String[] { "", "house", "hour", "cat", "apple" }, column(sorted, 0));
        // sortByColumn stores no order in the cache.
        assertFalse(structure.getSorter().hasSortedRows(0));

        // The stored order lists tree rows apple 2, cat 0, hour 4, house 3 and leaves out the
        // blank row 1, which a cache rebuilt from the store appends at the end.
        sorted.applySortOrder(0, true);
        assertEquals("2;0;4;3", structure.getStore().getSetting("{sorted_section_0"));
        SortedRowCache restored = new SortedRowCache(structure.getStore());
        restored.setTreeModel(model);
        assertArrayEquals(new int[] { 2, 0, 4, 3, 1 }, restored.getSortedRows(0));
        sorted.clearFilter();
        sorted.sortByColumn(0, false);
        assertArrayEquals(new String[] { "", "house", "hour", "cat", "apple" }, column(sorted, 0));

        // a stored order is taken as it is, without sorting again
        structure.getStore().setSetting("{sorted_section_1", "4;3;2;1;0");
        SortedCategory again = new SortedCategory(new CategoryTree(model));
        again.sortByColumn(1, true);
        assertArrayEquals(new String[] { "Stunde", "Haus", "Apfel", "Hund", "Katze" }, column(again, 1));
        // Each array slot names the section whose order is written under that slot's number, so
        // the two stored orders trade places here.
        assertEquals("{sorted_section_0=4;3;2;1;0\n{sorted_section_1=2;0;4;3\n",
            structure.getSorter().serialize(new int[] { 1, 0 }));
        structure.getSorter().clearAll();
        assertFalse(structure.getSorter().hasSortedRows(0));
        assertFalse(structure.getSorter().hasSortedRows(1));

        // sorting one section keeps the order stored for another
        structure.getStore().setSetting("{sorted_section_0", "4;3;2;1;0");
        // Sorting section 1 by german gives Apfel 2, Haus 3, Hund 1, Katze 0, Stunde 4, all five
        // since no german word is blank.
        structure.getSorter().sortSection(1);
        assertEquals("4;3;2;1;0", structure.getStore().getSetting("{sorted_section_0"));
        assertEquals("2;3;1;0;4", structure.getStore().getSetting("{sorted_section_1"));
    }

    @Test
    public void sortedCategoryFollowsInsertAndDeleteInTheSource() {
        SortedCategory sorted = new SortedCategory(tree);
        sorted.sortByColumn(0, true);
        // Deleting row 0 removes cat, tree row 0, and the sorted view closes up around it.
        sorted.deleteRow(0);
        assertArrayEquals(new String[] { "apple", "hour", "house", "" }, column(sorted, 0));
        sorted.insertRow(new FileConvertion().parseRow("home;Heim;1,6", structure), 1);
        String[] values = column(sorted, 0);
        // Only the set of values is checked, so they are sorted before comparing.
        java.util.Arrays.sort(values);
        assertArrayEquals(new String[] { "", "apple", "home", "hour", "house" }, values);
    }
}
