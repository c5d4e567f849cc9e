package org.cyrotra.rss2.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.cyrotra.rss2.RssException;
import org.cyrotra.rss2.RssHelper;
import org.cyrotra.rss2.dom.RssChannel;
import org.cyrotra.rss2.gui.util.CutCopyPastePopup;
import org.cyrotra.rss2.gui.util.RssIoHelper;
import org.cyrotra.rss2.rendering.Html4Renderer;
import org.cyrotra.rss2.rendering.HtmlRenderer;

/**
 * Tab panel showing one channel as HTML
 */
public class RssChannelPanel extends JPanel {


  //
  // Members
  //
  private static final HtmlRenderer RENDERER = new Html4Renderer();
  private RssChannel myChannel = null;
  private JEditorPane myView = null;


  //
  // Constructor / Methods
  //
  /**
   * Constructor
   */
  public RssChannelPanel(RssChannel channel) {
    super(new BorderLayout());
    myChannel = channel;

    // Read-only HTML view, whose text can be copied
    myView = new JEditorPane();
    myView.setContentType("text/html");
    myView.setEditable(false);
    CutCopyPastePopup.attachTo(myView, true);

    // Save exports the channel as HTML file
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    buttonPanel.add(RssHelper.createButton(new AbstractAction("Save") {
      public void actionPerformed(ActionEvent e) {
        // Saves whatever the channel holds now; no reload happens first.
        RssIoHelper.saveContent(getChannel());
      }
    }, RssHelper.getResourceImageIcon("saveIcon.png")));

    // Layout
    add(buttonPanel, BorderLayout.NORTH);
    add(new JScrollPane(myView), BorderLayout.CENTER);
  }


  /**
   * Updates the channel from its client and shows it. A failed load is flagged and reported, and
   * the view shows what the channel holds.
   */
  public void reload() {
    try {
      // Blocks until the feed is fetched and parsed.
      getChannel().update();
    }
    catch (RssException e) {
      // The channel keeps what its previous successful load gave, so the view below shows that
      // older data, or no items at all.
      getChannel().setDataLoadFailed(true);
      JOptionPane.showMessageDialog(RssViewerFrame.getInstance(), "Cannot load channel: " + e.getMessage(), "Error occured", JOptionPane.ERROR_MESSAGE);
    }
    myView.setText(RENDERER.renderChannel(getChannel()).toString());
    // Puts the caret at the start so the view shows the top of the page.
    myView.setCaretPosition(0);
  }


  //
  // Set / Get
  //
  public RssChannel getChannel() {
    return myChannel;
  }
}
