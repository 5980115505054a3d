/*
 * Shows one portal document as an internal frame holding a read-only HTML pane. The full
 * constructor stores the frame's id, document id, title, URL, position and mode, and init then
 * sets the frame's controls, size and state from the mode, builds the pane and starts loading the
 * URL. Clicked links go through LinkActivator, which reads a target from the link, points links on
 * the applet's web server at the applet's current database, and either reloads this window through
 * RefreshURL or hands the link to URLControl. getPostSettings turns the frame's live id, position,
 * size and state back into a query string. windowCount rises with each window built by the full
 * constructor and falls through decrementCount.
 */
package taldavia;

import java.awt.BorderLayout;
import java.awt.Point;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AbstractDocument;

public class PortalWindow extends JInternalFrame
{
    /**
     * Mode codes passed to the constructor and reported by getPostSettings. MINIMIZE, MAXIMIZE and
     * NORMAL describe the frame's state; ANCHOR gives a frame with no close, resize, maximize or
     * iconify control, and ADD_PRIMARY drops only maximize and iconify.
     */
    public static final int FMODE_MINIMIZE = 0;
    public static final int FMODE_MAXIMIZE = 1;
    public static final int FMODE_NORMAL = 2;
    public static final int FMODE_OUTSIDE = 3;
    public static final int FMODE_ANCHOR = 4;
    public static final int FMODE_ADD_PRIMARY = 5;
    /**
     * Shared by all windows: raised by the full constructor and lowered only by decrementCount;
     * the no-argument constructor leaves it as it is.
     */
    static int windowCount = 0;
    PortalApplet portalApplet;
    protected int windowId;
    protected int DocumentId;
    protected String windowTitle;
    protected String windowUrl;
    protected String docGrpView;
    protected DNDJEditorPane mEditorPane;
    private Point windowLocation;
    /**
     * The mode given at construction. It is not updated when the user minimises or maximises, so
     * getPostSettings reads the live frame state instead, except for ANCHOR.
     */
    private int windowMode;
    /**
     * Height that getPostSettings reports for a minimised frame in place of getHeight; it is set
     * from the initial height and through setHeightBeforeIconify.
     */
    private int heightBeforeIconify;

    public PortalWindow(PortalApplet inPortalApplet,
                        int frameId,
                        int docId,
                        String frameTitle,
                        String urlLink,
                        Point frameLocation,
                        int winWidth,
                        int winHeight,
                        int mode,
                        String inDocGrpView
                       )
    {
        portalApplet = inPortalApplet;
        windowId = frameId;
        DocumentId = docId;
        windowTitle = frameTitle;
        windowUrl = urlLink;
        windowLocation = frameLocation;
        windowMode = mode;
        docGrpView = inDocGrpView;
        windowCount++;
        init(winWidth, winHeight, mode);
    }

