/*
 * Desktop manager that keeps anchor-mode frames fixed, collapses frames to a title bar instead of
 * iconifying them, and flags the DNDDesktop as changed after user edits. Each frame passed in is
 * cast to PortalWindow. After activation, drag end and every bounds change,
 * fixDesktopSizeAndFrameLocation pulls the frame inside the top-left edge and grows the desktop's
 * preferred size to fit it. closeFrame records deleted frame ids and restores the baseline size
 * when the last window closes.
 */
package taldavia;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.beans.PropertyVetoException;

import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;

public class DesktopManager extends DefaultDesktopManager {

  /**
   * The desktop whose deleted-frame list, changed flag, baseline size and preferred size this
   * manager updates.
   */
  DNDDesktop currentDesktop;

  public DesktopManager(DNDDesktop inDesktop){
    currentDesktop = inDesktop;
  }

  public void activateFrame(JInternalFrame internalFrame){
    PortalWindow frame = (PortalWindow)internalFrame;

    // The parent activation runs first, then the location and size fix applies to the activated
    // frame.
    super.activateFrame(internalFrame);
    
    fixDesktopSizeAndFrameLocation(frame);
  }

  public void beginDraggingFrame(JComponent component){
    PortalWindow frame = (PortalWindow)component;

    // Anchor frames never start a drag, and dragFrame and endDraggingFrame skip them too.
    if(frame.getFrameMode() != PortalWindow.FMODE_ANCHOR)
      super.beginDraggingFrame(component);
  }

  public void beginResizingFrame(JComponent component, int direction){
    PortalWindow frame = (PortalWindow)component;
    
    // Anchor frames and collapsed frames cannot be resized; the resize cursor is set back to
    // default instead.
    if(frame.getFrameMode() != PortalWindow.FMODE_ANCHOR && !frame.isIcon())
      super.beginResizingFrame(component, direction);
    else
      component.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }

  public void closeFrame(JInternalFrame internalFrame){
    // The current size becomes the baseline only the first time; later calls keep the recorded
    // value.
    if(currentDesktop.desktopSize == null)
      currentDesktop.desktopSize = currentDesktop.getSize();

    PortalWindow frame = (PortalWindow)internalFrame;
    if(frame.getFrameMode() != PortalWindow.FMODE_ANCHOR) {
      currentDesktop.addDeletedFrame(frame.getFrameId());
      currentDesktop.setStatusChanged(true);
      super.closeFrame(internalFrame);
      // The static window count is lowered after the parent close; when it reaches 0, the
      // desktop's preferred size goes back to the baseline.
      PortalWindow.decrementCount();
      if(PortalWindow.windowCount == 0) {
        if(currentDesktop.desktopSize != null){
          currentDesktop.setPreferredSize(currentDesktop.desktopSize);
          currentDesktop.revalidate();
          currentDesktop.doLayout();
        }
      }
    }
  }

  public void deiconifyFrame(JInternalFrame internalFrame){
    PortalWindow frame = (PortalWindow)internalFrame;
    
    if(frame.getFrameMode() != PortalWindow.FMODE_ANCHOR) {
      // Restores the height saved by iconifyFrame instead of calling the parent, so the frame
      // expands from its title bar in place.
      frame.setSize(frame.getWidth(), frame.getHeightBeforeIconify());
      currentDesktop.setStatusChanged(true);
      try {
        internalFrame.setSelected(true);
      } 
      catch (PropertyVetoException e) {} 
    }
  }

  public void dragFrame(JComponent component, int newX, int newY){
    PortalWindow frame = (PortalWindow)component;

    if(frame.getFrameMode() != PortalWindow.FMODE_ANCHOR)
      super.dragFrame(component, newX, newY);

    // The changed flag is set even for anchor frames, whose drag is ignored.
    currentDesktop.setStatusChanged(true);
  }


  public void endDraggingFrame(JComponent component){
    if(currentDesktop.desktopSize == null)
      currentDesktop.desktopSize = currentDesktop.getSize();

    PortalWindow frame = (PortalWindow)component;

    if(frame.getFrameMode() != PortalWindow.FMODE_ANCHOR) {
      super.endDraggingFrame(component);
      fixDesktopSizeAndFrameLocation(frame);
    }
  }

