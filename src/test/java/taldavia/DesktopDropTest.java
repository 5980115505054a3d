/*
 * Drops tree node strings on the desktop's drop target and checks the frames that result. A group
 * node opens a frame at the drop point at once. A document node first asks for a group name in a
 * modal dialog and posts it to mkdocgrp.cgi, and the PASS|77 reply gives the new frame's document
 * id 77. Drops that open a dialog run on the event thread through invokeAndWait, while answer()
 * closes the dialogs from its own thread.
 */
package taldavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** A group dropped on the desktop opens; a document dropped there makes a group. */
public class DesktopDropTest extends PortalTestBase {
    /**
     * Budget has N in its third field, which the tree turns into mode 3, the mode the last test
     * expects to be refused.
     */
    static final String SALES = "mod0=Sales|10|Y|M|P*Monthly|21|Y|R|P*Budget|23|N|R|P";

    @Test
    public void groupDroppedOnDesktopOpensAtDropPoint() throws Exception {
        PortalApplet applet = start(SALES, "cbovalues=Main|db1");
        Drop drop = new Drop(applet.desktop.dropTarget, node(applet, 0), new Point(50, 60));
        applet.desktop.drop(drop);
        PortalWindow frame = frame(applet, "Sales");
        assertEquals(new Point(50, 60), frame.getLocation());
        assertEquals(10, frame.DocumentId);
        assertTrue(applet.desktop.getStatusChanged());
        waitFor("showframe.cgi", "DOCID=10", "DATABASE=db1");
    }

    @Test
    public void documentDroppedOnDesktopMakesGroupFrame() throws Exception {
        PortalApplet applet = start(SALES);
        reply("mkdocgrp.cgi", "PASS|77");
        answer("Reports");
        Drop drop = new Drop(applet.desktop.dropTarget, node(applet, 0, 0), new Point(50, 60));
        SwingUtilities.invokeAndWait(() -> applet.desktop.drop(drop));
        waitFor("mkdocgrp.cgi?TYPE=I&USERID=1&DocGroupNameOrID=Reports&DOCID=21&ROOTDIR=7");
        PortalWindow frame = frame(applet, "Reports");
        assertEquals(77, frame.DocumentId);
        assertEquals("O", frame.docGrpView);
        assertFalse(drop.rejected);
        waitFor("showframe.cgi", "DOCID=77");
    }

    @Test
    public void emptyNameCancelFailedReplyAndModeThreeDocumentRejectTheDrop() throws Exception {
        PortalApplet applet = start(SALES);
        reply("mkdocgrp.cgi", "FAIL");
        // The first drop gets an empty name and the second a Cancel, and neither reaches the
        // server. The third names Reports, the server refuses it, and its error message is the
        // fourth dialog.
        answer("", null, "Reports", null); // the last Cancel closes the error dialog
        for (int i = 0; i < 3; i++) {
            Drop drop = new Drop(applet.desktop.dropTarget, node(applet, 0, 0), new Point(50, 60));
            SwingUtilities.invokeAndWait(() -> applet.desktop.drop(drop));
            assertTrue(drop.rejected);
            assertEquals(i < 2 ? 0 : 1, requests("mkdocgrp.cgi").size());
        }
        assertEquals("Failed to create document group 'Reports'.", dialogs.get(3));
        Drop budget = new Drop(applet.desktop.dropTarget, node(applet, 0, 1), new Point(50, 60));
        applet.desktop.drop(budget); // a document of mode 3 makes no group
        assertTrue(budget.rejected);
        assertEquals(0, applet.desktop.getAllFrames().length);
    }
}
