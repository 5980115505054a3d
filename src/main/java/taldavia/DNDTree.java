/*
 * Tree that acts as a drag source for its nodes. On a drag gesture, the last selected node's
 * ReportInfo string is offered as plain text, which DNDDesktop and DNDJEditorPane split on '|'
 * into name, id, mode and type.
 */
package taldavia;

import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class DNDTree extends JTree implements DNDComponentInterface, DragSourceListener, DragGestureListener {

  //Declare variables
  DragSource dragSource = null;

  //Constructor
  public DNDTree() {
    // The recognizer reports move gestures on this tree back to dragGestureRecognized.
    dragSource = new DragSource();
    dragSource.createDefaultDragGestureRecognizer(
        this, DnDConstants.ACTION_MOVE, this);
  }

  //Drag methods
  public void dragGestureRecognized(DragGestureEvent event) {
    DefaultMutableTreeNode selectedNode = 
          (DefaultMutableTreeNode)getLastSelectedPathComponent();

    if (selectedNode != null) {
      // Each node's user object has to be a ReportInfo whose mode is numeric, or the cast here or
      // the parse below throws.
      ReportInfo nodeInfoRec = (ReportInfo)selectedNode.getUserObject();
      String parmForWindow = nodeInfoRec.getFullString();

      StringSelection text = new StringSelection(parmForWindow);
      
      // the root node and mode 3 nodes cannot be dragged
      if (!nodeInfoRec.getNodeId().equals("root")
          && Integer.parseInt(nodeInfoRec.getMode()) != PortalWindow.FMODE_OUTSIDE)
        // as the name suggests, starts the dragging
        dragSource.startDrag (event, DragSource.DefaultMoveDrop, 
            text, this);
    }

  }
  /**
   * Source-side drag feedback is not used, so these methods are empty.
   */
  public void dragDropEnd(DragSourceDropEvent event) {
  }
  public void dragEnter(DragSourceDragEvent event) {
  }

  public void dragExit(DragSourceEvent event) {
  }

  public void dragOver(DragSourceDragEvent event) {
  }

  public void dropActionChanged(DragSourceDragEvent event) {
  }

  public void addElement(Object s) {
  }

  public void removeElement(){
  }

}
