package org.cyrotra.rss2.rendering;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.cyrotra.rss2.dom.RssChannel;
import org.cyrotra.rss2.dom.RssItem;

public abstract class HtmlRenderer {

	/**
	 * SimpleDateFormat is not thread-safe, so one renderer should not format dates from several
	 * threads at once.
	 */
	private DateFormat myDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

	/**
	 * Render a channel (with all articles) into a HTML string buffer
	 * 
	 * @param aChannel The channel to render
	 * 
	 * @return A string buffer with the HTML rendering
	 */
	
	public StringBuffer renderChannel(RssChannel aChannel) {
		StringBuffer theBuffer = new StringBuffer();
		
		// Render data ...
		renderHtmlHead(theBuffer);
		renderChannelHead(aChannel, theBuffer);
		// Every list element is cast to RssItem; any other type throws ClassCastException.
		List theItems = aChannel.getItemList();
		for (int i = 0; i < theItems.size(); i++) {
			RssItem theItem = (RssItem) theItems.get(i);
			// Each item gets its index and the total count so subclasses know its position in the
			// list.
			renderChannelItem(aChannel, theItem, i, theItems.size(), theBuffer);
		}
		renderChannelBottom(aChannel, theBuffer);
		renderHtmlBottom(theBuffer);
		
		return theBuffer;
	}

	/**
	 * Render an article into a HTML string buffer
	 * 
	 * @param anItem The article to render
	 * 
	 * @return A string buffer with HTML rendering
	 */
	
	public StringBuffer renderItem(RssItem anItem) {
		// Render item ...
		StringBuffer theBuffer = new StringBuffer();
		// Unlike renderChannel, this emits no html, head or body tags: the result is a fragment
		// holding the item as entry 0 of 1.
		renderChannelHead(anItem.getSource(), theBuffer);
		renderChannelItem(anItem.getSource(), anItem, 0, 1, theBuffer);
		renderChannelBottom(anItem.getSource(), theBuffer);
		return theBuffer;
	}

	/**
	 * Render the channel header
	 */
	
	abstract protected void renderChannelHead(RssChannel aChannel, StringBuffer aBuffer);

	/**
	 * Render an item 
	 */
	
	abstract protected void renderChannelItem(RssChannel aChannel, RssItem anItem, int anIndex, int aCount, StringBuffer aBuffer);

	/**
	 * Render the channel bottom
	 */
	
	protected void renderChannelBottom(RssChannel aChannel, StringBuffer aBuffer) {
		// Do nothing here ...
	}
	
	/**
	 * Render the html header
	 */
	
	protected void renderHtmlHead(StringBuffer aBuffer) {
		aBuffer.append("<html>");
		aBuffer.append("<head>");
		String theStyleSheet = createStyleSheet();
		// A null or empty stylesheet leaves out the style element entirely.
		if ((theStyleSheet != null) && (theStyleSheet.length() > 0)) {
			aBuffer.append("<style type=\"text/css\">");
			aBuffer.append(theStyleSheet);
			aBuffer.append("</style>");
		}
		aBuffer.append("</head>");
		aBuffer.append("<body>");
	}

	/**
	 * Render the html bottom
	 */

	protected void renderHtmlBottom(StringBuffer aBuffer) {
		aBuffer.append("</body>");
		aBuffer.append("</html>");
	}

	/**
	 * Return the content for a style sheet, or null or "" if no stylesheet is needed
	 */

	public String createStyleSheet() {
		return null;
	}

	/// Access on date format 
	
	protected void setDateFormat(DateFormat aFormat) {
		myDateFormat = aFormat;
	}

	protected DateFormat getDateFormat() {
		return myDateFormat;
	}
	
}
