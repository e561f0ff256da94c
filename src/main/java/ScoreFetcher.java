/*
 * Fetches a global score table over HTTP on its own thread and passes the reply text to
 * Cave2.showScores. startFetch launches run, which calls fetchScores; that retries readResponse
 * while the server answers FAIL, and any exception gives a null reply.
 */
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class ScoreFetcher 
    implements Runnable {

    private volatile Thread t = null;
    private String scoreUrl = null;
    private boolean done = false;

    Cave2 game = null;

    /**
     * tableMode is appended to the URL, so MODE_CLASSIC asks for mode=0.
     */
    public ScoreFetcher(Cave2 g,int tableMode) {
	this.game = g;
	scoreUrl = Cave2.TOP_SCORE_URL+tableMode;
    }

    /**
     * Sends a GET with the device platform as User-Agent and reads the body byte by byte, one char
     * per byte. Any exception leaves result null; the streams and the connection are closed in
     * finally either way.
     */
    public String readResponse(String urlString) {
	
	HttpConnection hc = null;
	InputStream is = null;
	OutputStream os = null;
	StringBuffer stringbuffer = new StringBuffer();
	String result = null;

	try {
	    // retrieve platform
	    String platform = System.getProperty("microedition.platform");
	    if(platform == null) {
		platform = "Not_available";
	    }

	    // open connection
	    hc = (HttpConnection) Connector.open(urlString);
	    	    
	    // prepare to send
	    hc.setRequestMethod(HttpConnection.GET);
	    hc.setRequestProperty("User-Agent", platform);
	    os = hc.openOutputStream();
	   
	    // read the response
	    is = hc.openDataInputStream();
	    
	    // read the response into the stringbuffer
	    int chr;
	    while ((chr=is.read()) != -1) {
		stringbuffer.append((char) chr);
	    }
	    result = stringbuffer.toString();
	    
	} catch (Exception e) { }
	finally {
	    try {
		if(is!=null) { is.close(); }
		if(os!=null) { os.close(); }
		if(hc!=null) { hc.close(); }
	    } catch (Exception e) { }
	}
	
	return result;
    }

    public void startFetch() {
	done = false;
	t = new Thread(this);	
	t.start();
    }

    public void stopFetch() {
	t = null;
    }
    
    public String fetchScores()  {
	String result = readResponse(scoreUrl);
	int count=0;
	// count++<=3 holds for count 0 to 3, so a FAIL reply is retried at most four times, five
	// requests in all; a null reply ends the loop at once.
	while(result != null && (result.trim().equals("FAIL") && count++<=3)) {
	    result = readResponse(scoreUrl);
	}
	done = true;
	return result;
    }
    
    /**
     * fetchScores sets done before it returns; showScores then runs on this fetch thread, not on
     * the UI thread.
     */
    public void run() {
	int pause = 30;
	try {
	    String scores = fetchScores();
	    while(!done) {
		synchronized(this) {
		    wait(pause);
		}
	    }
	    game.showScores(scores);
	    stopFetch();
	} catch (InterruptedException x) {}
    }
}
