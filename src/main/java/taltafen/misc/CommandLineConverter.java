package taltafen.misc;

import java.text.ParseException;

import javax.swing.tree.DefaultTreeModel;

import taltafen.data.FileConvertion;
import taltafen.search.Searcher;

/**
 * Convert a vocabulary file to an html file.
 * Could be used also to convert a file to another one,
 * or to translate a word.
 */
public class CommandLineConverter {


   /**
    * Exactly one argument prints usage; zero or several arguments run with defaults.
    */
   public static void main(String[] a) throws ParseException {

    // Used when -file or -outFile is not given.
    String fileName = "vocabulary.txt";
    String outFile = "out.txt";

    if (a.length==1) {
      System.out.println("Usage : ");
      System.out.println("java taltafen.TaltaFen -cmd -translate wordToTranslate from to");
      System.out.println("   Translate a word from the language <from> to <to>");
      System.out.println("   where from and to numbers between 0 and 5");
      System.out.println();
      System.out.println("java taltafen.TaltaFen -cmd [-file=inputFile] [-outFile=outputFile] [-toHTML]");
      System.out.println("  Convert a file to another file according to the options:");
      System.out.println("   -toHTML   : will save the output file in HTML");
      System.out.println("   -showAttr : will save the attributes");
      System.out.println("   -levelMin : will save from that level");
      System.out.println("   -levelMax : will save below that level");
      System.out.println("   -sections : will save this sections");
      System.out.println("   -separator : set the separator between 2 words");
      System.out.println("   -separatorInfo : set the separator between 2 attributes");
      System.out.println("   -beforeLE : text that should be before an element");
      System.out.println("   -afterLE : text that should be after an element");
      System.out.println("   -beforeTree : text that should be at the beginning");
      System.out.println("   -afterTree : text that should be at the end");
      return;
    }

    boolean writeAttributes = false;

    String separator = null;
    String separatorInfo = null;
    String beforeLE = null; // element
    String afterLE = null; // element
    String beforeCat=null;
    String afterCat=null;
    String beforeTree = null;
    String afterTree = null;
    FileConvertion conv = new FileConvertion();

    // Searching
    int searchMode = 0;
    String textToSearch="";
    int SearchFrom=0,TranslateTo=0;


    // An option that takes values reads the following arguments, so one given last without them
    // throws ArrayIndexOutOfBoundsException. "-file" is matched case-sensitively; the others
    // ignore case.
    for (int i=0; i<a.length; i++) {
      if (a[i].equals("-file")) fileName = a[i+1];
      if (a[i].equalsIgnoreCase("-showAttr")) writeAttributes = true;
      if (a[i].equalsIgnoreCase("-toHTML")) conv.useHtmlFormat();
      // Only rows whose level lies from -levelMin to -levelMax, both included, are written.
      if (a[i].equalsIgnoreCase("-levelMin")) conv.setLevelMin(Integer.parseInt(a[i+1]));
      if (a[i].equalsIgnoreCase("-levelMax")) conv.setLevelMax(Integer.parseInt(a[i+1]));
      // Section numbers are joined by "_", e.g. "0_2" gives {0,2}.
      if (a[i].equalsIgnoreCase("-sections")) conv.setColumnOrder(TextUtils.parseIntList(a[i+1]));
      if (a[i].equalsIgnoreCase("-separator")) separator=a[i+1];
      if (a[i].equalsIgnoreCase("-separatorInfo")) separatorInfo=a[i+1];
      if (a[i].equalsIgnoreCase("-beforeLE")) beforeLE=a[i+1];
      if (a[i].equalsIgnoreCase("-afterLE")) afterLE=a[i+1];
      if (a[i].equalsIgnoreCase("-beforeCat")) beforeCat=a[i+1];
      if (a[i].equalsIgnoreCase("-afterCat")) afterCat=a[i+1];
      if (a[i].equalsIgnoreCase("-beforeTree")) beforeTree=a[i+1];
      if (a[i].equalsIgnoreCase("-afterTree")) afterTree=a[i+1];
      if (a[i].equalsIgnoreCase("-outFile")) outFile=a[i+1];
      // Takes three values: the word, then the from and to numbers, which must parse as ints or
      // NumberFormatException is thrown.
      if (a[i].equalsIgnoreCase("-translate")) {
        searchMode = 1;
        textToSearch = a[i+1];
        SearchFrom = Integer.parseInt(a[i+2]);
        TranslateTo = Integer.parseInt(a[i+3]);
      }
    }


    conv.setIncludeProperties(writeAttributes);
    // With only -separator given, it also separates attributes.
    if (separator!=null) {
      if (separatorInfo!=null) conv.setItemSeparators(separator,separatorInfo);
      else conv.setItemSeparators(separator,separator);
    }
    // A missing before or after half defaults to "".
    if (beforeLE!=null) {
      if (afterLE!=null) conv.setRowDelimiters(beforeLE,afterLE);
      else  conv.setRowDelimiters(beforeLE,"");
    }
    else if (afterLE!=null) conv.setRowDelimiters("",afterLE);
    if (beforeCat!=null) {
      if (afterCat!=null) conv.setTableDelimiters(beforeCat,afterCat);
      else conv.setTableDelimiters(beforeCat,"");
    }
    else if (afterCat!=null) conv.setTableDelimiters("",afterCat);
    if (beforeTree!=null) {
      if (afterTree!=null) conv.setHeaderFooter(beforeTree,afterTree);
      else conv.setHeaderFooter(beforeTree,"");
    }
    else if (afterTree!=null) conv.setHeaderFooter("",afterTree);

    // search or saving file
    DefaultTreeModel model = conv.loadModel(fileName);

    String v="";
    // Mode 0 converts the whole model; mode 1 translates one word.
    if (searchMode==0) {
      v = conv.modelToString(model);
    } else {
      // Search settings go through a Resource built from the same arguments.
      Resource res = new Resource(a);
      res.setSetting("SearchFrom",""+SearchFrom);
      res.setSetting("TranslateTo",""+TranslateTo);
      v=(new Searcher(model,res)).translate(textToSearch);
    }
    if (outFile != null) {
      conv.writeToFile(v,outFile);
    } else {
      System.out.println(v);
    }
  }

}
