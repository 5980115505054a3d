package taldavia;

import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSourceDragEvent;

/**
 * Drag and drop members shared by the portal's tree, desktop and editor pane.
 */
public interface DNDComponentInterface {

  /**
   * Starts a drag from the component; the tree starts the drag of its selected node here.
   */
  public void dragGestureRecognized(DragGestureEvent event);

  public void dropActionChanged(DragSourceDragEvent event);

  public void addElement(Object s);

  public void removeElement();

}
