/*
 * Keeps category rows in a database instead of the text. The settings given to a Resource name the
 * driver and an in-memory HSQLDB database. With sqlMode on, modelToString writes each category's
 * title lines followed by "@" and a number in place of its rows, and reading that text back yields
 * SQLCategory objects whose rows come from the database. The test then changes one such category
 * and reads the result back.
 */
package taltafen.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.Test;

import taltafen.misc.Resource;

public class SQLCategoryTest {

    @Test
    public void sqlModeStoresTheRowsInTheDatabaseNamedByTheSettings() throws Exception {
        new Resource(new String[] { "-DatabaseDriver=org.hsqldb.jdbcDriver", "-DatabaseUrl=jdbc:hsqldb:mem:taltafen" });
        DefaultTreeModel model = FileConvertionTest.read(FileConvertionTest.FILE);
        FileConvertion writer = new FileConvertion();
        writer.setStructure(FileConvertionTest.structureOf(model));
        writer.sqlMode = true;
        String text = writer.modelToString(model);
        // Numbers follow the categories in the order written: Colours @0, Dark @1, Days @2.
        assertTrue(text.contains("{cat_title=Colours\n{cat_title_fr=Couleurs\n@0\n\\\n"));
        assertTrue(text.contains("{cat_title=Dark\n{cat_title_fr=Sombres\n@1\n\\\n"));
        assertTrue(text.contains("@2\n\\\n"));

        DefaultTreeModel back = FileConvertionTest.read(text);
        DefaultMutableTreeNode colours = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) back.getRoot()).getChildAt(0);
        SQLCategory category = (SQLCategory) colours.getUserObject();
        assertEquals(2, category.getRowCount());
        assertEquals("red", category.getValueAt(0, 0));
        assertEquals("\u017c\u00f3\u0142ty", category.getValueAt(1, 1));
        // The ID column reads back as the text "3".
        assertEquals("3", category.getValueAt(0, 3));
        CategoryTree tree = new CategoryTree(back);
        assertEquals(4, tree.getRowCount());
        assertEquals("dzie\u0144", tree.getValueAt(3, 1));

        // insertRow places the card at the index and moves the rows from there up by one
        Card blue = new FileConvertion().parseRow("blue;niebieski;2,8", category.getStructure());
        // Inserting at 1 keeps red at 0 and moves yellow from 1 to 2.
        category.insertRow(blue, 1);
        assertEquals(3, category.getRowCount());
        assertEquals("red", category.getValueAt(0, 0));
        assertEquals("blue", category.getValueAt(1, 0));
        assertEquals("yellow", category.getValueAt(2, 0));
        // The ID "8" comes from the ",8" in the parsed row.
        assertEquals("8", category.getRow(1).getField("ID"));
        // setValueAt writes through to the table and its cache
        category.setValueAt("navy", 1, 0);
        assertEquals("navy", category.getValueAt(1, 0));
        assertEquals("navy", category.getRow(1).getValue(0));
        // deleteRow moves the higher rows down
        category.deleteRow(0);
        assertEquals(2, category.getRowCount());
        assertEquals("navy", category.getValueAt(0, 0));
        assertEquals("yellow", category.getValueAt(1, 0));

        // a category made without an id reads its rows too
        SQLCategory plain = new SQLCategory(category.getStructure());
        plain.addRow(blue);
        assertEquals("blue", plain.getValueAt(0, 0));
    }
}
