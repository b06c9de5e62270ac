/*
 * Supplies the fallback matching that a Searcher uses for one column of a Category when its plain
 * sorted search finds nothing. On construction it maps each row's "rq" option value to its row
 * number and reads suffix rewrite rules for that column from the rules.txt resource. findRowByKey
 * and findRuleMatch return row numbers and set flags recording which kind of match succeeded, and
 * translate reads the exact-match flag to decide whether an option value replaces the plain cell
 * text. The flags are only ever set, never cleared, so they describe every match made since this
 * instance was built.
 */
package taltafen.search;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import taltafen.data.Card;
import taltafen.data.Category;
import taltafen.misc.Resource;
import taltafen.misc.Settings;
import taltafen.misc.TextUtils;

public class RuleSet
{
    private Category table;
    private int column;
    private String[] rules;
    /**
     * Set by a successful findRowByKey; translate then looks for a matching option value in the
     * target column.
     */
    private boolean exactMatchFound = false;
    private boolean ruleMatched = false;
    /**
     * Maps an option value string to the Integer row number that holds it.
     */
    private Hashtable rowsByKey;
    
    public RuleSet(Category table, int column)
    {
        this.table = table;
        this.column = column;
        rowsByKey = new Hashtable();
        indexRows();
        loadRules();
    }
    
    protected void indexRows()
    {
    	// Rows with no options in this column and options with empty values are skipped. When two
    	// rows share an rq value, the later row replaces the earlier one in the map.
    	for (int i=0; i<table.getRowCount(); i++)
    	{
    		Settings optionalValues = table.getRow(i).getOptions(column);
    		if (optionalValues==null)
    			continue;
    		Enumeration nameEnum = optionalValues.keys();
    		while (nameEnum.hasMoreElements())
    		{
    			String key = (String)nameEnum.nextElement();
    			String value = optionalValues.getSetting(key);
    			if (value==null || value.equals(""))
    				continue;
    			// only the rq option is indexed
    			if (key.equals("rq"))
    				rowsByKey.put(value, new Integer(i));
    		}
    	}
    }
    
    /**
     * Returns -1 when the key is not indexed; a hit also sets exactMatchFound, which changes what
     * translate later returns.
     */
    public int findRowByKey(String key)
    {
    	Integer foundRow = (Integer)rowsByKey.get(key);
    	if (foundRow==null)
    		return -1;
    	exactMatchFound = true;
    	return foundRow.intValue();
    }
    
    /**
     * In rules.txt, the first non-empty line not starting with # is a ";" header. The column whose
     * name equals the searched column's name is used, or column 0 if none matches. Only cells
     * containing ">" become rules; a line too short for that column has none. An IOException
     * leaves rules null, so no rule ever matches.
     */
    protected void loadRules()
    {
        try 
        {
            InputStream ruleFile = Resource.openResource("rules.txt");
            DataInputStream d = new DataInputStream(ruleFile);
            if (d==null)
            	throw new FileNotFoundException("rules.txt");
            
            Vector rulesVect = new Vector();
            String curLine = "";
            int ruleColNumber = -1;
            // A null line is reached through continue, and the loop condition then ends the read.
            while (curLine!=null)
            {
                curLine = d.readLine();
                if (curLine==null || curLine.equals("") || curLine.startsWith("#"))
                    continue;
          		String[] cells = TextUtils.toStringArray(TextUtils.split(curLine, ";"));
          		// The first kept line is taken as the header and never becomes a rule; if several
          		// header cells equal the column's name, the last of them wins.
          		if (ruleColNumber==-1)
          		{
          			String[] headers = table.getStructure().getStructureNames();
          			for (int i=0; i<cells.length; i++)
        			{
        				if (headers[column].equals(cells[i]))
        					ruleColNumber = i;
        			}
          			if (ruleColNumber==-1)
          				ruleColNumber = 0;
        			continue;
        		}

          		// Only cells containing ">" are kept, and lines with fewer cells than the rule
          		// column are passed over instead of failing.
          		if (ruleColNumber<cells.length && cells[ruleColNumber].indexOf('>')!=-1)
                    rulesVect.addElement(cells[ruleColNumber]);
            }
            d.close();
            ruleFile.close();
        
            rules = new String[rulesVect.size()];
            for (int i=0; i<rulesVect.size(); i++)
            {
                rules[i] = (String)rulesVect.elementAt(i);
            }
        }catch (IOException e){}        
    }
    
    /**
     * Tries the rules in file order and returns the row of the first rewritten word that the
     * sorted search finds, or -1 when there are no rules or none leads to a row. Only the first
     * ">" splits a rule into suffix and replacement.
     */
    public int findRuleMatch(Searcher searcher, String value)
    {
    	if (rules==null || rules.length==0)
            return -1;

        for (int i=0; i<rules.length; i++)
        {
            String curRule = rules[i];
            int indSep = curRule.indexOf('>');
            if (!value.endsWith(curRule.substring(0, indSep)))
                continue;
            
            String replacement;
            if (curRule.endsWith(">"))
            	replacement = "";
            else
            	replacement = curRule.substring(indSep+1);
            // The suffix length equals indSep, so it is cut off and the replacement appended: rule
            // "ies>y" on "flies" keeps the first 5-3 = 2 characters and searches "fly", and rule
            // "s>" turns "cats" into "cat".
            int alt = searcher.searchSorted(value.substring(0, value.length()-indSep)+replacement);
            if (alt!=-1)
            {
            	ruleMatched = true;
                return alt;
            }
        }
        return -1;
    }
    
    /**
     * After an exact key hit, it finds the option name in the source column whose value equals
     * foundRootValue and, when the target column has an option under that same name, returns that
     * option. In every other case it returns the row's plain cell in toColumn.
     */
    public String translate(int row, int fromColumn, int toColumn, String foundRootValue)
    {
    	Card foundRow = table.getRow(row);
        if (exactMatchFound)
        {
        	Settings fromOptions = foundRow.getOptions(fromColumn);
        	Enumeration nameEnum = fromOptions.keys();
        	String foundKey = null;
        	// The scan stops at the first option whose value matches.
        	while (foundKey==null && nameEnum.hasMoreElements())
        	{
        		String optionalName = (String)nameEnum.nextElement();
        			if (fromOptions.getSetting(optionalName).equals(foundRootValue))
        				foundKey = optionalName;
        	}
        	Settings toOptions = foundRow.getOptions(toColumn);
        	if (toOptions!=null)
        	{        		
        		if (toOptions.containsKey(foundKey))
        			return toOptions.getSetting(foundKey);
        	}        		
        	return foundRow.getValue(toColumn);
        }
        if (ruleMatched)
            return foundRow.getValue(toColumn);
        return foundRow.getValue(toColumn);
    }
}
