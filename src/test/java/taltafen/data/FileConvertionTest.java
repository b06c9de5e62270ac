/*
 * Reads and writes the vocabulary text format through FileConvertion. FILE holds a title, the
 * column structure in LEStruct (word columns, then level and ID after the comma), the highest id
 * so far in maxID, and categories: each opens with a line of "[" signs whose count sets its depth,
 * carries {cat_title lines and rows, and ends with a backslash line. The tests check the tree
 * built from it, a byte-exact write back, the parsing and formatting of single rows, and how
 * titles are found when the title lines are missing.
 */
package taltafen.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.Test;

public class FileConvertionTest {

    /**
     * The double-backslash sequences are literal escape text in the file, whereas the single
     * character in yellow's line fits in one ISO-8859-1 byte and is stored as that byte; the
     * byte-exact check below needs the writer to reproduce this mix.
     */
    static final String FILE = "{title=Test\n"
        + "{LEStruct=english;polish;level,ID\n"
        + "{maxID=9\n"
        + "[\n{cat_title=Colours\n{cat_title_fr=Couleurs\n"
        + "red(g:m);czerwony;1,3\n"
        + "yellow;\\u017c\u00f3\\u0142ty;2,4\n"
        + "\\\n"
        + "[[\n{cat_title=Dark\n{cat_title_fr=Sombres\n"
        + "black;czarny;3,5\n"
        + "\\\n"
        + "[\n{cat_title=Days\n{cat_title_fr=Jours\n"
        + "day;dzie\\u0144;1,7\n"
        + "\\\n";

    /**
     * Text becomes ISO-8859-1 bytes, the same charset the written file is compared in.
     */
    static DefaultTreeModel read(String text) throws Exception {
        return new FileConvertion().readModel(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)));
    }

    static CategoryStructure structureOf(DefaultTreeModel model) {
        // The root node's user object is the CategoryStructure that holds the columns and file
        // settings.
        return (CategoryStructure) ((DefaultMutableTreeNode) model.getRoot()).getUserObject();
    }

    @Test
    public void vocabularyFileReadsIntoTheTreeAndWritesBackTheSame() throws Exception {
        DefaultTreeModel model = read(FILE);
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
        // Only two children: the "[[" line nests Dark under Colours instead of beside it.
        assertEquals(2, root.getChildCount());
        DefaultMutableTreeNode colours = (DefaultMutableTreeNode) root.getChildAt(0);
        Category coloursCategory = (Category) colours.getUserObject();
        assertEquals("Colours", coloursCategory.toString());
        assertEquals("Couleurs", coloursCategory.getProperties().getProperty("{cat_title_fr"));
        assertEquals("Dark", ((DefaultMutableTreeNode) colours.getChildAt(0)).getUserObject().toString());
        Card red = coloursCategory.getRow(0);
        assertEquals("red", red.getValue(0));
        // The "(g:m)" suffix becomes option g of column 0 and is stripped from the value; "1,3"
        // gives level 1 and id 3.
        assertEquals("m", red.getOption("g", 0));
        assertEquals(1, red.getLevel());
        assertEquals(3, red.getId());
        assertEquals("\u017c\u00f3\u0142ty", coloursCategory.getRow(1).getValue(1));

        FileConvertion writer = new FileConvertion();
        writer.setStructure(structureOf(model));
        File file = File.createTempFile("vocabulary", ".txt");
        writer.writeToFile(writer.modelToString(model), file.getPath());
        // Writing the model back gives the input byte for byte, in the same line order.
        assertEquals(FILE, new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
        DefaultTreeModel again = new FileConvertion().loadModel(file.getPath());
        // The tree spans all three categories, red, yellow, black and day, so row 3 is day.
        assertEquals(4, new CategoryTree(again).getRowCount());
        assertEquals("dzie\u0144", new CategoryTree(again).getValueAt(3, 1));
    }

    @Test
    public void rowsParseEmptyColumnsOptionsAndExtrasAndNewCardsTakeTheNextId() throws Exception {
        CategoryStructure structure = structureOf(read(FILE));
        FileConvertion converter = new FileConvertion();
        // The leading ";" leaves column 0 empty, both options attach to column 1, and "4" is the
        // level; with no ",id" the card takes maxID plus one, 9 + 1 = 10.
        Card card = converter.parseRow(";pies(rq:psy)(g:m);4", structure);
        assertEquals("", card.getValue(0));
        assertEquals("pies", card.getValue(1));
        assertEquals("psy", card.getOption("rq", 1));
        assertEquals("m", card.getOption("g", 1));
        assertEquals(4, card.getLevel());
        assertEquals(10, card.getId());

        converter.setStructure(structure);
        // The id is written after a comma even though the input row had none.
        assertEquals(";pies(rq:psy)(g:m);4,10\n", converter.formatRow(card));
        converter.setIncludeProperties(false);
        // Columns are counted as english 0, polish 1, level 2, ID 3, so the order {1, 3} writes
        // "pies;10" without options.
        converter.setColumnOrder(new int[] { 1, 3 });
        assertEquals("pies;10\n", converter.formatRow(card));
        // a card without named fields reads any other field as ""
        assertEquals("", converter.parseRow("kot;cat;3", structure).getField("g"));
    }

    @Test
    public void rootRowsAndEscapedTitleLinesReadBack() throws Exception {
        // Without a "[" line, the title lines and rows after the blank line belong to the root
        // category itself.
        DefaultTreeModel model = read("{title=Test\n{LEStruct=english;polish;level,ID\n\n"
            + "{cat_title=Root\n{cat_title_fr=\\u0179r\\u00f3d\\u0142o\nred;czerwony;1,3\n\\\n");
        CategoryStructure structure = structureOf(model);
        Category root = structure.getCategory();
        assertEquals("\u0179r\u00f3d\u0142o", root.getProperties().getProperty("{cat_title_fr"));
        assertEquals("czerwony", root.getValueAt(0, 1));
        structure.setTitle("Mine");
        assertEquals("Mine", structure.getTitle());
    }

    @Test
    public void categoryWithoutTitleLinesTakesItsTitlesFromTheFirstRow() throws Exception {
        CategoryStructure structure = structureOf(read(FILE));
        // Without {cat_title lines, the first row supplies the titles, its first field as
        // {cat_title_fr and its second as {cat_title; that row is not counted as a card, and CRLF
        // line ends are accepted.
        String text = "Couleurs;Colours\r\nred;czerwony;1,3\r\n\\\r\n";
        Category category = new FileConvertion().readCategory(
            new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)), structure, 0);
        Properties titles = category.getProperties();
        assertEquals("Couleurs", titles.getProperty("{cat_title_fr"));
        assertEquals("Colours", titles.getProperty("{cat_title"));
        assertEquals(1, category.getRowCount());
        assertTrue(category.getRow(0).getValue(1).equals("czerwony"));
    }
}
