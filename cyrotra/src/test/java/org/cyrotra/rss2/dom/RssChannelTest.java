/*
 * Tests RssChannel.update and RssClient.getData on feeds written to temporary files or served by a
 * local HTTP server, and tests Html4Renderer on a loaded channel. The helpers build one RSS 2.0
 * document from string pieces: feed wraps a fixed channel header, with link, escaped description,
 * webmaster, date and an image of width 100, around the item XML, and item adds a CDATA
 * description and a link that ends in the title's length. RssViewerTest also builds its feeds
 * through writeFeed. Dates are compared as GMT strings, so the results hold in any default time
 * zone.
 */
package org.cyrotra.rss2.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.cyrotra.rss2.RssClient;
import org.cyrotra.rss2.RssException;
import org.cyrotra.rss2.rendering.Html4Renderer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * Reads feeds into channels and renders them
 */
public class RssChannelTest {

  /**
   * JUnit makes a fresh folder for each test and deletes it afterwards, so names such as feed.xml
   * never collide between tests.
   */
  @Rule
  public TemporaryFolder myFolder = new TemporaryFolder();

  /**
   * Writes a RSS 2.0 feed with the given channel title and items (XML) into a file and gives its URL
   */
  public static URL writeFeed(File pFile, String pTitle, String pItems) throws IOException {
    // The bytes are UTF-8 to match the encoding named in the XML declaration, which getData uses
    // when the content type names no charset.
    Files.write(pFile.toPath(), feed(pTitle, pItems).getBytes("UTF-8"));
    return pFile.toURI().toURL();
  }

  private static String feed(String pTitle, String pItems) {
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>"
        + "<title>" + pTitle + "</title><link>http://feeds.example/</link><description>About &lt;b&gt;news&lt;/b&gt;</description>"
        + "<webMaster>master@feeds.example</webMaster><pubDate>Sat, 07 Sep 2002 09:42:31 GMT</pubDate>"
        + "<image><url>http://feeds.example/logo.gif</url><width>100</width></image>" + pItems + "</channel></rss>";
  }

  private static String item(String pTitle, String pDate) {
    return "<item><title>" + pTitle + "</title><link>http://feeds.example/" + pTitle.length() + "</link>"
        + "<description><![CDATA[<b>" + pTitle + "</b> text]]></description><author>ann@feeds.example</author>"
        + "<pubDate>" + pDate + "</pubDate></item>";
  }

