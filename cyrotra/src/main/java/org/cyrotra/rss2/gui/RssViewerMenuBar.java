/*
 * Builds the File and Help menus. Load, Save and Exit call static helpers or the shared frame.
 * Load and save errors appear as error dialogs owned by the frame that getInstance returns.
 */
package org.cyrotra.rss2.gui;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.cyrotra.rss2.RssHelper;
import org.cyrotra.rss2.gui.util.RssIoHelper;

/**
 * Simple menubar panel for Rss Viewer
 */
public class RssViewerMenuBar extends JMenuBar {


  //
  // Constructor / Methods
  //
  /**
   * Constructor
   */
  public RssViewerMenuBar() {
    initItems();
  }


  /**
   * Init menu structure
   */
  protected void initItems() {

    // File menu
    JMenu fileMenu = new JMenu("File");
    fileMenu.setMnemonic('F');
    add(fileMenu);

    // Load
    JMenuItem loadItem = new JMenuItem(new AbstractAction("Load channels") {
      public void actionPerformed(ActionEvent e) {
        try {
          // Any Exception from loading is reported with its message.
          RssIoHelper.loadFile();
        }
        catch (Exception ex) {
          String message = "Cannot load file: " + ex.getMessage();
          JOptionPane.showMessageDialog(RssViewerFrame.getInstance(), message, "Error occured", JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    loadItem.setIcon(RssHelper.getResourceImageIcon("loadIcon.png"));
    // add returns the new item, so the mnemonic is set on it.
    fileMenu.add(loadItem).setMnemonic('L');

    // Save
    JMenuItem saveItem = new JMenuItem(new AbstractAction("Save channels") {
      public void actionPerformed(ActionEvent e) {
        try {
          // Only an IOException from saving becomes a dialog.
          RssIoHelper.saveFile();
        }
        catch (IOException ex) {
          String message = "Cannot save file: " + ex.getMessage();
          JOptionPane.showMessageDialog(RssViewerFrame.getInstance(), message, "Error occured", JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    saveItem.setIcon(RssHelper.getResourceImageIcon("saveIcon.png"));
    fileMenu.add(saveItem).setMnemonic('S');

    // Exit
    JMenuItem exitItem = new JMenuItem(new AbstractAction("Exit") {
      public void actionPerformed(ActionEvent e) {
        // Uses the same exit path as closing the window.
        RssViewerFrame.getInstance().requestExit();
      }
    });
    exitItem.setIcon(RssHelper.getResourceImageIcon("exitIcon.png"));
    fileMenu.add(exitItem).setMnemonic('x');


    // Help menu
    JMenu helpMenu = new JMenu("Help");
    helpMenu.setMnemonic('H');
    add(helpMenu);
    
    // About
    JMenuItem aboutItem = new JMenuItem(new AbstractAction("About") {
      public void actionPerformed(ActionEvent e) {
        // The text of the dialog is the frame's title string.
        JOptionPane.showMessageDialog(RssViewerFrame.getInstance(), RssViewerFrame.getInstance().getTitle(), "About", JOptionPane.INFORMATION_MESSAGE);
      }
    });
    aboutItem.setIcon(RssHelper.getResourceImageIcon("aboutIcon.png"));
    helpMenu.add(aboutItem).setMnemonic('A');

  }
}
