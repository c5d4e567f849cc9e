package org.cyrotra.rss2.dom;

/**
 * Image of a RSS channel
 */
public class RssImage {


  //
  // Members
  //
  private String myURL = null;
  private int myWidth = 0;


  //
  // Constructor
  //
  /**
   * Constructor
   *
   * @param url Address of the image
   * @param width Width in pixels
   */
  public RssImage(String url, int width) {
    // The URL is null when the image element has none; the width is 88 when the feed gives none.
    myURL = url;
    myWidth = width;
  }


  //
  // Set / Get
  //
  public String getURL() {
    return myURL;
  }

  public int getWidth() {
    return myWidth;
  }
}
