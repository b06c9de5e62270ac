/*
 * Runs the converter from the command line. It reads the options, sets up a FileConvertion with
 * them and loads the input file into a tree model. It then either writes the whole model out as
 * text or translates one word with a Searcher. The result is written to the output file.
 * Separators and before/after delimiters are handed to the converter only after all arguments have
 * been scanned.
 */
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


   public static void main(String[] args) throws ParseException {

    // Defaults used when -file or -outFile is not given.
    String fileName = "vocabulary.txt";
    String outFile = "out.txt";

    // Exactly one argument prints the help text and returns without reading any file; zero or
    // several arguments go on to conversion.
    if (args.length==1) {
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
    int searchFrom=0,translateTo=0;


    // Every argument is tested against every option, and an option with a value reads the
    // arguments after it. An option at the end without its value throws
    // ArrayIndexOutOfBoundsException, and a non-numeric level or language number throws
    // NumberFormatException. Only -file is matched with case.
    for (int i=0; i<args.length; i++) {
      if (args[i].equals("-file")) fileName = args[i+1];
      if (args[i].equalsIgnoreCase("-showAttr")) writeAttributes = true;
      if (args[i].equalsIgnoreCase("-toHTML")) conv.useHtmlFormat();
      // Only rows whose level lies from -levelMin to -levelMax, both included, are written.
      if (args[i].equalsIgnoreCase("-levelMin")) conv.setLevelMin(Integer.parseInt(args[i+1]));
      if (args[i].equalsIgnoreCase("-levelMax")) conv.setLevelMax(Integer.parseInt(args[i+1]));
      // Column numbers are joined by underscores, e.g. "0_2_1" becomes {0, 2, 1}.
      if (args[i].equalsIgnoreCase("-sections")) conv.setColumnOrder(TextUtils.parseIntList(args[i+1]));
      if (args[i].equalsIgnoreCase("-separator")) separator=args[i+1];
      if (args[i].equalsIgnoreCase("-separatorInfo")) separatorInfo=args[i+1];
      if (args[i].equalsIgnoreCase("-beforeLE")) beforeLE=args[i+1];
      if (args[i].equalsIgnoreCase("-afterLE")) afterLE=args[i+1];
      if (args[i].equalsIgnoreCase("-beforeCat")) beforeCat=args[i+1];
      if (args[i].equalsIgnoreCase("-afterCat")) afterCat=args[i+1];
      if (args[i].equalsIgnoreCase("-beforeTree")) beforeTree=args[i+1];
      if (args[i].equalsIgnoreCase("-afterTree")) afterTree=args[i+1];
      if (args[i].equalsIgnoreCase("-outFile")) outFile=args[i+1];
      // Switches to translation, which reads the word and the two language numbers after the
      // option, e.g. -translate house 0 1.
      if (args[i].equalsIgnoreCase("-translate")) {
        searchMode = 1;
        textToSearch = args[i+1];
        searchFrom = Integer.parseInt(args[i+2]);
        translateTo = Integer.parseInt(args[i+3]);
      }
    }


    conv.setIncludeProperties(writeAttributes);
    // A lone -separator is used for both separators; -separatorInfo without -separator is ignored.
    if (separator!=null) {
      if (separatorInfo!=null) conv.setItemSeparators(separator,separatorInfo);
      else conv.setItemSeparators(separator,separator);
    }
    // For each before/after pair, a missing half becomes the empty string, and nothing is set when
    // both are absent.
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

    String output="";
    if (searchMode==0) {
      output = conv.modelToString(model);
    } else {
      // The language numbers reach the Searcher as settings in text form.
      Resource res = new Resource(args);
      res.setSetting("SearchFrom",""+searchFrom);
      res.setSetting("TranslateTo",""+translateTo);
      output=(new Searcher(model,res)).translate(textToSearch);
    }
    if (outFile != null) {
      conv.writeToFile(output,outFile);
    } else {
      System.out.println(output);
    }
  }

}
