package taltafen.data;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import taltafen.misc.Resource;
import taltafen.misc.Settings;
import taltafen.misc.TextUtils;

/**
* Converts vocabulary to a text for writing a text file and read vocabulary from a text file.
* Vocabulary is in a DefaultTreeModel whose root holds the CategoryStructure and whose nodes hold Categories.
* Vocabulary is saved in a file as a structure and categories hierarchically.
**/
public class FileConvertion {

    protected String tableStart;

    protected String tableEnd;

    protected String rowStart;

    protected String rowEnd;

    protected String headerText;

    protected String footerText;

    protected String emptyCellText;

    protected int[] columnOrder;

    protected int depth;

    protected int tabChar;

    /** Rows whose level is outside levelMin..levelMax are not written. */
    protected int levelMin = Integer.MIN_VALUE;

    protected int levelMax = Integer.MAX_VALUE;

    protected String fieldSeparator;

    protected String itemSeparator;

    protected boolean includeProperties;

    protected boolean writeEmpty;

    protected String headerMethodName;

    private boolean htmlMode;

    public boolean sqlMode;

    private int sqlIdCounter;

    protected CategoryStructure structure;

    private static final int openParen = '(';

    private static final int colon = ':';

    private static final int closeParen = ')';

    private static final int semicolon = ';';

    /**
    * Create a new FileConvertion for the tree/text file conversion.
    */
    public FileConvertion() {
        tableStart = new String();
        // The default table end is a line holding a single backslash, the marker readCategory
        // stops at.
        tableEnd = "\\\n";
        rowStart = new String();
        rowEnd = "\n";
        headerText = new String();
        footerText = new String();
        emptyCellText = "";
        columnOrder = new int[] {0, 1, 2, 3, 4, 5};
        depth = 0;
        tabChar = '\t';
        fieldSeparator = ";";
        itemSeparator = ",";
        includeProperties = true;
        writeEmpty = true;
        headerMethodName = "stringBeforeCat";
        htmlMode = false;
        sqlMode = false;
        sqlIdCounter = 0;
    }

    /**
    * Set the separator for item in a row.
    * The default separator for fields while converting to a string is ";" and
    * the default separator for items (string fields) while converting to a string is ",".
    * @param fieldSep separator for fields
    * @param itemSep separator for items
    */
    public void setItemSeparators(String fieldSep, String itemSep) {
        fieldSeparator = fieldSep;
        itemSeparator = itemSep;
    }

    /**
    * Set the start rows delimiter and end rows delimiter.
    * The default start rows delimiter while converting to a string is "" and
    * the default end rows delimiter while converting to a string is "\n".
    * @param startSep start rows delimiter
    * @param endSep end rows delimiter
    */
    public void setRowDelimiters(String startSep, String endSep) {
        rowStart = startSep;
        rowEnd = endSep;
    }

    /**
    * Set the start table delimiter and end table delimiter.
    * The default start table delimiter while converting to a string is "" and
    * the default end table delimiter while converting to a string is "\\\n".
    * @param startSep start table delimiter
    * @param endSep end table delimiter
    */
    public void setTableDelimiters(String startSep, String endSep) {
        tableStart = startSep;
        tableEnd = endSep;
    }

    /**
    * Set the text that will be written at the start and the end of the file.
    * @param headText text that will be written at the start of the file
    * @param foot text that will be written at the end of the file
    */
    public void setHeaderFooter(String headText, String foot) {
        headerText = headText;
        footerText = foot;
    }

    /**
    * Set the setting of the optional should be used while converting to a string.
    * The optional is written as : "(name:value)"
    * @param include true if the optionals should be included
    */
    public void setIncludeProperties(boolean include) {
        includeProperties = include;
    }

    /**
    * Set the order of the fields when the cards will be written to a string.
    * By default the order is normal.
    * If you need reverse reading, change the order with something like
    * converter.setColumnOrder(new int[] { 1, 0 });.
    * @param order order of the fields
    */
    public void setColumnOrder(int[] order) {
        // The array is kept as given, so later changes to it by the caller change the output.
        columnOrder = order;
    }

