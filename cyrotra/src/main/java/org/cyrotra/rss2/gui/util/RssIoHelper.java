/*
 * Loads and saves the channel list shown in the main window's channel tree as an XML file, and
 * exports one rendered channel as HTML. Loading turns the channel children of the root element
 * into RssClient objects, can clear the tree, and then adds each client. Saving walks the tree
 * recursively and writes, for each channel node, the semicolon-joined path of keyword nodes above
 * it as its keywords attribute, in ISO-8859-1. One static file chooser serves every dialog and has
 * its filter switched on each call. The dialog methods are synchronized on the class so that two
 * of them cannot reconfigure the chooser at the same time.
 */
package org.cyrotra.rss2.gui.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.cyrotra.rss2.RssClient;
import org.cyrotra.rss2.dom.RssChannel;
import org.cyrotra.rss2.gui.RssViewerFrame;
import org.cyrotra.rss2.gui.tree.RssChannelNode;
import org.cyrotra.rss2.gui.tree.RssChannelTree;
import org.cyrotra.rss2.gui.tree.RssChannelTreeModel;
import org.cyrotra.rss2.gui.tree.RssKeywordNode;
import org.cyrotra.rss2.rendering.Html4Renderer;
import org.cyrotra.rss2.rendering.HtmlRenderer;
import org.cyrotra.swing.tools.ExtensionFileFilter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RssIoHelper {

  /**
   * Because it is shared, the chooser keeps its last directory between calls; it starts in the
   * working directory.
   */
  private static JFileChooser            fileChooser = new JFileChooser(new File("."));
  private static final FileFilter        FILTER_XML  = new ExtensionFileFilter("xml", "XML Files");
  private static final FileFilter        FILTER_HTML = new ExtensionFileFilter(new String[] {"html", "htm"}, "HTML Files");
  private static final HtmlRenderer      HR          = new Html4Renderer();

  public static synchronized void loadFile() throws Exception {
    
    fileChooser.setFileFilter(FILTER_XML);
    int result = fileChooser.showOpenDialog(RssViewerFrame.getInstance());
    if (result == JFileChooser.APPROVE_OPTION) {
      loadFile(fileChooser.getSelectedFile(), true);
    }
  }
  
  /**
   * Can also be called without a dialog; with pClearOldNodes false the file's channels are added
   * to those already in the tree. Every client is built before the tree is touched, so a parse or
   * URL error leaves the tree unchanged.
   */
  public static void loadFile(File pFile, boolean pClearOldNodes) throws Exception {
    
    // --- Parse file and create RssClient objects ....
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    // --- Do not resolve external entities or DTDs ....
    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    dbf.setExpandEntityReferences(false);
    DocumentBuilder db = dbf.newDocumentBuilder();
    Document doc = db.parse(pFile);
    // Only direct children of the root element are examined. Element names match
    // case-insensitively, so CHANNEL also counts.
    NodeList childNodes = doc.getDocumentElement().getChildNodes();
    List clientList = new ArrayList(childNodes.getLength());
    for (int i=0; i<childNodes.getLength(); i++) {
      if (childNodes.item(i).getNodeType() == Element.ELEMENT_NODE && childNodes.item(i).getNodeName().equalsIgnoreCase("channel")) {
        Element elem = (Element) childNodes.item(i);
        String title = elem.getAttribute("title");
        String keywords = elem.getAttribute("keywords");
        // addNodes stores the url attribute URL-encoded, so it is decoded with the same charset
        // here, turning %3A into : and %2F into /.
        URL url = new URL(URLDecoder.decode(elem.getAttribute("url"), "ISO-8859-1"));
        RssClient client = new RssClient(url, keywords, title);
        clientList.add(client);
      }
    }

    // --- Delete old channels if wanted ....
    RssChannelTree tree = RssViewerFrame.getInstance().getChannelTree();
    RssChannelTreeModel model = (RssChannelTreeModel) tree.getModel();
    DefaultMutableTreeNode rootNode = tree.getRootNode();
    if (pClearOldNodes) {
      rootNode.removeAllChildren();
      // reload notifies the model's listeners that the subtree changed, so the view drops the
      // removed nodes.
      model.reload(rootNode);
    }
    
    // --- Add channels to tree ....
    for (int i=0; i<clientList.size(); i++) {
      tree.addClient((RssClient) clientList.get(i), false);
    }
  }
  
  public static synchronized void saveFile() throws IOException {
    
    // --- Find target file ....
    fileChooser.setFileFilter(FILTER_XML);
    int result = fileChooser.showSaveDialog(RssViewerFrame.getInstance());
    if (result == JFileChooser.APPROVE_OPTION) {

      // --- File already exists ? ...
      File theFile = fileChooser.getSelectedFile();
      // A name with no dot gets .xml appended, so channels becomes channels.xml, while my.list is
      // kept as it is.
      if (theFile.getName().indexOf(".") < 0) {
        theFile = new File(theFile.getAbsolutePath() + ".xml");
      }
      boolean goSave = true;
      if (theFile.exists()) {
        result = JOptionPane.showConfirmDialog(RssViewerFrame.getInstance(), 
            theFile.getName()+"\nFile already existing. Overwrite?","Overwrite existing file?",JOptionPane.YES_NO_OPTION);
        // Any answer other than Yes, including closing the dialog, cancels the save.
        goSave = (result == JOptionPane.YES_OPTION);
      }
      
      // --- If save required ....
      if (goSave) {
        saveFile(theFile);
      }
    }
  }
  
  private static void saveFile(File pFile) throws IOException {
    
    // --- Prepare X(ML)Doc ....
    StringBuffer document = createDocument();
    
    // --- Save in file, in the charset that the header declares ....
    BufferedWriter  writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(pFile), "ISO-8859-1"));
    try {
      writer.write(document.toString());
      writer.flush();
    } finally {
      writer.close();
    }
  }
  
  public static synchronized void saveContent(RssChannel pChannel) {
    
    // --- Find target file ....
    fileChooser.setFileFilter(FILTER_HTML);
    int result = fileChooser.showSaveDialog(RssViewerFrame.getInstance());
    if (result == JFileChooser.APPROVE_OPTION) {      
      File theFile = fileChooser.getSelectedFile();
      if (theFile.getName().indexOf(".") < 0) {
        theFile = new File(theFile.getAbsolutePath() + ".html");
      }
      try {
        boolean goSave = true;
        if (theFile.exists()) {
          result = JOptionPane.showConfirmDialog(RssViewerFrame.getInstance(), 
              theFile.getName()+"\nFile already existing. Overwrite?","Overwrite existing file?",JOptionPane.YES_NO_OPTION);
          goSave = (result == JOptionPane.YES_OPTION);
        } else {
          // Unlike the XML save, FileWriter writes the HTML in the platform default charset.
          theFile.createNewFile();
        }
        if (goSave) {
          BufferedWriter  writer = new BufferedWriter(new FileWriter(theFile));
          try {
            writer.write(HR.renderChannel(pChannel).toString());
            writer.flush();
          } finally {
            writer.close();
          }
        }
      } catch (IOException e) {
        // I/O failures here are shown in a dialog rather than thrown, unlike saveFile.
        JOptionPane.showMessageDialog(RssViewerFrame.getInstance(),
            "Cannot save into file " + theFile.getName() + "\n"+ e.getMessage(), "Error occured", JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  private static StringBuffer createDocument() {
    
    StringBuffer result = new StringBuffer();
    result.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n");
    result.append("<rssChannelList>\n");
    DefaultMutableTreeNode rootNode = RssViewerFrame.getInstance().getChannelTree().getRootNode();
    // Recursion starts with an empty prefix at depth 0, so channels directly under the root get an
    // empty keywords attribute.
    addNodes(result, "", rootNode, 0);
    result.append("\n\n</rssChannelList>");
    
    return result;
  }
  
  /**
   * pKeywords is the chain of keyword nodes above pNode and pPos is its depth. For root > News >
   * Tech > X, News gives "News", Tech gives "News;Tech", and X is written with pKeywords
   * "News;Tech". Children of other node types are skipped.
   */
  private static void addNodes(StringBuffer pResult, String pKeywords, DefaultMutableTreeNode pNode, int pPos) {
    
    for (int i=0; i<pNode.getChildCount(); i++) {
      TreeNode childNode = pNode.getChildAt(i);
      // The separator is added only below the top level, so the chain never starts with a
      // semicolon.
      String newKeywords = pKeywords + (pPos > 0 ? ";" : "") + childNode.toString();
      if (childNode instanceof RssKeywordNode) {
        addNodes(pResult, newKeywords, (RssKeywordNode) childNode, pPos + 1);
      }
      else if (childNode instanceof RssChannelNode) {
        try {
          RssChannel channel = ((RssChannelNode) childNode).getChannel();
          pResult.append("\n  <channel title=\"").append(escapeXml(channel.getTitle()));
          pResult.append("\" keywords=\"").append(escapeXml(pKeywords)).append("\" url=\"");
          // After URL encoding the value contains no quotes, ampersands or angle brackets, so it
          // needs no XML escaping.
          pResult.append(URLEncoder.encode(channel.getClient().getURL().toString(), "ISO-8859-1"));
          pResult.append("\" />");        
        } catch (UnsupportedEncodingException e) {
          // ISO-8859-1 is a charset every Java platform must support, so this is thrown as an
          // Error, not a checked exception.
          throw new Error("ISO-8859-1 encoding not supported");
        }
      }
    }
  }

  // --- Escape characters not allowed inside an XML attribute value ....
  private static String escapeXml(String pValue) {
    if (pValue == null) {
      return null;
    }
    StringBuffer escaped = new StringBuffer(pValue.length());
    // Each of the five characters becomes its predefined XML entity, so Tom & "Jerry" becomes Tom
    // &amp; &quot;Jerry&quot;.
    for (int i=0; i<pValue.length(); i++) {
      char c = pValue.charAt(i);
      switch (c) {
        case '&':  escaped.append("&amp;");  break;
        case '<':  escaped.append("&lt;");   break;
        case '>':  escaped.append("&gt;");   break;
        case '"':  escaped.append("&quot;"); break;
        case '\'': escaped.append("&apos;"); break;
        default:   escaped.append(c);
      }
    }
    return escaped.toString();
  }

  public static void main(String[] args) throws Exception {
    
    // Prints a sample feed URL to standard error in the same ISO-8859-1 URL encoding that addNodes
    // applies.
    System.err.println(URLEncoder.encode("http://shop.example/orders/rss.xml?relayLogin=true&email=user@mail.example&userpassword=PASSWORD", "ISO-8859-1"));
  }

}
