/*
 * Drives the frame from RssViewerFrame.getInstance on a real display and checks the channel tree,
 * its popup menu, the tab limit, the channel panel and the dialogs through their components.
 * Before each test the frame's components are built again on the event thread, and the test then
 * works on the tree they yield. Clicks that open a modal dialog are posted with invokeLater,
 * because a modal dialog blocks the thread that shows it. The test thread then polls the open
 * windows for the dialog and answers it through its JOptionPane or JFileChooser. Empty
 * invokeAndWait calls let the event thread run queued work before the results are checked.
 */
package org.cyrotra.rss2.gui.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.cyrotra.rss2.RssClient;
import org.cyrotra.rss2.dom.RssChannel;
import org.cyrotra.rss2.dom.RssChannelTest;
import org.cyrotra.rss2.gui.RssChannelPanel;
import org.cyrotra.rss2.gui.RssViewerFrame;
import org.cyrotra.rss2.gui.util.RssIoHelper;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the viewer's frame, tree, popup menu, tabs and dialogs as a user does (needs a display)
 */
public class RssViewerTest {

  @Rule
  public TemporaryFolder myFolder = new TemporaryFolder();
  /**
   * getInstance gives the same frame to every test, so settings changed on it, such as the tab
   * limit, carry over unless they are restored.
   */
  private RssViewerFrame myFrame = RssViewerFrame.getInstance();
  private RssChannelTree myTree = null;

  @Before
  public void initFrame() throws Exception {
    // invokeAndWait returns only after the components exist, so the tree read next belongs to this
    // build.
    SwingUtilities.invokeAndWait(() -> myFrame.initComponents());
    myTree = myFrame.getChannelTree();
  }

  //
  // Helpers
  //
  private URL feed(String pTitle) throws Exception {
    return RssChannelTest.writeFeed(myFolder.newFile(), pTitle, "<item><title>First</title></item><item><title>Second</title></item>");
  }

  /**
   * Searches depth first in container order and also looks inside any matching container, so field
   * indexes such as get(2) follow the layout order.
   */
  private static List find(Container pContainer, Class pType) {
    List found = new ArrayList();
    Component[] components = pContainer.getComponents();
    for (int i = 0; i < components.length; i++) {
      if (pType.isInstance(components[i])) {
        found.add(components[i]);
      }
      if (components[i] instanceof Container) {
        found.addAll(find((Container)components[i], pType));
      }
    }
    return found;
  }

  /** Lists the channels of the tree in order as "keywords|title|url" with the keyword path of their groups */
  private List describeTree() {
    List lines = new ArrayList();
    for (Enumeration e = myTree.getRootNode().preorderEnumeration(); e.hasMoreElements();) {
      Object node = e.nextElement();
      if (node instanceof RssChannelNode) {
        Object[] path = ((RssChannelNode)node).getUserObjectPath();
        StringBuffer line = new StringBuffer();
        // Index 0 of the path is the root and the last index is the channel, so only the group
        // names in between are joined with ';'. A channel directly under the root gets an empty
        // keyword part, as in "|Zed|".
        for (int i = 1; i < path.length - 1; i++) {
          line.append(i > 1 ? ";" : "").append(path[i]);
        }
        RssChannel channel = ((RssChannelNode)node).getChannel();
        lines.add(line + "|" + channel.getTitle() + "|" + channel.getClient().getURL());
      }
    }
    return lines;
  }

