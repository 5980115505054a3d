/*
 * A desktop named Desktop0 is expected to behave as the primary one. Without adminname, no tree is
 * built, the desktop scroll pane fills the content pane, and saved frames are forced into mode 4
 * with no title bar controls. With adminname, the frames come in mode 5 and are only closable and
 * resizable.
 */
package taldavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The primary desktop anchors its frames, or with an administrator adds them in mode 5. */
public class PrimaryDesktopTest extends PortalTestBase {

    @Test
    public void primaryDesktopWithoutAdministratorShowsAnchoredFramesAlone() throws Exception {
        PortalApplet applet = start("desktopname=Desktop0", "cboselindex=db9", "mod0=Sales|10|Y|M|O",
                "win0=5|21|Monthly|20|30|300|200|2|P");
        assertNull(applet.docGroupTree);
        assertEquals(applet.desktopScrollPane, applet.getContentPane().getComponent(0));
        PortalWindow frame = frame(applet, "Monthly");
        assertEquals(4, frame.getFrameMode());
        assertFalse(frame.isClosable() || frame.isResizable() || frame.isIconifiable() || frame.isMaximizable());
        waitFor("showframe.cgi", "DOCID=21", "DATABASE=db9");
    }

    @Test
    public void primaryDesktopWithAdministratorAddsFramesInMode5() throws Exception {
        PortalApplet applet = start("desktopname=Desktop0", "adminname=ann", "mod0=Sales|10|Y|M|O",
                "cbovalues=Main|db1", "win0=5|21|Monthly|20|30|300|200|2|P");
        assertTrue(applet.docGroupTree.isShowing());
        PortalWindow frame = frame(applet, "Monthly");
        assertEquals(5, frame.getFrameMode());
        assertTrue(frame.isClosable() && frame.isResizable());
        assertFalse(frame.isIconifiable() || frame.isMaximizable());
    }
}
