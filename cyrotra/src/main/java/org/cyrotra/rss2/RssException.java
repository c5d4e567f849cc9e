package org.cyrotra.rss2;

/**
 * Thrown when a feed cannot be read or understood
 */
public class RssException extends Exception {


  //
  // Constructor
  //
  /**
   * Constructor
   */
  public RssException(String message) {
    super(message);
  }


  /**
   * Constructor with the failure that caused this one
   */
  public RssException(String message, Throwable cause) {
    // Keeps the cause, so the underlying failure stays in the stack trace.
    super(message, cause);
  }
}