  /**
   * SimpleDateFormat formats in the default zone, so the zone is set to GMT to keep the expected
   * strings fixed.
   */
  private static String gmt(Date pDate) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    format.setTimeZone(TimeZone.getTimeZone("GMT"));
    return format.format(pDate);
  }

  @Test
  public void updateReadsChannelAndItems() throws Exception {
    File file = myFolder.newFile("feed.xml");
    // The item dates cover an offset zone, an unparsable text and GMT, to check both the
    // conversion and the null fallback.
    RssChannel channel = new RssChannel(new RssClient(writeFeed(file, "News", item("First", "Sun, 08 Sep 2002 10:00:00 +0200")
        + item("Second", "no date") + item("Third", "Mon, 09 Sep 2002 08:00:00 GMT"))));
    // Before any load, the list is the empty one the channel starts with.
    assertEquals(0, channel.getItemList().size());

    // The flag is set first so that the test proves a successful update clears it.
    channel.setDataLoadFailed(true);
    channel.update();
    assertEquals("News", channel.getTitle());
    // The parser decodes the entities, so &lt;b&gt; comes back as <b>.
    assertEquals("About <b>news</b>", channel.getDescription());
    assertEquals("http://feeds.example/", channel.getLink());
    assertEquals("master@feeds.example", channel.getWebmaster());
    assertEquals("2002-09-07 09:42:31", gmt(channel.getPubDate()));
    assertEquals("http://feeds.example/logo.gif", channel.getImage().getURL());
    // The width 100 comes from the feed, not from the default of 88.
    assertEquals(100, channel.getImage().getWidth());
    assertTrue(!channel.isDataLoadFailed());

    List items = channel.getItemList();
    assertEquals(3, items.size());
    RssItem first = (RssItem)items.get(0);
    assertEquals("First", first.getTitle());
    assertEquals("http://feeds.example/5", first.getLink());
    assertEquals("<b>First</b> text", first.getDescription());
    assertEquals("ann@feeds.example", first.getAuthor());
    // 10:00:00 at +0200 is 08:00:00 GMT.
    assertEquals("2002-09-08 08:00:00", gmt(first.getPubDate()));
    // Each item holds the channel it was read into.
    assertSame(channel, first.getSource());
    assertEquals("Second", ((RssItem)items.get(1)).getTitle());
    // "no date" fails to parse, so the date is null, but the item is still kept.
    assertNull(((RssItem)items.get(1)).getPubDate());
    assertEquals("Third", ((RssItem)items.get(2)).getTitle());

    // A second load replaces the items, and a feed without title or image keeps the title
    Files.write(file.toPath(), "<rss><channel><item><title>Only</title></item></channel></rss>".getBytes("UTF-8"));
    // With no description, the default "" is used, and with no image the image is null, because
    // update resets both on each load; the item list is swapped for a new one.
    channel.update();
    assertEquals("News", channel.getTitle());
    assertEquals("", channel.getDescription());
    assertNull(channel.getImage());
    assertEquals(1, channel.getItemList().size());
    assertEquals("Only", ((RssItem)channel.getItemList().get(0)).getTitle());
  }

  /**
   * There are three failure routes: a missing file fails in getData, plain text fails in the
   * parser, and XML without a channel element fails update's own check.
   */
  @Test
  public void updateFailsOnUnreadableFeeds() throws Exception {
    File missing = new File(myFolder.getRoot(), "missing.xml");
    assertUpdateFails(missing.toURI().toURL());
    File text = myFolder.newFile("text.xml");
    Files.write(text.toPath(), "this is no XML".getBytes("UTF-8"));
    assertUpdateFails(text.toURI().toURL());
    File noChannel = myFolder.newFile("nochannel.xml");
    Files.write(noChannel.toPath(), "<rss version=\"2.0\"><item/></rss>".getBytes("UTF-8"));
    assertUpdateFails(noChannel.toURI().toURL());
  }

  /**
   * The messages of getData and update both name the URL, so this check holds whichever step
   * failed.
   */
  private static void assertUpdateFails(URL pURL) throws Exception {
    RssChannel channel = new RssChannel(new RssClient(pURL));
    try {
      channel.update();
      fail("No RssException for " + pURL);
    }
    catch (RssException e) {
      assertTrue(e.getMessage(), e.getMessage().contains(pURL.toString()));
    }
  }

  @Test
  public void clientDecodesInDeclaredCharset() throws Exception {
    // The XML declaration names the charset of a file; the content type of a HTTP response wins over it
    File file = myFolder.newFile("latin.xml");
    // The bytes are ISO-8859-1, so the non-ASCII title comes back only if getData decodes in the
    // declared encoding.
    Files.write(file.toPath(), "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><rss><channel><title>Caf\u00e9</title></channel></rss>".getBytes("ISO-8859-1"));
    assertTrue(new RssClient(file.toURI().toURL()).getData().contains("Caf\u00e9"));

    // Port 0 lets the system choose a free port, which is read back through getAddress.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/feed", exchange -> {
      // feed() declares UTF-8, but the body is ISO-8859-1; the title matches only because the
      // charset in the header wins over the declaration.
      byte[] body = feed("Gr\u00fc\u00dfe", "").getBytes("ISO-8859-1");
      exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=ISO-8859-1");
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    try {
      String base = "http://127.0.0.1:" + server.getAddress().getPort();
      RssChannel channel = new RssChannel(new RssClient(new URL(base + "/feed")));
      channel.update();
      assertEquals("Gr\u00fc\u00dfe", channel.getTitle());
      // No context serves /none, so the request fails and update must throw an RssException naming
      // that URL.
      assertUpdateFails(new URL(base + "/none"));
    }
    finally {
      // Stopping at once frees the port even when an assertion has failed.
      server.stop(0);
    }
  }

  @Test
  public void rendererShowsChannelAsHtml() throws Exception {
    // The title is written with entities, so it parses to "A & B <C>", and the renderer must
    // escape it again for the check to match.
    RssChannel channel = new RssChannel(new RssClient(writeFeed(myFolder.newFile("feed.xml"), "A &amp; B &lt;C&gt;",
        item("One", "Sun, 08 Sep 2002 10:00:00 GMT") + item("Two", "Sun, 08 Sep 2002 11:00:00 GMT"))));
    channel.update();
    Html4Renderer renderer = new Html4Renderer();
    String html = renderer.renderChannel(channel).toString();
    assertTrue(html, html.startsWith("<html>") && html.endsWith("</html>"));
    assertTrue(html, html.contains("<b>A &amp; B &lt;C&gt;</b>"));
    // The items render in list order.
    assertTrue(html, html.indexOf("<b>One</b>") < html.indexOf("<b>Two</b>"));
    // The renderer's date text depends on the default time zone, so the expected text is formatted
    // the same way rather than written out.
    SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    assertTrue(html, html.contains(format.format(((RssItem)channel.getItemList().get(1)).getPubDate())));

    String item = renderer.renderItem((RssItem)channel.getItemList().get(1)).toString();
    // A single item's HTML carries its channel's title and that item only.
    assertTrue(item, item.contains("A &amp; B &lt;C&gt;") && item.contains("<b>Two</b>") && !item.contains("<b>One</b>"));
  }
}
