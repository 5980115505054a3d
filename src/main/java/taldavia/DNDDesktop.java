/*
 * Turns text dropped from the document tree into internal frames on the portal desktop, and tracks
 * deleted frame ids and a changed flag for the desktop. drop splits the dropped string on '|' into
 * name, id, mode, type and view. An "M" item opens a frame through createWindow. A non-"M" item in
 * normal mode first asks for a group name, posts it with the document id to mkdocgrp.cgi, and then
 * opens a frame for the new group. createWindow builds each frame's showframe.cgi URL from
 * PortalApplet settings. DesktopManager feeds addDeletedFrame and setStatusChanged as frames
 * change, and the getters expose that state.
 */
package taldavia;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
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
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.StringTokenizer;

import javax.swing.JDesktopPane;
import javax.swing.JOptionPane;

public class DNDDesktop extends JDesktopPane implements DNDComponentInterface, DropTargetListener {
  //Declare variables
  DropTarget dropTarget = null;
  /**
   * Supplies the server address, user, admin, desktop, database and root directory values put into
   * the requests and frame URLs built here. It also provides the status line and the
   * primary-desktop flag.
   */
  PortalApplet portalApplet;
  /**
   * Changed flag, set true after a successful drop here and by DesktopManager after frame moves,
   * resizes, closes and similar edits; it is read through getStatusChanged.
   */
  boolean desktopChanged = false;
  /**
   * Baseline desktop size, null until DesktopManager records the current size on the first frame
   * close or drag end; it is restored as the preferred size when the last window closes.
   */
  Dimension desktopSize = null;

  //Constructor
  public DNDDesktop(PortalApplet inPortalApplet) {
    // Registers this desktop as its own drop listener, so drags started in DNDTree arrive in drop
    // below.
    dropTarget = new DropTarget(this, this);
    portalApplet = inPortalApplet;
    try {
      jbInit();
     } 
     catch(Exception e) {
      e.printStackTrace();
     }

  }

