package taldavia;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Applet stub and context for the standalone start, where no browser hosts the applet.
 * Parameters come from the system properties; status text and the pages that a browser would
 * open are printed on standard output.
 */
public class StandaloneContext implements AppletStub, AppletContext
{
    /**
     * A parameter that is not set as a system property comes back null.
     */
    public String getParameter(String name)
    {
        return System.getProperty(name);
    }

    public AppletContext getAppletContext()
    {
        return this;
    }

    public void showStatus(String status)
    {
        System.out.println("Status: " + status);
    }

    public void showDocument(URL url)
    {
        // The empty target is printed as is, so the line reads "target: " followed by the newline.
        showDocument(url, "");
    }

    public void showDocument(URL url, String target)
    {
        System.out.println("Show document: " + url + " target: " + target);
    }

    /**
     * With no browser page, the bases, media, other applets and streams are null rather than
     * empty, and isActive is false.
     */
    public boolean isActive() { return false; }
    public URL getDocumentBase() { return null; }
    public URL getCodeBase() { return null; }
    public void appletResize(int width, int height) { }
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return null; }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return null; }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return null; }
}