    /**
    * Set the structure to read or write text files.
    * @param newStructure the structure to set
    */
    public void setStructure(CategoryStructure newStructure) {
        structure = newStructure;
        // The column order is reset to the identity over the structure's names plus its extra
        // fields: 4 names and 2 extras give {0, 1, 2, 3, 4, 5}.
        columnOrder = new int[newStructure.getStructureNames().length + newStructure.getExtraCount()];
        for (int n = 0; n < columnOrder.length; n++) {
            columnOrder[n] = n;
        }
    }

    /**
    * Set the start depth of the category to write to a string.
    * The string representation of the vocabulary tree/file is with a category on a line and 
    * each description delimited by brakets depending on his level.
    * @param startDepth the start depth
    */
    public void setDepth(int startDepth) {
        depth = startDepth;
    }

    /**
    * Set the tab character.
    * @param tab the tab character
    */
    public void setTabChar(int tab) {
        tabChar = tab;
    }

    public void setLevelMin(int level) {
        levelMin = level;
    }

    public void setLevelMax(int level) {
        levelMax = level;
    }

    /**
    * Set html output format.
    * Output file will be html file viewable in any web browser.
    */
    public void useHtmlFormat() {
        headerText = "<HTML><HEAD><TITLE>Vocabulary</TITLE></HEAD>\n<BODY BGCOLOR='E4E0D1' VLINK='Navy'>\n<CENTER><FONT SIZE='5' COLOR='Red'>Vocabulary</FONT></CENTER>\n<BR>";
        footerText = "Copyright 1998-2006 Sample Author\n</BODY></HTML>";
        // htmlBeforeCat opens each category's table after its title.
        tableStart = "";
        headerMethodName = "htmlBeforeCat";
        // The HTML table end has no backslash line, so readCategory, which waits for one, does not
        // read this output back.
        tableEnd = "</TABLE>";
        rowStart = "<TR><TD>";
        rowEnd = "</TD></TR>\n";
        emptyCellText = "<br>";
        fieldSeparator = "</TD><TD>";
        includeProperties = false;
        writeEmpty = false;
        htmlMode = true;
    }

    /**
    * Returns the html to write before each category.
    * It contains the category name and a table header with the field names.
    * @param cat the category
    * @param depth the depth of the category
    */
    protected String htmlBeforeCat(Category cat, int depth) {
        StringBuffer beforeCat = new StringBuffer();
        String title = cat.toString();
        beforeCat.append("<A NAME=\"" + title + "\">\n");
        beforeCat.append("<FONT COLOR=Blue SIZE=4>");
        beforeCat.append(title);
        beforeCat.append("</FONT>\n");
        beforeCat.append("<TABLE BORDER=1>\n");
        String[] colors = new String[] { "Red", "Blue", "Green", "Purple", "Yellow", "Black" };
        beforeCat.append("<TR>\n");
        String[] names = cat.getStructure().getFieldNames();
        for (int n = 0; n < columnOrder.length; n++) {
            // Header cells follow columnOrder, like the rows, and the colors repeat every six
            // columns. Each order entry must be a valid index into the field names.
            beforeCat.append("<TD><FONT COLOR=" + colors[n % colors.length] + ">" + names[columnOrder[n]] + "</FONT></TD>");
        }
        beforeCat.append("</TR>\n");
        return beforeCat.toString();
    }

    /**
    * Returns the string to write before each category.
    * It contains one '[' per depth level followed by the category titles.
    */
    protected String stringBeforeCat(Category cat, int depth) {
        StringBuffer beforeCat = new StringBuffer();
        // One '[' per level gives the depth readModel recovers through lastIndexOf('[').
        for (int n = 0; n < depth; n++) {
            beforeCat.append("[");
        }
        beforeCat.append("\n");
        Properties props = cat.getProperties();
        String[] langs = new String[] { "", "_fr", "_it", "_sp", "_nl", "_de" };
        for (int n = 0; n < langs.length; n++) {
            String val = props.getProperty("{cat_title" + langs[n]);
            if ((val != null) && (!val.equals(""))) {
                beforeCat.append("{cat_title");
                beforeCat.append(langs[n]);
                beforeCat.append("=");
                beforeCat.append(val);
                beforeCat.append("\n");
            }
        }
        return beforeCat.toString();
    }

