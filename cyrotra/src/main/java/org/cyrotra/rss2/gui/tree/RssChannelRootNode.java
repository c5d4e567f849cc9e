package org.cyrotra.rss2.gui.tree;

/**
 * Root node of the tree
 */
class RssChannelRootNode extends RssKeywordNode {


  //
  // constructor
  //
  /**
   * Defines root node
   */
  public RssChannelRootNode() {
    super("Channels");
  }

  /**
   * Root node is never a leaf
   */
  public boolean isLeaf() {
    // The root reports itself as a non-leaf even with no children, so it always shows as a folder.
    return false;
  }
}
