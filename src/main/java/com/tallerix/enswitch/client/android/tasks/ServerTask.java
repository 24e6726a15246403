package com.tallerix.enswitch.client.android.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tallerix.enswitch.client.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Sends one form-encoded POST to the configured server and returns the reply as a DOM document.
 * Failures are returned as a single action element rather than thrown, so callers can always pass
 * the result to MessageHelper.checkResponse.
 */
public class ServerTask {
  private Context context;
  private SharedPreferences prefs;
  private DocumentBuilderFactory factory;
  private DocumentBuilder builder;
  private Resources resources = null;
  private HashMap<String, String> params;
  /**
   * Empty means the default API path is used.
   */
  private String customPath = "";

  /**
   * Constructor that takes the context used to read the preferences and resources.
   *
   * @param context The calling context.
   */
  public ServerTask(Context context) {
    this.context = context;
    // The context must not be null, since resources are read here at once.
    this.resources = this.context.getResources();
    params = new HashMap<String, String>();
  }

  /**
   * Constructor that also takes a path to use instead of the default API path.
   *
   * @param context The calling context.
   * @param customPath The path appended to the server URL.
   */
  public ServerTask(Context context, String customPath) {
    this.context = context;
    this.customPath = customPath;
    this.resources = this.context.getResources();
    params = new HashMap<String, String>();
  }

  /**
   * Reads the supplied input stream and returns a string built from the contents.
   *
   * @param is The input stream to be read.
   * @return The string returned from the input stream.
   * @throws IOException When stream cannot be read.
   */
  private static String readStream(InputStream is) throws IOException {
   // Decodes the whole stream as UTF-8 in 1024-char chunks until end of stream. The stream is not
   // closed here.
   char[] buf = new char[1024];
   StringBuilder sb = new StringBuilder();
   InputStreamReader r = new InputStreamReader(is, "UTF-8");

   for (;;) {
     int rsz = r.read(buf, 0, buf.length);

     if (rsz < 0) {
       break;
     }

     sb.append(buf, 0, rsz);
   }

   return (sb.toString());
  }

  /**
   * Creates a new XML document with action element and supplied status message.
   *
   * @param message The message to place in the message attribute of the action element.
   * @return The new XML document with the single action element and message.
   */
  private Document errorDocument(String message) {
    // Needs builder, which sendRequest creates first. The status is empty, so checkResponse shows
    // the message text unchanged.
    Document doc = this.builder.newDocument();

    Element action = doc.createElement("action");
    action.setAttribute("status", "");
    action.setAttribute("message", message);

    doc.appendChild(action);
    return doc;
  }

