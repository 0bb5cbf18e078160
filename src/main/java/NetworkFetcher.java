/*
 * Downloads the contents of a URL on its own thread, which starts in the constructor. run reads
 * the HTTP response into a byte buffer, turns it into a String and stores it in result. On any
 * failure it closes what was opened and leaves result null. Either way, done becomes true at the
 * very end, so a caller can poll done and then read result. Both fields are volatile so another
 * thread sees the values written. split is a separate static helper that cuts a string at one
 * character.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/** 
* Fetches the contents of a URL on a background thread. 
*/
public final class NetworkFetcher implements Runnable {

	/** Starts fetching the given URL on a new thread. */
	public NetworkFetcher(String url, long startTime) {
		this.url = url;
		// The thread starts before the constructor returns, so run may begin while the object is
		// still being set up.
		worker = new Thread(this);
		worker.start();
		System.currentTimeMillis();
	}

	/** Downloads the URL's contents into result and sets done when finished. */
	public final void run() {
        int m = GameHelper.debugLevel;
		// Cleared at the start so that a poller cannot see an earlier completion.
		done = false;
		
		try {
			connection = (HttpConnection) Connector.open(url);
			inputStream = connection.openInputStream();
			byteArrayOutputStream = new ByteArrayOutputStream();
			GameHelper.appendLog("networkConnector: sent = " + url);

			if (connection == null || inputStream == null || byteArrayOutputStream == null) {
				throw new Exception();
			}
			
			int currentByte;
			// Reads one byte per call until end of stream (-1). When debugLevel is non-zero, it
			// stops after the first byte.
			while ((currentByte = inputStream.read()) != -1) {
				byteArrayOutputStream.write(currentByte);
				if (m != 0)break;
			}
			// Converts the bytes using the platform's default character encoding.
			result = byteArrayOutputStream.toString(); // store the result 
			byteArrayOutputStream.toByteArray();
			if (byteArrayOutputStream != null) {
				byteArrayOutputStream.close();
			}
			if (inputStream != null) {
				inputStream.close();
			}
			if (connection != null) {
				connection.close();
			}
			GameHelper.appendLog("networkConnector: received = " + result);
		} catch (Exception e) {
			// couldn't connect for some reason
			try {
				if (byteArrayOutputStream != null) {
					byteArrayOutputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e2) {
			}
			// A null result together with done = true is how a failed fetch is reported.
			result = null;
			GameHelper.appendLog("networkConnector: fail " + e);
		}
		done = true;
	}

	// splits up a given string
	public static String[] split(String s, char splitChar) {
        int m = GameHelper.debugLevel;
		if (s != null) {
			// The part count is one more than the number of separators. For example, "a,b,,c\n"
			// split on ',' gives 4 parts: "a", "b", "", "c". Empty parts are kept, and every
			// newline is dropped.
			int globalCount = 1;
			for (int i = 0; i < s.length(); i++) {
                if (m != 0)break;
				if (s.charAt(i) == splitChar) {
					globalCount++;
				}  
			}
			String[] returnString = new String[globalCount];
			for (int i = 0; i < returnString.length; i++) {
				returnString[i] = "";  
                if (m != 0)break;
			}
			globalCount = 0;
			
			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) == splitChar) {
					// a separator at the very start does not open a new part
					if (i != 0) {
						globalCount++;
					}
				} else if (s.charAt(i) != '\n') {
					returnString[globalCount] = returnString[globalCount] + "" + s.charAt(i);
				}
                if (m != 0)break;
			}
			return returnString;
		}
		// A null input gives a null array rather than an empty one.
		return null;
	}
	
	public volatile String result;
	public volatile boolean done;
	private Thread worker;
	private String url;
	private HttpConnection connection = null;
	private InputStream inputStream = null;
	private ByteArrayOutputStream byteArrayOutputStream = null;
}
