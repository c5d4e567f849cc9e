package org.cyrotra.rss2.gui;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.cyrotra.rss2.RssClient;
import org.cyrotra.rss2.gui.util.CutCopyPastePopup;

/**
 * Dialog asking for a new channel
 */
public class RssChannelGetter {


  //
  // Methods
  //
  /**
   * Asks for URL, title and keywords of a new channel and adds it to the channel tree
   *
   * @param keywords ';'-separated keywords shown at first
   */
  public static void requestChannel(String keywords) {
    JTextField urlField = new JTextField(30);
    JTextField titleField = new JTextField(30);
    JTextField keywordsField = new JTextField(keywords, 30);
    // Only the URL field gets the copy/paste popup, and as an editable field it offers Paste and
    // Cut.
    CutCopyPastePopup.attachTo(urlField, false);

    // Ask
    Object[] message = new Object[] {"URL of the feed:", urlField, "Title:", titleField, "Keywords (separated by ';'):", keywordsField};
    int result = JOptionPane.showConfirmDialog(RssViewerFrame.getInstance(), message, "Add new Channel", JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.PLAIN_MESSAGE);
    if (result != JOptionPane.OK_OPTION) {
      return;
    }

    // Add channel
    try {
      // Only the URL is trimmed; title and keywords are kept as typed, so "Tech; Java" makes a
      // group " Java".
      URL url = new URL(urlField.getText().trim());
      RssClient client = new RssClient(url, keywordsField.getText(), titleField.getText());
      // This loads the feed at once; a channel that fails to load is still added, flagged.
      RssViewerFrame.getInstance().getChannelTree().addClient(client);
    }
    catch (MalformedURLException e) {
      JOptionPane.showMessageDialog(RssViewerFrame.getInstance(), "Invalid URL: " + e.getMessage(), "Error occured", JOptionPane.ERROR_MESSAGE);
    }
  }
}
