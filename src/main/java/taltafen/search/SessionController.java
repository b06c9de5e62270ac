/*
 * Holds the state that a TaltaFen window shares between its parts: the loaded tree model, the
 * category shown in the table, the list and tree selection models, the score and the current
 * question. Changes are announced through a PropertyChangeSupport under the names "score",
 * "goodAnswer", "question", "allModel" and "tableModel", so views listen there rather than reading
 * the fields. The constructor opens the starting vocabulary and score file by running an
 * OpenAction that is given this controller. Row numbers of the table view are mapped back through
 * a CategoryFilter and a SortedCategory to the owning category in a CategoryTree. Edits to the
 * shown category set a modified flag that is mirrored as a " *" marker in the frame title.
 * setSelectionModels must run before the selection getters, most of which otherwise dereference
 * null models.
 */
package taltafen.search;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import taltafen.actions.OpenAction;
import taltafen.actions.StartFasterAction;
import taltafen.data.AnswerCounter;
import taltafen.data.Card;
import taltafen.data.Category;
import taltafen.data.CategoryStructure;
import taltafen.data.CategoryTree;
import taltafen.data.MemoryCategory;
import taltafen.misc.CategoryFilter;
import taltafen.misc.Resource;
import taltafen.misc.SortedCategory;
import taltafen.misc.TextUtils;
import taltafen.ui.TaltaFenGUI;

public class SessionController implements TableModelListener
{
    private PropertyChangeSupport changeSupport;
    private ListSelectionModel listSelection;
    private TreeSelectionModel treeSelection;
    private Category currentCategory;
    private AnswerCounter score;
    private Card currentQuestion;
    private Category questionCategory;
    private DefaultTreeModel treeModel;
    private JFrame frame;
    private TaltaFenGUI gui;
    private String fileName = "";
    private Resource resources;
    private boolean modified = false;
    
    /**
     * One OpenAction is reused for every open, with its fileName and actionType values changed
     * between calls; each call receives a null event.
     */
    public SessionController(JFrame f, TaltaFenGUI gui, String[] args)
    {
    	this.frame = f;
    	this.gui = gui;
    	resources = new Resource(args);
        changeSupport = new PropertyChangeSupport(this);
        OpenAction openAction = new OpenAction("Open...", this);
        openAction.putValue("actionType", "Open...");
        String startingFile = getResources().getString("StartingFile");
        if (startingFile==null || startingFile.equals(""))
        {
        	// no starting file: load the default vocabulary and create the faster file
        	openAction.putValue("fileName", "local://vocabulary.txt");
        	openAction.actionPerformed(null);
    		new StartFasterAction(this, true).actionPerformed(null);
        	// The shared open call below then loads this faster file instead of the plain
        	// vocabulary.
        	openAction.putValue("fileName", "vocabulary_fast.txt");
        }
        else
        	openAction.putValue("fileName", startingFile);
        openAction.actionPerformed(null);
        // If that open fails, the bundled vocabulary is opened instead and the shown name becomes
        // vocabulary.txt.
        if (openAction.isSuccessful())
        {
            setFileName(getResources().getString("StartingFile"));
        }
        else
        {
        	openAction.putValue("fileName", "local://vocabulary.txt");
        	openAction.actionPerformed(null);
            setFileName("vocabulary.txt");
        }
        // A score file is opened with the same action switched to OpenScore...; when none is set
        // or it fails to open, the session starts from an empty AnswerCounter.
        if (!getResources().getString("ScoreFile").equals(""))
        {
        	openAction.putValue("fileName", getResources().getString("ScoreFile"));
        	openAction.putValue("actionType", "OpenScore...");
        	openAction.actionPerformed(null);
        	if (!openAction.isSuccessful())
	            setScore(new AnswerCounter());
        }
        else
            setScore(new AnswerCounter());        
    }


