/*
 * Tallies, per integer id, how many answers were recorded and how many of them were correct. An id
 * that was never recorded reports zero for both counts.
 */
package taltafen.data;

import java.awt.Point;
import java.io.Serializable;
import java.util.Hashtable;

public class AnswerCounter implements java.lang.Cloneable, Serializable {
  /**
   * Each id maps to a Point whose x holds the hits and whose y holds the attempts.
   */
  private Hashtable counts = new Hashtable();

  public int getHits(int id) {
    Point data = (Point) counts.get(new Integer(id));
    if (data == null) {
      return 0;
    } else {
      return data.x;
    }
  }

  public int getAttempts(int id) {
    Point data = (Point) counts.get(new Integer(id));
    if (data == null) {
      return 0;
    } else {
      return data.y;
    }
  }

  public void record(boolean correct, int id) {
    Point data = (Point) counts.get(new Integer(id));
    if (data == null) {
      data = new Point();
    }

    if (correct) {
      data.x++;
    }
    data.y++;

    counts.put(new Integer(id), data);
  }

}