    public void init(int winWidth, int winHeight, int mode)
    {
        try
        {
            // jbInit can throw, for instance on a vetoed setIcon or setMaximum; the exception is
            // only printed, and the steps after the failing one, including building the editor
            // pane, are skipped.
            jbInit(winWidth, winHeight, mode);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void jbInit(int winWidth, int winHeight, int mode) throws Exception
    {
        this.setFrameIcon(new ImageIcon(PortalApplet.class.getResource("f_icon.png")));
        this.setTitle(windowTitle);
        if(mode == FMODE_ADD_PRIMARY)
        {
            this.setMaximizable(false);
            this.setIconifiable(false);
        }
        else
        {
            this.setMaximizable(mode != FMODE_ANCHOR);
            this.setIconifiable(mode != FMODE_ANCHOR);
        }
        this.setClosable(mode != FMODE_ANCHOR);
        this.setResizable(mode != FMODE_ANCHOR);
        // If either size is not positive, both fall back: 0 by 500 becomes 400 by 300, not 400 by
        // 500.
        if((winWidth <= 0) || (winHeight <= 0))
        {
            winWidth = 400;
            winHeight = 300;
        }
        // A minimised window keeps its full size here: DesktopManager.iconifyFrame records it and
        // collapses the window to its title bar once the window is shown on the desktop.
        heightBeforeIconify = winHeight;
        this.setSize(winWidth, winHeight);
        this.setLocation(windowLocation);
        // Only MINIMIZE and MAXIMIZE change the frame's state here; NORMAL, OUTSIDE, ANCHOR and
        // ADD_PRIMARY open at the given size and place.
        if(mode == FMODE_MINIMIZE)
        {
            this.setIcon(true);
        }
        else
        if(mode == FMODE_MAXIMIZE)
        {
            this.setMaximum(true);
        }
        this.setVisible(true);
        // The pane is built after the frame is shown; the placeholder text stays until setPage
        // loads the URL, or until OpenURL reports that it can't.
        mEditorPane = new DNDJEditorPane(portalApplet, this);
        mEditorPane.setContentType("text/html");
        // Only the exact empty string counts as missing; any other value gets the waiting text
        // until OpenURL replaces the page or the text.
        if("".equals(windowUrl))
            mEditorPane.setText("URL is missing.");
        else
            mEditorPane.setText("Connecting to " + windowUrl + ".\n\nPlease wait...");
        mEditorPane.setEditable(false);
        JScrollPane editorScrollPane = new JScrollPane();
        editorScrollPane.setBorder(null);
        editorScrollPane.getViewport().add(mEditorPane, null);
        getContentPane().add(editorScrollPane, BorderLayout.CENTER);
        // setPage may finish an HTML page in the background, so the content can arrive after
        // jbInit returns; the link listener is attached only after the load has started.
        OpenURL(windowUrl);
        mEditorPane.addHyperlinkListener(new LinkActivator());
    }

    private void OpenURL(String urlString)
    {
        try
        {
            // new URL throws MalformedURLException for an empty or unparsable string, and setPage
            // throws IOException when the page can't be read; both end in the catch below.
            URL url = new URL(urlString);
            mEditorPane.setPage(url);
        }
        catch(Exception e)
        {
            System.out.println("Couldn't open " + urlString + ":" + e);
            // An empty URL keeps its own text
            if(!"".equals(urlString))
                mEditorPane.setText("Couldn't open " + urlString + ".");
        }
    }

    /**
     * Loads the blank page first so setPage sees a different document and reloads even when
     * urlString equals the current page. The blank page is set at once, not in the background, so
     * that it is the current page when urlString is asked for.
     */
    public void RefreshURL(String urlString)
    {
        try
        {
            mEditorPane.setText("");
            ((AbstractDocument)mEditorPane.getDocument()).setAsynchronousLoadPriority(-1);
            // webServer is joined directly to the script name, so it must end with a slash for
            // this address to be right.
            mEditorPane.setPage(portalApplet.webServer + "mrptemp.cgi?BLANKPAGE=1");
            URL url = new URL(urlString);
            mEditorPane.setPage(url);
        }
        catch(Exception e)
        {
            // A failure at either load leaves whatever the pane last held; unlike OpenURL, no
            // error text is shown.
            System.out.println("Couldn't open " + urlString + ":" + e);
        }
    }

    /**
     * Acts only on ACTIVATED events, so hovering over a link (ENTERED, EXITED) does nothing. It
     * picks the target window, rewrites the database parameter for the applet's own server, and
     * opens the result.
     */
    class LinkActivator implements HyperlinkListener
    {
        public void hyperlinkUpdate(HyperlinkEvent he)
        {
            String urlAppenddb = "";
            HyperlinkEvent.EventType type = he.getEventType();
            if(type == HyperlinkEvent.EventType.ACTIVATED)
            {
                String urlLink = he.getURL().toExternalForm();
                String strTarget = "&TARGET=";
                // The target runs from just after "&TARGET=" to the last semicolon in the whole
                // link: ".../x.cgi?A=1&TARGET=_me;" gives "_me". With no marker, or no semicolon
                // after it, the target stays "_blank"; a semicolon right after the marker gives an
                // empty target, which URLControl shows in place of the current page.
                int beginPosi = urlLink.indexOf(strTarget);
                int endPosi = -1;
                String openStyle = "_blank";
                if(beginPosi < 0)
                {
                    openStyle = "_blank";
                }
                else
                {
                    beginPosi += strTarget.length();
                    endPosi = urlLink.lastIndexOf(";");
                    if((endPosi < 0) || (endPosi < beginPosi))
                    {
                        openStyle = "_blank";
                    }
                    else
                    if(endPosi == beginPosi)
                    {
                        openStyle = "";
                    }
                    else
                    {
                        try
                        {
                            openStyle = urlLink.substring(beginPosi,endPosi);
                        }
                        catch(Exception e)
                        {
                            System.out.println(e);
                        }
                    }
                }
                // Only links on the applet's own server get the database parameter; other links,
                // and every link while dbName is empty, pass through unchanged.
                if(urlLink.startsWith(portalApplet.webServer))
                {
                    String defaultdbname = portalApplet.dbName();
                    if(!defaultdbname.equals(""))
                    {
                        String strDatabase = "DATABASE=";
                        int beginPos;
                        // An existing DATABASE value is replaced up to the next "&": with dbName
                        // "sales", "...?DATABASE=old&X=1" becomes "...?DATABASE=sales&X=1". With
                        // no "&" after it, everything after "DATABASE=" is replaced.
                        beginPos = urlLink.indexOf(strDatabase);
                        if(beginPos > -1)
                        {
                            beginPos += strDatabase.length();
                            urlAppenddb = urlLink.substring(0,beginPos);
                            urlAppenddb += portalApplet.dbName();
                            urlLink = urlLink.substring(beginPos,urlLink.length());
                            beginPos = urlLink.indexOf("&");
                            if(beginPos > -1)
                            {
                                urlAppenddb += urlLink.substring(beginPos,urlLink.length());
                            }
                        }
                        else
                        {
                            // Otherwise the parameter is appended, with "&" when a "?" appears
                            // past the link's first character and with "?" when it doesn't.
                            if(urlLink.indexOf("?") > 0)
                            {
                                urlAppenddb = he.getURL().toExternalForm() + "&DATABASE=" + portalApplet.dbName();
                            }
                            else
                            {
                                urlAppenddb = he.getURL().toExternalForm() + "?DATABASE=" + portalApplet.dbName();
                            }
                        }
                    }
                    else
                    {
                        urlAppenddb = he.getURL().toExternalForm();
                    }
                }
                else
                {
                    urlAppenddb = he.getURL().toExternalForm();
                }
                // "_me" reloads this window with the rewritten link; any other target, "_blank"
                // included, goes to the browser through the applet context.
                if(openStyle.equals("_me"))
                {
                    RefreshURL(urlAppenddb);
                }
                else
                {
                    URLControl.displayURL(portalApplet, urlAppenddb, openStyle);
                }
            }
        }
    }

    /**
     * Builds a bare frame set up only for maximising; no field is filled, windowCount is left
     * unchanged and no editor pane is made.
     */
    public PortalWindow()
    {
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception
    {
        this.setMaximizable(true);
        this.setMaximum(true);
        this.setResizable(true);
    }

    public void setFrameId(int inFrameId)
    {
        windowId = inFrameId;
    }

    public int getFrameId()
    {
        return windowId;
    }

    public int getFrameMode()
    {
        return windowMode;
    }

    public int getHeightBeforeIconify()
    {
        return heightBeforeIconify;
    }

    public void setHeightBeforeIconify(int inHeight)
    {
        heightBeforeIconify = inHeight;
    }

    /**
     * Anchored frames always report ANCHOR. Otherwise the live state decides, so OUTSIDE and
     * ADD_PRIMARY come back as one of the three state modes, and a minimised frame reports
     * heightBeforeIconify. A negative id is sent as 0. Id 5, document 7, at (10, 20), 400 by 300,
     * neither minimised nor maximised, gives
     * "FRAMEID=5&DOCID=7&XX=10&YY=20&WIDTH=400&HEIGHT=300&MODE=2".
     */
    public String getPostSettings()
    {
        int mode;
        int frameId;
        int frameHeight = this.getHeight();
        if(windowMode == FMODE_ANCHOR)
        {
            mode = windowMode;
        }
        else
        if(this.isIcon())
        {
            mode = FMODE_MINIMIZE;
            frameHeight = heightBeforeIconify;
        }
        else
        if(this.isMaximum())
        {
            mode = FMODE_MAXIMIZE;
        }
        else
        {
            mode = FMODE_NORMAL;
        }
        if(windowId < 0)
            frameId = 0;
        else
            frameId = windowId;
        return "FRAMEID=" + frameId
               + "&DOCID=" + DocumentId
               + "&XX=" + this.getLocation().x
               + "&YY=" + this.getLocation().y
               + "&WIDTH=" + this.getWidth()
               + "&HEIGHT=" + frameHeight
               + "&MODE=" + mode;
    }

    static void decrementCount()
    {
        windowCount--;
    }
}