    /**
     * Maps a row of the shown table to the category holding it, undoing first the filter and then
     * the sort. currentCategory must be a CategoryFilter over a SortedCategory over a
     * CategoryTree; any other arrangement throws ClassCastException.
     */
    public Category categoryAt(int row)
    {
    	CategoryFilter filtered = (CategoryFilter)currentCategory;
    	row = filtered.toSourceRow(row);
    	SortedCategory sorted = ((SortedCategory)filtered.getSource());
    	row = sorted.toSourceRow(row);
    	return ((CategoryTree)sorted.getSource()).getCategoryAt(row);
    }
    	
    /**
     * Uses the same mapping as categoryAt but ends with the row's index inside that category, so
     * the two results together locate one card.
     */
    public int categoryRowAt(int row)
    {
    	CategoryFilter filtered = (CategoryFilter)currentCategory;
    	row = filtered.toSourceRow(row);
    	SortedCategory sorted = ((SortedCategory)filtered.getSource());
    	row = sorted.toSourceRow(row);
    	return ((CategoryTree)sorted.getSource()).toLocalRow(row);
    }
    
	public Category[] getSelectedCategories()
	{
		Vector result = new Vector();
		// Without a tree selection model or any selected path, an empty array is returned rather
		// than null.
		if (treeSelection == null)
			return new Category[0];
		TreePath[] selectedPaths = treeSelection.getSelectionPaths();                        
		if (selectedPaths == null || selectedPaths.length == 0)
			return new Category[0];
		
		for (int i = 0; i < selectedPaths.length; i++) 
		{
			DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)selectedPaths[i].getLastPathComponent();
			// Subcategories are included only when the setting is exactly "Yes", and the preorder
			// walk includes the selected node itself. A node holding the CategoryStructure stands
			// for the root category, and a category reached through several selected paths is
			// added once per path.
			if (getResources().getString("IncludeSubCategories").equals("Yes"))
			{
				Enumeration allNodes = selectedNode.preorderEnumeration();
				while (allNodes.hasMoreElements())
				{
					DefaultMutableTreeNode eachNode = (DefaultMutableTreeNode)allNodes.nextElement();
					if (eachNode.getUserObject() == null || !(eachNode.getUserObject() instanceof Category))
					{
						if (eachNode.getUserObject() instanceof CategoryStructure)
							result.addElement(getRootCategory().getCategory());
					}
					else
						result.addElement(eachNode.getUserObject());
				}
			}
			else
			{
				if (selectedNode.getUserObject() != null && selectedNode.getUserObject() instanceof Category)
					result.addElement(selectedNode.getUserObject());
				else if (selectedNode.getUserObject() != null && selectedNode.getUserObject() instanceof CategoryStructure)
					result.addElement(getRootCategory().getCategory());
			}				
		}
		// The array keeps the order of the selection paths and, within each, the preorder walk.
		Category[] resultArray = new Category[result.size()];
		int nextIndex = 0;
		Enumeration categories = result.elements();
		while (categories.hasMoreElements())
			resultArray[nextIndex++] = (Category)categories.nextElement();
		return resultArray;
	}

	/**
	 * @return the selection path of the tree.
	 */
	public TreePath getSelectedTreePath()
	{
		// Throws NullPointerException if setSelectionModels has not been called yet.
		return treeSelection.getSelectionPath();
	}

    public void setScore(AnswerCounter score)
    {
        AnswerCounter oldCounter = this.score;
        this.score = score;
        // PropertyChangeSupport sends no event when old and new values are equal and non-null, so
        // setting the same counter again notifies no one.
        changeSupport.firePropertyChange("score", oldCounter, this.score);
    }
    
    public AnswerCounter getScore()
    {
        return score;
    }
    
    public void recordAnswer(boolean result, int category)
    {
        getScore().record(result, category);
        // The old value is always the opposite of the new one, so every recorded answer produces
        // an event.
        changeSupport.firePropertyChange("goodAnswer", new Boolean(!result), new Boolean(result));
    }
    
    public void setQuestion(Card q, Category from)
    {
        Card oldQuestion = currentQuestion;
        // With no previous question, or the same card set again, a new Card(0) is used as the old
        // value so that the event is not dropped as an unchanged value.
        if (oldQuestion==null || oldQuestion.equals(q))
        	oldQuestion = new Card(0);
        currentQuestion = q;
        questionCategory = from;
        changeSupport.firePropertyChange("question", oldQuestion, currentQuestion);
    }
    
    public Card getQuestion()
    {
        return currentQuestion;
    }
    
    public Category getQuestionCategory()
    {
        return questionCategory;
    }
    
    public void setTreeModel(DefaultTreeModel treeModel)
    {
    	this.treeModel = treeModel;
    	// Valid column indices run from 0 up to the field count plus the extra columns.
    	int fieldCount = getRootCategory().getFieldCount() + getRootCategory().getExtraCount();
    	String columnsShown = getResources().getString("ShowColumns");
    	String columnsWidth = getResources().getString("ColumnsWidth");
    	int[] columnsShownArray = TextUtils.parseIntList(columnsShown);
    	int[] columnsWidthArray = TextUtils.parseIntList(columnsWidth);
    	String newVal = "";
    	String newWidth = "";
    	// Shown columns past that count are dropped, and each kept width stays paired with its
    	// column by position; a column with no width entry gets none.
    	for (int i=0; i<columnsShownArray.length; i++)
    	{
    		if (columnsShownArray[i]<fieldCount)
    		{
    			newVal += "_" + columnsShownArray[i];
    			if (i<columnsWidthArray.length)
    				newWidth += "_" + columnsWidthArray[i];
    		}
    	}
    	if (newVal.length()>0)
    		newVal = newVal.substring(1);
    	if (newWidth.length()>0)
    	newWidth = newWidth.substring(1);
    	// If parsing gives shown columns 0, 3, 5 with widths 100, 80, 60 and fieldCount is 4, the
    	// result is "0_3" and "100_80"; as that differs from the stored string, both settings are
    	// rewritten and the sorted column resets to 0.
    	if (!newVal.equals(columnsShown))
    	{
    		getResources().setSetting("ShowColumns", newVal);
    		getResources().setSetting("ColumnsWidth", newWidth);
        	getResources().setSetting("SortedColumn", "0");
    	}
    	// A null old value lets the event fire every time, even when the same model is set again.
    	changeSupport.firePropertyChange("allModel", null, this.treeModel);
    }
    
    public DefaultTreeModel getTreeModel()
    {
        return treeModel;
    }
    
    /**
     * The title shows only the part after the last platform separator. A title without "[" gets
     * "[name]" appended, so "TaltaFen " becomes "TaltaFen [a.txt]"; otherwise the text from "[" to
     * the first "]" is replaced. A title starting with "[" is left alone, though fileName still
     * changes.
     */
    public void setFileName(String f)
    {
        fileName = f;
        String fileNameFormatted = f;
        if (f.indexOf(File.separator)!=-1)
        	fileNameFormatted = f.substring(f.lastIndexOf(File.separator)+1);
        String title = getFrame().getTitle();
    	int fileNameInd = title.indexOf("[");
    	if (fileNameInd==0)
			return;
	    if (fileNameInd==-1)    
	    	getFrame().setTitle(title + "[" + fileNameFormatted + "]");
	    else
	        getFrame().setTitle(title.substring(0, fileNameInd) + "[" + fileNameFormatted + title.substring(title.indexOf("]")));
    }
    
    public String getFileName()
    {
        return fileName;
    }
    
    public void resetSession()
    {
    }
    
    public void setCurrentCategory(Category table)
    {
        resetSession();
        // The previous category no longer reports its changes here.
        if (currentCategory != null)
            currentCategory.removeTableModelListener(this);
        // The new category must not be null, since a listener is added to it; the event carries a
        // null old value, so listeners always hear it.
        currentCategory = table;
        changeSupport.firePropertyChange("tableModel", null, currentCategory);
        currentCategory.addTableModelListener(this);
    }
    
    public Category getCurrentCategory()
    {
        return currentCategory;
    }
    
    public CategoryStructure getRootCategory()
    {
        return (CategoryStructure)((DefaultMutableTreeNode)getTreeModel().getRoot()).getUserObject();
    }
    
    public Resource getResources()
    {
        return resources;
    }

    public void setSelectionModels(ListSelectionModel listSelection, TreeSelectionModel treeSelection)
    {
        this.listSelection = listSelection;
        this.treeSelection = treeSelection;
    }

    public ListSelectionModel getListSelection()
    {
        return listSelection;
    }
    
    public TreeSelectionModel getTreeSelection()
    {
        return treeSelection;
    }
    
    public int getSelectedIndex()
    {
    	// Gives the lead index, not the lowest selected one, and -1 when nothing is selected.
    	if (listSelection.isSelectionEmpty())
    		return -1;
    	return listSelection.getLeadSelectionIndex();
    }
    
    public Card getSelectedQuestion()
    {
        int selection = getSelectedIndex();
        if (selection == -1)
            return null;
        return questionAt(selection);
    }
    
    public Card questionAt(int row)
    {
    	if (row == -1)
    		return null;
		Category table = categoryAt(row);
		int localRow = categoryRowAt(row);
		return table.getRow(localRow);
    }
    
    /**
     * Returns null, not an empty array, when there is no lead index. Otherwise it scans from the
     * lowest to the highest selected index and keeps only indices still selected, so gaps in a
     * multiple selection are skipped.
     */
    public Card[] getSelectedQuestions()
    {
        if (listSelection.getLeadSelectionIndex() == -1)
        	return null;
        Vector selectedIndexes = new Vector();
        for (int i=listSelection.getMinSelectionIndex(); i<=listSelection.getMaxSelectionIndex(); i++)
        {
        	if (listSelection.isSelectedIndex(i))
        			selectedIndexes.addElement(new Integer(i));        		
        }
        Card[] selection = new Card[selectedIndexes.size()];
        for (int i=0; i<selectedIndexes.size(); i++)
        	selection[i] = questionAt(((Integer)selectedIndexes.elementAt(i)).intValue());
        return selection;
    }
    
    /**
     * Performs the same scan as getSelectedQuestions but returns the view indices themselves
     * instead of their cards.
     */
    public int[] getSelectedIndices()
    {
        if (listSelection.getLeadSelectionIndex() == -1)
        	return null;
        Vector selectedIndexes = new Vector();
        for (int i=listSelection.getMinSelectionIndex(); i<=listSelection.getMaxSelectionIndex(); i++)
        {
        	if (listSelection.isSelectedIndex(i))
        			selectedIndexes.addElement(new Integer(i));        		
        }
        int[] selection = new int[selectedIndexes.size()];
        for (int i=0; i<selectedIndexes.size(); i++)
        	selection[i] = ((Integer)selectedIndexes.elementAt(i)).intValue();
        return selection;
    }
    
    /**
     * The title must contain "]" whenever the marker is added or removed, as setFileName writes
     * it.
     */
    public void setModified(boolean modified)
    {
        this.modified = modified;
        String title = getFrame().getTitle();
        int modifInd = title.indexOf("]");
        if (modified && title.indexOf(" *]")==-1)
        {
        	// The marker goes just before "]": "TaltaFen [a.txt]" becomes "TaltaFen [a.txt *]".
        	// The sorter is cleared so orderings from before the edit are not reused.
        	getFrame().setTitle(title.substring(0, modifInd) + " *" + title.substring(modifInd));
        	getRootCategory().getSorter().clearAll();
        }
        if (!modified && title.indexOf(" *]")!=-1)
        {
        	// modifInd-2 cuts the two characters " *" that sit just before "]".
        	getFrame().setTitle(title.substring(0, modifInd-2) + title.substring(modifInd));
        }
    }
    
    public boolean isModified()
    {
        return modified;
    }
    
    /**
     * Only UPDATE events coming from a MemoryCategory count as edits; inserts, deletes and events
     * from other sources leave the flag as it is.
     */
    public void tableChanged(TableModelEvent event)
    {
    	if (event.getSource() instanceof MemoryCategory && event.getType() == TableModelEvent.UPDATE)
    		setModified(true);
    }
    
    public PropertyChangeSupport getChangeSupport()
    {
    	return changeSupport;
    }

    public JFrame getFrame()
    {
        return frame;
    }
    
    public TaltaFenGUI getGui()
    {
    	return gui;
    }
}
