package org.cyrotra.rss2.gui;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.UIManager;

import org.cyrotra.rss2.RssHelper;

import com.jgoodies.plaf.plastic.PlasticXPLookAndFeel;

/**
 * Launches user interface for Rss viewer.
 */
public class RssViewerLauncher  {


  //
  // Methods
  //
  /**
   * Main-method from command line. Sets up look-and-feel and UI.
   */
  public static void main(String[] args)
    throws Exception {

    // Set L&F
    initLookAndFeel();

    // Init size parameters
    Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
    int newX = 30;
    int newY = 30;
    // The window is capped at 850x550 but shrinks to keep a 30 pixel margin on every side. On an
    // 800x600 screen the width becomes 740.
    int newWidth = Math.min(850, screenDim.width - newX * 2);
    int newHeight = Math.min(550, screenDim.height - newY * 2);

    // Init icon
    Image image = RssHelper.getResourceImage("diskmap.gif");

    // Init frame
    RssViewerFrame frame = new RssViewerFrame();
    // The frame is registered before initComponents, because the menu, tree and window listeners
    // find the frame through getInstance().
    RssViewerFrame.setInstance(frame);
    frame.setIconImage(image);
    frame.setBounds(newX, newY, newWidth, newHeight);

    // Show frame
    frame.initComponents();
    // Called after initComponents so the tree and tabber exist when saved data loads. Any
    // exception here propagates out of main.
    frame.initSavedData();
    frame.setVisible(true);
  }


  /**
   * Activates the Plastic XP look-and-feel
   */
  private static void initLookAndFeel() {
    // A failed look-and-feel change is only logged, and Swing keeps its default.
    try {
      UIManager.setLookAndFeel(PlasticXPLookAndFeel.class.getName());
    }
    catch (Throwable e) {
      System.err.println("Cannot set L&F: " + e.toString());
    }
  }
}
