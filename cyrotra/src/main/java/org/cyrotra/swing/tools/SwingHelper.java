package org.cyrotra.swing.tools;

import java.awt.Component;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;

public class SwingHelper {

	/**
	 * MediaTracker needs a component. This label is never shown and serves every load.
	 */
	private static final Component DUMMY_COMPONENT = new Label();

	/**
	 * Load the resource with the given path
	 * 
	 * @param aPath Path of the resource
	 * 
	 * @return The loaded icon, or null
	 */
	
  public static ImageIcon loadIconResource(String aPath) {
    Image theImage = SwingHelper.loadImageResource(aPath);
    // The result is null only when the resource is missing. A failed decode still gives an icon.
    return (theImage == null) ? null : new ImageIcon(theImage);
  }

  /**
	 * Load the resource with the given path
	 * 
	 * @param aPath Path of the resource
	 * 
	 * @return The loaded Image, or null
	 */
	
	public static Image loadImageResource(String aPath) {
		// Resolved by the class loader, so aPath is relative to the classpath root and has no
		// leading slash.
		URL theURL = SwingHelper.class.getClassLoader().getResource(aPath);
		if (theURL == null)
			return null;
		// createImage only starts loading. The tracker below waits for it to finish.
		Image theImage = Toolkit.getDefaultToolkit().createImage(theURL);
		MediaTracker theTracker  = new MediaTracker(DUMMY_COMPONENT);
		theTracker.addImage(theImage, 0);
		// Blocks the calling thread until the image has loaded or failed. A failed image is still
		// returned, not null.
		try { theTracker.waitForAll(); } catch (InterruptedException e) {}
		return theImage;
	}

	/**
	 * Create a JButton
	 * 
	 * @param anAction The action to associated with
	 * 
	 * @return A JButton with the given parameter
	 */
	
	public static JButton createButton(Action anAction) {
		// The cast picks the Icon overload, because a bare null would match both the String and
		// the Icon overload.
		return createButton(anAction, (Icon) null);
	}

	/**
	 * Create a JButton
	 * 
	 * @param anAction The action to associated with
	 * @param anIconPath Path to the icon
	 * 
	 * @return A JButton with the given parameter
	 */
	
	public static JButton createButton(Action anAction, String anIconPath) {
		// A missing icon resource gives a button without an icon, not an error.
		Icon theIcon = loadIconResource(anIconPath);
		return createButton(anAction, theIcon);
	}

	/**
	 * Create a JButton
	 * 
	 * @param anAction The action to associated with
	 * @param anIconPath Path to the icon
	 * @param aShortChar The shortkey for the button
	 * 
	 * @return A JButton with the given parameter
	 */
	
	public static JButton createButton(Action anAction, String anIconPath, char aShortChar) {
		Icon theIcon = loadIconResource(anIconPath);
		return createButton(anAction, theIcon, aShortChar);
	}
	
	/**
	 * Create a JButton
	 * 
	 * @param anAction The action to associated with
	 * @param anIcon The icon to associate with
	 * 
	 * @return A JButton with the given parameter
	 */
	
	public static JButton createButton(Action anAction, Icon anIcon) {
		// The action supplies the text, enabled state and its own icon. A non-null anIcon replaces
		// that icon.
		JButton theButton = new JButton(anAction);
		if (anIcon != null)
			theButton.setIcon(anIcon);
		return theButton;
	}

	/**
	 * Create a JButton
	 * 
	 * @param anAction The action to associated with
	 * @param anIcon The icon to associate with
	 * @param aShortChar The shortkey for the button
	 * 
	 * @return A JButton with the given parameter
	 */
	
	public static JButton createButton(Action anAction, Icon anIcon, char aShortChar) {
		JButton theButton = createButton(anAction, anIcon);
		// setMnemonic(char) maps 'a' to 'z' to their upper-case key codes, so 'f' and 'F' give the
		// same mnemonic.
		theButton.setMnemonic(aShortChar);
		return theButton;
	}

	/**
	 * Create a JMenuItem
	 * 
	 * @param anAction The action to associated with
	 * @param anIconPath Path to the icon
	 * 
	 * @return A JMenuItem with the given parameter
	 */
	
	public static JMenuItem createMenuItem(Action anAction, String anIconPath) {
		Icon theIcon = loadIconResource(anIconPath);
		return createMenuItem(anAction, theIcon);
	}

	/**
	 * Create a JMenuItem
	 * 
	 * @param anAction The action to associated with
	 * @param anIconPath Path to the icon
	 * @param aShortChar The shortkey for the button
	 * 
	 * @return A JMenuItem with the given parameter
	 */
	
	public static JMenuItem createMenuItem(Action anAction, String anIconPath, char aShortChar) {
		Icon theIcon = loadIconResource(anIconPath);
		return createMenuItem(anAction, theIcon, aShortChar);
	}

	/**
	 * Create a JMenuItem
	 * 
	 * @param anAction The action to associated with
	 * 
	 * @return A JMenuItem with the given parameter
	 */
	
	public static JMenuItem createMenuItem(Action anAction) {
		// The cast picks the Icon overload, as in createButton.
		return createMenuItem(anAction, (Icon) null);
	}
	
	/**
	 * Create a JMenuItem
	 * 
	 * @param anAction The action to associated with
	 * @param anIcon The icon to associate with
	 * 
	 * @return A JMenuItem with the given parameter
	 */
	
	public static JMenuItem createMenuItem(Action anAction, Icon anIcon) {
		JMenuItem theItem = new JMenuItem(anAction);
		if (anIcon != null)
			theItem.setIcon(anIcon);
		return theItem;
	}

	/**
	 * Create a JMenuItem
	 * 
	 * @param anAction The action to associated with
	 * @param anIcon The icon to associate with
	 * @param aShortChar The shortkey for the button
	 * 
	 * @return A JMenuItem with the given parameter
	 */
	
	public static JMenuItem createMenuItem(Action anAction, Icon anIcon, char aShortChar) {
		JMenuItem theItem = createMenuItem(anAction, anIcon);
		theItem.setMnemonic(aShortChar);
		return theItem;
	}

}
