/*
 * Tree node for one channel. It is labelled with the channel's title at construction and sorted by
 * title against other channel nodes.
 */
package org.cyrotra.rss2.gui.tree;

import javax.swing.tree.DefaultMutableTreeNode;

import org.cyrotra.rss2.dom.RssChannel;

/**
 * Node representing a RSS channel
 */
public class RssChannelNode extends DefaultMutableTreeNode implements Comparable {


  //
  // Members
  //
  private RssChannel myChannel = null;


  //
  // Constructor / Methods
  //
  /**
   * Constructor
   */
  public RssChannelNode(RssChannel channel) {
    // The label is the title at the time of construction, so a later title change does not relabel
    // the node.
    super(channel.getTitle());

    // Set params
    setChannel(channel);
  }


  /**
   * Compare operator.
   */
  public int compareTo(Object obj) {
    // Case-sensitive String order, so "Zeta" sorts before "alpha".
    if ((obj instanceof RssChannelNode)) {
      return getChannel().getTitle().compareTo(((RssChannelNode)obj).getChannel().getTitle());
    }
    // Against a keyword node the result is always 1, so the insertion scan in addChannel never
    // places a channel before a group.
    return 1;
  }


  //
  // Set / Get
  //
  private void setChannel(RssChannel channel) {
    myChannel = channel;
  }

  public RssChannel getChannel() {
    return myChannel;
  }
}
