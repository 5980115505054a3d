/*
 * One HTTP server, request log, reply table, dialog list and output capture are shared by every
 * test class through static fields, so close must reset them after each test. start sets the
 * system properties that StandaloneContext hands to the applet as parameters, runs main, and finds
 * the applet in the window that shows. Tests then wait for requests with waitFor or waitUntil, and
 * use Drop and answer to play a drag from the tree and a user at modal dialogs.
 */
package taldavia;

import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.InvalidDnDOperationException;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.Timeout;

/**
 * Starts the portal as PortalApplet.main does, against a web server played by the tests: it
 * records each request as "script?data" and answers what the test sets in replies.
 */
public abstract class PortalTestBase {
    /**
     * Created once for the whole run; serve checks for null because JUnit calls it before each
     * test class.
     */
    static HttpServer server;
    static String webServer;
    /**
     * The log and the replies are read and written under the lock on requests, because the
     * server's handler threads write to them while the test thread reads.
     */
    static final List<String> requests = new ArrayList<>();
    static final Map<String, String> replies = new HashMap<>();
    static final List<Object> dialogs = new ArrayList<>();
    /**
     * Holds everything printed since the last close, including StandaloneContext's status and show
     * document lines.
     */
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    final List<String> properties = new ArrayList<>();
    @Rule
    public Timeout timeout = Timeout.seconds(30); // a modal dialog that nobody answers fails the test

