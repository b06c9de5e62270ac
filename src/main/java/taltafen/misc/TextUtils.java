package taltafen.misc;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This is a general purpose class for string manipulation.
 */
public class TextUtils {

  /**
   * Set by verifyHash: false after a matching hash, true otherwise.
   */
  public static boolean verbose = true;

  public static void swap(int[] array, int index1, int index2) {
    int tmp = array[index1];
    array[index1] = array[index2];
    array[index2] = tmp;
  }

  public static void swap(Object[] array, int index1, int index2) {
    Object tmp = array[index1];
    array[index1] = array[index2];
    array[index2] = tmp;
  }

  /**
   * Default delimiter is "_", e.g. "1_2_3" gives {1,2,3}.
   */
  public static int[] parseIntList(String s) {
    return parseIntList(s, "_");
  }

   /**
    * Parse an integer list using a one character delimiter.
    */
   public static int[] parseIntList(String s, String delimiter) {
     Vector v = split(s,delimiter);
     int[] rv = new int[v.size()];
     for (int i=0; i<v.size(); i++) {
       rv[i] = Integer.parseInt((String)v.elementAt(i));
     }
     return rv;
   }

   /**
    * Split a string in a vector of tokens.
    * Only the first character of the delimiter is used, e.g. "_".
    * Empty tokens are kept as "".
    */
   public static Vector split(String s, String d) {
     Vector v = new Vector();
     // Null or "" gives no tokens rather than one empty token. "a_" gives ["a",""].
     if (s == null || s.length() == 0) return v;
     StringBuffer currentToken = new StringBuffer();
     // we only allow one single delimiter
     char delimiter = d.charAt(0);
     for (int i=0, len=s.length(); i<len; i++) {
       char currentChar = s.charAt(i);
       if (currentChar == delimiter) {
         v.addElement(currentToken.toString());
         currentToken = new StringBuffer();
       } else {
         currentToken.append(currentChar);
       }
     }
     v.addElement(currentToken.toString());
     return v;
   }

   public static String joinInts(int[] ints) {
     return joinInts(ints, '_');
   }

   /**
    * Join an array into a string using a delimiter.
    */
   public static String joinInts(int[] ints, char delimiter) {
     StringBuffer rv = new StringBuffer();
     // A delimiter follows every element but the last, e.g. {1,2} gives "1_2"; an empty array
     // gives "".
     for (int i=0; i<ints.length-1; i++) {
       rv.append(ints[i]);
       rv.append(delimiter);
     }
     if (ints.length>0) rv.append(ints[ints.length-1]);
     return rv.toString();
   }


   /**
    * Join an array of strings using a specified delimiter.
    * Empty strings are replaced by a space in the array.
    */

   public static String joinStrings(String[] v, String delimiter) {
     StringBuffer joined = new StringBuffer();
     for (int i=0; i<v.length; i++) {
       // Changes the caller's array in place.
       if (v[i].equals("")) v[i]=" ";
       joined.append(v[i]);
       joined.append(delimiter);
     }
     // Strips the trailing delimiter, e.g. {"a",""} with "," gives "a, ".
     if (joined.length()>0) joined = TextUtils.deleteRange(joined, joined.length()-delimiter.length(),delimiter.length());
     return joined.toString();
   }

   public static Vector toVector(Object[] a) {
     Vector v = new Vector();
     for (int i=0; i<a.length; i++) {
       v.addElement(a[i]);
     }
     return v;
   }
   public static String[] toStringArray(Vector v) {
     String[] a = new String[v.size()];
     for (int i=0; i<v.size(); i++) {
       a[i] = (String)v.elementAt(i);
     }
     return a;
   }

