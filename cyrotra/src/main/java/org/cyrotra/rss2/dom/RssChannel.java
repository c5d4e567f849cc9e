package org.cyrotra.rss2.dom;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.cyrotra.rss2.RssClient;
import org.cyrotra.rss2.RssException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A RSS channel (0.91, 0.92 or 2.0) with the items of its last load
 */
public class RssChannel {


  //
  // Members
  //
  private RssClient myClient = null;
  /**
   * Callers set this after a failed load; update clears it only after a whole parse succeeded.
   */
  private boolean myDataLoadFailed = false;
  private String myTitle = null;
  private String myDescription = "";
  private String myLink = null;
  private String myWebmaster = null;
  private Date myPubDate = null;
  private RssImage myImage = null;
  private List myItemList = new ArrayList();


  //
  // Constructor / Methods
  //
  /**
   * Constructor. The title is the client's until a load gives one.
   */
  public RssChannel(RssClient client) {
    myClient = client;
    setTitle(client.getTitle());
  }


  /**
   * Loads the feed from the client and replaces all channel data and items with it
   */
  public void update()
    throws RssException {

    String data = getClient().getData();
    try {
      // Parse without external entities or DTDs
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      dbf.setExpandEntityReferences(false);
      // getElementsByTagName searches the whole document, so only the first channel element in
      // document order is used.
      NodeList channels = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(data))).getElementsByTagName("channel");
      if (channels.getLength() < 1) {
        throw new RssException("No channel in " + getClient().getURL());
      }
      Element channel = (Element)channels.item(0);

      // Channel data
      String title = getText(channel, "title", null);
      // A feed without a title keeps the current one, at first the client's.
      if (title != null) {
        setTitle(title);
      }
      myLink = getText(channel, "link", null);
      myDescription = getText(channel, "description", "");
      myWebmaster = getText(channel, "webMaster", null);
      myPubDate = parseDate(getText(channel, "pubDate", null));
      myImage = null;
      List itemList = new ArrayList();
      NodeList children = channel.getChildNodes();
      // Only direct children of the channel are read, so items or an image placed outside it are
      // ignored.
      for (int i = 0; i < children.getLength(); i++) {
        Node child = children.item(i);
        if ("image".equals(child.getNodeName())) {
          // RSS gives 88 as the width when the feed names none
          String width = getText((Element)child, "width", "88");
          // A width that is not a whole number makes parseInt throw, and the whole update fails as
          // a parse error.
          myImage = new RssImage(getText((Element)child, "url", null), Integer.parseInt(width));
        }
        else if ("item".equals(child.getNodeName())) {
          Element item = (Element)child;
          itemList.add(new RssItem(this, getText(item, "title", ""), getText(item, "link", null), getText(item, "description", null),
              getText(item, "author", null), parseDate(getText(item, "pubDate", null))));
        }
      }
      // The item list is swapped in only after every child was read, so a failed parse keeps the
      // previous items.
      myItemList = itemList;
      setDataLoadFailed(false);
    }
    catch (RssException e) {
      throw e;
    }
    catch (Exception e) {
      throw new RssException("Cannot parse " + getClient().getURL() + ": " + e.getMessage(), e);
    }
  }


  /**
   * Gets the trimmed text of the first child element with the given name, or the default value
   */
  private static String getText(Element parent, String name, String defaultValue) {
    NodeList children = parent.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      if (name.equals(children.item(i).getNodeName())) {
        // getTextContent joins the text of nested elements too; an empty element gives "" rather
        // than the default.
        return children.item(i).getTextContent().trim();
      }
    }
    return defaultValue;
  }


  /**
   * Parses a RFC 822 date as RSS writes it. A missing or unreadable date gives null.
   */
  private static Date parseDate(String text) {
    if (text == null) {
      return null;
    }
    try {
      // A new format per call, since SimpleDateFormat is not thread-safe. Locale.US lets English
      // day and month names parse under any default locale. A date without the leading day name
      // gives null.
      return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US).parse(text);
    }
    catch (ParseException e) {
      return null;
    }
  }


  //
  // Set / Get
  //
  public RssClient getClient() {
    return myClient;
  }

  public void setTitle(String title) {
    myTitle = title;
  }

  public String getTitle() {
    return myTitle;
  }

  public void setDataLoadFailed(boolean failed) {
    myDataLoadFailed = failed;
  }

  public boolean isDataLoadFailed() {
    return myDataLoadFailed;
  }

  public String getDescription() {
    return myDescription;
  }

  public String getLink() {
    return myLink;
  }

  public String getWebmaster() {
    return myWebmaster;
  }

  public Date getPubDate() {
    return myPubDate;
  }

  public RssImage getImage() {
    return myImage;
  }

  public List getItemList() {
    return myItemList;
  }
}
