/*
 * Sends a player's name, location, an encoded result string and the game's licensee and version to
 * the score server as an HTTP GET query string. The constructor builds the query once; start runs
 * submit on a new thread, and submit repeats fetch until the server answers "OK", a fetch fails,
 * or the retries run out. The done flag is shared between submit and run to end the worker.
 */
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Submits a high score to the score server.
 */
public class ScoreSubmitter implements Runnable {
	   private volatile Thread thread = null;
           private boolean done = false;
           /**
            * Base address taken from the game class; submit appends "?" and the query.
            */
           private String url = Cave2.SUBMIT_URL;
           private String query = "";    // query will be constructed from parameters

public ScoreSubmitter(String pName, String location, int level, int gameMode, int score) {

        // Game mode, level and score are run together as decimal digits, then a check digit is
        // added: the sum of the digits mod 10. For example, mode 1, level 3 and score 250 give
        // "13250", the digits sum to 11, and the result is "132501".
        String encString = "" + gameMode + level + score;
        int chksum = 0;
        for (int i = 0; i < encString.length(); i++) 
            chksum += Integer.parseInt(encString.substring(i, i + 1)); 
        chksum = chksum % 10;
        encString += "" + chksum;

            // Each value is URL encoded separately, so characters such as '&' or '=' in a name
            // cannot split the parameters.
            query = "a=" + urlEncode(pName) + "&b=" + urlEncode(location)
                    + "&c=" + urlEncode(encString) + "&d=" + urlEncode(Cave2.licensee)
					+ "&e=" + urlEncode(Cave2.version);
		   

}

/**
 * Returns the whole response body, with each byte read as one char, or null if opening, sending or
 * reading throws.
 */
public String fetch(String u) {
        HttpConnection c = null; 
	InputStream is = null;
	OutputStream os = null;
        StringBuffer response = new StringBuffer();
        String returnString = null;

	try {
        c = (HttpConnection) Connector.open(u);
	c.setRequestMethod(HttpConnection.GET);
        String userAgent = System.getProperty("microedition.platform"); 
        if (userAgent == null) userAgent = "Not_available";
        c.setRequestProperty("User-Agent", userAgent);
        os = c.openOutputStream();
	is = c.openDataInputStream();
        int ch;

        while ((ch = is.read()) != -1) response.append((char) ch);
        returnString = response.toString();
	} catch(Exception e) { 
	} finally {
	        try {
			// Streams are closed before the connection, and failures while closing are ignored.
			if (is != null) is.close();
			if (os != null) os.close();
			if (c != null) c.close();
		} catch(Exception e) {} 

	}

        return returnString;
}


    public void start() {
            // Clears done so that a reused submitter waits again in run.
            done = false;
	    thread = new Thread(this);
	    thread.start();
    }

    public void stop() {
	    thread = null;
    }


public void submit() {
	String response = fetch(url + "?" + query);
        // Counts retries after the first fetch, so at most five requests are sent.
        int i = 0;

        // Retry up to four more times while the server answers something other than "OK"
	while (response != null && !response.trim().equals("OK") && i <= 3)	{
		i++;
		response = fetch(url + "?" + query);
	}
	// Set after both success and failure; a null response from fetch stops the retries at once.
	done = true;	
}

public void run() {
           	int sleepTime = 500;

    try {
            submit();
            
            // submit runs on this same thread and sets done before it returns, so this poll only
            // waits if done is cleared again in the meantime.
            while (!done)
                synchronized (this) {
                    wait(sleepTime);
                }
            stop();
	    } catch (InterruptedException ie) {}
}

    /*
     * Convert a string to a URL encoded string
     */
    public static String urlEncode(String s) {
        StringBuffer sbuf = new StringBuffer();
        int ch;
        int len = s.length();
        for (int i = 0; i < len; i++) {
            // Letters, digits and the listed unreserved marks pass through unchanged, and a space
            // becomes '+'. Any other char becomes '%' plus its hex code, padded to two digits. For
            // example, '&' (0x26) gives "%26" and a newline (0xa) gives "%0a".
            ch = s.charAt(i);
            if ('A' <= ch && ch <= 'Z') {         // 'A'..'Z'
                sbuf.append((char)ch);
            } else if ('a' <= ch && ch <= 'z') {  // 'a'..'z'
                sbuf.append((char)ch); 
            } else if ('0' <= ch && ch <= '9') {  // '0'..'9'
                sbuf.append((char)ch);
            } else if (ch == ' ') {  // space
                sbuf.append('+');                 //encoded as "+"
            } else if (ch == '-' || ch == '_'     // unreserved
                    || ch == '.' || ch == '!'
                    || ch == '~' || ch == '*'
                    || ch == '\'' || ch == '('
                    || ch == ')') {
                sbuf.append((char)ch);
            } else {
                String hex;
                hex = Integer.toHexString(ch); 
                if (hex.length() == 1) hex = "0" + hex;
                sbuf.append("%" + hex);
            }
        }
        return sbuf.toString();
    }

}
