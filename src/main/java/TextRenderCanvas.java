/*
 * Shows a full-screen splash: a white background, one image, then any number of text lines drawn
 * in black with the chosen font. Callers set the image, the texts and the interval before start.
 * The worker thread paints once, waits out the interval, clears its own thread reference and then
 * calls the game's onGameOver.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that shows an image and lines of text for a set interval,
 * then notifies the game.
 */

public class TextRenderCanvas extends Canvas implements Runnable {
    private Display display = null;
    private Cave2 game = null;  
    private Image image = null;
    private int imageX, imageY, imageAnchor;
    /**
     * Parallel lists: entry i of texts, xs, ys and anchors together describe one string, so they
     * must always grow together.
     */
    private Vector texts = new Vector();
    private Vector xs = new Vector();
    private Vector ys = new Vector();
    private Vector anchors = new Vector();
    private int interval = 2000;   // milliseconds
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    private volatile Thread thread = null; 

    public TextRenderCanvas(Cave2 g, Display d) {
        display = d;
        game = g;
    } 

    public void setFont(Font f) {
	font = f;
    }

    public void paint(Graphics g) {
	g.setColor(0xffffff);
	g.fillRect(0, 0, getWidth(), getHeight());
	int i;
	g.setColor(0x000000);
        // The image is drawn before the text, so the text appears over it.
        g.drawImage(image, imageX, imageY, imageAnchor);
        g.setFont(font);
	for (i = 0; i < texts.size(); i++)
	    g.drawString((String) texts.elementAt(i), 
    			 ((Integer) xs.elementAt(i)).intValue(), 
                         ((Integer) ys.elementAt(i)).intValue(),
	                 ((Integer) anchors.elementAt(i)).intValue());
    }

    public void start() {
        thread = new Thread(this);
        thread.start();
    }

    public void stop() {
        thread = null;
    }

    public void setInterval(int i) {
    	interval = i;
    }

    public void setImage(int x, int y, Image i, int anchor) {
	imageX = x;
	imageY = y;
	image = i;
	imageAnchor = anchor;
    }

    /**
     * Only appends, so texts added earlier stay on screen for the life of this canvas.
     */
    public void addText(int x, int y, String s, int anchor) {
    	xs.addElement(new Integer(x));
    	ys.addElement(new Integer(y));
    	texts.addElement(s);
	anchors.addElement(new Integer(anchor));
    }  

    public void run() {
        // The interval is read once, so setInterval has no effect after the thread has started.
        int waitInterval = interval;
       	Thread thisThread = Thread.currentThread();
	try {
    	while (thisThread == thread) {
	       	
            // wait for the interval after painting, then hand control back to the game
	    long now = System.currentTimeMillis();
	    repaint(); 
	    this.serviceRepaints();
            // If painting took less than the interval, the wait lasts the full interval, not just
            // the remaining time. For example, with 2000 ms and a 100 ms paint the screen stays up
            // about 2100 ms.
            if (System.currentTimeMillis() - now < waitInterval) 
                synchronized (this) {
		       	   wait(waitInterval);
	            }
	        // Clearing thread makes the loop test fail, so the body runs once before control goes
	        // back to the game.
	        stop(); 
	        game.onGameOver(); 
	}
	} catch (InterruptedException ie) {}
    }
}
