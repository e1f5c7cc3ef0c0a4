/*
 * Fetches the service's replies with HttpURLConnection, by GET or by a form-encoded POST, and
 * reads them whole as UTF-8 text. getValue pulls a named tag's text out of a parsed DOM element.
 */
package mark.wheelsdealers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fetches the web service's XML replies and reads values out of their rows.
 */
public class XMLParser {

	/** GETs the url and returns the reply's text. */
	public String getXmlFromUrl(String url) throws IOException {
		return read(open(url));
	}

	/** POSTs the table's pairs as the request's form parameters and returns the reply's text. */
	public String getXmlFromUrl(String url, Hashtable<String, String> ht) throws IOException {
		// Each pair is encoded as key=value and joined with '&': Maker "Aston Martin" becomes
		// Maker=Aston+Martin. Hashtable gives no fixed order, and it holds no nulls, so encode
		// never sees one.
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> pair : ht.entrySet()) {
			if (form.length() > 0)
				form.append('&');
			form.append(URLEncoder.encode(pair.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = open(url);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Timeouts of 15 s to connect and 30 s per read surface as IOExceptions to the caller.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		return conn;
	}

	private String read(HttpURLConnection conn) throws IOException {
		try {
			// For an HTTP error status getInputStream throws an IOException, so error bodies are
			// never returned as text.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			for (int n; (n = in.read(chunk)) != -1;)
				buf.write(chunk, 0, n);
			in.close();
			// Decoding only once all chunks are buffered keeps multi-byte UTF-8 characters split
			// across chunk ends intact.
			return buf.toString("UTF-8");
		} finally {
			// Runs on success and on failure alike.
			conn.disconnect();
		}
	}

	/** The text of the element's first child tag of that name, or "" when there is none. */
	public String getValue(Element item, String str) {
		// getElementsByTagName searches all descendants in document order, so a same-named tag
		// nested deeper also counts.
		NodeList n = item.getElementsByTagName(str);
		if (n.getLength() == 0)
			return "";
		StringBuilder text = new StringBuilder();
		// Only direct text and CDATA children are joined: <Name>Tokyo <b>Motors</b></Name> gives
		// "Tokyo ".
		for (Node child = n.item(0).getFirstChild(); child != null; child = child.getNextSibling())
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
				text.append(child.getNodeValue());
		return text.toString();
	}
}
