/*
 * Checks the whole start from parameters: the tree, the database list and the frames. Each winN
 * value holds frame id, document id or URL, title, x, y, width, height, mode and view, in the
 * order SaveDesktopTest's posted fields follow. Mode 0 opens a frame iconified and mode 1
 * maximised. Tree node strings keep the name, the id and the last two fields, and turn Y into 2
 * and N into 3.
 */
package taldavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.Window;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** The standalone start builds the tree, the database list and the saved frames. */
public class StartTest extends PortalTestBase {

    @Test
    public void startBuildsTreeDatabaseListAndFrames() throws Exception {
        PortalApplet applet = start(
                "mod0=Sales|10|Y|M|O*Monthly|21|Y|R|P*Revenue|22|Y|G|P",
                "mod1=Finance|11|N|M|P*Budget|23|Y|R|P",
                "cbovalues=Main|db1*Archive|db2", "cboselindex=1",
                "win0=5|21|Monthly|20|30|300|200|2|P",
                "win1=6|" + webServer + "page.html|Web|340|20|300|200|2|P",
                "win2=7|22|Mini|20|300|300|200|0|P",
                "win3=8|10|Big|50|50|100|100|1|O");
        Window window = SwingUtilities.getWindowAncestor(applet);
        assertTrue(window.getWidth() >= 400 && window.getHeight() >= 300);
        assertEquals(2, applet.treeRoot.getChildCount());
        assertEquals("Sales|10|2|M|O", node(applet, 0));
        assertEquals("Revenue|22|2|G|P", node(applet, 0, 1));
        assertEquals("Finance|11|3|M|P", node(applet, 1));
        assertEquals("Budget|23|2|R|P", node(applet, 1, 0));
        assertEquals(2, applet.dbList.getItemCount());
        assertEquals("db2", applet.dbName());
        assertTrue(applet.saveDesktop.isShowing());

        assertEquals(4, applet.desktop.getAllFrames().length);
        assertEquals(new Rectangle(20, 30, 300, 200), frame(applet, "Monthly").getBounds());
        waitFor("showframe.cgi?USERNAME=bob&DOCID=21&ADMINNAME=&DESKTOPID=2&DATABASE=db2&ROOTDIR=7");
        // win1's document field is a URL, which the frame is expected to load as given.
        waitFor("page.html");
        assertTrue(frame(applet, "Big").isMaximum());
        PortalWindow mini = frame(applet, "Mini");
        assertTrue(mini.isIcon());
        assertEquals(24, mini.getHeight());
        // The iconified frame still posts its saved size of 300 by 200, with MODE=0.
        assertTrue(mini.getPostSettings().endsWith("&WIDTH=300&HEIGHT=200&MODE=0"));
        mini.setIcon(false);
        assertEquals(200, mini.getHeight());
        assertTrue(printed.toString().contains("Status: Ready"));
    }
}
