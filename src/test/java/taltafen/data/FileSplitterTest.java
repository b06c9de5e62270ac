/*
 * Runs FileSplitter, which copies a chosen pair of columns of a vocabulary into a new file. The
 * arguments are source, target and the column numbers joined by "_". The output keeps the title,
 * names only the chosen languages in LEStruct, stores a sorted order for each section and lists
 * the rows sorted by the first chosen column, so a Searcher can use the result straight away.
 */
package taltafen.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.tree.DefaultTreeModel;

import org.junit.Test;

import taltafen.misc.Resource;
import taltafen.search.Searcher;

public class FileSplitterTest {

    @Test
    public void writesTheChosenColumnsSortedAndSearchableInOrder() throws Exception {
        // "1_4" takes source columns 1 and 4, which the output names english and german.
        FileSplitter.main(new String[] { "vocabulary.txt", "en-de.txt", "1_4" });
        String text = new String(Files.readAllBytes(Paths.get("en-de.txt")), "ISO-8859-1");
        // Section 0 is the identity order 0 to 16 because the rows are written already sorted by
        // their first column.
        assertTrue(text.startsWith("{title=TaltaFen vocabulary\n{LEStruct=english;german;\n"
            + "{sorted_section_0=0;1;2;3;4;5;6;7;8;9;10;11;12;13;14;15;16\n{sorted_section_1="));
        assertTrue(text.contains("\napple;Apfel\nbird;Vogel\nbread;Brot\ncat;Katze\n"));
        assertTrue(text.endsWith("\nwater;Wasser\nwindow;Fenster\n\\\n"));

        DefaultTreeModel model = new FileConvertion().loadModel("en-de.txt");
        Searcher searcher = new Searcher(model, new Resource(new String[] { "-SearchFrom=0", "-TranslateTo=1" }));
        // Each translated word is followed by a space; the unknown "zebra" adds nothing, which
        // leaves the trailing space after "Eule".
        assertEquals("Apfel Katze Fenster Wasser Eule ", searcher.translate("apple cat window water owl zebra"));
        CategoryTree tree = new CategoryTree(model);
        // Every row's first-column word is found at its own row index.
        for (int row = 0; row < tree.getRowCount(); row++)
            assertEquals(row, searcher.findIndex((String) tree.getValueAt(row, 0)));
    }

    @Test
    public void fewerArgumentsPrintTheSyntax() {
        // System.err is swapped for a buffer to catch the syntax text and restored in finally even
        // if main throws.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed));
        try {
            FileSplitter.main(new String[] { "vocabulary.txt", "out.txt" });
        } finally {
            System.setErr(err);
        }
        assertTrue(printed.toString().startsWith("Syntax : java -cp taltafen.jar taltafen.data.FileSplitter"));
        // With too few arguments no temporary output file is left behind.
        assertTrue(!new File("out.txt.temp").exists());
    }

    @Test
    public void defaultSplitWritesEnglishAndFrenchFromTheVocabulary() throws Exception {
        // The no-argument constructor runs a default split: temp.txt first, then result.txt with
        // english and french.
        new FileSplitter();
        assertTrue(new String(Files.readAllBytes(Paths.get("temp.txt"))).contains("\ndog;chien\n"));
        String result = new String(Files.readAllBytes(Paths.get("result.txt")));
        assertTrue(result.contains("{LEStruct=english;french;\n"));
        assertTrue(result.contains("\ndoor;porte\nduck;canard\n"));
    }
}