    @BeforeClass
    public static void serve() throws Exception {
        // System.out is wrapped only once, so a later class doesn't wrap the wrapper and record
        // each byte twice.
        if (server == null) {
            PrintStream console = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                public void write(int b) {
                    printed.write(b);
                    console.write(b);
                }
            }, true));
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/cgi-bin/", exchange -> {
                // Cuts the leading "/cgi-bin/", which is 9 characters, leaving for example
                // "savefram.cgi".
                String script = exchange.getRequestURI().getPath().substring(9);
                // Form posts carry their data in the body and other requests in the query, so both
                // are logged in the same "script?data" form.
                String data = "POST".equals(exchange.getRequestMethod())
                        ? new String(exchange.getRequestBody().readAllBytes()) : exchange.getRequestURI().getQuery();
                String reply;
                synchronized (requests) {
                    requests.add(script + "?" + data);
                    // With no reply set, the page echoes the request, which is how tests read back
                    // what a frame loaded.
                    reply = replies.getOrDefault(script, "<html><body>" + script + "?" + data + "</body></html>");
                }
                // reply(script, null) stores a null value under the key, and getOrDefault returns
                // that null because the key is present, so null selects this branch and not the
                // echo page.
                if (reply == null) { // a server error with no body
                    exchange.sendResponseHeaders(500, -1);
                    exchange.close();
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "text/html");
                // A length of 0 means chunked encoding, which lets the headers be flushed before
                // the body is written.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().flush();
                try {
                    Thread.sleep(20); // the body comes after the headers, as from a slow CGI script
                } catch (InterruptedException e) {
                }
                exchange.getResponseBody().write(reply.getBytes());
                exchange.close();
            });
            server.start();
            webServer = "http://127.0.0.1:" + server.getAddress().getPort() + "/cgi-bin/";
        }
    }

    /**
     * The five fixed properties are set first, so the name=value arguments can override them. Each
     * argument is split at its first '=', so a value may hold more '=' signs.
     */
    PortalApplet start(String... nameValues) throws Exception {
        set("webserver", webServer);
        set("userid", "1");
        set("username", "bob");
        set("desktopid", "2");
        set("rootdir", "7");
        for (String nameValue : nameValues)
            set(nameValue.substring(0, nameValue.indexOf('=')), nameValue.substring(nameValue.indexOf('=') + 1));
        // The first showing JFrame is taken as the portal window, which relies on close having
        // disposed the frames of earlier tests.
        PortalApplet.main(new String[0]);
        for (Frame frame : Frame.getFrames())
            if (frame.isShowing() && frame instanceof JFrame)
                return (PortalApplet) ((JFrame) frame).getContentPane().getComponent(0);
        throw new AssertionError("no window");
    }

    void set(String name, String value) {
        System.setProperty(name, value);
        properties.add(name);
    }

    @After
    public void close() {
        for (Frame frame : Frame.getFrames())
            frame.dispose();
        for (String name : properties)
            System.clearProperty(name);
        // The server threads may still be handling late requests, so the clearing happens under
        // the same lock.
        synchronized (requests) {
            requests.clear();
            replies.clear();
        }
        dialogs.clear();
        printed.reset();
    }

    static void reply(String script, String reply) {
        synchronized (requests) {
            replies.put(script, reply);
        }
    }

    /** The requests so far that start with the text and hold each of the parts. */
    static List<String> requests(String start, String... parts) {
        synchronized (requests) {
            return requests.stream().filter(r -> r.startsWith(start)
                    && Arrays.stream(parts).allMatch(r::contains)).collect(Collectors.toList());
        }
    }

    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms up to 250 times, about five seconds, then checks once more, so a
        // condition met during the last sleep still passes.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++)
            Thread.sleep(20);
        if (!condition.getAsBoolean())
            fail("waited for " + what + "; requests: " + requests);
    }

    /** Waits for a request that starts with the text and holds the other parts, and returns it. */
    static String waitFor(String start, String... parts) throws InterruptedException {
        waitUntil(start, () -> !requests(start, parts).isEmpty());
        return requests(start, parts).get(0);
    }

    static PortalWindow frame(PortalApplet applet, String title) {
        for (JInternalFrame frame : applet.desktop.getAllFrames())
            if (frame.getTitle().equals(title))
                return (PortalWindow) frame;
        // Gives null when no frame has the title, and a test that uses the result then fails with
        // a NullPointerException.
        return null;
    }

    static String text(PortalWindow frame) {
        Document document = frame.mEditorPane.getDocument();
        try {
            return document.getText(0, document.getLength());
        } catch (BadLocationException e) {
            throw new AssertionError(e);
        }
    }

    /** The string that DNDTree drags for a node of the tree, by its place: group, then document. */
    static String node(PortalApplet applet, int... path) {
        // Each index walks one level down from treeRoot, so node(applet, 0, 1) is the second
        // document of the first group.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) applet.treeRoot;
        for (int index : path)
            node = (DefaultMutableTreeNode) node.getChildAt(index);
        return ((ReportInfo) node.getUserObject()).getFullString();
    }

    /** A drop of a node string, as the drag from DNDTree hands it to a drop target. */
    static class Drop extends DropTargetDropEvent {
        final String nodeInfo;
        boolean accepted, rejected;

        Drop(DropTarget target, String nodeInfo, Point location) {
            // The event is built on the real target's context, so that drop handlers can be called
            // directly without a native drag.
            super(target.getDropTargetContext(), location, DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE);
            this.nodeInfo = nodeInfo;
        }

        public Transferable getTransferable() {
            return new StringSelection(nodeInfo);
        }

        public void acceptDrop(int action) {
            accepted = true;
        }

        public void rejectDrop() { // as in a real drag, an accepted drop can't be rejected
            if (accepted)
                throw new InvalidDnDOperationException("invalid rejectDrop()");
            rejected = true;
        }

        public void dropComplete(boolean success) {
            // A drop completed without success counts as rejected too, so tests check one flag
            // whichever way the handler refuses.
            rejected = !success;
        }
    }

    /** Answers the next modal dialogs in turn: OK with the input, or Cancel where it is null. */
    static void answer(String... inputs) {
        // A separate thread is needed because each modal dialog blocks the thread that opened it
        // until it is answered; as a daemon, it can't keep the JVM running.
        Thread answering = new Thread(() -> {
            // One ten second limit covers all the inputs together, not each dialog.
            long end = System.currentTimeMillis() + 10000;
            try {
                for (String input : inputs) {
                    JDialog dialog = null;
                    while (dialog == null && System.currentTimeMillis() < end) {
                        Thread.sleep(20);
                        for (Window window : Window.getWindows())
                            if (window instanceof JDialog && window.isShowing())
                                dialog = (JDialog) window;
                    }
                    // If no dialog showed within the limit, dialog is still null here, and the
                    // exception ends the thread with a stack trace; the test then fails by its own
                    // checks or its timeout.
                    JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
                    dialogs.add(pane.getMessage());
                    while (dialog.isShowing() && System.currentTimeMillis() < end) { // until it closes
                        SwingUtilities.invokeAndWait(() -> {
                            // The input is set before the value, because setting the value is what
                            // closes the dialog.
                            if (input != null)
                                pane.setInputValue(input);
                            pane.setValue(input != null ? JOptionPane.OK_OPTION : JOptionPane.CANCEL_OPTION);
                        });
                        Thread.sleep(20);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        answering.setDaemon(true);
        answering.start();
    }
}
