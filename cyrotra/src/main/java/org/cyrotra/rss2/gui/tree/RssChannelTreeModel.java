package org.cyrotra.rss2.gui.tree;

import javax.swing.tree.DefaultTreeModel;

/**
 * Model for channel tree
 */
public class RssChannelTreeModel extends DefaultTreeModel {


  //
  // Constructor / Methods
  //
  /**
   * Constructor
   */
  public RssChannelTreeModel() {
    // The root is always an RssChannelRootNode labelled "Channels".
    super(new RssChannelRootNode());
  }
}
