/*
 * Fetches one feed through RssClient and prints what getData returns to standard error.
 */
package org.cyrotra.rss2.test;

import java.net.URL;

import org.cyrotra.rss2.RssClient;

public class Test {

  public static void main(String[] args) throws Exception {
    URL theSourceURL = new URL("http://www.feedsite.example/index.xml");
    RssClient theClient = new RssClient(theSourceURL);
    System.err.println(theClient.getData());
  }
  
}
