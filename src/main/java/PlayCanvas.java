/*
 * Runs a side-scrolling cave game: a thread started by startGame repaints in a loop, and each
 * paint call advances the game one frame and draws it. The play area lives in two images of the
 * same size. Each frame the previous picture is drawn four pixels to the left, one new column of
 * background, tunnel opening, obstacle and coin is added on the right, and the result is shown and
 * then copied back for the next frame. The tunnel and item arrays mirror those columns so
 * collisions can be checked at the player's column. After a collision the next paint stops the
 * thread and passes the score and a snapshot of the final screen to GameHost.onGameEnded.
 */
import java.util.Random;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlayCanvas extends Canvas implements Runnable, CommandListener {
	/**
	 * Pause and Resume swap in and out of the command list as the game toggles between running and
	 * paused.
	 */
	private Command pauseCommand = new Command("Pause", Command.STOP, 1);
	private Command resumeCommand = new Command("Resume", Command.BACK, 1);
	private boolean paused = false;
	private Display display = null;
	private GameHost game = null;
	private int width, height;
	/**
	 * True while any key other than the pause code is down; it makes the player climb.
	 */
	private boolean keyHeld = false;
	private int score = 0;
	/**
	 * Counts game frames since startGame. Frame 1 runs the level set-up, and multiples of it time
	 * the narrowing and the obstacles.
	 */
	private long frameCount =0;
	/**
	 * Frames left before a coin is placed, or -1 when no coin is pending.
	 */
	private int itemCounter = -1;
	/**
	 * Tunnel height at the start of a run; coin pickups can widen the tunnel back up to this value
	 * but not past it.
	 */
	private int initialTunnelHeight = -1;
	
	public static final int MODE_CLASSIC = 0, MODE_COLLECTOR = 1;
	private int mode = MODE_COLLECTOR;
	private boolean soundOn = true;
	
	/**
	 * Milliseconds waited between frames, indexed by level, where index 0 holds -1. A level
	 * outside 0..9 makes setSpeed throw ArrayIndexOutOfBoundsException.
	 */
	int[] speedDelays = {-1, 150, 140, 130, 120, 110, 100, 90, 80, 75};
	
	private int tileSize = 4;
	private int numTiles = 24;
	private int remainderPixels = width % tileSize;
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public int getMode() {
		return this.mode;
	}
	
	/**
	 * The level sets both the frame delay and how fast the score grows; for example, level 9 waits
	 * 75 ms per frame.
	 */
	public void setSpeed(int level) {
		speed = level;
		frameDelay = speedDelays[level];
	}
	
	private int separatorHeight = 65;
	private int spriteSize = 8;
	private int playerXOffset = 32;
	private int playerXAtColumn = 8;
	private int scrollOffsetX = 0;
	private int startScreenOffsetY = 0;
	
	private Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	private String levelText;
	private Random random = new Random();
	
	private int tunnelTop, tunnelHeight;
	private long distanceScrolledScaled = 0;
	private boolean scoreChanged = false;
	
	private int playerY;
	private int previousPlayerY;
	private int upwardsVelocity;
	private int tunnelDxDy;
	private int speed = 5;	// set with setSpeed() not setMode								

	private int color = 0x00CCCC99;

	/**
	 * tunnel[0] and tunnel[1] hold the top and bottom y of the opening for each 4-pixel column,
	 * and tunnel[2] holds the y of an obstacle there or -1. Index numTiles - 1 is the newest,
	 * rightmost column.
	 */
	private int[][] tunnel;
	/**
	 * Coin y for each column in collector mode, or -1 where there is none; it scrolls in step with
	 * tunnel.
	 */
	private int[] item;
	
	private Image groundImage, headerImage, scrollImage, doubleBuffer, offScreen, columnImage, coinImage, lastViewImage;
	private String scoreText = null;

	private boolean dead = false;
	private int frameDelay = 100;
	/**
	 * Volatile so that the loop in run sees stopGame or a new startGame; run keeps going only
	 * while its thread is the one stored here.
	 */
	private volatile Thread animator = null;
	private String soundText;
	private String bestText;
		
	public PlayCanvas(GameHost game, Display display) {
		setCommandListener(this);
		
		this.display = display;
		this.game = game;
		
		width = getWidth();
		height = getHeight();
		coinImage = createCoinImage();
		// One column per 4 pixels. For example, a width of 130 gives 32 columns, and the 2
		// leftover pixels are not covered by the tunnel arrays.
		numTiles = width / tileSize;
		remainderPixels = width % tileSize;

		tunnel = new int[3][numTiles];
		item = new int[numTiles];
				
		// set the initial speed	
		setSpeed(speed);
		
		byte[] scrollBuf = {
			(byte) 0x02, 'J', ':', 'i', (byte) 0x8c, (byte) 0xe9, 'q', (byte) 0x99, (byte) 0xbd, (byte) 0xc9, (byte) 0xd5, (byte) 0xb5, (byte) 0xb9, (byte) 0xbc, 4, 0x00, 0x10, (byte) 0xd9, 'e', 0x13, (byte) 0x82, 'L', 0x40, (byte) 0x8c, 0x09, (byte) 0xc4, 00
		};
		
		// If a resource fails to load, its field stays null and later drawImage calls with it
		// throw NullPointerException.
		try
		{
			groundImage = Image.createImage("/c.png");
			headerImage = Image.createImage("/b.png");
			scrollImage = Image.createImage("/a.png");
			
		}
		catch(Exception e) { }
		// These values override the field defaults: the play area starts 40 pixels down the
		// screen, is 68 pixels tall, and puts the player at x = 40.
		startScreenOffsetY = 40;
		separatorHeight = 68;
		playerXOffset = 40;
		
		// Two images of the same size let each frame read the old picture from one while drawing
		// the shifted copy into the other.
		doubleBuffer = Image.createImage(width, separatorHeight);
		offScreen = Image.createImage(width, separatorHeight);
		
		columnImage =  Image.createImage(4, separatorHeight);
		lastViewImage = Image.createImage(width, height);
		
		this.addCommand(pauseCommand);
	}
	
	/**
	 * Called from run through serviceRepaints, so each call is exactly one game step.
	 */
	public void paint(Graphics gameGraphics) 
	{
		// While paused, only the label is drawn and the game state is left untouched, even though
		// run keeps calling paint.
		if(paused) {
			Font pauseFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			gameGraphics.setFont(pauseFont);
			gameGraphics.setColor(0x00000000);
			gameGraphics.fillRect((width - (pauseFont.stringWidth("Pause")+10)) / 2, 
		
			height / 2 - (pauseFont.getHeight() + 4) / 2, pauseFont.stringWidth("Paused") + 10,
		
		 pauseFont.getHeight() + 4);
			gameGraphics.setColor(0x00FFFFFF);
			gameGraphics.drawString("Pause", width / 2, height / 2 - pauseFont.getHeight() / 2, Graphics.HCENTER | Graphics.TOP); 
			return;
		}
		
		// Before any thread has started, the screen is just cleared to white.
		if (animator == null) {
			gameGraphics.setColor(0x00FFFFFF);
			gameGraphics.fillRect(0, 0, width, height);
		} else if (dead) {
			stopGame();
			game.onGameEnded(this.score, captureFrame());
		} else {
			frameCount++;
			
			Graphics dbg= doubleBuffer.getGraphics();
			// Drawing the last frame one column to the left is what scrolls the view.
			dbg.drawImage(offScreen, -4, 0, Graphics.LEFT | Graphics.TOP);
			
			// initialize the values for the start of the game
			if (frameCount == 1) {
				
				// set the player position
				playerXAtColumn = playerXOffset / tileSize;
				
				// The opening starts at top 6 with height 45; the player starts at 22 + 6 + 5 = 33
				// with a velocity of -5, which is upward.
				tunnelTop = 6;
				score = 0;
				distanceScrolledScaled = 0;
				tunnelHeight = 45;
				initialTunnelHeight = tunnelHeight;
				tunnelDxDy = 0;
				playerY = previousPlayerY = tunnelHeight / 2 + tunnelTop + 5;
				upwardsVelocity = -5;
				
				// create the side of the tunnel window
				for (int j=0; j<numTiles; j++) {
					// The whole visible width is filled with a straight tunnel one column at a
					// time, and each call advances the shared background offset.
					drawScrollingBackground(dbg, 4 * j, 0, 4, separatorHeight);
					fillObstacle(dbg, 4 * j, tunnelTop, 4, tunnelHeight);
					
					tunnel[0][j] = tunnelTop;
					tunnel[1][j] = tunnelTop + tunnelHeight;
					tunnel[2][j] = -1;
				}	
				if (mode == MODE_COLLECTOR) {
					for (int x = 0; x < numTiles; x++) 
						item[x] = -1;
				}			
			}
			
			
			// advance the score
			distanceScrolledScaled += 5 + speed;
			
			
			// Each frame adds 5 + speed, and every 10 units is one point. Speed 5 gives one point
			// per frame; speed 1 adds 6 per frame, so it gives 3 points every 5 frames.
			while (distanceScrolledScaled >= 10l) 
			{
				score += 1;
				distanceScrolledScaled -= 10l;
			}
			
			
				
			// compute the player's motion
			if (keyHeld)
				upwardsVelocity -= 1;
			else
				upwardsVelocity += 1;
			
			// Velocity is kept within -8..8. Negative values move the player up, since y grows
			// downward.
			if (upwardsVelocity < -8)
				upwardsVelocity = -8;	
			else if (upwardsVelocity > 8)
				upwardsVelocity = 8;
				
			playerY += upwardsVelocity;
			
			// the narrower the tunnel, the slower it keeps narrowing
			int accelerateCounter = 20;
			
			// Above a height of 30 the tunnel narrows every 20 frames, at 27..30 every 30, at
			// 24..26 every 40, and below 24 every 50.
			if (tunnelHeight >= 27 && tunnelHeight <= 30)
				accelerateCounter = 30;
		
			else if (tunnelHeight >= 24 && tunnelHeight <= 26)
				accelerateCounter = 40;
			
			else if (tunnelHeight < 24)
				accelerateCounter = 50;
			
			if ((frameCount % accelerateCounter) == 0) 
				tunnelHeight -= 1;
			
			// compute the side of the tunnel
			int t = randomInt(100);
			// t lies in -99..99 because randomInt keeps the sign. Only t from 1 to 9 changes the
			// slope, to t / 3, which is a downward drift of 0 to 3 pixels per frame.
			if (t > 0 && t < 10)
				tunnelDxDy = t / 3;
			
			tunnelTop += tunnelDxDy;
			// Hitting an edge clamps tunnelTop and turns the slope away from that edge. With a
			// height of 45, the lower limit for the top is 68 - 45 - 1 = 22.
			if (tunnelTop < 1) {
				tunnelTop = 1;
				if (tunnelDxDy < 0)
					tunnelDxDy *= -1;
			}
			
			
			if (tunnelTop > separatorHeight - tunnelHeight - 1) {
				tunnelTop = separatorHeight - tunnelHeight - 1;
				if (tunnelDxDy > 0)
					tunnelDxDy *= -1;
			}
			
			// shift the side of the tunnel
			for (int i1=0; i1<numTiles-1; i1++) {
				// The arrays shift one entry left to match the one-column image shift; the last
				// entry is rewritten below.
				tunnel[0][i1] = tunnel[0][i1+1];
				tunnel[1][i1] = tunnel[1][i1+1];
				tunnel[2][i1] = tunnel[2][i1+1];
			}
			
			if (mode == MODE_COLLECTOR) {
				for (int x = 0; x < numTiles - 1; x++)  
					item[x] = item[x+1];
				item[numTiles - 1] = -1; 
			}
			
			// a coin reached by the player widens the tunnel again and is covered up
			if (mode == MODE_COLLECTOR && item[playerXAtColumn] != -1) 
			{
				// The catch window runs from playerY - 5 to playerY + 1 and is widened by this
				// frame's movement. For example, playerY 30 moving down at 3 accepts coins at y
				// 25..34.
				int maxItemY = playerY +1, minItemY = playerY - 5;
				
				if (upwardsVelocity > 0)	// moving down
					maxItemY += upwardsVelocity;
				else
					minItemY += upwardsVelocity;
				
				if (item[playerXAtColumn] <= maxItemY && item[playerXAtColumn] >= minItemY) 
				{
						if (soundOn) {
							AlertType.INFO.playSound(display);
						}
						if (tunnelHeight < initialTunnelHeight)
							tunnelHeight += 1;
						 
						// Painting the tunnel colour over the coin in the player's column hides
						// it.
						fillHitMarker(dbg, playerXOffset, item[playerXAtColumn], 4, 4);
				}
			}
			
			// The player is a three-pixel-thick segment from the previous y to the current y,
			// spanning x - 2 to x + 2. Because it is drawn into the scrolling buffer, it leaves a
			// trail behind it.
			dbg.setColor(0x00000000);
			dbg.drawLine(playerXOffset - 2, previousPlayerY - 1, playerXOffset + 2, playerY - 1);
			dbg.drawLine(playerXOffset - 2, previousPlayerY, playerXOffset + 2, playerY);
			dbg.drawLine(playerXOffset - 2, previousPlayerY + 1, playerXOffset + 2, playerY + 1);
			
			// The newest column is drawn at the right edge and recorded as the last tunnel entry.
			drawScrollingBackground(dbg, width - 4, 0, 4, separatorHeight);
			fillObstacle(dbg, width - 4, tunnelTop, 4, tunnelHeight);
			tunnel[0][numTiles - 1] = tunnelTop;
			tunnel[1][numTiles - 1] = tunnelTop + tunnelHeight;
			
			// Every 14th frame, an 8-pixel black obstacle goes into the new column at a random
			// height inside the opening. For example, top 6, height 45 and t1 50 give 6 + 50 * 37
			// / 100 = 24.
			if ((frameCount % 14) == 0) {
				int t1 = randomInt(100);
				if (t1 < 0)
					t1 *= -1;
				int itemY = tunnelTop + (t1 * (tunnelHeight - spriteSize) / 100);
				dbg.setColor(0x00000000);
				dbg.fillRect(width - 4, itemY, 4, spriteSize);
				tunnel[2][numTiles - 1] = itemY;
				
				
				if (mode == MODE_COLLECTOR) {
					// The coin countdown starts at 2..8 and is first decremented in this same
					// frame, so the coin lands 2 to 8 columns after the obstacle and never shares
					// its column.
					itemCounter = randomInt(7);
					if (itemCounter < 0)
						itemCounter *= -1;
					itemCounter += 2;					
				}
			} else tunnel[2][numTiles - 1] = -1;
			
			if (mode == MODE_COLLECTOR) {
				// should we place a coin in the tunnel?
				if (itemCounter > 0) 
					itemCounter -= 1;
				else if (itemCounter == 0) {
					itemCounter = -1;
					t = randomInt(100);
					if (t < 0)
						t *= -1;
					// Coin y lies between 1 and tunnelHeight - 5 pixels below the top, which keeps
					// the 4-pixel coin inside the opening.
					int itemY = tunnelTop + (t * (tunnelHeight - 5) / 100) + 1;
					dbg.setColor(0x00000000);
					dbg.drawImage(coinImage, width - 4, itemY, Graphics.LEFT | Graphics.TOP);
					item[numTiles - 1] = itemY;
				} else 
					item[numTiles - 1] = -1;					
			}
			

						
			// Kept so the next frame's trail segment starts where this one ended.
			previousPlayerY = playerY;	
			
			gameGraphics.drawImage(doubleBuffer, 0, startScreenOffsetY, Graphics.LEFT | Graphics.TOP);
			
			
			// Copying back means the next frame shifts this picture.
			Graphics ifg = offScreen.getGraphics();
			ifg.drawImage(doubleBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
			
			// The HUD is drawn directly on the screen, around the play strip.
			drawHud(gameGraphics, scoreChanged);
			
			// The death check uses only the player's column: dead if outside the opening, or
			// strictly inside an obstacle's 8-pixel span.
			if (playerY < tunnel[0][playerXAtColumn] || tunnel[1][playerXAtColumn] < playerY  ||
			(tunnel[2][playerXAtColumn] != -1 && tunnel[2][playerXAtColumn] < playerY && playerY < tunnel[2][playerXAtColumn] + spriteSize))
				dead = true;
		}
	
	}
	
	
	
	
	public void drawHud(Graphics dbg, boolean repaint) 
	{
		// The ground at y 108 and the header at y 0 are redrawn every call, followed by the best
		// score, level and score at fixed pixel positions.
		dbg.drawImage(groundImage, 0, 108, Graphics.LEFT | Graphics.TOP);
		dbg.drawImage(headerImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		
		dbg.setFont(smallFont);
		dbg.setColor(0x00000000);
		dbg.drawString(bestText, 21, 21, Graphics.HCENTER | Graphics.TOP);
		
		scoreChanged = false;
		
		dbg.drawString(levelText, 60, 21, Graphics.HCENTER | Graphics.TOP);
		
		drawScore(dbg);
	}
	
	public void drawScore(Graphics dbg) {	
		
		scoreText = Integer.toString(score);
		
		dbg.setFont(smallFont);
		dbg.setColor(0x00CCCC99);
		// The old score is covered with a filled 0xCCCC99 box before the new number is centred at
		// x 98.
		dbg.fillRect(74+18, 10 + 8, 25, 16);
		
		dbg.setColor(0x00000000); //SCORE COLOR
		dbg.drawString(scoreText,  80+18, 13 + 8, Graphics.HCENTER | Graphics.TOP);
	}
	 
	public void drawScrollingBackground(Graphics dbg, int startX, int startY, int deltaX, int deltaY) {
		// get the background pattern
		Image image = scrollImage;

		// A 4-pixel slice of the pattern, starting at the shared scrollOffsetX, goes into
		// columnImage and is drawn at startX. The offset wraps to 0 once the next slice would run
		// past the pattern; a 32-wide pattern gives offsets 0, 4, ..., 28, then 0.
		columnImage.getGraphics().drawImage(image, -scrollOffsetX, 0, Graphics.LEFT | Graphics.TOP);
		
		dbg.drawImage(columnImage, startX, startY, Graphics.LEFT | Graphics.TOP);
	
		scrollOffsetX += deltaX; 
		
		if (scrollOffsetX > image.getWidth() - deltaX) {
			scrollOffsetX = 0;
		}
	}
	
	public void fillObstacle(Graphics dbg, int x, int y, int width, int height) {
		dbg.setColor(color);
		dbg.fillRect(x, y, width, height);
	}
	
	
	public void fillHitMarker(Graphics g, int x, int y, int width, int height) {
		g.setColor(color);
		g.fillRect(x, y, width, height);
	}
	
	/**
	 * Builds the end-of-game picture: the last play area at its screen offset plus the HUD, in one
	 * full-screen image that is reused on every call.
	 */
	public Image captureFrame() {
		Graphics g = lastViewImage.getGraphics();
		
		g.drawImage(offScreen, 0, startScreenOffsetY, Graphics.LEFT | Graphics.TOP);
		
		drawHud(g, true);
		
		return lastViewImage;
	}

	public int randomInt(int intLimit) {
		// Java's % keeps the dividend's sign, so the result lies in -(intLimit - 1)..intLimit - 1;
		// callers that need a non-negative value flip the sign.
		return random.nextInt() % intLimit;
	}
	
	public void setSoundOn(boolean isSoundOn) {

	    soundOn = isSoundOn;
	}

	
	/**
	 * Setting frameCount to 0 makes the next paint run the level set-up, and any running thread is
	 * stopped first so that only one thread animates.
	 */
	public void startGame() {
		if (animator != null)
			stopGame();
		
		scoreChanged = true;
		keyHeld = false;
		dead = false;
		frameCount = 0;
		scrollOffsetX = 0;
		score = 0;
		distanceScrolledScaled = 0;
	
		if (soundOn) {
			soundText = "on";
		} else soundText = "off";
		
		
		if (mode == MODE_CLASSIC) {
			bestText = "" + ScoreStore.getClassicBest();
		} else {
			bestText = "" + ScoreStore.getCollectorBest();
		}
		
		// The HUD texts are fixed when the game starts, with the best score read from ScoreStore
		// for the current mode.
		levelText = Integer.toString(speed);
		
		animator = new Thread(this);
		animator.start();
	}
	
	public void stopGame() {
		animator = null;
	}
	
	/**
	 * Each pass paints one frame synchronously and then, if painting took less than frameDelay,
	 * waits the full frameDelay rather than only the time left.
	 */
	public void run() {
		Thread currentThread = Thread.currentThread();
		
		try {
			while (currentThread == animator) {
				long now = System.currentTimeMillis();
				repaint();
				serviceRepaints();
				System.gc();
				if (System.currentTimeMillis() - now < frameDelay)
					synchronized (this) {
						wait(frameDelay);
					}
			}
		} catch (Exception ee){
			ee.printStackTrace();
		}
	}

	public void keyPressed(int keyCode) {
		// Code -21 toggles pause, swaps the commands and clears keyHeld so the climb stops; any
		// other key starts climbing until it is released.
		if (keyCode == -21) {
			if (!paused) {
				removeCommand(pauseCommand);
				addCommand(resumeCommand);
				paused = true;
			} else {
				removeCommand(resumeCommand);
				addCommand(pauseCommand);
				paused = false;
			}
			keyHeld = false;
		} 
		else {
			keyHeld = true;
		}
	}

	protected void keyReleased(int keyCode) {
		keyHeld = false;    	
	}

	public void commandAction(Command c, Displayable d) {
		// Both commands act as a press of the pause key code, so they share a single toggle.
		if (c == pauseCommand || c == resumeCommand) keyPressed(-21);
	}
	
	
	/**
	 * The 4x4 coin is filled yellow with a black ring along its edges, leaving the corners and the
	 * 2x2 centre yellow.
	 */
	private Image createCoinImage() {
		Image image = Image.createImage(4, 4);
		
		
		Graphics g = image.getGraphics();
		g.setColor(0x00FFFF00);
		g.fillRect(0, 0, 4, 4);	
		
		g.setColor(0x00000000);
		g.fillRect(0, 1, 1, 2);
		g.fillRect(1, 0, 2, 1);
		g.fillRect(3, 1, 1, 2);
		g.fillRect(1, 3, 2, 1);
		
		return image;
	}
}
