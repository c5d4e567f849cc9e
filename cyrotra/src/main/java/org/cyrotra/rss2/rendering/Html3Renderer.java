/*
 * Renders an RSS channel as HTML 3 style markup, using nested tables, font tags and bgcolor
 * attributes. HtmlRenderer calls renderChannelHead once and then renderChannelItem for each item,
 * and every call appends to one shared StringBuffer. Titles, links, authors and webmaster
 * addresses pass through escapeHtml, while descriptions are appended raw as markup.
 */
package org.cyrotra.rss2.rendering;

import org.cyrotra.rss2.dom.RssChannel;
import org.cyrotra.rss2.dom.RssImage;
import org.cyrotra.rss2.dom.RssItem;

public class Html3Renderer extends HtmlRenderer {

	protected void renderChannelHead(RssChannel aChannel, StringBuffer aBuffer) {
		// Handle start of channel ...
		RssImage theImage = aChannel.getImage();
		// A grey, bordered one-cell table wraps a borderless inner table, and both are closed
		// together at the end of the method.
		aBuffer.append("<table bgcolor=\"#eeeeee\" width=\"100%\" border=\"1\" cellpadding=\"4\" cellspacing=\"0\"><td><table border=\"0\" width=\"100%\" cellpadding=\"4\">");

		// Handle Channel Image and Title and links ...
		aBuffer.append("<tr>");
		// The image cell is written only when there is a URL; its width is the image width plus
		// 15, so an 88-pixel image gets a 103-pixel cell.
		if ((theImage != null) && (theImage.getURL() != null)) {
			aBuffer.append("<td align=\"center\" width=\"").append((theImage.getWidth() + 15)).append("\">");
			aBuffer.append("<img src=").append("\"").append(escapeHtml(theImage.getURL())).append("\">");
			aBuffer.append("</td>");
		}
		aBuffer.append("<td align=\"center\">");
		if ((aChannel.getTitle() != null) && (aChannel.getTitle().length() > 0))
			aBuffer.append("<font size=\"6\"><b>").append(escapeHtml(aChannel.getTitle())).append("</b></font>");
		if (aChannel.getDescription().length() > 0) {
			// A break separates the description from the title only when a non-empty title was
			// written.
			if ((aChannel.getTitle() != null) && (aChannel.getTitle().length() > 0))
				aBuffer.append("<br>");
			aBuffer.append("<font size=\"4\">").append(aChannel.getDescription()).append("</font>");
		}
		// Now add webmaster, link and pubdate ...
		StringBuffer theDetails = new StringBuffer();
		if ((aChannel.getWebmaster() != null) && (aChannel.getWebmaster().length() > 0))
			theDetails.append("<br><font size=\"4\"><a href=\"").append("mailto:").append(escapeHtml(aChannel.getWebmaster())).append("\">").append(escapeHtml(aChannel.getWebmaster())).append("</a></font>");
		if (aChannel.getLink() != null) {
			// When a webmaster link came first, the channel link follows it on the same line after
			// a bar; otherwise the link starts a new line.
			if (theDetails.length() > 0)
				theDetails.append(" &nbsp;").append("|").append("&nbsp; ");
			else
				theDetails.append("<br>");
			theDetails.append("<font size=\"4\"><a href=\"").append(escapeHtml(aChannel.getLink())).append("\">").append(escapeHtml(aChannel.getLink())).append("</a></font>");
		}
		if (aChannel.getPubDate() != null)
			theDetails.append("<br><font size=\"3\">").append(getDateFormat().format(aChannel.getPubDate())).append("</font>");

		// One more break precedes the whole details block, so a pub date alone ends up with two
		// breaks before it.
		if (theDetails.length() > 0)
			aBuffer.append("<br>").append(theDetails);

		aBuffer.append("</td>");
		aBuffer.append("</tr>");

		// Handle end of channel ...
		aBuffer.append("</table></td></tr></table>");
	}

	protected void renderChannelItem(RssChannel aChannel, RssItem aItem, int anIndex, int aCount, StringBuffer aBuffer) {
		// Handle start of item ...
		aBuffer.append("<br>");
		// The rule appears only between items, so the single item rendered by renderItem at index
		// 0 gets none.
		if (anIndex > 0)
			aBuffer.append("<hr>");
		aBuffer.append("<table cellpadding=\"5\" cellspacing=\"0\">");

		// Handle Title etc.
		aBuffer.append("<tr>");
		aBuffer.append("<td>");
		aBuffer.append("<font size=4>").append("<b>").append(escapeHtml(aItem.getTitle())).append("</b>").append("</font>");
		if ((aItem.getAuthor() != null) && (aItem.getAuthor().length() > 0))
			aBuffer.append("<br>").append("by ").append(escapeHtml(aItem.getAuthor()));
		if (aItem.getPubDate() != null)
			aBuffer.append("<br><i>").append(getDateFormat().format(aItem.getPubDate())).append("</i>");
		if ((aItem.getDescription() != null) && (aItem.getDescription().length() > 0)) {
			// A description that does not start with a lower- or upper-case paragraph tag is
			// wrapped in one, and a null or empty description leaves just a break.
			if (aItem.getDescription().startsWith("<p>") == false
				&& aItem.getDescription().startsWith("<P>") == false)
				aBuffer.append("<p>").append(aItem.getDescription()).append("</p>");
			else
				aBuffer.append(aItem.getDescription());
		}
		else { aBuffer.append("<br>"); }
		if (aItem.getLink() != null)
			aBuffer.append("<br><a href=\"").append(escapeHtml(aItem.getLink())).append("\">").append(escapeHtml(aItem.getLink())).append("</a>");
		aBuffer.append("</td>");
		aBuffer.append("</tr>");

		// Handle end of item ...
		aBuffer.append("</table>");
	}

	/**
	 * Replaces the five HTML-special characters one at a time, so a<b&"c" becomes
	 * a&lt;b&amp;&quot;c&quot;; null input becomes the text null.
	 */
	private static String escapeHtml(Object aValue) {
		String theText = String.valueOf(aValue);
		StringBuffer theResult = new StringBuffer(theText.length());
		for (int i = 0; i < theText.length(); i++) {
			char c = theText.charAt(i);
			switch (c) {
				case '&': theResult.append("&amp;"); break;
				case '<': theResult.append("&lt;"); break;
				case '>': theResult.append("&gt;"); break;
				case '"': theResult.append("&quot;"); break;
				case '\'': theResult.append("&#39;"); break;
				default: theResult.append(c);
			}
		}
		return theResult.toString();
	}

}
