/*
 * Right-click menu for the channel tree. Its actions work on the selection of the shared frame's
 * tree, not on the tree that shows the menu. Add builds a ';'-separated keyword path from the
 * selected node up to the root and opens the channel dialog. Remove deletes the selected nodes and
 * prunes groups left empty. Info shows details for a selected channel.
 */
package org.cyrotra.rss2.gui.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.cyrotra.rss2.RssHelper;
import org.cyrotra.rss2.gui.RssChannelGetter;
import org.cyrotra.rss2.gui.RssChannelInfo;
import org.cyrotra.rss2.gui.RssViewerFrame;

/**
 * Simple popup menu for Rss Tree
 */
public class RssChannelTreePopupMenu extends JPopupMenu {


  //
  // Methods
  //
  /**
   * Constructor
   */
  public RssChannelTreePopupMenu() {
    super("Options");

    // Add channel
    initItem('A', new AbstractAction("Add new Channel") {
      public void actionPerformed(ActionEvent e) {

        // Get selected tree item
        RssChannelTree tree = RssViewerFrame.getInstance().getChannelTree();
        TreePath path = tree.getSelectionPath();
        if (path != null) {
          RssChannelTreeModel model = (RssChannelTreeModel)tree.getModel();
          MutableTreeNode lastNode = (MutableTreeNode)path.getLastPathComponent();
          RssKeywordNode keywordNode = null;
          DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)model.getRoot();
          StringBuffer keywords = new StringBuffer();

          // Get active keyword node
          if (lastNode instanceof RssChannelNode) {
            // The parent of a channel node is taken to be a keyword node; the root itself is a
            // keyword node too.
            keywordNode = (RssKeywordNode)lastNode.getParent();
          }
          else {
            keywordNode = (RssKeywordNode)lastNode;
          }

          // Fill keyword buffer
          while ((keywordNode != null) && (keywordNode != rootNode)) {
            keywords.insert(0, keywordNode.toString());
            if ((keywordNode.getParent() != null) && (keywordNode.getParent() != rootNode)) {
              keywords.insert(0, ';');
            }
            keywordNode = (RssKeywordNode)keywordNode.getParent();
          }

          // Show channel getter dialog
          RssChannelGetter.requestChannel(keywords.toString());
        }
      }
    }, "addIcon.png");


    // Remove node
    initItem('R', new AbstractAction("Remove") {
      public void actionPerformed(ActionEvent e) {

        // Get tree
        RssChannelTree tree = RssViewerFrame.getInstance().getChannelTree();
        TreeNode rootNode = tree.getRootNode();

        // Get selected tree items
        TreePath[] pathArray = tree.getSelectionPaths();
        // getSelectionPaths gives null when nothing is selected.
        if ((pathArray != null) && (pathArray.length > 0)) {
          for (int i = 0; i < pathArray.length; i++) {
            MutableTreeNode parentNode = null;
            MutableTreeNode endNode = (MutableTreeNode)pathArray[i].getLastPathComponent();

            // Root node
            if (endNode == rootNode) {
              // Only the root entry is skipped; the rest of the selection is still processed.
              JOptionPane.showMessageDialog(RssViewerFrame.getInstance(), "Cannot remove root entry", "Error", JOptionPane.ERROR_MESSAGE);
              continue;
            }

            // A node that went with a group removed earlier in this selection is already gone
            if (((DefaultMutableTreeNode)endNode).getRoot() != rootNode) {
              continue;
            }

            // Remove all empty groups
            parentNode = (MutableTreeNode)endNode.getParent();
            endNode.removeFromParent();
            if (parentNode.getChildCount() == 0) {
              while ((parentNode.getChildCount() == 0) && (parentNode != rootNode)) {
                MutableTreeNode oldParent = parentNode;
                parentNode = (MutableTreeNode)parentNode.getParent();
                oldParent.removeFromParent();
              }
            }
            ((RssChannelTreeModel)tree.getModel()).reload(parentNode);
          }
        }
      }
    }, "xIcon.png");


    // Channel info
    initItem('I', new AbstractAction("Channel Info") {
      public void actionPerformed(ActionEvent e) {

        // Get selected tree item
        RssChannelTree tree = RssViewerFrame.getInstance().getChannelTree();
        TreePath path = tree.getSelectionPath();
        if (path != null) {
          MutableTreeNode lastNode = (MutableTreeNode)path.getLastPathComponent();
          // A selected group node does nothing here.
          if (lastNode instanceof RssChannelNode) {
            RssChannelInfo.showInfo(((RssChannelNode)lastNode).getChannel());
          }

        }
      }
    }, "infoIcon.png");
  }

  
  /**
   * Init item details.
   *
   * @param mnemonic Short-cut key
   * @param action Action to be performed
   * @param iconName Name of icon ressource (image)
   */
  private JMenuItem initItem(char mnemonic, Action action, String iconName) {
    JMenuItem item = new JMenuItem(action);
    item.setMnemonic(mnemonic);
    // A null icon name leaves the item without an icon.
    if (iconName != null) {
      item.setIcon(RssHelper.getResourceImageIcon(iconName));
    }
    // Items appear in the order they are added: Add, Remove, Info.
    this.add(item);
    return item;
  }
  

}
