/*
 * Switching the database list is expected to send one savefram.cgi check of type C for each frame
 * that may reload, and to reload only the frames the server passes. Here the group frame of mode 2
 * is asked about, while the anchored frame of mode 4 is not.
 */
package taldavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Choosing another database reloads each frame that is not anchored and may be shown. */
public class DatabaseListTest extends PortalTestBase {
    static final String[] DESKTOP = {"cbovalues=Main|db1*Archive|db2",
        "win0=5|10|Group|20|30|300|200|2|O", "win1=6|11|Anchored|340|30|300|200|4|P"};

    @Test
    public void choosingDatabaseReloadsFrames() throws Exception {
        PortalApplet applet = start(DESKTOP);
        reply("savefram.cgi", "PASS");
        applet.dbList.setSelectedIndex(1);
        // The single request counted below shows that document 11 of the anchored frame was never
        // asked about.
        waitFor("savefram.cgi?TYPE=C&DOCID=10&ROOTDIR=7");
        PortalWindow frame = frame(applet, "Group");
        waitUntil("the page with db2", () -> text(frame).contains("DOCID=10&ADMINNAME=&DESKTOPID=2&DATABASE=db2"));
        assertEquals(1, requests("savefram.cgi").size());
    }

    @Test
    public void refusedFrameIsNotReloaded() throws Exception {
        PortalApplet applet = start(DESKTOP);
        reply("savefram.cgi", "FAIL");
        applet.dbList.setSelectedIndex(1);
        waitFor("savefram.cgi?TYPE=C&DOCID=10");
        // A fixed pause gives any reload time to happen, since a request that never comes can't be
        // waited for.
        Thread.sleep(300);
        assertTrue(requests("showframe.cgi", "DATABASE=db2").isEmpty());
    }
}
