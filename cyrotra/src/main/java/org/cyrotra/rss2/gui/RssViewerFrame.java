/*
 * Main window with a channel tree on the left of a horizontal split and a tabbed pane of channel
 * panels on the right. One shared instance is reached through getInstance; it is created when the
 * class loads, and setInstance can replace it. The tree and tabber stay null until initComponents
 * runs, so it must come before requestDisplay or getChannelTree. requestDisplay reuses the tab of
 * an equal channel, or adds a tab and drops the first one once the limit is reached, then reloads
 * that panel.
 */
package org.cyrotra.rss2.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import org.cyrotra.rss2.dom.RssChannel;
import org.cyrotra.rss2.gui.tree.RssChannelTree;
import org.cyrotra.rss2.gui.util.RssIoHelper;

/**
 * Main frame of RSS viewer
 */
public class RssViewerFrame extends JFrame {


  //
  // Members
  //
  private static RssViewerFrame myInstance = new RssViewerFrame();
  /**
   * Tab limit used by requestDisplay. With the default of 20 and 20 tabs open, a new channel first
   * removes tab 0 and is then added, so 20 tabs remain.
   */
  private int myMaxChannels = 20;
  /**
   * Null until initComponents creates the tree.
   */
  private RssChannelTree myChannelTree = null;
  private JTabbedPane myMainTabber = null;



  //
  // Constructor / Methods
  //
  /**
   * Constructor
   */
  public RssViewerFrame() {

    // Call super first
    super("RSS Viewer Version 2.1 (c) 2003-2004 by Alex Example");

    // Init frame
    getContentPane().setLayout(new BorderLayout());
    // Closing goes through the instance that getInstance returns, not through this frame directly;
    // the launcher stores its frame with setInstance, so in that path the two are the same.
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        RssViewerFrame.getInstance().requestExit();
      }
    });
  }


  /**
   * Init all components
   */
  public void initComponents() {

    // Empty main panel
    getContentPane().removeAll();

    // Init menu
    this.setJMenuBar(new RssViewerMenuBar());

    // Init components
    JTabbedPane mainTabber = new JTabbedPane();
    // The tree creates its own model with a root node.
    RssChannelTree channelTree = new RssChannelTree();

    // Set members
    setMainTabber(mainTabber);
    setChannelTree(channelTree);

    // Layout
    Container contentPane = getContentPane();
    JSplitPane mainSplitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    JScrollPane channelTreeScroller = new JScrollPane(channelTree);
    channelTreeScroller.setAutoscrolls(true);
    // The 150 px minimum keeps the split divider from shrinking the tree below that width; a
    // height of 0 leaves the height to the split pane.
    channelTreeScroller.setMinimumSize(new Dimension(150, 0));
    channelTreeScroller.setPreferredSize(new Dimension(200, 0));
    mainSplitter.setLeftComponent(channelTreeScroller);
    mainSplitter.setRightComponent(mainTabber);
    contentPane.add(mainSplitter, BorderLayout.CENTER);
  }


  /**
   * Load default file (if exists)
   */
  public void initSavedData()
    throws Exception {

    // The path is resolved against the working directory. A missing file is skipped without
    // notice, while errors from loadFile reach the caller.
    File prefsFile = new File("./init/default.xml");
    if (prefsFile.exists()) {
      RssIoHelper.loadFile(prefsFile, false);
    }
  }


  /**
   * Request exit and dispose application
   */
  public void requestExit() {

    // Only disposes the frame; nothing is saved here.
    dispose();
  }


  /**
   * Request display of the given channel (in main tabber)
   */
  public void requestDisplay(RssChannel channel) {

    RssChannelPanel mainPanel = null;
    // Reads the tabber's child components; the instanceof check below skips any that are not
    // channel panels.
    Component[]     components = getMainTabber().getComponents();

    // Loop all visible panels
    for (int i = 0; i < components.length; i++) {
      if (components[i] instanceof RssChannelPanel) {
        RssChannelPanel panel = (RssChannelPanel)components[i];
        // Matching uses equals and the loop does not stop, so if several panels match, the last
        // one stays selected.
        if (panel.getChannel().equals(channel)) {
          getMainTabber().setSelectedComponent(panel);
          mainPanel = panel;
        }
      }
    }

    // New tab
    if (mainPanel == null) {
      mainPanel = new RssChannelPanel(channel);
      String newTitle = channel.getTitle();

      // Check tabber capacity
      if (getMainTabber().getComponentCount() >= getMaxChannels()) {
        // Tab 0 is the one dropped when the limit is reached.
        getMainTabber().remove(0);
      }

      // Add new item
      getMainTabber().add(newTitle, mainPanel);
      getMainTabber().setSelectedComponent(mainPanel);
    }

    // Activate/reload
    mainPanel.reload();
  }


  //
  // Set / Get
  //
  static void setInstance(RssViewerFrame instance) {
    // Package-private, so the launcher can replace the frame created at class load.
    myInstance = instance;
  }

  public static RssViewerFrame getInstance() {
    return myInstance;
  }

  protected void setMainTabber(JTabbedPane tabber) {
    myMainTabber = tabber;
  }

  public JTabbedPane getMainTabber() {
    return myMainTabber;
  }

  protected void setChannelTree(RssChannelTree tree) {
    myChannelTree = tree;
  }

  public RssChannelTree getChannelTree() {
    return myChannelTree;
  }

  /**
   * There is no range check here.
   */
  public void setMaxChannels(int numberOfChannels) {
    myMaxChannels = numberOfChannels;
  }

  public int getMaxChannels() {
    return myMaxChannels;
  }
}
