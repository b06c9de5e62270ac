package taltafen.data;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import taltafen.misc.Settings;
import taltafen.misc.SortedRowCache;
import taltafen.misc.TextUtils;

/**Manages the category settings and structure.*/
public class CategoryStructure implements Cloneable, Serializable {

	// cached structure arrays, cleared by clearCache()
	private transient String[] fieldNames;
	private transient String[] extraNames;
	private transient String[] idNames;
	private transient String[] questionNames;
	
	private int counter;
	
	protected Settings store;
	
	protected Category category;

	protected SortedRowCache sorter;

	public CategoryStructure() {
		store = new Settings();
		// The sorter works on the same store as this structure.
		sorter = new SortedRowCache(store);
	}
	
	/**Returns settings of this category structure*/
	public Settings getStore() {
		return store;
	}
	
	/**Sets the category title (something like "My first category" or "first_cat")*/
	public void setTitle(String title)
	{
		store.setSetting("{title", title);
	}

	/**Adds localized values: setLocalizedValue("catTitleStruct", "", "Settings,Set.Description");
	 * as well as setLocalizedValue("catTitleStruct", "de", "Einstellungen,Setz.Beschreibung");
	*/
	public void setLocalizedValue(String key, String localeString, String value) {
		// The cached name arrays derive from localized values, so they must be rebuilt.
		clearCache(); // clear cached values
		String localeStr = new String();
		if (!localeString.trim().equals("")) {
			localeStr = "_"+localeString;
		}
		// A blank locale stores "{key", otherwise "{key_locale", for example "{catTitleStruct_de".
		store.setSetting("{"+key+localeStr, value);
	}

	/**Get structure or localized string. 
	 * If there is no exact translation, it returns the unlocalized value.
	*/
	public String getValue(String key) {
		String value;
		// The language-suffixed key is tried first, for example "{questions_de".
		value = store.getSetting("{"+key+"_"+Locale.getDefault().getLanguage());
		if (value == null) { // no exact value for that language, default:
			value = store.getSetting("{"+key);
		}
		return value;
	}
	
	/**Get raw structure. All structure data (title, categories and so on) are
	 * stored in this store.*/
	public String getRawValue(String key) {
		return store.getSetting("{"+key);
	}

	/**Set raw structure. All structure data (title, categories and so on) are
	 * stored in this store.*/
	public void setValue(String key, String value) {
		// Cached name arrays are not cleared here; call clearCache after changing LEStruct or
		// questions.
		store.setSetting("{"+key, value);
	}

	/** Clear cached field values.*/
	public void clearCache() {
		fieldNames = extraNames = idNames = questionNames = null;
	}
	
	/** Fills field array with field names and returns it (don't modify this!).*/
	public String[] getFieldNames() {
		if (fieldNames == null) {
			// The last ";" token holds the comma-separated extra fields and is dropped. Example:
			// "word;meaning;Date,ID" gives {word, meaning}.
			Vector<String> fieldVector = TextUtils.split(getValue("LEStruct"), ";");
			// remove last element:
			fieldVector.removeElementAt(fieldVector.size()-1);
			fieldNames = TextUtils.toStringArray(fieldVector);
		}
		return fieldNames;
	}

	/** Returns count of all fields, for example 5.*/
	public int getFieldCount() {
		return getFieldNames().length;
	}

	/** Returns field name, for example "sentence".*/
	public String getFieldName(int field) {
		return getFieldNames()[field];
	}

	/**
	 * Returns an array with field indexes: { 0, 1, 2, ... }.
	 */
	public int[] getFieldIndexes() {
		int[] indexes = new int [getFieldCount()];
		for (int i = 0; i < getFieldCount(); i++) {
			indexes[i] = i;
		}
		return indexes;
	}

	/**Returns an integer field array with all field and extra field indexes.*/
	public int[] getAllIndexes() {
		int[] indexes = new int [getFieldCount()+getExtraCount()];
		for (int i = 0; i < indexes.length; i++) {
			indexes[i] = i;
		}
		return indexes;
	}

