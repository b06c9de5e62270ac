/*
 * Delays loading an image until it is painted or its Image is asked for, and reports a fixed size
 * so layout can measure it without loading anything. The loaded icon is kept in a field, so the
 * load happens once.
 */
package taltafen.misc;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Loads the image only when it is first needed.
 * Must know width and height in advance.
 */
public class LazyImageIcon extends ImageIcon {

  private ImageIcon icon;
  private String path;
  private int width;
  private int height;

  public LazyImageIcon(String path) {
    this(path, 16, 16);
    // A path ending in 24.gif gives 24 by 24; any other path keeps 16 by 16.
    if (path.endsWith("24.gif")) {
      width = 24;
      height = 24;
    }
  }

  public LazyImageIcon(String path, int width, int height) {
    this.path = path;
    this.width = width;
    this.height = height;
  }

  public void paintIcon(Component comp, Graphics g, int x, int y) {
    if (icon==null) {
      icon = Resource.getImageIcon(path);
    }
    icon.paintIcon(comp, g, x, y);
  }

  public int getIconWidth() {
    return width;
  }
  public int getIconHeight() {
    return height;
  }

  public Image getImage() {
    if (icon==null) {
      icon = Resource.getImageIcon(path);
    }
    return icon.getImage();
  }
}
