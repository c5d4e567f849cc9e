/*
 * Builds HTML from class-path resources: an img tag whose src is the URL the class loader finds,
 * and the text of the bundled default stylesheet.
 */
package org.cyrotra.rss2.rendering;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public class HtmlHelper {

	public static String getImgTagFromResource(String aPath) {
		return getImgTagFromResource(aPath, "");
	}

	public static String getImgTagFromResource(String aPath, String anAdditionalTag) {
		StringBuffer theBuffer = new StringBuffer();
		// If the resource is missing, the URL is null and the src is appended as the text null.
		URL theURL = HtmlHelper.class.getClassLoader().getResource(aPath);
		theBuffer.append("<img src=\"").append(theURL).append("\"");
		if ((anAdditionalTag != null) && (anAdditionalTag.length() > 0))
			theBuffer.append(' ').append(anAdditionalTag);
		theBuffer.append(">");
		return theBuffer.toString();
	}

	public static String getDefaultStyles() {
		try {
			StringBuffer theResult = new StringBuffer();
			URL theURL = HtmlHelper.class.getClassLoader().getResource("org/cyrotra/rss2/res/defaultStyles.css");
			BufferedReader theReader = new BufferedReader(new InputStreamReader(theURL.openStream()));
			String theLine = theReader.readLine();
			while (theLine != null) {
				// readLine strips line terminators, so a newline is appended again after each
				// line, the last one included.
				theResult.append(theLine).append('\n');
				theLine = theReader.readLine();
			}
			theReader.close();
			return theResult.toString();
		}
		catch (IOException e) { 
      // Any read failure yields an empty string instead of partial text.
      return "";
		}
	}

}
