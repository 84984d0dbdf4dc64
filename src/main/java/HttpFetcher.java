/*
 * Performs one HTTP GET to a fixed address when run and leaves the outcome in the static
 * lastResponse. That field holds the status message first, then the body as text, or an error text
 * with the exception message if any step throws.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

public final class HttpFetcher implements Runnable {

    public static String lastResponse = "";

    public final void run() {
        StringBuffer response = new StringBuffer();
        HttpConnection c = null;
        InputStream is = null;

        final String url = "http://ota.example/shp/ota/serve?projectId=1&wurflId=samsung_i5500_ver1";

        try {
            c = (HttpConnection) Connector.open(url, Connector.READ, false);
            c.setRequestMethod(HttpConnection.GET);
            // Asking for the response code sends the request, so the message read next is the
            // server's status text.
            c.getResponseCode();

            lastResponse = c.getResponseMessage();
            System.out.println("aaa" + lastResponse);

            is = ((InputConnection) c).openInputStream();
            int ch;
            // With a known content length, reads at most that many bytes and stops early at end of
            // stream; otherwise reads to end of stream. Each byte becomes one char with no charset
            // decoding.
            int length = (int) ((ContentConnection) c).getLength();
            if (length != -1) {
                for (int i = 0; i < length; i++) {
                    ch = is.read();
                    if (ch == -1) {
                        break;
                    }
                    response.append((char) ch);
                }
            } else {
                while ((ch = is.read()) != -1) {
                    response.append((char) ch);
                }
            }
            lastResponse = response.toString();

        } catch (Exception e) {
            lastResponse = "dupa " + e.getMessage();
            System.out.println("dupa");
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
