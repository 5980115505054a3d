/*
 * Fires activated hyperlink events at a frame's editor pane while db2 is chosen. A portal server
 * link with TARGET=_me is expected to load into the frame itself with DATABASE=db2 added. Other
 * links go to showDocument, which StandaloneContext prints, with a target of report or _blank, and
 * DATABASE is replaced only on links to the portal server.
 */
package taldavia;

import static org.junit.Assert.assertTrue;

import java.net.URL;
import javax.swing.event.HyperlinkEvent;
import org.junit.Test;

/** Links in a frame reload it (target _me) or go to the browser, with the database. */
public class LinkTest extends PortalTestBase {

    static void click(PortalWindow frame, String link) throws Exception {
        frame.mEditorPane.fireHyperlinkUpdate(
                new HyperlinkEvent(frame.mEditorPane, HyperlinkEvent.EventType.ACTIVATED, new URL(link)));
    }

    @Test
    public void linkWithTargetMeReloadsTheFrame() throws Exception {
        PortalApplet applet = start("cbovalues=Main|db1*Archive|db2", "cboselindex=1", "win0=5|10|Group|20|30|300|200|2|O");
        PortalWindow frame = frame(applet, "Group");
        click(frame, webServer + "showframe.cgi?DOCID=21&TARGET=_me;");
        waitUntil("the linked page", () -> text(frame).contains("showframe.cgi?DOCID=21&TARGET=_me;&DATABASE=db2"));
    }

    @Test
    public void otherLinksGoToTheBrowserWithDatabaseReplacedOnThePortalServer() throws Exception {
        PortalApplet applet = start("cbovalues=Main|db1*Archive|db2", "cboselindex=1", "win0=5|10|Group|20|30|300|200|2|O");
        PortalWindow frame = frame(applet, "Group");
        click(frame, webServer + "showframe.cgi?DATABASE=db1&DOCID=21&TARGET=report;");
        // Port 1 on localhost is not the portal server, so its DATABASE=db1 is expected to stay as
        // written.
        click(frame, "http://localhost:1/page.html?DATABASE=db1");
        assertTrue(printed.toString().contains("Show document: " + webServer
                + "showframe.cgi?DATABASE=db2&DOCID=21&TARGET=report; target: report\n"));
        assertTrue(printed.toString().contains("Show document: http://localhost:1/page.html?DATABASE=db1 target: _blank\n"));
    }
}
