package org.cyrotra.rss2.dom;

import java.util.Date;

/**
 * One item (article) of a RSS channel
 */
public class RssItem {


  //
  // Members
  //
  private RssChannel mySource = null;
  private String myTitle = null;
  private String myLink = null;
  private String myDescription = null;
  private String myAuthor = null;
  private Date myPubDate = null;


  //
  // Constructor
  //
  /**
   * Constructor
   *
   * @param source Channel the item was read into
   */
  public RssItem(RssChannel source, String title, String link, String description, String author, Date pubDate) {
    // As RssChannel reads them, a missing title is "" while link, description, author and date are
    // null; an unreadable date is null too.
    mySource = source;
    myTitle = title;
    myLink = link;
    myDescription = description;
    myAuthor = author;
    myPubDate = pubDate;
  }


  //
  // Set / Get
  //
  public RssChannel getSource() {
    return mySource;
  }

  public String getTitle() {
    return myTitle;
  }

  public String getLink() {
    return myLink;
  }

  public String getDescription() {
    return myDescription;
  }

  public String getAuthor() {
    return myAuthor;
  }

  public Date getPubDate() {
    return myPubDate;
  }
}
