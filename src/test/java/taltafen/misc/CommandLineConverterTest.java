/*
 * Checks the command-line mode of TaltaFen.main against the bundled vocabulary. Each case calls
 * main with "-cmd" and its options, then reads back what it wrote to cmd-out.txt. The cases cover
 * the usage text, conversion options, HTML export and word translation. Some cases reload the
 * written file as a model to check the result row by row.
 */
package taltafen.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import taltafen.TaltaFen;
import taltafen.data.CategoryTree;
import taltafen.data.FileConvertion;

public class CommandLineConverterTest {

    /**
     * Wraps the options as "-cmd", options, "-outFile", "cmd-out.txt" and returns the file read as
     * ISO-8859-1. For example, run("-toHTML") passes {"-cmd", "-toHTML", "-outFile",
     * "cmd-out.txt"}. Every call overwrites the same file in the working directory, so each
     * loadModel below sees only the latest run.
     */
    private static String run(String... args) throws Exception {
        String[] all = new String[args.length + 3];
        all[0] = "-cmd";
        System.arraycopy(args, 0, all, 1, args.length);
        all[args.length + 1] = "-outFile";
        all[args.length + 2] = "cmd-out.txt";
        TaltaFen.main(all);
        return new String(Files.readAllBytes(Paths.get("cmd-out.txt")), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void aSingleArgumentPrintsTheUsage() throws Exception {
        // System.out is swapped to capture the usage text and restored in finally, so later tests
        // print normally even when main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            TaltaFen.main(new String[] { "-cmd" });
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("java taltafen.TaltaFen -cmd -translate wordToTranslate from to"));
    }

    @Test
    public void convertsTheVocabularyWithItsOptions() throws Exception {
        // With -showAttr the gender attribute appears as "(g:m)". Reloading that output must still
        // give 17 rows, with option "g" of row 1 read back as "m".
        String text = run("-file", "vocabulary.txt", "-showAttr");
        assertTrue(text.contains("\nchat(g:m);cat;gato;kat;Katze;gatto\n"));
        CategoryTree tree = new CategoryTree(new FileConvertion().loadModel("cmd-out.txt"));
        assertEquals(17, tree.getRowCount());
        assertEquals("m", tree.getRow(1).getOption("g", 0));

        // Sections 1_0 put column 1 before column 0, which gives "dog = chien". The before and
        // after strings wrap every entry and the whole tree.
        text = run("-sections", "1_0", "-separator", " = ", "-beforeLE", "<", "-afterLE", ">\n",
                   "-beforeTree", "BEGIN\n", "-afterTree", "END\n");
        assertTrue(text.startsWith("BEGIN\n{title=TaltaFen vocabulary\n{LEStruct=english;french;\n"));
        assertTrue(text.contains("\n<dog = chien>\n<cat = chat>\n"));
        assertTrue(text.endsWith("\\\nEND\n"));

        // Limiting both level bounds to 2 keeps horse but drops dog, leaving 6 rows when the
        // output is reloaded.
        text = run("-file", "vocabulary.txt", "-levelMin", "2", "-levelMax", "2");
        assertTrue(text.contains("\ncheval;horse;"));
        assertFalse(text.contains("\nchien;dog;"));
        assertEquals(6, new CategoryTree(new FileConvertion().loadModel("cmd-out.txt")).getRowCount());
    }

    @Test
    public void htmlExportClosesEveryRow() throws Exception {
        String html = run("-toHTML");
        assertTrue(html.startsWith("<HTML>"));
        assertTrue(html.contains("\n<TR><TD>chat</TD><TD>cat</TD><TD>gato</TD><TD>kat</TD><TD>Katze</TD><TD>gatto</TD></TR>\n"));
        assertFalse(html.contains("<TD</TD>"));
        assertTrue(html.endsWith("</BODY></HTML>"));
    }

    @Test
    public void translatesWordsAndFindsOthersThroughRulesAndOptions() throws Exception {
        // A plain lookup matches only whole words, so "cats" gives an empty string. With
        // -AdvancedSearch, plural forms are reduced and found in other columns.
        assertEquals("chien, chat!", run("-translate", "Dog, cat!", "1", "0"));
        assertEquals("", run("-translate", "cats", "1", "0"));
        assertEquals("chat", run("-translate", "cats", "1", "0", "-AdvancedSearch"));
        assertEquals("Maus", run("-translate", "mice", "1", "4", "-AdvancedSearch"));
        assertEquals("Katze", run("-translate", "chats", "0", "4", "-AdvancedSearch"));

        // a rules line too short for the searched column holds no rule
        File rules = new File("rules.txt");
        // The rules file is written to the working directory, where it is picked up, and it is
        // deleted in finally so later runs go back to their usual rules.
        Files.write(rules.toPath(), "french;english\ns>\nx>;s>\n".getBytes());
        try {
            assertEquals("chat", run("-translate", "cats", "1", "0", "-AdvancedSearch"));
        } finally {
            rules.delete();
        }
    }
}
