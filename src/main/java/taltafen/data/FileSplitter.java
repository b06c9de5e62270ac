/*
 * Builds a filtered, reordered copy of a vocabulary file through FileConvertion. splitToFile loads
 * the model, sorts every row by the chosen columns, and keeps only rows with at least two
 * non-empty values among those columns, placed in one category under a new root. It then writes
 * that category with just those columns, in the given order, and without options. Both the
 * constructor and main run two passes: the first writes a temporary file in the chosen order, and
 * the second reads it back and writes it with the identity order.
 */
package taltafen.data;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import taltafen.misc.SortedCategory;
import taltafen.misc.TextUtils;

public class FileSplitter {

    public FileSplitter() {
        int[] columns = new int[] { 1, 0 };
        int[] normalColumns = new int[] { 0, 1 };
        try {
            splitToFile("vocabulary.txt", "temp.txt", columns);
            splitToFile("temp.txt", "result.txt", normalColumns);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    public static void splitToFile(String inputFilename, String outputFilename, int[] columns) throws IOException {
        FileConvertion io = new FileConvertion();
        DefaultTreeModel treeModel = io.loadModel(inputFilename);
        System.out.println("resorting " + inputFilename);
        Category tree = new CategoryTree(treeModel);
        SortedCategory vocabulary = new SortedCategory(tree);
        // Sort keys are applied from the last listed column back to the first, so the final call
        // sorts on columns[0].
        for (int n = columns.length - 1; n >= 0; n--) {
            vocabulary.applySortOrder(columns[n], true);
        }
        System.out.println("filtering");
        CategoryStructure structure = (CategoryStructure)((DefaultMutableTreeNode)treeModel.getRoot()).getUserObject();
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(structure);
        Category keptRows = new MemoryCategory(structure, tree.getProperties());
        for (int n = 0; n < tree.getRowCount(); n++) {
            Card wantedRow = vocabulary.getRow(n);
            int fieldSet = 0;
            // Counting stops at two, and with a single column fieldSet can never reach two, so no
            // row is kept. Example: columns {1, 0} with values "" and "chat" give fieldSet 1, and
            // the row is dropped.
            for (int i = 0; (fieldSet < 2) && (i < columns.length); i++) {
                if ((wantedRow.getValue(columns[i]) != null) && (!wantedRow.getValue(columns[i]).equals(""))) {
                    fieldSet++;
                }
            }
            if (fieldSet >= 2) {
                keptRows.addRow(wantedRow);
            }
        }
        root.add(new DefaultMutableTreeNode(keptRows));
        treeModel = new DefaultTreeModel(root);
        System.out.println("writing file " + outputFilename);
        // Only the listed columns are written, in the listed order.
        io.setColumnOrder(columns);
        io.setIncludeProperties(false);
        FileOutputStream out = new FileOutputStream(outputFilename);
        DataOutputStream dataOut = new DataOutputStream(out);
        dataOut.writeBytes(io.modelToString(treeModel));
        dataOut.close();
        out.close();
    }

    public static void main(String[] args) {
        if (args.length < 3) {
            System.err.println("Syntax : java -cp taltafen.jar taltafen.data.FileSplitter <input file> <output file> <columns>");
            System.err.println("Eg:  java -cp taltafen.jar taltafen.data.FileSplitter vocabulary.txt en-fr.txt 0_1");
            return;
        }
        // For example, "2_0" gives columns {2, 0} and normalColumns {0, 1}.
        int[] columns = TextUtils.parseIntList(args[2], "_");
        int[] normalColumns = new int[columns.length];
        for (int n = 0; n < columns.length; n++) {
            normalColumns[n] = n;
        }
        try {
            splitToFile(args[0], args[1] + ".temp", columns);
            splitToFile(args[1] + ".temp", args[1], normalColumns);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
