package taltafen.search;

import java.util.StringTokenizer;

import javax.swing.tree.DefaultTreeModel;

import taltafen.data.Card;
import taltafen.data.Category;
import taltafen.data.CategoryTree;
import taltafen.data.MemoryCategory;
import taltafen.misc.Resource;
import taltafen.misc.SortedCategory;
import taltafen.misc.SortedRowCache;

/**
 * A searcher takes in a dictionary table and search for the keys or translations.<br><br>
 * The dictionary model is the data array.
 * Each data model has fields or columns. For example, the first field could be the english
 * word, the second the french.<br><br>
 * 
 * @see taltafen.data.Category
 */
public class Searcher
{
    /** 
     * The call to the Tokenizer. 
     */
    private StringTokenizer tokens;

    /** 
     * The table with the data.
     */
    private CategoryTree table;
    
    /**
     * The number of rows in the table.
     */
    private int rowCount;
        
    /**
     * The resources for the format of the card to lookup and other settings.
     */
    private Resource resources;
    
    /**
     * Provides orderings of table rows per column; set once from the table's structure.
     */
    private SortedRowCache sortedIndex;
    
    /**
     * Table row indices ordered by the search column. When null, searchSorted falls back to a
     * linear scan.
     */
    private int[] sortedRows;
    
    /**
     * The field used as key in the search.
     */
    private int searchColumn;
    
    /**
     * The field used in the translations.
     */
    private int translationColumn;
       
    /**
     * Indicates if we should try to extract the root of the word and/or suffixes/prefixes.
     */
    private boolean advancedSearch = false;
    
    private RuleSet ruleSet;
    
    /**
     * Constructor where you pass the table as a data model.
     * 
     * @param data the data in a data model format.
     * @param resources the settings of the search.
     */
    public Searcher(DefaultTreeModel data, Resource resources)
    {    	
    	table = new CategoryTree(data);
		this.resources = resources;
		sortedIndex = table.getStructure().getSorter();
		searchColumn = resources.getInt("SearchFrom");
		sortedRows = sortedIndex.getSortedRows(searchColumn);
		translationColumn = resources.getInt("TranslateTo");
		advancedSearch = resources.isTrue("AdvancedSearch");
		if (advancedSearch)
			ruleSet = new RuleSet(table, searchColumn);
    }
	    
    /**
     * Collects the rows of the dictionary matching the words of the text.
     * @param word the text to search.
     * @return a category with the rows found.
     */
    public Category search(String word)
    {
        // The result shares the table's structure, so found cards keep the same columns.
        Category found = new MemoryCategory(table.getStructure());
        Card foundRow;
        
        // Divide the sentence in words separated by , . ...
        tokenize(word);
        
        while (tokens.hasMoreTokens())
        {
            String nextToken = tokens.nextToken();
            if (isSeparator(nextToken))
                continue;
            foundRow = findRow(nextToken);
            if (foundRow != null)
            	found.addRow(foundRow);
        }
        return found;
    }
    
    
    /**
     * Translates each word of the text, keeping the separators.
     */
    public String translate(String word)
    {
    	// Settings are reread on each call so a change of languages takes effect without building
    	// a new Searcher. The RuleSet is rebuilt for the current search column.
    	searchColumn = resources.getInt("SearchFrom");
		sortedRows = sortedIndex.getSortedRows(searchColumn);
		translationColumn = resources.getInt("TranslateTo");
		advancedSearch = resources.isTrue("AdvancedSearch");
		if (advancedSearch)
			ruleSet = new RuleSet(table, searchColumn);
		
        // Divide the sentence in words separated by , . ...
        tokenize(word);
        
        String translatedWord = new String();
        
        while (tokens.hasMoreTokens())
        {
            String nextToken = tokens.nextToken();
            if (isSeparator(nextToken))
            {
                // Separators are copied unchanged, so spacing and punctuation survive in the
                // output.
                translatedWord = translatedWord + nextToken;
                continue;
            }
            translatedWord = translatedWord + lookup(nextToken);
        }
        return translatedWord;
    }
    
    /**
     * Extract the token of the word sent regarding the lexical rules.
     */
    private void tokenize(String word)
    {
        String separator = resources.getString("SearchSeparator");
        // A setting written as the two characters backslash and n stands for a newline.
        if (separator.equals("\\n"))
        	separator = "\n";
        // An empty setting uses the built-in delimiter set, which also splits on digits. The final
        // true returns delimiters as tokens, which translate needs to keep them.
        if (separator.equals(""))
            tokens = new StringTokenizer(word, "«»(){}[]<>#$£%&_*+-/=\\\"';,.:|¿?¡!0123456789 \t\n\r\f", true);
        else
            tokens = new StringTokenizer(word, separator, true);
        
    }
    
