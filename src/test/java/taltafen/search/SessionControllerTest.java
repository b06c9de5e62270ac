/*
 * Drives SessionController through start-up, tree and row selection, filtering and sorting,
 * scoring and column settings. Each controller is built fresh from command-line style options with
 * its own frame. The controller is then queried through its resources, tree model, selection
 * models and change events. The tests share files in the working directory, such as
 * vocabulary_fast.txt, which start-up writes and later cases reuse.
 */
package taltafen.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JFrame;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import org.junit.Test;

import taltafen.data.AnswerCounter;
import taltafen.data.Card;
import taltafen.data.Category;
import taltafen.misc.CategoryFilter;
import taltafen.misc.SortedCategory;

public class SessionControllerTest {

    /**
     * The frame title "TaltaFen " is where the controller appends the loaded file name, giving
     * "TaltaFen [vocabulary.txt]".
     */
    private static SessionController start(String... args) {
        return new SessionController(new JFrame("TaltaFen "), null, args);
    }

    /**
     * String.valueOf turns each category into its title and writes "null" for a missing entry
     * instead of throwing.
     */
    private static String[] titles(Category[] categories) {
        String[] titles = new String[categories.length];
        for (int i = 0; i < categories.length; i++)
            titles[i] = String.valueOf(categories[i]);
        return titles;
    }

    @Test
    public void startUpLoadsTheStartingFileOrTheBundledVocabularyAndTheScore() throws Exception {
        // The cache file is deleted first so that start-up has to rebuild it. An empty
        // StartingFile falls back to the bundled vocabulary, and the rebuilt file must hold a
        // sorted section for column 5.
        new File("vocabulary_fast.txt").delete();
        SessionController controller = start("-StartingFile=");
        assertTrue(new String(Files.readAllBytes(Paths.get("vocabulary_fast.txt"))).contains("\n{sorted_section_5="));
        assertTrue(controller.getRootCategory().getSorter().hasSortedRows(5));
        assertEquals(17, controller.getCurrentCategory().getRowCount());

        // A starting file that does not exist also falls back to vocabulary.txt, as shown by the
        // title and the 17 rows.
        controller = start("-StartingFile=missing.txt");
        assertEquals("TaltaFen [vocabulary.txt]", controller.getFrame().getTitle());
        assertEquals(17, controller.getCurrentCategory().getRowCount());

        // A serialized AnswerCounter with one hit for card 5 is read back through -ScoreFile. A
        // file that is not a serialized counter, here the text cache, yields a fresh counter with
        // no attempts.
        AnswerCounter stored = new AnswerCounter();
        stored.record(true, 5);
        File scoreFile = File.createTempFile("score", ".ser");
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(scoreFile));
        out.writeObject(stored);
        out.close();
        assertEquals(1, start("-ScoreFile=" + scoreFile.getPath()).getScore().getHits(5));
        AnswerCounter fresh = start("-ScoreFile=vocabulary_fast.txt").getScore();
        assertEquals(0, fresh.getAttempts(5));
    }

    @Test
    public void selectedCategoriesFollowTheTreeAndIncludeSubCategories() {
        // Selecting the Animals node returns only Animals. With IncludeSubCategories set to Yes,
        // its child Birds is added. Selecting the root returns all 5 categories with the root
        // first, and the root still comes first when the setting is No.
        SessionController controller = start();
        DefaultTreeSelectionModel selection = new DefaultTreeSelectionModel();
        controller.setSelectionModels(new DefaultListSelectionModel(), selection);
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) controller.getTreeModel().getRoot();
        DefaultMutableTreeNode animals = (DefaultMutableTreeNode) root.getChildAt(0);
        selection.setSelectionPath(new TreePath(animals.getPath()));
        assertArrayEquals(new String[] { "Animals" }, titles(controller.getSelectedCategories()));
        controller.getResources().setSetting("IncludeSubCategories", "Yes");
        assertArrayEquals(new String[] { "Animals", "Birds" }, titles(controller.getSelectedCategories()));
        selection.setSelectionPath(new TreePath(root));
        Category[] all = controller.getSelectedCategories();
        assertEquals(5, all.length);
        assertSame(controller.getRootCategory().getCategory(), all[0]);
        controller.getResources().setSetting("IncludeSubCategories", "No");
        assertSame(controller.getRootCategory().getCategory(), controller.getSelectedCategories()[0]);
    }

    @Test
    public void questionsAreFoundThroughTheFilterAndTheSort() {
        SessionController controller = start();
        DefaultListSelectionModel rows = new DefaultListSelectionModel();
        controller.setSelectionModels(rows, new DefaultTreeSelectionModel());
        // The current category is a filter over a sorted view. Sorting column 1 with false puts
        // "house" before "horse" ('u' after 'r'), so after filtering on "ho" the rows stay in that
        // reversed order.
        CategoryFilter filter = (CategoryFilter) controller.getCurrentCategory();
        ((SortedCategory) filter.getSource()).sortByColumn(1, false);
        filter.setSearch("ho", true, new int[] { 1 });
        assertEquals("house", controller.questionAt(0).getValue(1));
        assertEquals("House", controller.categoryAt(0).toString());
        assertEquals(0, controller.categoryRowAt(0));
        // Rows 0 and 1 are selected, so getSelectedQuestions returns both cards in order.
        // getSelectedQuestion is expected to give the horse card, which is row 1.
        rows.setSelectionInterval(0, 1);
        Card[] selected = controller.getSelectedQuestions();
        assertEquals("house", selected[0].getValue(1));
        assertEquals("horse", selected[1].getValue(1));
        assertEquals("cheval", controller.getSelectedQuestion().getValue(0));
    }

    @Test
    public void questionsAndAnswersFireTheirEventsAndCount() {
        SessionController controller = start();
        List<String> events = new ArrayList<String>();
        controller.getChangeSupport().addPropertyChangeListener(e -> events.add(e.getPropertyName()));
        // Setting the same card twice fires "question" twice. Each answer fires "goodAnswer"
        // whether it is right or wrong. The counts are kept under card.getId(), which the
        // assertions read as 3, giving 2 hits out of 3 attempts.
        Card card = controller.questionAt(2);
        controller.setQuestion(card, controller.getCurrentCategory());
        controller.setQuestion(card, controller.getCurrentCategory());
        controller.recordAnswer(true, card.getId());
        controller.recordAnswer(true, card.getId());
        controller.recordAnswer(false, card.getId());
        assertEquals(2, controller.getScore().getHits(3));
        assertEquals(3, controller.getScore().getAttempts(3));
        assertEquals(List.of("question", "question", "goodAnswer", "goodAnswer", "goodAnswer"), events);
        assertSame(card, controller.getQuestion());
    }

    @Test
    public void setTreeModelDropsColumnsPastTheColumnCount() {
        // Column 8 is past the vocabulary's column count, so it is dropped from ShowColumns.
        // ColumnsWidth is cut to the same two entries, and SortedColumn=8 falls back to 0.
        SessionController controller = start("-ShowColumns=0_7_8", "-ColumnsWidth=100_80_60", "-SortedColumn=8");
        assertEquals("0_7", controller.getResources().getString("ShowColumns"));
        assertEquals("100_80", controller.getResources().getString("ColumnsWidth"));
        assertEquals("0", controller.getResources().getString("SortedColumn"));
    }
}