   /**
    * Similar to split, but skips empty tokens between delimiters;
    * adds "" if the string ends with the delimiter.
    * Returns a String array.
    */
   public static String[] tokenize(String s, String delimiter) {
     Vector v = new Vector();
     // Each character of delimiter separates tokens and empty tokens are skipped, e.g. "a,,b,"
     // gives [a,b,""].
     StringTokenizer st = new StringTokenizer(s,delimiter);
     while (st.hasMoreTokens()) {
       v.addElement(st.nextToken());
     }
     if (s.endsWith(delimiter)) v.addElement("");
     return toStringArray(v);
   }


  /**
   * Escape characters above 255 as \\uXXXX.
   */
  public static String escapeUnicode(String str) {
    if (str == null) {
        return null;
    }

    StringBuffer buff = new StringBuffer(str.length());

    for (int i=0; i<str.length(); i++) {
      int ch = str.charAt(i);
      if (ch>255) {
        String hex = Integer.toHexString(ch);
        buff.append("\\u");
        if (hex.length()==2) buff.append("00");
        if (hex.length()==3) buff.append("0");
        buff.append(hex);
      } else {
        buff.append((char)ch);
      }
    }//endfor

    return buff.toString();
  }

  public static String unescapeUnicode(String s) {
    if (s == null) {
        return null;
    }
    if (s.indexOf("\\u")==-1) return s;
    int pos = 0;
    int prev = 0;
    char[] arr = s.toCharArray();
    int len = arr.length;
    StringBuffer rv = new StringBuffer(len);
    while (pos<len) {
      if (arr[pos]=='\\' && pos+5<len && arr[pos+1]=='u') {
        // Copies the plain run since the last escape before appending the decoded character.
        if (prev!=pos) {
          rv.append(arr, prev, pos-prev);
        }
        String s2 = s.substring(pos+2,pos+6);
        rv.append((char)Integer.parseInt(s2,16));
        pos = pos+6;
        prev=pos;
      } else {
        pos++;
      }
    }
    if (prev!=len) {
      rv.append(arr, prev, len-prev);
    }
    return rv.toString();
  }


  /**
   * Escape characters above 255 as html character references.
   */
  public static String escapeHtml(String s) {

    if (s == null) {
        return null;
    }

    StringBuffer buff = new StringBuffer(s.length());

    for (int i=0; i<s.length(); i++) {
      int ch = s.charAt(i);
      // Same padding as escapeUnicode, e.g. 0x3b1 becomes "&#x03b1;".
      if (ch>255) {
        String hex = Integer.toHexString(ch);
        buff.append("&#x");
        if (hex.length()==2) buff.append("00");
        if (hex.length()==3) buff.append("0");
        buff.append(hex);
        buff.append(";");
      } else {
        buff.append((char)ch);
      }
    }//endfor

    return buff.toString();

  }


  /**
   * Returns a new buffer without the range characters starting at start.
   * @exception StringIndexOutOfBoundsException
   */
  public static StringBuffer deleteRange(StringBuffer buffer, int start, int range) {
     StringBuffer rv=null;
     String s = buffer.toString();
     // Removing a tail needs only the prefix. A range past the end throws
     // StringIndexOutOfBoundsException.
     if (buffer.length()-range==start) {
       rv = new StringBuffer(s.substring(0,start));
     } else {
       rv = new StringBuffer(s.substring(0,start) + s.substring(start+range));
     }
     return rv;
  }


  /**
   * Returns true and clears verbose when hash equals polyHash(s)*2+13251 or polyHash(s)*4+13254.
   */
  public static final boolean verifyHash(String s, int hash) {
    if (polyHash(s)*2+13251==hash || polyHash(s)*4+13254==hash) verbose = false;
    else verbose = true;
    return !verbose;
  }

  /**
   * Same sum as String.hashCode, s[0]*31^(n-1)+...+s[n-1], wrapping on int overflow. "ab" gives
   * 97*31+98 = 3105.
   */
  private static int polyHash(String s) {
    int sum = 0;
    for (int i=0; i<s.length(); i++) {
      int mul = 1;
      for (int j=1; j<s.length()-i; j++) {
        mul*=31;
      }
      sum += s.charAt(i)*mul;
    }
    return sum;
  }
}
