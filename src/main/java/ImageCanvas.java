/*
 * Shows one image at the screen's top-left corner and hands control back to its owner on the first
 * key press.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageCanvas extends Canvas {
	Image image;
	Cave2 owner;
	boolean canDismiss = true;
	public ImageCanvas(Cave2 owner, Image image) {
		this.image = image;
		this.owner = owner;
		repaint();
		serviceRepaints();
		canDismiss = true;
	}
	
	public void paint(Graphics gameGraphics) {
		gameGraphics.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
	}
	
	public void keyPressed(int keyCode) {
		// canDismiss makes later presses do nothing, so onTimeout runs once per canvas.
		if (canDismiss) {
			owner.onTimeout();
			canDismiss = false;
		}
	}
}