  public void endResizingFrame(JComponent component){
    PortalWindow frame = (PortalWindow)component;
    if(frame.getFrameMode() != PortalWindow.FMODE_ANCHOR && !frame.isIcon()) {
      super.endResizingFrame(component);
      currentDesktop.setStatusChanged(true);
      try {
        frame.setSelected(true);
      } 
      catch (PropertyVetoException e) {}
    }
    component.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }

  public void iconifyFrame(JInternalFrame internalFrame){
    PortalWindow frame = (PortalWindow)internalFrame;
    if(frame.getFrameMode() != PortalWindow.FMODE_ANCHOR) {
      // The height is saved first so deiconifyFrame can restore it; for example, a 300 px tall
      // frame shrinks to 24 px and later returns to 300.
      frame.setHeightBeforeIconify(frame.getHeight());
      // collapse the frame to its title bar
      frame.setSize(frame.getWidth(), 24);
      // Marked as iconified once, so that Swing does not iconify it again when it is restored
      setWasIcon(frame, Boolean.TRUE);
      currentDesktop.setStatusChanged(true);
      try {
        internalFrame.setSelected(true);
      } 
      catch (PropertyVetoException e){}
    }
  }

  public void maximizeFrame(JInternalFrame internalFrame){
    PortalWindow frame = (PortalWindow)internalFrame;
    
    if(frame.getFrameMode() != PortalWindow.FMODE_ANCHOR){
        super.maximizeFrame(internalFrame);
        currentDesktop.setStatusChanged(true);
    }
    
  }

  public void minimizeFrame(JInternalFrame internalFrame){
    PortalWindow frame = (PortalWindow)internalFrame;

    if(frame.getFrameMode() != PortalWindow.FMODE_ANCHOR) {
      super.minimizeFrame(internalFrame);
      currentDesktop.setStatusChanged(true);
    }
  
  }

  public void resizeFrame(JComponent component, int newX, int newY, int newWidth, int newHeight){
    PortalWindow frame = (PortalWindow)component;
    
    // Resizes whose new left or top edge would be 0 or less are refused, which keeps the frame
    // from being stretched past the desktop's top-left corner.
    if(frame.getFrameMode() != PortalWindow.FMODE_ANCHOR && !frame.isIcon() 
        && newX > 0 && newY > 0) {
      super.resizeFrame(component, newX, newY, newWidth, newHeight);
    }
    else{
      component.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }

  public void setBoundsForFrame(JComponent component, int newX, int newY,
                                int newWidth, int newHeight){
    // The fix runs after every bounds change, including each step of a parent drag or resize, so
    // the desktop grows while the frame moves.
    super.setBoundsForFrame(component, newX, newY, newWidth, newHeight);
    PortalWindow frame = (PortalWindow)component;
    fixDesktopSizeAndFrameLocation(frame);
  }

  public void fixDesktopSizeAndFrameLocation(PortalWindow inFrame){
    Dimension preferred = currentDesktop.getPreferredSize();
    Point frameLocation = inFrame.getLocation();
    Dimension size = inFrame.getSize();
    
    int newWidth = preferred.width;
    int newHeight = preferred.height;
    
    boolean needResize = false;
    boolean needSetlocation = false;
    
    // A frame at x 0 or less is moved to x 1 instead of widening the desktop; y is handled the
    // same way below.
    if(frameLocation.x > 0){
      // For example, with preferred width 800, a 200 px wide frame at x 700 ends at 900, which is
      // past 801, so the width becomes 910 with 10 px of room beyond the frame.
      if((frameLocation.x + size.width) > preferred.width + 1){
        newWidth = frameLocation.x + size.width + 10;
        needResize = true;
      }
    }
    else {
      frameLocation.x = 1;
      needSetlocation = true;
    }

    if(frameLocation.y > 0) {
      if((frameLocation.y + size.height) > preferred.height + 1) {
        newHeight = frameLocation.y + size.height + 10;
        needResize = true;
      }
    }
    else {
      frameLocation.y = 1;
      needSetlocation = true;
    }

    if(needSetlocation)
      inFrame.setLocation(frameLocation);
      

    // This method only grows the preferred size, and closeFrame restores the baseline. revalidate
    // and doLayout make the new size take effect in the layout.
    if(needResize){
      currentDesktop.setPreferredSize(new Dimension(newWidth, newHeight));
      currentDesktop.revalidate();
      currentDesktop.doLayout();
    }
  }
}