  /**
   * Matches nodes by their text, so group names select groups and titles select channels, in
   * preorder.
   */
  private void select(String... pTitles) {
    List paths = new ArrayList();
    for (Enumeration e = myTree.getRootNode().preorderEnumeration(); e.hasMoreElements();) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
      if (Arrays.asList(pTitles).contains(node.toString())) {
        paths.add(new TreePath(node.getPath()));
      }
    }
    myTree.setSelectionPaths((TreePath[])paths.toArray(new TreePath[0]));
  }

  /**
   * Fails the test with an AssertionError when no popup item has the text.
   */
  private AbstractButton popupItem(String pText) {
    List items = find(myTree.getPopupMenu(), JMenuItem.class);
    for (int i = 0; i < items.size(); i++) {
      if (((JMenuItem)items.get(i)).getText().equals(pText)) {
        return (JMenuItem)items.get(i);
      }
    }
    throw new AssertionError("No item " + pText);
  }

  /** Opens the popup menu of the text field as a right-click does and clicks its item */
  private static void clickPopupItem(JTextField pField, String pText) throws Exception {
    // The event is a press at (5,5) with popupTrigger true and button 3, which opens the field's
    // popup without a real mouse.
    SwingUtilities.invokeAndWait(() -> pField.dispatchEvent(new MouseEvent(pField, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3)));
    // The popup can sit in a window of its own, so every window is searched for a showing item
    // with the text.
    Window[] windows = Window.getWindows();
    for (int i = 0; i < windows.length; i++) {
      List items = find(windows[i], JMenuItem.class);
      for (int j = 0; j < items.size(); j++) {
        JMenuItem item = (JMenuItem)items.get(j);
        if (item.isShowing() && item.getText().equals(pText)) {
          SwingUtilities.invokeAndWait(() -> item.doClick());
          return;
        }
      }
    }
    throw new AssertionError("No popup item " + pText);
  }

  /** Clicks the button on the event thread and waits for the modal dialog that this opens */
  private static JDialog clickForDialog(AbstractButton pButton) throws Exception {
    // invokeAndWait would hang here, because doClick does not return until the modal dialog it
    // opens is closed.
    SwingUtilities.invokeLater(() -> pButton.doClick());
    return awaitDialog();
  }

  private static JDialog awaitDialog() throws Exception {
    // Polls up to 200 times with 50 ms between tries, about 10 seconds, and takes the first
    // showing JDialog.
    for (int i = 0; i < 200; i++) {
      Window[] windows = Window.getWindows();
      for (int j = 0; j < windows.length; j++) {
        if ((windows[j] instanceof JDialog) && windows[j].isShowing()) {
          return (JDialog)windows[j];
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("No dialog shown");
  }

  private static String message(JDialog pDialog) {
    return String.valueOf(((JOptionPane)find(pDialog, JOptionPane.class).get(0)).getMessage());
  }

  private static void answer(JDialog pDialog, int pOption) throws Exception {
    JOptionPane pane = (JOptionPane)find(pDialog, JOptionPane.class).get(0);
    // Setting the pane's value closes its dialog the way pressing that option does, and the empty
    // task that follows runs after the events already queued.
    SwingUtilities.invokeAndWait(() -> pane.setValue(Integer.valueOf(pOption)));
    SwingUtilities.invokeAndWait(() -> { });
  }

  private static void choose(JDialog pDialog, File pFile) throws Exception {
    // approveSelection accepts the file as the approve button would and closes the chooser.
    JFileChooser chooser = (JFileChooser)find(pDialog, JFileChooser.class).get(0);
    SwingUtilities.invokeAndWait(() -> {
      chooser.setSelectedFile(pFile);
      chooser.approveSelection();
    });
    SwingUtilities.invokeAndWait(() -> { });
  }

  //
  // Tests
  //
  @Test
  public void treeFilesChannelsUnderKeywordGroups() throws Exception {
    // All five channels share one feed URL, so only their keywords and titles tell them apart.
    URL url = feed("Unused");
    myTree.addClient(new RssClient(url, "Tech;Java", "Beta"), false);
    myTree.addClient(new RssClient(url, "", "Zed"), false);
    // "tech;JAVA" ends up in the group spelled "Tech;Java", so group names match without regard to
    // case.
    myTree.addClient(new RssClient(url, "tech;JAVA", "Alpha"), false);
    myTree.addClient(new RssClient(url, "Tech", "Delta"), false);
    myTree.addClient(new RssClient(url, "News", "Gamma"), false);
    // At each level, groups come first in name order and channels follow in title order, so the
    // keyword-less Zed comes last under the root.
    List expected = new ArrayList();
    expected.add("News|Gamma|" + url);
    expected.add("Tech;Java|Alpha|" + url);
    expected.add("Tech;Java|Beta|" + url);
    expected.add("Tech|Delta|" + url);
    expected.add("|Zed|" + url);
    assertEquals(expected, describeTree());

    // Remove drops a channel and the groups it leaves empty
    select("Alpha");
    popupItem("Remove").doClick();
    select("Beta");
    popupItem("Remove").doClick();
    select("Gamma");
    popupItem("Remove").doClick();
    // Removing Alpha, Beta and Gamma drops the emptied Java and News groups, which leaves Delta
    // under Tech and Zed: two children of the root.
    assertEquals(expected.subList(3, 5), describeTree());
    assertEquals(2, myTree.getRootNode().getChildCount());

    // A selection of a group and its only channel removes both
    myTree.addClient(new RssClient(url, "Solo", "Only"), false);
    // Both the group and its only channel are selected, and the tree must end as it was before
    // Solo was added.
    select("Solo", "Only");
    popupItem("Remove").doClick();
    assertEquals(expected.subList(3, 5), describeTree());
  }

  @Test
  public void savedChannelListLoadsAgain() throws Exception {
    File list = myFolder.newFile("list.xml");
    // The list file stores the URL form-encoded and the title with an entity and non-ASCII text,
    // so the round trip checks that loading decodes them and saving keeps them.
    String query = "http://feeds.example/rss?a=1&b=2";
    String cafe = "Caf\u00e9 Cr\u00e8me";
    Files.write(list.toPath(), ("<rssChannelList><channel title=\"Q &amp; A\" keywords=\"Tech;Java\" url=\"" + URLEncoder.encode(query, "ISO-8859-1")
        + "\"/><channel title=\"" + cafe + "\" keywords=\"\" url=\"http://feeds.example/plain.xml\"/></rssChannelList>").getBytes("UTF-8"));
    RssIoHelper.loadFile(list, true);

    File saved = new File(myFolder.getRoot(), "saved");
    // Menu 0, item 1 opens a save chooser. The name "saved" is given without an extension, and the
    // file is read back as saved.xml.
    choose(clickForDialog(myFrame.getJMenuBar().getMenu(0).getItem(1)), saved);
    // Loading the saved list must leave exactly two channels, not four.
    RssIoHelper.loadFile(new File(myFolder.getRoot(), "saved.xml"), true);
    List expected = new ArrayList();
    expected.add("Tech;Java|Q & A|" + query);
    expected.add("|" + cafe + "|http://feeds.example/plain.xml");
    assertEquals(expected, describeTree());
    assertEquals("Tech;Java", ((RssChannelNode)myTree.getRootNode().getFirstLeaf()).getChannel().getClient().getKeywords());
  }

  @Test
  public void tabsOpenOncePerChannelUpToTheLimit() throws Exception {
    RssChannel one = new RssChannel(new RssClient(feed("One")));
    RssChannel two = new RssChannel(new RssClient(feed("Two")));
    RssChannel three = new RssChannel(new RssClient(feed("Three")));
    JTabbedPane tabber = myFrame.getMainTabber();
    // With a limit of 2, showing one again selects its tab instead of adding one, and the third
    // channel drops the oldest tab, so two and three remain.
    myFrame.setMaxChannels(2);
    SwingUtilities.invokeAndWait(() -> {
      myFrame.requestDisplay(one);
      myFrame.requestDisplay(two);
      myFrame.requestDisplay(one);
    });
    assertEquals(2, tabber.getTabCount());
    assertSame(one, ((RssChannelPanel)tabber.getSelectedComponent()).getChannel());

    SwingUtilities.invokeAndWait(() -> myFrame.requestDisplay(three));
    assertEquals(2, tabber.getTabCount());
    assertSame(two, ((RssChannelPanel)tabber.getComponentAt(0)).getChannel());
    assertSame(three, ((RssChannelPanel)tabber.getComponentAt(1)).getChannel());
    // The frame is shared with the other tests, so the limit is raised again afterwards.
    myFrame.setMaxChannels(20);
  }

  @Test
  public void panelShowsFeedAndExportsIt() throws Exception {
    RssChannel channel = new RssChannel(new RssClient(feed("Shown")));
    SwingUtilities.invokeAndWait(() -> myFrame.requestDisplay(channel));
    RssChannelPanel panel = (RssChannelPanel)myFrame.getMainTabber().getSelectedComponent();
    String text = ((JEditorPane)find(panel, JEditorPane.class).get(0)).getText();
    // The editor's text must hold both items, with First after the start and before Second.
    assertTrue(text, text.indexOf("First") > 0 && text.indexOf("First") < text.indexOf("Second"));

    // The first button in the panel is Save. The name "export" is given without an extension, and
    // the result is read as export.html.
    choose(clickForDialog((JButton)find(panel, JButton.class).get(0)), new File(myFolder.getRoot(), "export"));
    String html = new String(Files.readAllBytes(new File(myFolder.getRoot(), "export.html").toPath()), "UTF-8");
    assertTrue(html, html.contains("<b>Shown</b>") && html.contains("<b>Second</b>"));

    // A feed that cannot be read is reported and flagged
    RssChannel missing = new RssChannel(new RssClient(new File(myFolder.getRoot(), "none.xml").toURI().toURL()));
    // The load error shows a modal message during requestDisplay, so the call is posted rather
    // than waited for.
    SwingUtilities.invokeLater(() -> myFrame.requestDisplay(missing));
    JDialog error = awaitDialog();
    assertTrue(message(error), message(error).startsWith("Cannot load channel: "));
    answer(error, JOptionPane.OK_OPTION);
    // The flag is checked only after the error dialog has been answered.
    assertTrue(missing.isDataLoadFailed());
  }

  @Test
  public void channelGetterAddsChannelUnderSelectedGroup() throws Exception {
    myTree.addClient(new RssClient(feed("Unused"), "Tech;Java", "Old"), false);
    select("Java");
    // Adding under the selected Java group fills in its keyword path, Tech;Java, in the third text
    // field.
    JDialog dialog = clickForDialog(popupItem("Add new Channel"));
    List fields = find(dialog, JTextField.class);
    assertEquals("Tech;Java", ((JTextField)fields.get(2)).getText());
    String url = feed("Fresh").toString();
    JTextField urlField = (JTextField)fields.get(0);
    SwingUtilities.invokeAndWait(() -> {
      urlField.setText(url);
      // The first five characters of a file URL are "file:", which Cut then takes out.
      urlField.select(0, 5);
    });

    // Cut takes the selection only, and Paste puts it in at the caret
    clickPopupItem(urlField, "Cut");
    assertEquals(url.substring(5), urlField.getText());
    clickPopupItem(urlField, "Paste");
    assertEquals(url, urlField.getText());
    answer(dialog, JOptionPane.OK_OPTION);
    // The title field was left empty, so the title Fresh can only come from the feed. Fresh sorts
    // before Old in Tech;Java, so it is the first line.
    assertEquals("Tech;Java|Fresh|" + url, describeTree().get(0));

    // An empty URL is refused
    JDialog emptyDialog = clickForDialog(popupItem("Add new Channel"));
    // With an empty URL field, new URL throws MalformedURLException, and the getter reports it in
    // a second dialog.
    answer(emptyDialog, JOptionPane.OK_OPTION);
    JDialog error = awaitDialog();
    assertTrue(message(error), message(error).startsWith("Invalid URL"));
    answer(error, JOptionPane.OK_OPTION);
    // Only Old and Fresh remain.
    assertEquals(2, describeTree().size());
  }

  @Test
  public void aboutAndChannelInfoShowDialogs() throws Exception {
    // Menu 1, item 0 opens an about box whose message must equal the frame title.
    JDialog about = clickForDialog(myFrame.getJMenuBar().getMenu(1).getItem(0));
    assertEquals(myFrame.getTitle(), message(about));
    answer(about, JOptionPane.OK_OPTION);

    URL url = new File(myFolder.getRoot(), "gone.xml").toURI().toURL();
    // gone.xml is never created, so the channel cannot be read, and its info must carry the
    // failure note.
    myTree.addClient(new RssClient(url, "Old;Feeds", "Gone"));
    select("Gone");
    JDialog info = clickForDialog(popupItem("Channel Info"));
    String text = message(info);
    assertTrue(text, text.contains("Title: Gone") && text.contains("URL: " + url) && text.contains("Keywords: Old;Feeds"));
    assertTrue(text, text.contains("failed"));
    answer(info, JOptionPane.OK_OPTION);
  }
}
