/*
 * Shows a Connecting... screen with a bar of diagonal stripes that appear to move. startAnimation
 * starts a thread that advances the frame count and repaints about every 150 ms, and paint shifts
 * the stripe colours by that count.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class LoadingCanvas 
    extends Canvas
    implements Runnable {

    private volatile Thread animThread = null;
    
    private int frame = 0;
    private int progress;

    public void startAnimation() {
	frame  = 0;
	animThread = new Thread(this);
	animThread.start();
    }
    
    public void stopAnimation() {
	animThread = null;
    }


    public void paint(Graphics g) {
	int h = getHeight()/2;
	int t = 6;
	int x = 10;
	int w = getWidth()-20;
	g.setColor(0xffffff);
	g.fillRect(0,0,getWidth(),getHeight());
	
	// draw progress 
	g.setColor(0x000000);
	g.drawRect(x-2,h-2,w+4,t+4);
	g.setColor(0x000000);
	g.fillRect(x,h,w+1,t+1);
	g.drawString(Cave2.CONNECTING,getWidth()/2,10,Graphics.HCENTER | Graphics.TOP);


	// The pattern repeats every 8 columns in four colour pairs, shifted one column per frame; with
	// ofs=0, columns 0-1 of each 8 are light cyan, 2-3 light blue, 4-5 mid blue and 6-7 navy.
	int ofs = frame%8;
	g.setColor(0xffffff);
	for(int i=0;i<w+6;i++) {
	    int ex = x+i,ey=h;
	    int sx = ex-6,sy=ey+6;
	    
	    if(sx<x) {
		sx = x; sy = h+(ex-sx);
	    } 
	    if(ex>x+w) {
		ex = x+w; ey += (i-w);
	    }
	    if(i%8 == ofs || i%8 ==(ofs+1)%8) {
		g.setColor(0xc0ffff);
	    } else if(i%8 ==(ofs+2)%8 || i%8 ==(ofs+3)%8) {
		g.setColor(0xc0c0ff);
	    } else if(i%8 ==(ofs+4)%8 || i%8 ==(ofs+5)%8) {
		g.setColor(0x4040ff);
	    } else if(i%8 ==(ofs+6)%8 || i%8 ==(ofs+7)%8) {
		g.setColor(0x000080);
	    }
	    g.drawLine(ex,ey,sx,sy);
	}
    }

    public void run() {
	int pause = 150;
	try {
	    while(true) {
		frame++;
		repaint();
		serviceRepaints();
		synchronized(this) {
		    wait(pause);
		}
	    }
	} catch (InterruptedException x) {}
    }

}
