/*
 * Builds a small AWT translator window that runs either as an applet or, through main, inside a
 * Frame. Both routes first call loadData, which reads the settings, loads the tree model named by
 * the StartingFile setting and creates a Searcher over it. They then call buildLayout, which needs
 * the categories loaded just before to fill the two column choices. Each click on the search
 * button stores the chosen column indices in the shared Resource settings before asking the
 * Searcher for a translation, because Searcher.translate rereads SearchFrom and TranslateTo on
 * every call.
 */
package taltafen;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import taltafen.data.CategoryStructure;
import taltafen.data.FileConvertion;
import taltafen.misc.BrowserControl;
import taltafen.misc.Resource;
import taltafen.search.Searcher;

public class AWTJLearnIt extends Applet implements ActionListener
{

    private Choice fromChoice, toChoice;
    private TextArea inputArea;
    private Button searchButton;
    private TextArea outputArea;
    private Button websiteButton;
    
    private Resource resources;
    private DefaultTreeModel treeModel;
    private CategoryStructure categories;
    
    private Searcher searcher;

    /**
     * An applet container uses this constructor, so every field stays null until start loads the
     * data and builds the panels.
     */
    public AWTJLearnIt()
    {        
    }
    
    /**
     * Stand-alone entry used by main: the arguments go to Resource, and the whole interface exists
     * once the constructor returns.
     */
    public AWTJLearnIt(String[] argv)
    {
    	loadData(argv);
    	buildLayout();
    }
    
    protected void loadData(String[] args)
    {    
		resources = new Resource(args);
        treeModel = new FileConvertion().loadModel(resources.getString("StartingFile"));
        // The root node's user object is taken as the CategoryStructure, which supplies the field
        // names for the choices.
        categories = (CategoryStructure) ((DefaultMutableTreeNode)treeModel.getRoot()).getUserObject();
        searcher = new Searcher(treeModel, resources);
    }
    
    protected void buildLayout()
    {
        setLayout(new BorderLayout(5,5));

        Panel fromToPanel = new Panel();
        fromToPanel.setLayout(new GridLayout(2,2, 5, 5));
        Label fromLabel = new Label(resources.getLabel("From"));
        Label toLabel = new Label(resources.getLabel("To"));
        fromChoice = new Choice();
        toChoice = new Choice();
        // Both choices list the same fields in the same order, so a choice index equals a column
        // index of the table.
        for (int i=0; i<categories.getFieldCount(); i++)
        {
            fromChoice.add(categories.getFieldName(i));
            toChoice.add(categories.getFieldName(i));
        }
        // The stored settings pick the initial columns; an index outside the field list makes
        // Choice.select throw IllegalArgumentException.
        fromChoice.select(resources.getInt("SearchFrom"));
        toChoice.select(resources.getInt("TranslateTo"));
        // The 2x2 grid fills row by row, so each label sits directly above its choice.
        fromToPanel.add(fromLabel);
        fromToPanel.add(toLabel);
        fromToPanel.add(fromChoice);
        fromToPanel.add(toChoice);
        add(fromToPanel, BorderLayout.NORTH);
        
        Panel areaPanel = new Panel(new GridLayout(2, 1));
        Panel inputPanel = new Panel();
        inputPanel.setLayout(new BorderLayout());
        inputArea = new TextArea(5,15);
        inputPanel.add(inputArea, BorderLayout.CENTER);
        Panel searchPanel = new Panel(new FlowLayout(FlowLayout.CENTER, 5, 5));
        searchButton = new Button(resources.getLabel("search.Search") + " -> ");
        searchButton.addActionListener(this);
        searchPanel.add(searchButton);
        inputPanel.add(searchPanel, BorderLayout.SOUTH);
        areaPanel.add(inputPanel);
        Panel outputPanel = new Panel();
        outputPanel.setLayout(new BorderLayout());
        outputArea = new TextArea(5,15);
        outputPanel.add(outputArea, BorderLayout.CENTER);
        Panel copyrightPanel = new Panel();
        copyrightPanel.setLayout(new GridLayout(2,1, 0, 3));
        websiteButton = new Button("www.vocabulary-trainer.example");
        websiteButton.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent e)
        	{
        		BrowserControl.open("http://www.vocabulary-trainer.example/");
        	}
        });
        copyrightPanel.add(new Label("© Copyright 1998 - 2006 Sam Sample"));
        copyrightPanel.add(websiteButton);
        if (!Resource.isApplet())
        	outputPanel.add(copyrightPanel, BorderLayout.SOUTH);        
        areaPanel.add(outputPanel);
        add(areaPanel, BorderLayout.CENTER);
    }
    
    public void actionPerformed(ActionEvent event)
    {
        // The indices are stored as strings before translating, since the Searcher takes its
        // columns from these settings.
        resources.setSetting("SearchFrom", "" + fromChoice.getSelectedIndex());
        resources.setSetting("TranslateTo", "" + toChoice.getSelectedIndex());        
        String toTranslate = inputArea.getText();
        String translation = searcher.translate(toTranslate);
        outputArea.setText(translation);
    }
    
    public void init()
    {          	
    }
        
    public void start()
    {
    	// A later start, when the page is visited again, keeps the data and panels already built.
    	if (searcher != null)
    		return;
    	try
    	{
    		// Only whether this read throws matters: under an applet's security restrictions it
    		// can fail, and Resource is then marked as running in an applet before any resource is
    		// read.
    		System.getProperty("user.home");
    	}
    	catch (Exception e)
    	{
    		Resource.applet = true;
    	}
        // There are no command-line arguments here, so Resource gets an empty array.
        loadData(new String[0]);    
    	buildLayout();
    }
    
    public static void main(String args[])
    {
        final AWTJLearnIt aTaltaFen = new AWTJLearnIt(args);
        final Frame frame = new Frame("Basic TaltaFen");
        ImageIcon icon = Resource.getImageIcon("iconAWTJLIt.gif");
        if (icon != null)
        {
        	frame.setIconImage(icon.getImage());
        }
        frame.add(aTaltaFen);
        frame.pack();
        frame.show();

        // Closing the window ends the whole process, not just the frame.
        frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                System.exit(0);
            }
        });
    }
}
