package org.cyrotra.rss2.gui.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import org.cyrotra.rss2.RssClient;
import org.cyrotra.rss2.RssException;
import org.cyrotra.rss2.dom.RssChannel;
import org.cyrotra.rss2.gui.RssViewerFrame;

/**
 * Tree panel for Rss viewer showing all channels
 */
public class RssChannelTree extends JTree {


  //
  // Members
  //
  private RssChannelTreePopupMenu myPopupMenu = null;


  //
  // Constructor / Methods
  //
  /**
   * Constructor
   */
  public RssChannelTree() {
    // The model's root is an RssChannelRootNode, and getRootNode casts on that.
    super(new RssChannelTreeModel());

    // Create components
    setPopupMenu(new RssChannelTreePopupMenu());

    // Layout
    setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

    // Add mouse listener
    this.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // A left double-click opens the current selection, not the node under the pointer. Keyword
        // nodes are ignored.
        if ((e.getButton() == MouseEvent.BUTTON1) && (e.getClickCount() >= 2)) {
          TreePath selectedPath = getSelectionPath();
          if (selectedPath != null) {
            Object lastComponent = selectedPath.getLastPathComponent();
            if (lastComponent instanceof RssChannelNode) {
              RssChannelNode node = (RssChannelNode)lastComponent;
              RssChannel channel  = node.getChannel();
              RssViewerFrame.getInstance().requestDisplay(channel);
            }
          }
          return;
        }
        // A single right-click shows the popup only when something is already selected. The click
        // itself does not change the selection, so the popup acts on the earlier selection.
        if ((e.getClickCount() == 1) && (e.getButton() == MouseEvent.BUTTON3)) {
          if (getSelectionCount() > 0) {
            JPopupMenu treePopup = getPopupMenu();
            treePopup.show(RssChannelTree.this, e.getX(), e.getY());
          }
          return;
        }
      }
    });
  }


  /**
   * Add new client. Data-Update is performed.
   *
   * @param client RSS client with defined URL and title
   */
  public void addClient(RssClient client) {
    addClient(client, true);
  }


  /**
   * Add new client. Data-Update is performed if requested.
   *
   * @param client RSS client with defined URL and title
   * @param loadData Update client
   */
  public void addClient(RssClient client, boolean loadData) {
    // Title and keywords are read from the client first, because the client title is used as the
    // channel title when the load fails or is skipped.
    String title = client.getTitle();
    String keywords = client.getKeywords();
    RssChannel channel = new RssChannel(client);
    if (loadData) {
      try {
        channel.update();
      }
      catch (RssException e) {
        // A channel that fails to load is still added to the tree, flagged, under the client's
        // title.
        channel.setDataLoadFailed(true);
        channel.setTitle(title);
      }
    }
    else {
      channel.setTitle(title);
    }
    addChannel(keywords, channel);
  }


  /**
   * Add channel to tree
   *
   * @param keywords Keywords to be used
   * @param channel Channel to be added
   */
  public void addChannel(String keywords, RssChannel channel) {
    RssChannelTreeModel model = (RssChannelTreeModel)getModel();
    RssChannelNode node = new RssChannelNode(channel);
    MutableTreeNode rootNode = (MutableTreeNode)getModel().getRoot();

    // Create tree path
    MutableTreeNode parentNode = getKeywordNode(keywords, rootNode, model);

    // Insert into tree
    int index = parentNode.getChildCount();
    // The node is inserted before the first child that compares greater. Channel nodes compare as
    // 1 against groups, so channels stay after all groups and in title order. For children [Tech,
    // Alpha, Gamma] a new "Beta" gets index 2.
    for (int i = 0; i < parentNode.getChildCount(); i++) {
      int compareResult = node.compareTo(parentNode.getChildAt(i));
      if (compareResult < 0) {
        index = i;
        break;
      }
    }
    model.insertNodeInto(node, parentNode, index);

    // Expand
    TreePath nodePath = getPathForRow(0);
    if (!isExpanded(nodePath)) {
      setExpandedState(nodePath, true);
    }
  }


  /**
   * Gets specified keyword node
   *
   * @param keywords Keywords to be looked for
   * @param parentNode Parent tree node
   * @param model Tree model
   */
  protected MutableTreeNode getKeywordNode(String keywords, MutableTreeNode parentNode, RssChannelTreeModel model) {
    // Null or empty keywords place the channel directly under parentNode. Keywords are
    // ';'-separated, one group level per segment, so "Tech;Java" gives Channels/Tech/Java. A
    // trailing ';' adds nothing, while an empty middle segment creates a group with an empty name.
    if ((keywords == null) || (keywords.length() < 1)) {
      return parentNode;
    }
    int keywordEndMarker = keywords.indexOf(";");
    MutableTreeNode childNode = null;
    String currentKeywordName = keywordEndMarker < 0 ? keywords : keywords.substring(0, keywordEndMarker);

    // Search for next group
    for (int i = 0; i < parentNode.getChildCount(); i++) {
      if (parentNode.getChildAt(i) instanceof RssKeywordNode) {
        RssKeywordNode groupNode = (RssKeywordNode)parentNode.getChildAt(i);
        // The match ignores case, so "tech" reuses an existing "Tech" group and keeps the first
        // spelling.
        if (groupNode.getUserObject().toString().equalsIgnoreCase(currentKeywordName)) {
          childNode = groupNode;
          break;
        }
      }
    }

    // Create new if not found
    if (childNode == null) {
      childNode = new RssKeywordNode(currentKeywordName);

      // Insert into tree
      int index = parentNode.getChildCount();
      for (int i = 0; i < parentNode.getChildCount(); i++) {
        // Every child is an RssKeywordNode or an RssChannelNode, so the cast holds. A group
        // compares as -1 against a channel, so new groups go before the first channel and in
        // case-sensitive name order among groups.
        Comparable item = (Comparable)parentNode.getChildAt(i);
        int compareResult = ((Comparable)childNode).compareTo(item);
        if (compareResult < 0) {
          index = i;
          break;
        }
      }
      model.insertNodeInto(childNode, parentNode, index);
    }

    // Initiate recursive call
    if (keywordEndMarker < 0) {
      return childNode;
    }
    String newKeywords = keywords.substring(keywordEndMarker + 1);
    return getKeywordNode(newKeywords, childNode, model);
  }

  
  /**
   * Gets root node
   */
  public DefaultMutableTreeNode getRootNode() {
    return (DefaultMutableTreeNode)getModel().getRoot();
  }


  //
  // Set / Get
  //
  private void setPopupMenu(RssChannelTreePopupMenu menu) {
    myPopupMenu = menu;
  }

  RssChannelTreePopupMenu getPopupMenu() {
    return myPopupMenu;
  }
}
