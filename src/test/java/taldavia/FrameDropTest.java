/*
 * Drops tree nodes on a frame's editor pane. Only a document node dropped on a frame of view O is
 * expected to post a TYPE=U request that names the frame's document id as the group. A PASS reply
 * makes the frame load a blank page and then its own URL again. A FAIL reply shows an error
 * dialog, and group nodes or frames of view P are refused without any request.
 */
package taldavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** A document dropped on a frame of view O joins the frame's group, and the frame reloads. */
public class FrameDropTest extends PortalTestBase {
    static final String[] DESKTOP = {"mod0=Sales|10|Y|M|O*Monthly|21|Y|R|P",
        "win0=5|10|Group|20|30|300|200|2|O", "win1=6|11|Plain|340|30|300|200|2|P"};

    @Test
    public void documentDroppedOnGroupFrameJoinsGroupAndFrameReloads() throws Exception {
        PortalApplet applet = start(DESKTOP);
        PortalWindow frame = frame(applet, "Group");
        // The first page has to be set before the drop, so that the later checks see the reloaded
        // page and not the first load.
        waitUntil("the page", () -> frame.mEditorPane.getPage() != null);
        reply("mkdocgrp.cgi", "PASS");
        reply("showframe.cgi", "<html><body>Group with 21</body></html>");
        Drop drop = new Drop(frame.mEditorPane.dropTarget, node(applet, 0, 0), new Point(5, 5));
        frame.mEditorPane.drop(drop);
        waitFor("mkdocgrp.cgi?TYPE=U&USERID=1&DocGroupNameOrID=10&DOCID=21&ROOTDIR=7");
        waitFor("mrptemp.cgi?BLANKPAGE=1");
        waitUntil("the reloaded page", () -> text(frame).contains("Group with 21"));
        // The pause lets any later page load finish before the check that the frame still shows
        // its own URL with the new text.
        Thread.sleep(300);
        assertEquals(frame.windowUrl, frame.mEditorPane.getPage().toString());
        assertTrue(text(frame).contains("Group with 21"));
    }

    @Test
    public void failedReplyGroupNodeAndPlainFrameAreRefused() throws Exception {
        PortalApplet applet = start(DESKTOP);
        reply("mkdocgrp.cgi", "FAIL");
        answer((String) null);
        DNDJEditorPane group = frame(applet, "Group").mEditorPane;
        Drop failed = new Drop(group.dropTarget, node(applet, 0, 0), new Point(5, 5));
        SwingUtilities.invokeAndWait(() -> group.drop(failed));
        assertTrue(failed.rejected);
        assertEquals("Failed to insert document into document group.", dialogs.get(0));
        Drop drop = new Drop(group.dropTarget, node(applet, 0), new Point(5, 5));
        group.drop(drop);
        assertTrue(drop.rejected);
        DNDJEditorPane plain = frame(applet, "Plain").mEditorPane;
        drop = new Drop(plain.dropTarget, node(applet, 0, 0), new Point(5, 5));
        plain.drop(drop);
        assertTrue(drop.rejected);
        assertEquals(1, requests("mkdocgrp.cgi").size());
    }
}
