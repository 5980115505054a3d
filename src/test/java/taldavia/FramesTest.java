/*
 * Drives a frame through the applet's DesktopManager and the JInternalFrame setters. The desktop's
 * changed flag is cleared before each step and is expected to be set after it. Iconifying should
 * shrink the frame to a 24 pixel title bar, while getPostSettings keeps the height from before
 * with MODE=0. Closing removes the frame and records its frame id in getDeletedFrames. Anchored
 * frames of mode 4 ignore dragging and closing.
 */
package taldavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.beans.PropertyVetoException;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** Frames move, resize, iconify, restore, maximise and close, and the desktop follows. */
public class FramesTest extends PortalTestBase {

    @Test
    public void frameOperationsMarkTheDesktopChanged() throws Exception {
        PortalApplet applet = start("win0=5|21|Monthly|20|30|300|200|2|P");
        PortalWindow frame = frame(applet, "Monthly");
        DNDDesktop desktop = applet.desktop;
        DesktopManager manager = applet.desktopManager;

        desktop.setStatusChanged(false);
        manager.beginDraggingFrame(frame);
        // A 300 by 200 frame dragged to 1500,1200 has its far corner at 1800,1400, so the
        // desktop's preferred size is expected to grow to at least that.
        manager.dragFrame(frame, 1500, 1200);
        manager.endDraggingFrame(frame);
        assertEquals(new Rectangle(1500, 1200, 300, 200), frame.getBounds());
        assertTrue(desktop.getStatusChanged());
        assertTrue(desktop.getPreferredSize().width >= 1800 && desktop.getPreferredSize().height >= 1400);

        desktop.setStatusChanged(false);
        manager.beginResizingFrame(frame, SwingConstants.SOUTH_EAST);
        manager.resizeFrame(frame, 1500, 1200, 400, 250);
        manager.endResizingFrame(frame);
        assertEquals(new Rectangle(1500, 1200, 400, 250), frame.getBounds());
        assertTrue(desktop.getStatusChanged());

        desktop.setStatusChanged(false);
        frame.setIcon(true);
        assertEquals(24, frame.getHeight());
        // After the resize the frame is 400 by 250, so the posted height stays 250 even though the
        // frame now shows only 24 pixels high.
        assertTrue(frame.getPostSettings().endsWith("&HEIGHT=250&MODE=0"));
        assertTrue(desktop.getStatusChanged());
        frame.setIcon(false);
        assertEquals(250, frame.getHeight());

        desktop.setStatusChanged(false);
        setMaximum(frame, true);
        waitUntil("the maximised frame to fill the desktop", () -> frame.getSize().equals(desktop.getSize()));
        assertTrue(desktop.getStatusChanged());
        setMaximum(frame, false);
        // Restoring brings back the bounds from before maximising, which are the ones the resize
        // left.
        assertEquals(new Rectangle(1500, 1200, 400, 250), frame.getBounds());

        desktop.setStatusChanged(false);
        frame.setClosed(true);
        assertEquals(0, desktop.getAllFrames().length);
        // The deleted list holds the frame id 5 from win0, not the document id 21.
        assertEquals("5", desktop.getDeletedFrames());
        assertTrue(desktop.getStatusChanged());
    }

    /**
     * Maximises or restores the frame on the event thread, as its title bar button does, so that
     * Swing's own resizing of a maximised frame with the desktop can't run between the two.
     */
    static void setMaximum(PortalWindow frame, boolean maximum) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                frame.setMaximum(maximum);
            } catch (PropertyVetoException e) {
                // The Runnable can't throw the checked veto, so it is wrapped here, and
                // invokeAndWait passes it on to the test inside an InvocationTargetException.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void anchoredFrameRefusesMoveAndClose() throws Exception {
        PortalApplet applet = start("win0=5|21|Monthly|20|30|300|200|4|P");
        PortalWindow frame = frame(applet, "Monthly");
        DesktopManager manager = applet.desktopManager;
        manager.beginDraggingFrame(frame);
        manager.dragFrame(frame, 500, 400);
        manager.endDraggingFrame(frame);
        manager.closeFrame(frame);
        assertEquals(new Rectangle(20, 30, 300, 200), frame.getBounds());
        assertEquals(1, applet.desktop.getAllFrames().length);
        assertEquals("", applet.desktop.getDeletedFrames());
        assertFalse(frame.isClosable());
    }
}
