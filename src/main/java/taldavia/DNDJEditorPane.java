/*
 * Content pane of a portal frame that accepts documents dragged from the tree and adds them to the
 * document group shown in that frame. drop reads the same '|' separated name, id, mode and type
 * text as DNDDesktop. Only for a non-"M" item dropped on a window whose view is "O" does it post
 * the document id and the window's DocumentId to mkdocgrp.cgi. A "PASS" reply reloads the window's
 * URL; any other reply shows an error and fails the drop.
 */
package taldavia;

import java.awt.Cursor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;

public class DNDJEditorPane extends JEditorPane implements DNDComponentInterface, DropTargetListener {
    //Declare variables
    DropTarget dropTarget = null;
    
    /**
     * Both fields stay null with the no-argument constructor, yet drop reads them once a string
     * drop has at least three tokens.
     */
    PortalApplet portalApplet;
    PortalWindow portalWindow;
 

    //Constructor
    public DNDJEditorPane(PortalApplet inPortalApplet, PortalWindow inPortalWindow) {
        dropTarget = new DropTarget(this, this);
        
        portalApplet = inPortalApplet;
        portalWindow = inPortalWindow;
        
        try {
            jbInit();
        } 
        catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers only the drop listener, leaving portalApplet and portalWindow null, so this pane
     * can accept string drops but cannot complete the group check in drop.
     */
    public DNDJEditorPane() {
        dropTarget = new DropTarget(this, this);

        try {
            jbInit();
        } 
        catch(Exception e) {
            e.printStackTrace();
        }

    }

    //Methods implementation
    public void dragEnter(DropTargetDragEvent event){
        // Every entering drag is accepted as a move; all filtering happens in drop.
        event.acceptDrag(DnDConstants.ACTION_MOVE);
    }

    public void dragExit(DropTargetEvent event){
        ;
    }

    public void dragOver(DropTargetDragEvent event){
        ;
    }

    public void drop(DropTargetDropEvent event){
        try {
            Transferable transferable = event.getTransferable();
        
            if(transferable.isDataFlavorSupported(DataFlavor.stringFlavor)){
            
                // As on the desktop, the drop is accepted before its data is read, and each path
                // below completes it.
                event.acceptDrop(DnDConstants.ACTION_MOVE);

                String nodeInfo = (String)transferable.getTransferData(DataFlavor.stringFlavor);

                String docId = "", mode = "", docType = "";
                // For example, "Budget|42|m|R" gives docId 42 and docType R; a view token, if
                // present, is not read here.
                StringTokenizer nodeTokens = new StringTokenizer(nodeInfo,"|");

                //Get document name
                if(nodeTokens.hasMoreTokens())
                    nodeTokens.nextToken();

                //Get document id
                if(nodeTokens.hasMoreTokens())  
                    docId = nodeTokens.nextToken();

                //Get document mode
                if(nodeTokens.hasMoreTokens()) {  
                    mode = nodeTokens.nextToken();
                    if(nodeTokens.hasMoreTokens())  
                        docType = nodeTokens.nextToken();
                
                    // Only non-"M" documents dropped onto an "O" view frame are added to its group
                    if (docType.equals("M") || !portalWindow.docGrpView.equals("O")){
                        // An accepted drop that fails these checks is completed as failed, so the
                        // drag source sees the move did not happen.
                        event.dropComplete(false);
                    }
                    else {
                        
                        // The frame's own document id serves as the group id. Dropping
                        // "Budget|42|m|R" on a group frame with DocumentId 7 posts
                        // DocGroupNameOrID=7 and DOCID=42.
                        String docGroupId = String.valueOf(portalWindow.DocumentId);
                      
                        if (!docGroupId.equals("")){
                            setCursor(new Cursor(Cursor.WAIT_CURSOR));

                            portalApplet.showStatus("Adding Document into the Frame. Please wait...");
          
                            String postReturn = storeDocGroupAndDocument(docGroupId, docId);
                      
                            if (postReturn.startsWith("PASS")) {
                                // Reloads the frame from its own windowUrl so its content reflects
                                // the updated group before the drop is reported as done.
                                portalWindow.RefreshURL(portalWindow.windowUrl);
                                event.dropComplete(true);
                            }
                            else {
                                JOptionPane.showMessageDialog(portalApplet,
                                                "Failed to insert document into document group.",
                                                "Error", 
                                                JOptionPane.ERROR_MESSAGE);
                                event.dropComplete(false);
                            }
                        
                            portalApplet.showStatus("Ready");
                        
                            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        }
                        else 
                            event.dropComplete(false);
                    }
                }
            
                else 
                    event.dropComplete(false);
                
            }
            else { 
                event.rejectDrop();
            }
        }
        catch(IOException exception){
            exception.printStackTrace();
            System.err.println("Exception" + exception.getMessage());
            event.dropComplete(false);
        }
        catch(UnsupportedFlavorException ufException ){
            ufException.printStackTrace();
            System.err.println("Exception" + ufException.getMessage());
            event.dropComplete(false);
        }
    }
    
    private String storeDocGroupAndDocument(String docGroupId, String docId){
        // Unlike the desktop's version, this sends TYPE=U with an existing numeric group id
        // instead of a new group name. The raw reply is returned for drop to test for "PASS".
        String formData = "TYPE=U&USERID=" + portalApplet.userId +
                                "&DocGroupNameOrID=" + docGroupId +
                                "&DOCID=" + docId +
                                "&ROOTDIR=" + portalApplet.rootDir;

        // webServer is joined directly to the script name, so it has to end with a path separator.
        String url = portalApplet.webServer + "mkdocgrp.cgi";

        return URLControl.urlPostData(url, formData);
    }
    

    /**
     * This and the following listener and interface methods do nothing in the editor pane.
     */
    public void dropActionChanged(DropTargetDragEvent event){
        ;
    }

    public void dragGestureRecognized(DragGestureEvent event) {
        ;
    }

    public void dropActionChanged (DragSourceDragEvent event) {
        ;
    }

    public void addElement(Object s) {
        ;
    }

    public void removeElement(){
        ;
    }


    private void jbInit() throws Exception {
    }

}
