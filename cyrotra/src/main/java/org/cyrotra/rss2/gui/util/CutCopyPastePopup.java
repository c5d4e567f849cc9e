/*
 * Builds a right-click menu of copy, copy-all, cut, paste and select-all actions for one Swing
 * text component. attachTo creates the menu and registers a mouse listener that, on the platform
 * popup trigger, calls handleClick. handleClick enables each item based on the current selection,
 * the full text and the clipboard string, then shows the menu at the click point. The item actions
 * call the handle methods, which edit the stored component and move plain strings to and from the
 * system clipboard through clipboardGet and clipboardSet.
 */
package org.cyrotra.rss2.gui.util;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

import org.cyrotra.rss2.RssHelper;

public class CutCopyPastePopup extends JPopupMenu implements ClipboardOwner {

  private JMenuItem mySelectAllItem = null;
  private JMenuItem myCopyItem = null;
  private JMenuItem myCopyAllItem = null;
  private JMenuItem myPasteItem = null;
  private JMenuItem myCutItem = null;
  /**
   * Every handler uses this component without a null check; the constructor sets it.
   */
  private JTextComponent myTextComponent = null;
  
  /**
   * Private, so instances only come from attachTo, which also adds the mouse listener. All five
   * items are always created and stored, but in read-only mode Paste and Cut are left off the
   * menu.
   */
  private CutCopyPastePopup(final JTextComponent pTextComponent, boolean pIsReadOnly) {
    
    setTextComponent(pTextComponent);
    
    setCopyItem  (RssHelper.createMenuItem(new AbstractAction("Copy") {
      public void actionPerformed  (ActionEvent pEvent) {
        handleCopy();
      }
    }, RssHelper.getResourceImageIcon("copyIcon.png"))); 

    // Selects everything first because handleCopy copies only the selection; the whole text stays
    // selected afterwards.
    setCopyAllItem  (RssHelper.createMenuItem(new AbstractAction("Copy All") {
      public void actionPerformed  (ActionEvent pEvent) {
        handleSelectAll();
        handleCopy();
      }
    }, RssHelper.getResourceImageIcon("copyIcon.png"))); 
    
    setCutItem  (RssHelper.createMenuItem(new AbstractAction("Cut") {
      public void actionPerformed  (ActionEvent pEvent) {
        handleCut();
      }
    }, RssHelper.getResourceImageIcon("cutIcon.png"))); 

    setPasteItem  (RssHelper.createMenuItem(new AbstractAction("Paste") {
      public void actionPerformed  (ActionEvent pEvent) {
        handlePaste();
      }
    }, RssHelper.getResourceImageIcon("pasteIcon.png"))); 

    setSelectAllItem  (RssHelper.createMenuItem(new AbstractAction("Select all") {
      public void actionPerformed  (ActionEvent pEvent) {
        handleSelectAll();
      }
    }, RssHelper.getResourceImageIcon("selectAllIcon.png")));
    
    add (getCopyItem());
    add (getCopyAllItem());
    
    if (!pIsReadOnly) {
      add (getPasteItem());
      add (getCutItem());
    }
    
    add (getSelectAllItem());
  }
  
  public static void attachTo(JTextComponent pTextComponent, boolean pIsReadOnly) {
    final CutCopyPastePopup popup = new CutCopyPastePopup (pTextComponent, pIsReadOnly); 
    // Both press and release are checked because isPopupTrigger is true on press on some platforms
    // and on release on others.
    pTextComponent.addMouseListener(new MouseAdapter() {
      public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
          popup.handleClick(e);
        }
      }
      public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
          popup.handleClick(e);
        }
      }
    });
  }
  
  /**
   * Enabled states are refreshed just before showing. Copy and Cut need a non-empty selection,
   * Copy All and Select all need non-empty text, and Paste needs a non-empty clipboard string.
   * Paste and Cut are updated even when they are not on the menu.
   */
  protected void handleClick(MouseEvent e) {
  
    // --- Get necessary data ....
    String clipValue = clipboardGet();
    String selectedValue = getTextComponent().getSelectedText();
    String totalValue = getTextComponent().getText();
    
    // --- Set enabled state ....
    getCopyItem().setEnabled(selectedValue != null && selectedValue.length() > 0);
    getCopyAllItem().setEnabled(totalValue != null && totalValue.length() > 0);
    getPasteItem ().setEnabled(clipValue != null && clipValue.length() > 0);
    getCutItem   ().setEnabled(selectedValue != null && selectedValue.length() > 0);
    getSelectAllItem().setEnabled(totalValue != null && totalValue.length() > 0);
    show(e.getComponent(), e.getX(), e.getY());
  }
  
  public void handleCopy() {
    
    String currentText = getTextComponent().getSelectedText();
    
    clipboardSet(currentText);
  }
  
  public void handleCut() {

    // The selection must reach the clipboard before replaceSelection removes it.
    handleCopy();
    getTextComponent().replaceSelection("");
  }
  
  public void handlePaste() {

    // With no selection, replaceSelection inserts the clipboard text at the caret.
    getTextComponent().replaceSelection(clipboardGet());
  }  

  public void handleSelectAll() {

    getTextComponent().selectAll();
  }
  
  // --- CLIPBOARD ---

  public String clipboardGet() {
    // Contents that are not text, such as an image, or a failure while extracting the data, give
    // an empty string instead of null.
    Toolkit toolkit=Toolkit.getDefaultToolkit();
    Clipboard board=toolkit.getSystemClipboard();
    Transferable transfer=board.getContents(null);
    if (transfer.isDataFlavorSupported(DataFlavor.stringFlavor)) {
      try {
        return (String) transfer.getTransferData(DataFlavor.stringFlavor);
      } catch (Exception e) {
        return "";
      }
    }
    else {
      return "";
    }
  }
  
  public void clipboardSet(String pValue) {
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Clipboard board = toolkit.getSystemClipboard();
    // Passing this makes the popup the clipboard owner, so lostOwnership is called when other
    // content replaces the text.
    board.setContents(new StringSelection(pValue), this);
  }
  
  public void lostOwnership(Clipboard pClipboard, Transferable pContents) {

    // --- Do nothing as not necessary ....
  }
  
  public void setTextComponent  (JTextComponent pTextComponent) {
    myTextComponent = pTextComponent;
  }

  public JTextComponent getTextComponent() {
    return myTextComponent;
  }
  
  private void setCopyItem  (JMenuItem pItem) {
    myCopyItem = pItem;
  }

  private JMenuItem getCopyItem() {
    return myCopyItem;
  }
  
  private void setCopyAllItem  (JMenuItem pItem) {
    myCopyAllItem = pItem;
  }

  private JMenuItem getCopyAllItem() {
    return myCopyAllItem;
  }
  
  private void setCutItem  (JMenuItem pItem) {
    myCutItem = pItem;
  }

  private JMenuItem getCutItem() {
    return myCutItem;
  }

  private void setPasteItem  (JMenuItem pItem) {
    myPasteItem = pItem;
  }

  private JMenuItem getPasteItem() {
    return myPasteItem;
  }

  private void setSelectAllItem  (JMenuItem pItem) {
    mySelectAllItem = pItem;
  }

  private JMenuItem getSelectAllItem() {
    return mySelectAllItem;
  }
}
