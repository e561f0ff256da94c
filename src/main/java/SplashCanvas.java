/*
 * Shows a logo centred at the top and, on its own thread, tells the listener after about three
 * seconds that the splash is done.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas implements Runnable {
	private Display display = null;
	private SplashListener listener = null;
	private Image logo = null;
	/**
	 * Volatile so the loop in run sees the change made by stopThread.
	 */
	private volatile Thread thread = null;

	public SplashCanvas(SplashListener listener, Display display, Image image) {
		this.display = display;
		this.listener = listener;
		this.logo = image;
	}
	
	public void paint(Graphics g) {
		int width = getWidth();
		g.drawImage(logo, width / 2, 0, Graphics.TOP | Graphics.HCENTER);
	}
	
	public void startThread() {
		thread = new Thread(this);
		thread.start();
	}
	
	public void stopThread() {
		thread = null;
	}
	
	public void run() {
		int frameDelay = 3000;
    	Thread currentThread = Thread.currentThread();
    	
    	try {
    		// One pass paints the logo, waits 3000 ms, and clears the thread field so the loop
    		// ends, then calls onTimeout once.
    		while (currentThread == thread) {
    			long now = System.currentTimeMillis();
    			repaint();
    			serviceRepaints();
    			if (System.currentTimeMillis() - now < frameDelay) {
    				synchronized (this) {
    					wait(frameDelay);
    				}
    			}
    			stopThread();
    			listener.onTimeout();
    		}
    	} catch (InterruptedException ie) {
    		
    	}
	}
}
