/*
 * Builds a plain-text summary of one channel and shows it in an information dialog over the viewer
 * frame, adding a note at the end when the channel is flagged as failed.
 */
package org.cyrotra.rss2.gui;

import javax.swing.JOptionPane;

import org.cyrotra.rss2.dom.RssChannel;

/**
 * Dialog showing the details of a channel
 */
public class RssChannelInfo {


  //
  // Methods
  //
  /**
   * Shows the details of the given channel
   */
  public static void showInfo(RssChannel channel) {
    StringBuffer info = new StringBuffer();
    info.append("Title: ").append(channel.getTitle());
    info.append("\nURL: ").append(channel.getClient().getURL());
    info.append("\nKeywords: ").append(channel.getClient().getKeywords());
    info.append("\nLink: ").append(channel.getLink());
    info.append("\nDescription: ").append(channel.getDescription());
    info.append("\nWebmaster: ").append(channel.getWebmaster());
    // A link, webmaster or date left null by the last load is appended as the text "null".
    info.append("\nPublished: ").append(channel.getPubDate());
    info.append("\nItems: ").append(channel.getItemList().size());
    // The panel's reload sets this flag when update throws, and a successful update clears it.
    if (channel.isDataLoadFailed()) {
      info.append("\n\nThe last load of this channel failed.");
    }
    JOptionPane.showMessageDialog(RssViewerFrame.getInstance(), info.toString(), "Channel Info", JOptionPane.INFORMATION_MESSAGE);
  }
}
