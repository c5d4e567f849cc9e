package org.cyrotra.rss2.gui.tree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Node representing a container node for channels.
 */
public class RssKeywordNode extends DefaultMutableTreeNode implements Comparable {


  //
  // constructor
  //
  public RssKeywordNode(String keywordName) {
    super(keywordName);
  }


  /**
   * Compareson operator.
   */
  public int compareTo(Object object) {
    // Groups sort by name, case-sensitively. Against any other node the result is -1, which keeps
    // groups ahead of channels.
    if ((object instanceof RssKeywordNode)) {
      return toString().compareTo(object.toString());
    }
    return -1;
  }
}