	/** Returns the unlocalized field names of the struct.*/
	public String[] getStructureNames() {
		Vector<String> fieldVector = TextUtils.split(getRawValue("LEStruct"), ";");
		// remove last element:
		fieldVector.removeElementAt(fieldVector.size()-1);
		return TextUtils.toStringArray(fieldVector);
	}

	/** Returns the unlocalized field name of the struct.*/
	public String getStructureName(int field) {
		return getStructureNames()[field];
	}

	/**Check if the structure has field named fieldName (ID, Date and so one are relevant).*/
	public boolean hasField(String fieldName) {
		String[] tokens = TextUtils.tokenize(store.getSetting("{LEStruct"),";");
		// Only the raw extra-field list is searched, ignoring case; regular fields never match.
		String[] extra = TextUtils.tokenize(tokens[tokens.length-1], ",");
		for (int i = 0; i < extra.length; i++) {
			if (extra[i].equalsIgnoreCase(fieldName)) {
				return true;
			}
		}
		return false;
	}

	/**Returns count of all extra fields, for example 2: ("Date", "ID").
	 * Extra fields are usually not presented to the user.
	*/
	public int getExtraCount() {
		return getExtraNames().length;
	}

	/**Returns the unlocalized extra field name.*/
	public String getIdName(int field) {
		if (idNames == null) {
			String tokens[] = TextUtils.tokenize(store.getSetting("{LEStruct"),";");
			// Raw unlocalized names, unlike the localized getExtraNames.
			idNames = TextUtils.tokenize(tokens[tokens.length-1], ",");
		}
		return idNames[field];
	}

	/**Returns the localized extra field name.*/
	public String getExtraName(int field) {
		return getExtraNames()[field];
	}

	/**Similar to getFieldNames, returns the localized extra field names.*/
	public String[] getExtraNames() {
		if (extraNames == null) {
			String tokens[] = TextUtils.tokenize(getValue("LEStruct"),";");
			extraNames = TextUtils.tokenize(tokens[tokens.length-1], ",");
		}
		return extraNames;
	}
	
	/**Returns the unlocalized extra field names.*/
	public String[] getHeaderNames() {
		String tokens[] = TextUtils.tokenize(getRawValue("LEStruct"),";");
		return TextUtils.tokenize(tokens[tokens.length-1], ",");
	}

	/** Returns the locale value for quiz answer.*/
	public String getQuestionName(int field) {
		return getQuestionNames()[field];
	}

	/** Return the quiz answer question list as string array.*/
	public String[] getQuestionNames() {
		if (questionNames == null) {
			Vector<String> questionVector = TextUtils.split(getValue("questions"), ";");
			// resize
			while (questionVector.size() < getFieldCount()) {
				questionVector.addElement("");
			}
			questionNames = TextUtils.toStringArray(questionVector);
			// replace empty names with "the_" + field name
			for (int i = 0; i < getFieldCount(); i++) {
				if (questionNames[i].trim().equals("")) {
					// fieldNames is read directly; the getFieldCount calls above have already
					// filled it.
					questionNames[i] = "the_"+fieldNames[i];
				}
			}
		}
		return questionNames;
	}
	
	/**Return the copyright string.*/
	public String getCopyright() {
		return getValue("copyright");
	}
	
	/**Return the title string.*/
	public String getTitle() {
		return getValue("title");
	}

	public String toString() {
		if (getTitle() == null) { return ""; }
		return getTitle();
	}
	
	public int getCounter() {
		return counter;
	}
	
	/**Increase counter and return counter number */
	public int nextCounter() {		
		// Pre-increment, so the first call from 0 returns 1.
		return ++counter;
	}
	
	public void setCounter(int counter) {
		this.counter = counter;
	}
	