    /**
     * Check if the word extracted is a separator.
     * @param str the string to check for the separator.
     * @return true if the string is a separator.
     */
    private boolean isSeparator(String str)
    {
        // A separator is a whitespace-only token or a single non-letter character.
        return (str.trim().equals("") ||
                (str.length()==1 && !Character.isLetter(str.charAt(0))));
    }
        
    /** Search value in the search column
     *  @return the Card of the row found or null
     */
    public Card findRow(String value)
    {
        int foundIndex = findIndex(value);
        if (foundIndex != -1)
            return table.getRow(foundIndex);
        else
            return null;
    }
    
    /** Search value in the search column for a corresponding translation in another column
     *  @return a String that will contain the translation to the next word
     */
    public String lookup(String value)
    {        
        // One trailing non-letter character is dropped, e.g. "house," becomes "house" when only
        // spaces separate words. value must not be empty, or charAt throws.
        if (!Character.isLetter(value.charAt(value.length()-1)))
            value = value.substring(0, value.length()-1);
                
        int foundRow = findIndex(value);
        if (foundRow != -1)
        {
        	String foundTranslation = (String) table.getValueAt(foundRow, translationColumn);
        	// A null translation gives back the source word. An empty one gives back the source
        	// only when ShowNotFound is set, otherwise "".
        	if (foundTranslation==null || (foundTranslation.equals("") && resources.isTrue("ShowNotFound")))
        		return value;
        	return foundTranslation;
        }
        else if (resources.isTrue("ShowNotFound"))
            return value;
        else
            return "";
    }
    
    /**
     * Search the row where the value occurs in the search column.
     * @param value The value we are searching for.
     * @return the row where the value occurs of -1 if it doesn't.
     */
    public int findIndex(String value)
    {
    	
        int rowFound = -1;
        // Refreshed on each lookup because searchSorted and linearSearch bound their scans with
        // it.
        rowCount = table.getRowCount();
        
        rowFound = searchSorted(value);
        if (rowFound != -1)
        	return rowFound;        	
                
        // Order of fallbacks: sorted or linear match, then the rq option index, then suffix rules.
        if (advancedSearch)
        {
        	int alt = ruleSet.findRowByKey(value);
        	if (alt != -1)
        		return alt;
        	return ruleSet.findRuleMatch(this, value);
        }
        
        return -1;
    }
    
    

    /**
     * Package-private so RuleSet can retry rewritten words without applying rules again.
     */
    int searchSorted(String value)
    {
    	int rowFound = -1;
        // An empty table has no middle row to probe, so it takes the linear search.
        if (sortedRows!=null && rowCount>0)
        	rowFound = binarySearch(value, 0, rowCount);
        else
        	rowFound = linearSearch(value);
        return rowFound;
    }
    
    /**
     * It is better to use a binary search instead of a linear one since the list 
     * has an alphabetical order as we are searching for text.
     * @param value
     * @param start
     * @param endRow
     * @return the row where the value occurs.
     */
    public int binarySearch(String value, int start, int endRow)
    {
        // Returns a table row, not a position in sortedRows. It relies on compareStrings ordering
        // matching the order of sortedRows. Example: start 0, endRow 10 probes position 5, then
        // narrows to (0,5) or (5,10).
        int middle = (start+endRow)/2;
        int comp = SortedCategory.compareStrings(value, (String) table.getValueAt(sortedRows[middle], searchColumn));
        // Once the range shrinks to one position, the endRow position is also tried, since the
        // halving never probes it.
        if (middle == start)
        {	
            if (comp==0)
                return sortedRows[middle];
            else if (endRow>middle && endRow<sortedRows.length)
            {
            	return binarySearch(value, endRow, endRow);
            }
            else
                return -1;
        } 
        if (comp==0)
        {
            return sortedRows[middle];
        } else if (comp<0)
        	return binarySearch(value, start, middle);
        else
            return binarySearch(value, middle, endRow);
    }
    
    /**
     * Searches the rows one after the other, used when no sorted rows are available.
     * @param value
     * @return the row where the value occurs or -1.
     */
    public int linearSearch(String value)
    {
        for (int i=0; i<rowCount; i++)
        {
            // An exact match is tried first, then whatever compareStrings treats as equal.
            String cellValue = (String) table.getValueAt(i, searchColumn);
            if (value.equals(cellValue))
                return i;
            if (SortedCategory.compareStrings(value, cellValue)==0)
            	return i;
        }
    	return -1;
    }
}
