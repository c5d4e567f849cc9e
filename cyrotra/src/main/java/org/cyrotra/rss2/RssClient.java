package org.cyrotra.rss2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the feed of one channel from its URL. Keywords and title are what the channel list
 * stores beside the URL.
 */
public class RssClient {


  //
  // Members
  //
  private static final Pattern CHARSET_PATTERN = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE);
  /**
   * Used with lookingAt on the whole text, so the declaration counts only when "<?xml" comes
   * first; leading whitespace or a byte order mark hides it.
   */
  private static final Pattern ENCODING_PATTERN = Pattern.compile("<\\?xml\\s[^>]*encoding\\s*=\\s*[\"']([^\"']+)");
  private URL myURL = null;
  private String myKeywords = null;
  private String myTitle = null;


  //
  // Constructor / Methods
  //
  /**
   * Constructor for a feed with no keywords and no title
   */
  public RssClient(URL url) {
    this(url, "", "");
  }


  /**
   * Constructor
   *
   * @param url Address of the feed (http, https or file)
   * @param keywords ';'-separated keyword groups
   * @param title Title used until the feed gives one
   */
  public RssClient(URL url, String keywords, String title) {
    myURL = url;
    myKeywords = keywords;
    myTitle = title;
  }


  /**
   * Reads the whole feed. The text is decoded in the charset of the response's content type, else
   * in the encoding of its XML declaration, else as UTF-8.
   */
  public String getData()
    throws RssException {

    try {
      URLConnection connection = getURL().openConnection();
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      InputStream in = connection.getInputStream();
      try {
        byte[] buffer = new byte[8192];
        for (int count = in.read(buffer); count >= 0; count = in.read(buffer)) {
          data.write(buffer, 0, count);
        }
      }
      finally {
        in.close();
      }

      // Find charset
      String charset = "UTF-8";
      // String.valueOf turns a missing content type into "null", which holds no charset, so the
      // declaration is tried next.
      Matcher served = CHARSET_PATTERN.matcher(String.valueOf(connection.getContentType()));
      // ISO-8859-1 maps each byte to one char, so the ASCII declaration can be read before the
      // real charset is known.
      Matcher declared = ENCODING_PATTERN.matcher(data.toString("ISO-8859-1"));
      if (served.find()) {
        charset = served.group(1);
      }
      else if (declared.lookingAt()) {
        charset = declared.group(1);
      }
      // An unknown charset name throws here and ends up as an RssException.
      return data.toString(charset);
    }
    catch (Exception e) {
      throw new RssException("Cannot read " + getURL() + ": " + e, e);
    }
  }


  //
  // Set / Get
  //
  public URL getURL() {
    return myURL;
  }

  public String getKeywords() {
    return myKeywords;
  }

  public String getTitle() {
    return myTitle;
  }
}