	/**Writes all settings and some important values like {sorted_section to the outputStream.
	 * Respects the index array (so that deselected cols are not written)*/
	public void save(OutputStream stream, int[] indexes, boolean noHashSentences) throws IOException {

		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream));
		String key;
		boolean sortedSectionWritten = false;
		for (Enumeration e = store.keys(); e.hasMoreElements() ;) {
			key = (String)e.nextElement();
			// Keys starting with "#" or "//" are written back unchanged, without a value.
			if (!key.startsWith("#") && !key.startsWith("//")) {
				// Every key starting with {sorted_section is replaced by a single block serialized
				// from the sorter.
				if (key.startsWith("{sorted_section")) {
					// the sorted section is written only once
					if (!sortedSectionWritten) {
						writer.write(sorter.serialize(indexes));
						sortedSectionWritten = true;
					}
				} else if (key.startsWith("{maxID")) {
					boolean IDselected = false;
					// write maxID entry only if ID was selected!
					int maxIndex = getFieldCount() + getExtraCount() - 1;
					for (int i = 0; i < indexes.length; i++) {
						if (getExtraCount() > 0 &&
								indexes[i] == maxIndex && getIdName(getExtraCount()-1).equals("ID")) {
							IDselected = true;
						}
					}
					if (IDselected) {
						String value = store.getSetting(key);
						writer.write(key+"="+value);
						writer.newLine();
					}
				} else {
					String val = filterValue(key, store.getSetting(key), indexes);
					if (val != null) {
						writer.write(key+"="+val);
					} else {
						// A key without a value is written bare.
						writer.write(key);
					}
					writer.newLine();
				}
			} else {
				writer.write(key);
				writer.newLine();
			}
		}    
		// Closing the writer also closes the caller's stream. Text is written in the platform
		// default charset.
		writer.close();
	}
	
	/**filter {LEStruct,{catTitleStruct and {questions entries*/
	private String filterValue(String key, String value, int[] indexes) {
		if (!key.startsWith("{LEStruct") && !key.startsWith("{catTitleStruct") 
				&& !key.startsWith("{questions"))
		{
			return value;
		}
		String[] tokens = TextUtils.tokenize(value, ";");
		String[] extra = null;
		if (key.startsWith("{LEStruct")) {
			extra = TextUtils.tokenize(tokens[tokens.length-1], ",");
		}
		Vector<String> newToken = new Vector<String>(tokens.length);
		// add selected fields and extra fields, like ID
		for (int i = 0; i < indexes.length; i++) {	    	    		    			
			// LEStruct has one token more than the field count, the extra-field list, so only
			// indexes below the field count pick tokens here. Output follows the order of indexes.
			if (indexes[i] < getFieldCount()) { // don't check equality: there are two token entries (LEStruct)
				// Questions may have fewer tokens than fields; indexes past the end are skipped.
				if (indexes[i] < tokens.length) { 
					// field still valid (could be invalid if no question is set)
					newToken.addElement(tokens[indexes[i]]);
				}
			}
		}
		// and the new value:
		value = TextUtils.joinStrings(TextUtils.toStringArray(newToken), ";");
		if (key.startsWith("{LEStruct")) {
			// add extra fields:
			boolean extraFieldHasBeenAdded = false; 
			// Selected extras are appended after ";" and joined by ",". Example: fields a;b;c with
			// extras Date,ID and indexes {0,2,4} give "a;c;ID". With no extra selected, the value
			// ends in ";".
			value += ";";
			for (int i = 0; i < indexes.length; i++) {	    	    		    			
				if (indexes[i] >= getFieldCount()) { 
					if (extraFieldHasBeenAdded) { 
						value += ",";
					}
					value += extra[indexes[i]-getFieldCount()];
					extraFieldHasBeenAdded = true;
				}
			}
		}
		return value;
	}

	/**Set the category. Sets category index to 0.*/
	public void setCategory(Category category) {
		// The category's index is set to 0 before it is stored.
		category.setIndex(0); 
		this.category = category;
	}
	
	/**Get the category*/
	public Category getCategory() {
		return category;
	}
	
	public SortedRowCache getSorter() {
		return sorter;
	}

	/**Returns the number of rows of the whole vocabulary this structure heads.*/
	public int getTotalRowCount() {
		return new CategoryTree(sorter.getTreeModel()).getRowCount();
	}
	
	/**Returns a shallow copy of this structure.*/
	public Object clone() throws CloneNotSupportedException {
		// The copy shares the store, sorter, category and cached arrays with the original.
		return super.clone();
	}
}
