/*
 * Clicking Save Desktop is expected to post one savefram.cgi request for each frame, then a TYPE=S
 * request with the chosen database. A closed saved frame posts D, a saved frame posts U, and a
 * frame with id 0 posts I, whose PASS|42 reply gives its new frame id. After a save, the changed
 * flag clears and the browser is sent to chkpasswd.cgi, while failed inserts show a single error
 * and skip that step.
 */
package taldavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** Save Desktop deletes the closed frames, updates the saved, inserts the new. */
public class SaveDesktopTest extends PortalTestBase {

    @Test
    public void saveDesktopPostsFramesAndDatabaseThenChecksPassword() throws Exception {
        PortalApplet applet = start("cbovalues=Main|db1*Archive|db2", "newdesktop=0",
                "win0=5|21|Saved|20|30|300|200|2|P", "win1=0|22|New|340|30|300|200|2|P",
                "win2=6|23|Closed|20|300|300|200|2|P", "win3=8|24|Anchored|340|300|300|200|4|P");
        reply("savefram.cgi", "PASS|42");
        frame(applet, "Closed").setClosed(true);
        applet.saveDesktop.doClick();
        assertEquals(4, requests("savefram.cgi").size());
        waitFor("savefram.cgi?TYPE=D&USERID=1&DESKTOP=2&FRAMEID=6&ROOTDIR=7");
        waitFor("savefram.cgi?TYPE=U&USERID=1&DESKTOP=2&FRAMEID=5&DOCID=21&XX=20&YY=30&WIDTH=300&HEIGHT=200&MODE=2&DATABASE=db1&ROOTDIR=7");
        waitFor("savefram.cgi?TYPE=I&USERID=1&DESKTOP=2&FRAMEID=0&DOCID=22&XX=340&YY=30");
        waitFor("savefram.cgi?TYPE=S&USERID=1&DESKTOP=2&DATABASE=db1&ROOTDIR=7");
        assertEquals(42, frame(applet, "New").getFrameId());
        assertFalse(applet.desktop.getStatusChanged());
        assertTrue(printed.toString().contains("Show document: " + webServer
                + "chkpasswd.cgi?USERNAME=bob&HANDSHAKE=YOUR_HANDSHAKE&ROOTDIR=7 target: \n"));
    }

    @Test
    public void failedInsertsShowTheErrorOnce() throws Exception {
        PortalApplet applet = start("win0=0|21|New|20|30|300|200|2|P", "win1=0|22|Other|340|30|300|200|2|P");
        reply("savefram.cgi", null); // a server error with no body
        applet.desktop.setStatusChanged(true);
        answer((String) null);
        // invokeAndWait returns only after the click handler has run, including the error dialog
        // it opens, which answer's thread closes.
        SwingUtilities.invokeAndWait(applet.saveDesktop::doClick);
        assertEquals(2, requests("savefram.cgi?TYPE=I").size());
        assertEquals(List.of("Failed to save the Desktop Settings."), dialogs);
        // Both inserts failed, so Other keeps -1 as its frame id, and the single dialog shows that
        // the error was reported once.
        assertEquals(-1, frame(applet, "Other").getFrameId());
        assertFalse(printed.toString().contains("chkpasswd.cgi"));
    }
}
