/*
 * Static helpers for reaching web addresses from the applet. displayURL asks the browser, through
 * the applet context, to show a page; urlPostData sends form data by HTTP POST and returns the
 * reply body as a string. Both print failures to standard output instead of throwing.
 */
package taldavia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;

public class URLControl
{
    public static void displayURL(JApplet objApplet, String urlString, String frameName)
    {
        try
        {
            URL url = new URL(urlString);
            // An empty frame name shows the page in place of the current one; any other name, such
            // as "_blank", is passed as the target window. Any exception is only printed.
            if(frameName.equals(""))
            {
                objApplet.getAppletContext().showDocument(url);
            }
            else
            {
                objApplet.getAppletContext().showDocument(url, frameName);
            }
        }
        catch(Exception e)
        {
            System.out.println("Couldn't open " + urlString + ":" + e);
        }
    }

    public static String urlPostData(String inUrl, String inFormData)
    {
        String returnResult = "";
        try
        {
            URL url = new URL(inUrl);
            HttpURLConnection urlcon = (HttpURLConnection)url.openConnection();

            urlcon.setRequestMethod("POST");
            urlcon.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            urlcon.addRequestProperty("REFERER", inUrl);
            urlcon.setDoOutput(true);
            urlcon.setDoInput(true);
            // The form data is encoded as ISO-8859-1, and the reply is decoded the same way below
            // by casting each byte to a char. Autoflush is on, but print doesn't trigger it, so
            // the explicit flush is needed.
            PrintWriter pout = new PrintWriter(new OutputStreamWriter(urlcon.getOutputStream(),
                    "8859_1"), true);
            pout.print(inFormData);
            pout.flush();
            InputStream postResult = null;
            boolean hasData = false;
            int responseCode = urlcon.getResponseCode();
            if(responseCode == HttpURLConnection.HTTP_OK)
            {
                // The body is read whole, up to its end, however late it arrives.
                postResult = urlcon.getInputStream();
                hasData = true;
            }
            else
            {
                // Non-200 responses read the error stream, which is null when there is no body.
                postResult = urlcon.getErrorStream();
                hasData = (postResult != null);
                System.out.println("responseCode = " + responseCode);
            }
            if(hasData)
            {
                // A non-200 reply's error body is returned just like a 200 body. A non-200 reply
                // with no body, or a malformed URL, returns an empty string, and an IOException
                // part-way through reading returns the characters read so far.
                int byteData = postResult.read();
                while (byteData != -1)
                {
                    returnResult += (char)byteData;
                    byteData = postResult.read();
                }
                if(responseCode != HttpURLConnection.HTTP_OK)
                    System.out.println("returnResult = " + returnResult);
                postResult.close();
                return returnResult;
            }
        }
        catch(MalformedURLException e)
        {
            System.out.println(e);
        }
        catch(IOException e2)
        {
            System.out.println(e2);
        }
        return returnResult;
    }
}
