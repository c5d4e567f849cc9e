package org.cyrotra.swing.tools;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExtensionFileFilter extends FileFilter {

	private String myDescription = null;
	private String[] myExtensions = null;

	/**
	 * Constructor: Create an extension file filter
	 * 
	 * @param anExtension The extension for which to filter
	 * @param aDescription The description for this extension
	 */
	
	public ExtensionFileFilter(String anExtension, String aDescription) {
		this(new String[] { anExtension }, aDescription);
	}

	/**
	 * Constructor: Create an extension file filter
	 * 
	 * @param anExtension The extensions for which to filter
	 * @param aDescription The description for these extensions
	 */
	
	public ExtensionFileFilter(String[] anExtension, String aDescription) {
		// Builds the description from the extensions: {"html", "htm"} with "HTML Files" gives
		// "HTML Files (*.html, *.htm)".
		StringBuffer theDescription = new StringBuffer(aDescription);
		theDescription.append(" (");
		for (int i = 0; i < anExtension.length; i++) {
			if (i > 0)
				theDescription.append(", ");
			theDescription.append("*.").append(anExtension[i]);
		}
		theDescription.append(")");
		// The array is stored, not copied, so later changes by the caller show in the filter.
		setExtensions(anExtension);
		setDescription(theDescription.toString());
	}
	
	/**
	 * Check if this filter accepts a specific file
	 * 
	 * @param aFile The file to check if it should be filtered
	 * 
	 * @return true if it should be accepted, false otherwise
	 */
	
	public boolean accept(File aFile) {
		// Accept if this is a directory ...
		if (aFile.isDirectory())
			return true;
		// Otherwise accept only if the name ends with one of the extensions
		else {
			for (int i = 0; i < getExtensions().length; i++) {
				// A case-sensitive suffix test on the name: "feed.xml" matches "xml", but
				// "FEED.XML" does not.
				if (aFile.getName().endsWith(getExtensions()[i]))
					return true;
			}
		} 
		return false;
	}

	/** 
	 * Set/Get the description for this filter
	 */
	
	private void setDescription(String aDescription) {
		myDescription = aDescription;
	}

	public String getDescription() {
		return myDescription;
	}

	/** 
	 * Set/Get the extensions for this filter
	 */
	
	private void setExtensions(String[] anExtension) {
		myExtensions = anExtension;
	}

	private String[] getExtensions() {
		return myExtensions;
	}

}