    /**
    * Return the string corresponding to the row using the given column order,
    * field separator and options setting.
    */
    String formatRowWith(Card row, int[] columnOrder, String fieldSeparator, boolean useApostrophe, boolean useStar, boolean includeOptions, boolean showOnlyDifference) {
        // The given settings replace the converter's own only for this call and are restored
        // afterwards. During the call, other users of this instance see them.
        int[] oldColumnOrder = this.columnOrder;
        this.columnOrder = columnOrder;
        String oldFieldSeparator = this.fieldSeparator;
        this.fieldSeparator = fieldSeparator;
        boolean oldIncludeProperties = this.includeProperties;
        this.includeProperties = includeOptions;
        String result = formatRow(row);
        this.columnOrder = oldColumnOrder;
        this.fieldSeparator = oldFieldSeparator;
        this.includeProperties = oldIncludeProperties;
        return result;
    }

    /**
    * Return the string corresponding to the row.
    * @param row Card to add to the file
    */
    public String formatRow(Card row) {
        if (row == null) {
            return "";
        }
        StringBuffer rowText = new StringBuffer();
        rowText.append(rowStart);
        String separator = "";
        for (int n = 0; n < columnOrder.length; n++) {
            String value;
            // An index at or past the card's column count addresses an extra field, read through
            // getDirectValue after subtracting that count. With 2 columns, order entry 3 reads
            // extra 1.
            if (columnOrder[n] >= row.getColumnCount()) {
                value = row.getDirectValue(columnOrder[n] - row.getColumnCount());
            } else {
                value = row.getValue(columnOrder[n]);
            }
            if ((value == null) || (value.equals(""))) {
                rowText.append(emptyCellText);
            } else {
                rowText.append(value);
            }
            // Options exist only for regular columns. They are written right after the value as
            // "(name:value)", which parseRow reads back as options of the same column.
            if ((includeProperties) && (columnOrder[n] < row.getColumnCount())) {
                Settings curOptions = row.getOptions(columnOrder[n]);
                if (curOptions != null) {
                    Enumeration options = curOptions.keys();
                    while (options.hasMoreElements()) {
                        String curOption = (String)options.nextElement();
                        rowText.append("(" + curOption + ":" + curOptions.getSetting(curOption) + ")");
                    }
                }
            }
            // Extra fields are followed by the item separator and regular columns by the field
            // separator. This matches parseRow, which splits columns on ';' and the trailing list
            // on itemSeparator.
            separator = (columnOrder[n] >= row.getColumnCount()) ? itemSeparator : fieldSeparator;
            rowText.append(separator);
        }
        // Drops the whole separator after the final column, however long. Example: values "a"
        // and "b" plus one extra "x", with order {0, 1, 2}, build "a;b;x," and end as "a;b;x"
        // followed by rowEnd; in HTML the trailing "</TD><TD>" goes the same way.
        StringBuffer reducedText = TextUtils.deleteRange(rowText, rowText.length() - separator.length(), separator.length());
        reducedText.append(rowEnd);
        return reducedText.toString();
    }