  //Drag & Drop Methods
  public void dragEnter(DropTargetDragEvent event){
    // Every drag entering the desktop is accepted as a move; the data's flavor and contents are
    // only checked in drop.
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
            
          // The drop is accepted before its data is read, so each later path, including the
          // failure branches and the two catches at the end, has to finish it with dropComplete.
          event.acceptDrop(DnDConstants.ACTION_MOVE);
            
          String nodeInfo = (String)transferable.getTransferData(DataFlavor.stringFlavor);

          String docId = "", mode = "", docType = "", docGrpView = "";
          // Expected layout is name|id|mode|type|view. For example, "Report|42|m|M|P" gives docId
          // 42, mode m, docType M and docGrpView P; missing trailing tokens leave the matching
          // variables empty.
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
              if(nodeTokens.hasMoreTokens())  
                docGrpView = nodeTokens.nextToken();
                  // This check runs whether or not a fifth token was read, so a drop without a
                  // view token gets view "P".
                  if (docGrpView.equals(""))
                      docGrpView = "P";

              if (docType.equals("M")){
                  // On the primary desktop a dropped "M" item is always opened in add-primary
                  // mode; elsewhere the item's own mode token is kept.
                  if (portalApplet.isPrimaryDesktop)
                      mode = String.valueOf(PortalWindow.FMODE_ADD_PRIMARY); 
                  else if (mode.equals(""))
                      mode = String.valueOf(PortalWindow.FMODE_NORMAL); 
                      
                  setCursor(new Cursor(Cursor.WAIT_CURSOR));

                  portalApplet.showStatus("Creating Frame. Please wait...");
                  
                  // Frame id 0 and width and height of -1 are passed for a new frame. nodeInfo is
                  // passed whole, so createWindow reads the name and id from it again.
                  createWindow(
                    portalApplet,
                    0,
                    portalApplet.webServer,
                    nodeInfo,
                    event.getLocation(),
                    -1,-1,
                    Integer.parseInt(mode),
                      docGrpView);
                  
                  event.getDropTargetContext().dropComplete(true);
                  
                  // The desktop is marked changed only after the drop has been completed
                  // successfully.
                  setStatusChanged(true);

                  portalApplet.showStatus("Ready");
                  
                  setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

              }
              //Let's see, is it new doc group?
              else if (mode.equals(String.valueOf(PortalWindow.FMODE_NORMAL))){
                  // Reached only for non-"M" items whose mode token equals normal mode. The user
                  // names a new group, the server creates it holding this document, and a frame
                  // opens for the group rather than for the document.
                  String docGroupName = "";
                  String promptInput = "Enter Document Group Name:";
                                      
                  try {
                      // showInputDialog returns null on cancel. The equals call below then throws,
                      // and the catch further down ends the drop as failed.
                      docGroupName = JOptionPane.showInputDialog(portalApplet, 
                                              promptInput, "New Document Group", 
                                              JOptionPane.INFORMATION_MESSAGE);

                      if (!docGroupName.equals("")){
                          setCursor(new Cursor(Cursor.WAIT_CURSOR));

                          portalApplet.showStatus("Creating Frame for New Document Group. Please wait...");
                          
                          String postReturn = storeDocGroupAndDocument(docGroupName, docId);
                          
                          // Server reply is expected as "PASS|<groupId>". Anything else counts as
                          // failure and the drop fails.
                          if (postReturn.startsWith("PASS")){
                            // For a reply "PASS|17", the first token is skipped and docGroupId
                            // becomes "17"; a bare "PASS" leaves it empty and the drop fails.
                            StringTokenizer groupTokens = new StringTokenizer(postReturn,"|");
                            
                            if (groupTokens.hasMoreTokens())
                              groupTokens.nextToken();

                            String docGroupId = "";

                            if (groupTokens.hasMoreTokens())
                              docGroupId = groupTokens.nextToken();

                            if (!docGroupId.equals("")){
                                // Rebuilds nodeInfo so createWindow reads the group name and the
                                // new group id as the frame's name and document id. For example,
                                // name "Q3" and id "17" become "Q3|17|" followed by the normal
                                // mode and "|M".
                                nodeInfo = docGroupName + "|" + docGroupId + "|" + PortalWindow.FMODE_NORMAL + "|M";
        
                                // Group frames always open in view "O", which is the view
                                // DNDJEditorPane requires before it accepts documents dropped into
                                // a frame.
                                createWindow(
                                  portalApplet,
                                  0,
                                  portalApplet.webServer,
                                  nodeInfo,
                                  event.getLocation(),
                                  -1,-1,
                                  Integer.parseInt(mode),
                                  "O");

                                event.getDropTargetContext().dropComplete(true);
                      
                                setStatusChanged(true);
                            }
                            else
                                event.dropComplete(false);
                          }
                          else {
                              JOptionPane.showMessageDialog(portalApplet,
                                                "Failed to create document group '" + docGroupName + "'.",
                                                "Error", 
                                                JOptionPane.ERROR_MESSAGE);
                              event.dropComplete(false);
                          }
                            
                          // Status and cursor are reset on both the success and the failure branch
                          // of the post.
                          portalApplet.showStatus("Ready");
                          
                          setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                      }
                      else if (mode.equals(String.valueOf(PortalWindow.FMODE_OUTSIDE)))
                          event.dropComplete(false);
                      else
                          event.dropComplete(false);
                  }
                  catch (Exception e){
                      // This catches any failure in the dialog or post path, including a cancelled
                      // dialog and a bad reply, and ends the accepted drop as failed instead of
                      // propagating.
                      event.dropComplete(false);
                      portalApplet.showStatus("Ready");
                      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                  }
              }
              else 
                  event.dropComplete(false);
          }
      }
      else {
          // Drops without a string flavor are refused outright and were never accepted, so no
          // dropComplete is needed on this path.
          event.rejectDrop();
      }
    }
   catch(IOException exception){
    // Reading the transfer data can fail after acceptDrop, so both catches end the drop as failed.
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
    
    private String storeDocGroupAndDocument(String docGroupName, String docId){
        String formData = "TYPE=I&USERID=" + portalApplet.userId +
                                "&DocGroupNameOrID=" + URLEncoder.encode(docGroupName, StandardCharsets.ISO_8859_1) +
                                "&DOCID=" + docId +
                                "&ROOTDIR=" + portalApplet.rootDir;

        // webServer is joined directly to the script name, so it has to end with a path separator.
        String url = portalApplet.webServer + "mkdocgrp.cgi";

        return URLControl.urlPostData(url, formData);
    }
    
  /**
   * This and the following listener and interface methods do nothing on the desktop.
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

    public void createWindow(
      PortalApplet inPortalApplet,
      int inFrameId,
      String inWebServer,
      String nodeInfo,
      Point pointLocation,
      int winWidth,
      int winHeight,
      int mode,
      String docGrpView) {
          
    // Opens one PortalWindow for a '|' separated name and id. An id starting with "http:" is used
    // as the frame URL itself. Any other id goes into a showframe.cgi query, together with the
    // applet's user, admin, desktop, database and root directory. That query is sent to
    // inWebServer, or to the fallback server when inWebServer is empty.
    String urlLink = "";
    String reportName = "";
    String reportId = "";
    String reportProg = "";
    
    // The wait cursor is set here and reset on both exits below, whether or not a frame is
    // created.
    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    StringTokenizer nodeTokens = new StringTokenizer(nodeInfo,"|");
    
    // Get document name
    if(nodeTokens.hasMoreTokens())
              reportName = nodeTokens.nextToken();
    // Get document id
    if(nodeTokens.hasMoreTokens())  
              reportId = nodeTokens.nextToken();

    
    if (reportId.startsWith("http:"))
      urlLink = reportId;
             else {
         if(inWebServer.equals("")) {
// IF NO WEBSERVER IS DESIGNATED FOR WINDOW URL 
// THEN FALL BACK TO THE DEFAULT SERVER.
                   urlLink = "http://portal-server.example/cgi-bin/showframe.cgi" +
                   "?USERNAME=" + portalApplet.userName +
                   "&DOCID=" + reportId +
                   "&ADMINNAME=" + portalApplet.adminName  +
                   "&DESKTOPID=" + portalApplet.desktopId  +
                   "&DATABASE=" + portalApplet.dbName() +
                   "&ROOTDIR=" + portalApplet.rootDir;
          } else {
                   urlLink = inWebServer + "showframe.cgi" +
                   "?USERNAME=" + portalApplet.userName +
                   "&DOCID=" + reportId +
                   "&ADMINNAME=" + portalApplet.adminName  +
                   "&DESKTOPID=" + portalApplet.desktopId  +
                   "&DATABASE=" + portalApplet.dbName() +
                   "&ROOTDIR=" + portalApplet.rootDir;
          }
    }
    
    // No frame is made for the "root" node, in any letter case, or for outside mode; in both cases
    // only the cursor is reset. A non-http id must be numeric, because it is parsed as the frame's
    // document id.
    if (!reportId.equalsIgnoreCase("root") && !urlLink.equals("")) {
        if(mode != PortalWindow.FMODE_OUTSIDE) {
            // An http: id has no document number, so its frame gets document id 0.
            PortalWindow newWindow = new PortalWindow(portalApplet,
                inFrameId, reportId.startsWith("http:") ? 0 : Integer.parseInt(reportId),
                reportName, urlLink, pointLocation, winWidth, winHeight, mode, docGrpView);
        
            // The frame joins this desktop pane and is then selected; a vetoed selection is
            // ignored and the frame is left unselected.
            add(newWindow);
            try{
              newWindow.setSelected(true);
            }
            catch(PropertyVetoException e){
                ;
            }
        }
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
    else
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }


  /**
   * Up to 199 deleted frame ids are kept. countDeletedFrame is the index of the last slot used, -1
   * when empty, and keeps counting past the capacity while extra ids are not stored.
   */
  private final int MAX_DELETED_FRAME = 199;  
  int[] deletedFrames = new int[MAX_DELETED_FRAME];
  int countDeletedFrame = -1;
  
  public void addDeletedFrame(int inFrameId){
    // Ids of 0 or less are ignored, which covers frames opened from drops here with frame id 0.
    if(inFrameId > 0 ) {
      countDeletedFrame++;
        
      if(countDeletedFrame < MAX_DELETED_FRAME)
        deletedFrames[countDeletedFrame] = inFrameId;            
    }
  }
  
  public String getDeletedFrames(){
    String returnFrames = "";
    
    // Reads up to the last recorded slot, capped at the array size. For example, after adding 5, 0
    // and 7 the count is 1 and the result is "5,7"; with nothing added the result is an empty
    // string.
    for(int i = 0; i <= countDeletedFrame && i < MAX_DELETED_FRAME; i++){
      if(deletedFrames[i] > 0) {
        if (!returnFrames.equals(""))
          returnFrames += ",";

        returnFrames += Integer.toString(deletedFrames[i]);
      }
    }
    
    return returnFrames;
  }
  
  public void resetCountDeletedFrame(){
    // Only the counter is reset. Old slots stay in the array, but they are overwritten from index
    // 0 and never read past the new count.
    countDeletedFrame = -1;
  }
  
  public void setStatusChanged(boolean status){
    desktopChanged = status;
  }

  public boolean getStatusChanged(){
    return desktopChanged;
  }

  private void jbInit() throws Exception {
    this.setBackground(Color.white);
  }

}