  /**
   * Sends a command to a server and returns the result.
   *
   * @return Returns the server response in an XML Document.
   */
  public Document sendRequest() {
    
    try {
      // Created before any check, because every early return below goes through errorDocument,
      // which needs the builder.
      this.factory = DocumentBuilderFactory.newInstance();
      this.builder = this.factory.newDocumentBuilder();
      
      prefs = PreferenceManager.getDefaultSharedPreferences(context);
      String URL = prefs.getString(context.getString(R.string.pref_key_url), "");
      // Missing settings are reported as error documents without any network call.
      if (URL.length() == 0) {
        return errorDocument(this.resources.getString(R.string.no_server_url));
      }

      String username = prefs.getString(context.getString(R.string.pref_key_username), "");
      if (username.length() == 0) {
        return errorDocument(this.resources.getString(R.string.no_server_username));
      }

      String password = prefs.getString(context.getString(R.string.pref_key_password), "");
      if (password.length() == 0) {
        return errorDocument(this.resources.getString(R.string.no_server_password));
      }

      // build the URL string and authentication parameters
      StringBuffer urlBuffer = new StringBuffer();
      urlBuffer.append(URL);
      // The stored URL must end with a slash, because the path is appended directly. One fixed
      // server URL gets its own script path. Otherwise a non-empty customPath replaces the default
      // API path.
      if (URL.equals("http://tallerix.com/")) {
        urlBuffer.append("cgi-bin/xml.pl");
      } else if (!this.customPath.equals("")) {
        urlBuffer.append(this.customPath);
      } else {
        urlBuffer.append("api/client/");
      }

      // the credentials and other parameters go in the request body, so the URL carries none of them
      String logUrl = urlBuffer.toString();

      // Pairs are joined with ';' rather than '&'. Each key and value is URL-encoded, so username
      // "a b" is sent as username=a+b.
      StringBuffer body = new StringBuffer("username=" + URLEncoder.encode(username, "UTF-8") + ";password=" + URLEncoder.encode(password, "UTF-8"));
      // append other parameters
      int len = params.size();
      Iterator iter = params.entrySet().iterator();
      // The extra parameters follow HashMap iteration order, not the order they were added.
      for (int i = 0; i < len; i++) {
        Map.Entry next = (Map.Entry) iter.next();
        Object key = next.getKey();
        Object value = next.getValue();
        body.append(";" + URLEncoder.encode(key.toString(), "UTF-8") + "=" + URLEncoder.encode(value.toString(), "UTF-8"));
      }

      HttpURLConnection request = (HttpURLConnection) new URL(logUrl).openConnection();

      // Both connecting and each read give up after 15 s and raise an IOException.
      request.setConnectTimeout(15000);
      request.setReadTimeout(15000);
      request.setRequestMethod("POST");
      request.setDoOutput(true);
      request.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

      // Only the method and URL are logged. The body holding the credentials is not.
      Log.d("ServerTask", "\n--> " + request.getRequestMethod() + " " + logUrl + "\n--> END " + request.getRequestMethod());

      try {
        request.getOutputStream().write(body.toString().getBytes("UTF-8"));
        InputStream responseIn = request.getInputStream();
        String responseString = readStream(responseIn);
        // Parsed from the full string, so the raw text is still available for the debug log below.
        Document doc = this.builder.parse(new InputSource(new StringReader(responseString)));

        Log.d("ServerTask", "\n<-- " + request.getResponseCode() + " " + request.getResponseMessage() + " " + logUrl + "\n" + responseString + "\n<-- END HTTP");

        return doc;
      } catch (Exception e) {
        // On any failure the error stream is read only for the log, and then the original
        // exception is rethrown to the outer handlers.
        String responseString = "";

        // getErrorStream can give nothing to read. Any failure here is ignored so that the
        // original exception is the one rethrown.
        try {
          InputStream responseIn = request.getErrorStream();
          responseString = readStream(responseIn);
        } catch (Exception ex) {
        }

        Log.d("ServerTask", "\n<-- " + request.getResponseCode() + " " + request.getResponseMessage() + " " + logUrl + "\n" + responseString + "\n<-- END HTTP");

        throw e;
      } finally {
        // Runs on success and on failure alike.
        request.disconnect();
      }
    } catch (IOException ioe) {
      // Malformed URLs, timeouts and HTTP error codes all arrive here as IOException.
      Log.d("EnswitchClient", "ServerTask.invoke() unable to connect to server: " + ioe.getMessage());
      String message = this.resources.getString(R.string.server_unable_to_connect);
      return errorDocument(message);
    } catch (SAXException saxe) {
      Log.d("EnswitchClient", "ServerTask.invoke() XML parse error: " + saxe.getMessage());
      String message = this.resources.getString(R.string.server_response_invalid) + " " + saxe.getMessage();
      return errorDocument(message);
    } catch (ParserConfigurationException pce) {
      Log.d("EnswitchClient", "ServerTask.invoke() parser configuration error: " + pce.getMessage());
      String message = this.resources.getString(R.string.server_response_invalid) + " " + pce.getMessage();
      return errorDocument(message);
    }
  }

  /**
   * Adds a parameter with a value.
   *
   * @param name The name of the parameter.
   * @param value The value of the parameter.
   */
  public void addParam(String name, String value) {
    // A null value is sent as an empty string. Adding the same name again replaces the earlier
    // value.
    if (value == null) {
      params.put(name, "");
    }
    else {
      params.put(name, value);
    }
  }
}