    /**
    * Return the string corresponding to the structure.
    * Used if writing in a file.
    */
    public String structureToString(CategoryStructure struct, boolean write) {
        try {
            if (htmlMode) {
                StringBuffer header = new StringBuffer();
                header.append("<CENTER><FONT SIZE=2 COLOR=red>");
                header.append(struct.getTitle());
                header.append("</FONT></CENTER>\n<P>\n");
                if ((struct.getCopyright() != null) && (!struct.getCopyright().equals(""))) {
                    header.append("<FONT SIZE=3 COLOR=green>Copyright : ");
                    header.append(struct.getCopyright());
                    header.append("</FONT>\n<P>\n");
                }
                // The structure's root category is written at depth 0, so it gets no '[' marker.
                String content = categoryToString(struct.getCategory(), 0);
                return header.toString() + content;
            } else {
                // maxID stores the card counter so that readStructure can restore it and cards
                // read later get ids above the saved ones.
                struct.setValue("maxID", "" + struct.getCounter());
                ByteArrayOutputStream structStream = new ByteArrayOutputStream();
                // With write true the structure is saved with the current column order; otherwise
                // the raw store is saved as it is.
                if (write) {
                    struct.save(structStream, columnOrder, false);
                } else {
                    struct.getStore().save(structStream, "");
                }
                structStream.close();
                boolean oldWrite = writeEmpty;
                // Empty categories are left out only for this call; the previous setting is
                // restored afterwards.
                writeEmpty = false;
                String content = categoryToString(struct.getCategory(), 0);
                writeEmpty = oldWrite;
                return structStream.toString() + content;
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return "";
    }

    /**
    * Return the string corresponding to the category and its rows.
    * @param cat the Category to convert
    * @param depth the depth of the category in the tree
    */
    public String categoryToString(Category cat, int depth) {
        // With writeEmpty off, a category without rows produces nothing, not even its header or
        // end marker.
        if ((!writeEmpty) && (cat.getRowCount() == 0)) {
            return "";
        }
        StringBuffer catText = new StringBuffer();
        catText.append(tableStart);
        if (!headerMethodName.equals("")) {
            try {
                Class[] params = new Class[] { Category.class, Integer.TYPE };
                // getDeclaredMethod searches only the runtime class, so a subclass must declare
                // the header method itself. When the lookup or the call fails, a message is
                // printed and the category is written without a header.
                Method beforeCatMethod = getClass().getDeclaredMethod(headerMethodName, params);
                String headerText = (String)beforeCatMethod.invoke(this, new Object[] { cat, new Integer(depth) });
                catText.append(headerText);
            } catch (Exception e) {
                System.err.println("Method " + headerMethodName + " unknown");
            }
        }
        if (sqlMode) {
            if (!(cat instanceof SQLCategory)) {
                // A category not yet stored as SQL is copied row by row into a new SQLCategory
                // under the number about to be written.
                SQLCategory newSQLCat = new SQLCategory(cat.getStructure(), cat.getProperties(), sqlIdCounter, true);
                Enumeration rowsToCopy = cat.rowEnumeration();
                while (rowsToCopy.hasMoreElements()) {
                    newSQLCat.addRow((Card)rowsToCopy.nextElement());
                }
            }
            // In SQL mode no rows are written. The category becomes a line of "@" plus a sequence
            // number, which readCategory turns back into an SQLCategory with that id. Numbers
            // start at 0 and rise by one per category this converter writes.
            return catText.toString() + "@" + sqlIdCounter++ + "\n" + tableEnd;
        } else {
            Enumeration rows = cat.rowEnumeration();
            while (rows.hasMoreElements()) {
                Card curRow = (Card)rows.nextElement();
                if (curRow.getLevel() >= levelMin && curRow.getLevel() <= levelMax) {
                    catText.append(formatRow(curRow));
                }
            }
        }
        catText.append(tableEnd);
        return catText.toString();
    }

    /**
    * Return the string corresponding to the tree from the tree model.
    * Used if writing in a file.
    * @param treeModel DefaultTreeModel containing the CategoryStructure and the Categories
    */
    public String modelToString(DefaultTreeModel treeModel) {
        StringBuffer modelText = new StringBuffer();
        modelText.append(headerText);
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();
        // Preorder visits each parent before its children, the order readModel relies on to attach
        // a category under the last node one level up.
        Enumeration nodes = root.preorderEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode curNode = (DefaultMutableTreeNode)nodes.nextElement();
            // The root holding the structure has depth 0, so top-level categories get depth 1.
            int curDepth = treeModel.getPathToRoot(curNode).length - 1;
            if ((curNode.getUserObject() != null) && (curNode.getUserObject() instanceof Category)) {
                modelText.append(categoryToString((Category)curNode.getUserObject(), curDepth));
            } else if ((curNode.getUserObject() != null) && (curNode.getUserObject() instanceof CategoryStructure)) {
                structure = (CategoryStructure)curNode.getUserObject();
                modelText.append(structureToString(structure, true));
            }
        }
        modelText.append(footerText);
        return modelText.toString();
    }

    /**
    * Get a Card by parsing a string corresponding to a row.
    * The string will be split in length(structure) parts.
    * Each element will be split to test if there are options.
    * @param row String containing the row
    * @param structure CategoryStructure pointing to the correct structure
    */
    public Card parseRow(String row, CategoryStructure structure) {
        int structureLength = structure.getFieldCount();
        Card newCard = new Card(structureLength);
        int i = 0;
        int start = 0;
        int end = 0;
        while ((end != -1) && (i < structureLength)) {
            String item = null;
            // Columns are always split on ';', whatever fieldSeparator is set to.
            end = row.indexOf(semicolon, start);
            if (end == -1) {
                item = row.substring(start);
            } else {
                // Two adjacent ';' leave the column empty and move on to the next one.
                if (start == end) {
                    i++;
                    start = end + 1;
                    continue;
                }
                item = row.substring(start, end);
                start = end + 1;
            }
            // Text before the first '(' is the value, and each "(name:value)" after it becomes an
            // option of that column. Example: "chat(g:m)" gives value "chat" and option g=m.
            int startOptions = item.indexOf(openParen, 0);
            if (startOptions == -1) {
                newCard.setValue(item, i);
            } else {
                newCard.setValue(item.substring(0, startOptions), i);
                while (startOptions != -1) {
                    int optionSep = item.indexOf(colon, startOptions);
                    int optionEnd = item.indexOf(closeParen, startOptions);
                    newCard.setOption(item.substring(startOptions + 1, optionSep), item.substring(optionSep + 1, optionEnd), i);
                    startOptions = item.indexOf(openParen, startOptions + 1);
                }
            }
            i++;
        }
        i = 0;
        // The text after the last ';' read holds named fields as "(name:value)". After the first
        // ')' come the extra items, split on itemSeparator and assigned in order to the
        // structure's id names.
        String listPart = (end == -1) ? "" : row.substring(end + 1);
        int startOptions = listPart.indexOf(openParen, 0);
        while (startOptions != -1) {
            int optionSep = listPart.indexOf(colon, startOptions);
            int optionEnd = listPart.indexOf(closeParen, startOptions);
            newCard.setField(listPart.substring(startOptions + 1, optionSep), listPart.substring(optionSep + 1, optionEnd));
            startOptions = listPart.indexOf(openParen, startOptions + 1);
        }
        int listStart = listPart.indexOf(closeParen, 0) + 1;
        int listEnd = 0;
        while ((listEnd != -1) && (i < structure.getExtraCount())) {
            String item = null;
            listEnd = listPart.indexOf(itemSeparator, listStart);
            if (listEnd == -1) {
                item = listPart.substring(listStart);
            } else {
                if (listStart == listEnd) {
                    i++;
                    listStart = listEnd + 1;
                    continue;
                }
                item = listPart.substring(listStart, listEnd);
                listStart = listEnd + 1;
            }
            newCard.setField(structure.getIdName(i), item);
            i++;
        }
        // A card read without a positive id gets the structure's next counter value.
        if (newCard.getId() <= 0) {
            newCard.setId(structure.nextCounter());
        }
        return newCard;
    }

    /**
    * Get the structure from a InputStream.
    * The structure properties are read until a line starting with '{'.
    * If the line found is not "[", the first category follows.
    * @see #readModel(java.io.InputStream)
    * @param in InputStream that has the format of the structure file
    * @return the CategoryStructure object
    */
    public CategoryStructure readStructure(InputStream in) throws IOException {
        CategoryStructure newStructure = new CategoryStructure();
        // Reading stops at the first line starting with '{'. The returned content decides whether
        // a first category follows.
        String content = newStructure.getStore().loadLines(in, "{");
        // maxID restores the card counter written by structureToString; a missing or blank value
        // leaves the default.
        if ((newStructure.getRawValue("maxID") != null) && (!newStructure.getRawValue("maxID").trim().equals(""))) {
            newStructure.setCounter(Integer.parseInt(newStructure.getRawValue("maxID")));
        }
        if (!content.equals("[")) {
            newStructure.setCategory(readCategory(in, newStructure, 0));
            readLine(in);
        } else {
            newStructure.setCategory(new MemoryCategory(newStructure));
        }
        return newStructure;
    }

    /**
    * Get the category from an InputStream.
    * The category starts with its titles as "{cat_title...=..." lines
    * or as a row containing the titles.
    * Then follows either "@[number]" for SQL categories or the rows of the category,
    * the backslash '\' line showing the end of the category.
    * @param in InputStream containing the cat definition
    * @param struct the structure the category belongs to
    * @param depth index given to the category
    */
    public Category readCategory(InputStream in, CategoryStructure struct, int depth) {
        String newRow = "< file problem>";
        try {
            Properties props = new Properties();
            String nextLine = newRow = readLine(in);
            // At the end of the stream there is no category to read.
            if (nextLine == null) {
                return null;
            }
            nextLine = TextUtils.unescapeUnicode(nextLine);
            // Title lines are "key=value" with keys such as "{cat_title_fr", as written by
            // stringBeforeCat. Only the first '=' splits, so the value may itself contain '='.
            while (nextLine.startsWith("{cat_title")) {
                int index = nextLine.indexOf("=");
                props.put(nextLine.substring(0, index), nextLine.substring(index + 1));
                nextLine = TextUtils.unescapeUnicode(readLine(in));
            }
            // Without title lines, the first line is read as a row whose columns give the titles:
            // column 0 the "_fr" title, 1 the plain one, then "_sp", "_nl", "_de" and "_it". Any
            // exception stops the copying and keeps the titles already set.
            if (props.isEmpty()) {
                Card catNames = null;
                try {
                    catNames = parseRow(nextLine, struct);
                } catch (Exception e) {
                    // A line that cannot be parsed as a row becomes both the plain and the "_fr"
                    // title.
                    props.put("{cat_title", nextLine);
                    props.put("{cat_title_fr", nextLine);
                }
                try {
                    props.put("{cat_title_fr", catNames.getValue(0));
                    props.put("{cat_title", catNames.getValue(1));
                    props.put("{cat_title_sp", catNames.getValue(2));
                    props.put("{cat_title_nl", catNames.getValue(3));
                    props.put("{cat_title_de", catNames.getValue(4));
                    props.put("{cat_title_it", catNames.getValue(5));
                } catch (Exception e) {
                }
                nextLine = readLine(in);
            }
            nextLine = TextUtils.unescapeUnicode(nextLine);
            // "@" plus a number marks a category whose rows are held as SQL, as categoryToString
            // writes it in SQL mode.
            if (nextLine.startsWith("@")) {
                int id = Integer.parseInt(nextLine.substring(1));
                SQLCategory newSQLCat = new SQLCategory(struct, props, id, false);
                newSQLCat.setIndex(depth);
                // Consumes the end-of-category line that follows the "@" line.
                nextLine = readLine(in);
                return newSQLCat;
            }
            Category result = new MemoryCategory(struct);
            result.setIndex(depth);
            result.setProperties(props);
            // A line holding a single backslash ends the category; it is the default tableEnd.
            while (!nextLine.equals("\\")) {
                // A row that fails to parse is reported and skipped, so the rest of the category
                // is still read.
                try {
                    Card newCard = parseRow(nextLine, struct);
                    result.addRow(newCard);
                } catch (NullPointerException npe) {
                    System.err.println("Error nullPE : " + nextLine);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("Error : " + nextLine);
                }
                nextLine = TextUtils.unescapeUnicode(readLine(in));
            }
            return result;
        } catch (IOException ioe) {
            System.err.println("Error while parsing line : " + newRow);
            ioe.printStackTrace();
            return null;
        }
    }

    /**
    * Read a line from an InputStream until there is encountered a "\n", a "\r" or end of file.
    * @param in InputStream wanted to get the first line
    * @return the line depending on the given stream
    * @throws IOException
    */
    public static String readLine(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        char[] buffer = new char[100];
        int index = 0;
        // A stream already at its end gives null, while an empty line gives "".
        int c = in.read();
        if (c == -1) {
            return null;
        }
        while ((c != '\n') && (c != -1) && (c != '\r')) {
            // Each byte becomes one char, the inverse of DataOutputStream.writeBytes, which keeps
            // only the low byte of each char.
            buffer[index] = (char)c;
            c = in.read();
            index++;
            // Full 100-char chunks are moved to the StringBuffer so lines of any length fit.
            if (index == 100) {
                stringBuffer.append(buffer);
                index = 0;
            }
        }
        // After '\r' one more byte is consumed, taken as the '\n' of a "\r\n" pair.
        if (c == '\r') {
            in.read();
        }
        stringBuffer.append(buffer, 0, index);
        return stringBuffer.toString();
    }

    /**
    * Return a tree model from a structure file.
    * First part of the stream contains the structure, read with readStructure.
    * Then follow the categories. The number of '[' on the line before a category
    * gives the level of the category in the tree.
    * Lines starting with "//" or "#" are skipped.
    * @see #readStructure(java.io.InputStream)
    * @param in InputStream of the structure file
    * @return the model from the InputStream
    * @throws IOException, the stream doesn't exist
    */
    public DefaultTreeModel readModel(InputStream in) throws IOException {
        // A 262144-byte (256 KiB) buffer. All reads below must go through it, not the raw stream,
        // or bytes already buffered would be skipped.
        BufferedInputStream buffer = new BufferedInputStream(in, 262144);
        String nextLine = new String();
        Category newCat = null;
        int currentID = 0;
        CategoryStructure structure = readStructure(buffer);
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(structure);
        DefaultTreeModel model = new DefaultTreeModel(root);
        structure.getSorter().setTreeModel(model);
        while (nextLine != null) {
            if (!nextLine.startsWith("//") && !nextLine.startsWith("#")) {
                // lastIndexOf gives the bracket count minus one. stringBeforeCat writes one '['
                // for a top-level category (depth 1 below the root), which reads back as 0,
                // meaning a child of the root. A line with no bracket also gives 0.
                int depth = nextLine.lastIndexOf('[');
                if (depth == -1) {
                    depth = 0;
                }
                newCat = readCategory(buffer, structure, currentID);
                if (newCat != null) {
                    DefaultMutableTreeNode newCategoryNode = new DefaultMutableTreeNode(newCat);
                    newCategoryNode.setAllowsChildren(true);
                    DefaultMutableTreeNode parentNode = root;
                    // Walking down the last child depth times attaches the category under the most
                    // recently added category one level up. This needs parents to come before
                    // their children, as preorder writing gives; otherwise getLastChild throws.
                    for (int n = 0; n < depth; n++) {
                        parentNode = (DefaultMutableTreeNode)parentNode.getLastChild();
                    }
                    parentNode.insert(newCategoryNode, parentNode.getChildCount());
                    // Each category's index is the number of rows in the categories read before
                    // it. After categories of 10 and 5 rows, the next one gets index 15.
                    currentID += newCat.getRowCount();
                }
                nextLine = TextUtils.unescapeUnicode(readLine(buffer));
            } else {
                nextLine = readLine(buffer);
            }
            // readCategory returns null at the end of the stream or on a read error, which ends
            // the loop.
            if (newCat == null) {
                break;
            }
        }
        buffer.close();
        return model;
    }

    /**
    * Return a tree model from a structure file.
    * Open the resource and call readModel(java.io.InputStream) to get the DefaultTreeModel.
    * @see #readModel(java.io.InputStream)
    * @return the DefaultTreeModel from the InputStream
    */
    public DefaultTreeModel loadModel(String path) {
        try {
            InputStream in = Resource.openResource(path);
            DefaultTreeModel newModel = readModel(in);
            in.close();
            return newModel;
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return null;
    }

    /**
    * Write the tree in the file filename.
    * Set the optional converter settings by calling the corresponding methods.
    * @param tree string corresponding to the tree
    * @param filename Output filename
    * @see #modelToString(javax.swing.tree.DefaultTreeModel)
    */
    public void writeToFile(String tree, String filename) {
        try {
            FileOutputStream out = new FileOutputStream(filename);
            DataOutputStream dataOut = new DataOutputStream(out);
            // writeBytes keeps only the low byte of each char, so the text is Unicode-escaped
            // first; readCategory unescapes it line by line.
            dataOut.writeBytes(TextUtils.escapeUnicode(tree));
            dataOut.close();
            out.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
}
