/*
 * Canvas for choosing a speed level from 1 to 9. The UP and DOWN game actions move the selection,
 * and paint draws it as a row of rising bars. OK stores the choice with the owner's setLevel
 * before returning to the options menu, while Back returns without storing it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class LevelPicker extends Canvas implements CommandListener {
	private Cave2 owner;
	private Display display = null;
	private Command okCommand = new Command("OK", Command.OK, 1);
	private Command backCommand = new Command("Back", Command.BACK, 1);
	/**
	 * Key handling keeps this within 1..9; the first constructor takes the given level as passed.
	 */
	private int selectedLevel;
	private int defaultLevel = 1;
	public LevelPicker(Cave2 owner, int level) {
		super();
		this.owner = owner;
		this.selectedLevel = level;
		
		buildCommands();
	}
	
	public LevelPicker(Cave2 owner) {
		super();
		this.owner = owner;
		this.selectedLevel = defaultLevel;
		
		buildCommands();
	}
	
	public void buildCommands() {
		addCommand(okCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}
	
	public void paint(Graphics g) {
		int width = getWidth(), height = getHeight();
		
		g.setColor(0x00FFFFFF);
		g.fillRect(0, 0, width, height);
		
		String row = "Level";
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		int fontWidth = font.stringWidth(row);
		int fontHeight = font.getHeight();
		
		g.setFont(font);
		g.setColor(0x00000000);
		// The "Level" caption is centred at the top, with a rule at half the font height on each
		// side that stops a few pixels short of the text.
		g.drawLine(0, fontHeight / 2, width / 2 - (fontWidth / 2) - 4, fontHeight / 2);
		
		g.drawString(row, width / 2, 0, Graphics.TOP | Graphics.HCENTER);
		g.drawLine(width / 2 + (fontWidth / 2) + 2, fontHeight / 2, width, fontHeight / 2);
		
		int yPos = getHeight() / 2 + 15;
		// x1 centres a 99-pixel-wide area. Bar j starts 9j pixels in and is 3j pixels tall, so for
		// j = 4 it starts at x1 + 36 and rises 12 pixels from yPos.
		int x1 = (getWidth() - 99) / 2;
		
		// one bar per level, filled up to the selected one
		for (int j=1; j<10; j++) 
		{
			int x2 = x1 + (j * 9);
						
			g.drawLine(x2, yPos, x2 + 5, yPos);
			g.drawLine(x2 + 5, yPos, x2 + 5, yPos - (j * 3));
			if (j <= selectedLevel) {
				// The fill sits one pixel left of and above the outline drawn just before it.
				g.fillRect(x2 - 1, yPos - 1 - (j * 3), 5, j * 3);
			}
		}
	}
	
	public void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			owner.setLevel(selectedLevel);
			owner.showOptionsMenu();
		} else if (c == backCommand) {
			owner.showOptionsMenu();
		}
	}
	
	public void keyPressed(int code) {
		if (getGameAction(code) == Canvas.UP && selectedLevel < 9) {
			selectedLevel++;
			repaint();
			serviceRepaints();
		} else if (getGameAction(code) == Canvas.DOWN  && selectedLevel > 1) {
			selectedLevel--;
			repaint();
			serviceRepaints();
		}
	}
	
	/**
	 * Holding a key repeats the step, so the selection keeps moving until it reaches 1 or 9.
	 */
	public void keyRepeated(int code) {
		keyPressed(code);
	}	
}
