package org.cyrotra.rss2;

import java.awt.Image;

import javax.swing.ImageIcon;

import org.cyrotra.swing.tools.SwingHelper;

/**
 * Swing helper of the RSS viewer, loading images from its resource folder
 */
public class RssHelper extends SwingHelper {


  //
  // Members
  //
  private static final String RESOURCE_PATH = "org/cyrotra/rss2/res/";


  //
  // Methods
  //
  /**
   * Loads an image from the resource folder
   *
   * @param name File name of the image
   * @return The image, or null if there is none
   */
  public static Image getResourceImage(String name) {
    // The name is appended to the folder as is, so "saveIcon.png" becomes
    // "org/cyrotra/rss2/res/saveIcon.png"; a sub-folder must be part of the name.
    return loadImageResource(RESOURCE_PATH + name);
  }


  /**
   * Loads an icon from the resource folder
   *
   * @param name File name of the image
   * @return The icon, or null if there is none
   */
  public static ImageIcon getResourceImageIcon(String name) {
    return loadIconResource(RESOURCE_PATH + name);
  }
}
