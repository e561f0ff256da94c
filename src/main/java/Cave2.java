/*
 * Runs the MIDlet: it loads saved settings and scores from ScoreStore, builds the menu, and moves
 * the Display between the menu, the game canvas, timed text screens, forms and alerts. Menu
 * choices come back as calls such as startGame or setSound. Settings changes are saved to
 * ScoreStore at once, and most are confirmed by a two-second alert before the menu returns. When a
 * game ends, onGameEnded checks the score against the stored best for the current mode, and
 * resultState later tells onGameOver where to go and whether to submit. A lifetime property can
 * lock the menu once a set number of hours has passed.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Acts as the MIDlet and also as the SplashListener and GameHost for the screens it creates, which
 * call back into it.
 */
public class Cave2 
    extends MIDlet 
    implements SplashListener,GameHost{
    /**
     * Drawn 5 pixels in from the bottom-right corner of each timed text screen; it stays null if
     * the resource fails to load.
     */
    private Image icon;
    /**
     * Final frame of the last finished game, shown by showPreview through the Last view menu
     * entry.
     */
    private Image lastViewImage = null;
    private int finalScore = 0;

    
    
    private Display display = null;
    
    /**
     * ScoreFetcher appends the table mode, so the collector table is requested with mode=1.
     */
    public static final String TOP_SCORE_URL = 
	"http://www.wormgame.example/scores/topscore.php?mode=";
    public static final String SUBMIT_URL = 
	"http://www.wormgame.example/scores/submit.php";

    private boolean soundOn = false;
    
    private String title = "Cave 2";
    private int level=5;
    private int gameMode = MODE_COLLECTOR;
    public static final int MODE_CLASSIC = 0;
    public static final int MODE_COLLECTOR = 1;
    /**
     * 0 submits every score, 1 only new personal bests, 2 never; the values match the row order in
     * the submit menu.
     */
    private int submitMode = 1;

    /**
     * Which timed screen was shown last (new best, local top score or global scores); onGameOver
     * reads it to choose the next screen, and -1 sends it to the main menu.
     */
    private int resultState = -1;
    public static final int STATE_NEW_BEST = 1;
    public static final int STATE_LOCAL_TOP = 2;
    public static final int STATE_GLOBAL_SCORES = 3;
    
    private MenuScreen menu = null;


    private String playerName = "";
    private String playerLocation = "";
    /**
     * Static copies of the manifest values, filled in by the constructor when the keys are
     * present.
     */
    public static String licensee = "NONE";
    public static String version = "X";

    // manifest properties
    public String licenseeProp = 
	getAppProperty("Atatio-Licencee-Name");
    public String versionProp =
	getAppProperty("MIDlet-Version");
    /**
     * Game lifetime in hours; null or -1 means the game never expires.
     */
    public String lifetimeProp = 
	getAppProperty("Atatio-Game-Lifetime");
    public String networkAwareProp = 
	getAppProperty("Atatio-Network-Aware");

    /**
     * Held only while the preview is showing; onTimeout drops it.
     */
    private static ImageCanvas previewCanvas = null;

    /**
     * Cleared by the constructor when the network-aware property is exactly "false"; it hides the
     * online menu rows, the scores hint and all score submission.
     */
    public boolean onlineEnabled = true;

    public static final String DESCRIPTION_CLASSIC = 
	"Guide the worm through the ever narrowing cave, avoiding the blocks. Hold any key to make the worm rise, and release all keys to let the worm fall.";
    public static final String DESCRIPTION_COLLECTOR = 
	"Guide the worm through the ever narrowing cave, avoiding the blocks. Collect the rings as you pass them to make things easier for yourself. Hold any key to make the worm rise, and release all keys to let the worm fall.";
    public static final String SCORES_HINT = " View high scores at www.wormgame.example";
    public static final String COPYRIGHT = 
	"Copyright Example Studio Ltd. 2002. All rights reserved.";
    public static final String NON_COMMERCIAL = 
	" For non-commercial use only. info@studio.example";
    public static final String LICENCE_PREFIX = 
	" Distributed under licence by ";
    public static final String PERIOD = ".";
    public static final String EXPIRY_PREFIX = " Game expires in ";
    public static final String DAYS_SUFFIX = " day(s)";
    public static final String DONE = "Done";
    public static final String TOP_SCORE_TITLE = "Top score";
    public static final String SCORES_TITLE = "Scores";
    public static final String NOT_WORD = "not";
    public static final String AVAILABLE_WORD = "available";
    public static final String NAME_LABEL = "Name";
    public static final String LOCATION_LABEL = "Location";
    public static final String GAME_OVER_PREFIX = "Game over:\n";
    public static final String OK = "OK";
    public static final String BACK = "Back";
    public static final String IDENTITY = "Identity";
    public static final String LEVEL = "Level";
    public static final String CONNECTING = "Connecting...";
    public static final String ON = "on";
    public static final String OFF = "off";
    public static final String UNKNOWN = "Unknown";
    public static final String UNKNOWN_LABEL = "Unknown";
    public static final String QUIT = "Quit";
    public static final String PAUSE = "Pause";
    public static final String RESUME = "Resume";
    public static final String PAUSED = "Paused";

    /**
     * Field initializers, including the getAppProperty reads, run before this body.
     */
    public Cave2() {
	display = Display.getDisplay(this);
	
	try {
	    icon = Image.createImage("/d.png");
	} catch (Exception e) {}


	// load storage
	ScoreStore.loadRecords();
	level = ScoreStore.getLevel();
	gameMode = ScoreStore.getGameMode();
	playerName = ScoreStore.getPlayerName();
	playerLocation = ScoreStore.getPlayerLocation();
	submitMode = ScoreStore.getSubmitMode();
	soundOn = ScoreStore.isSoundOn();

	// setup menu
	menu = new MenuScreen(this,display);

	// check network aware?
	if(networkAwareProp != null 
	   && networkAwareProp.equals("false"))
	    onlineEnabled = false;

	if(licenseeProp != null) licensee = licenseeProp;
	if(versionProp != null) version = versionProp;
    }

    /**
     * ScoreStore's best-score slot holds the expiry start in minutes since the epoch; -1 there
     * means unset, so the first check stores the current minute and saves. Expiry comes once more
     * than 60 × lifetime minutes have passed: with a lifetime of 48 that is after 2880 minutes,
     * two days. On expiry the menu switches to its restricted Expired/Quit form.
     */
    public boolean isExpired() {
	// expire?
	if(lifetimeProp != null && !lifetimeProp.equals("-1")) { // -1 means never expire
	    // reset expiry start time?
	    if(ScoreStore.getBestScore() == -1) { // -1 means reset start time
		ScoreStore.setBestScore(System.currentTimeMillis() /60000L);
		ScoreStore.saveRecords();
	    } else 
	    
	    // expired?
	    if(System.currentTimeMillis()/60000L 
		    - ScoreStore.getBestScore() 
		    > 60*Integer.parseInt(lifetimeProp)){
		menu.setRestricted(true);
		return true;
	    }
	}
	return false;
    }

    public String getTitle() {
	return title;
    }

    public void startGame() {
	// An expired game goes back to the now restricted main menu instead of starting.
	if(isExpired()) {
	    onTimeout();
	    return;
	}

	// The old canvas reference is dropped before System.gc so its memory can be reclaimed before
	// the new PlayCanvas is allocated.
	if(gameScreen != null) {
	    gameScreen = null;
	}

	// release memory - force gc
	System.gc();

	// The canvas is configured from the current mode, level and sound settings before it is shown
	// and started.
	gameScreen = new PlayCanvas(this,display);
	gameScreen.setMode(gameMode);
	gameScreen.setSpeed(level);
	gameScreen.setSoundOn(soundOn);
	display.setCurrent(gameScreen);
	gameScreen.startGame();
    }

    public void showInstructions() {
	Form form = new InfoForm(this,title);
	// The text matches the current game mode; the web hint is added only when online features are
	// on.
	if(gameMode == MODE_CLASSIC) {
	    form.append(DESCRIPTION_CLASSIC);
	} else {
	    form.append(DESCRIPTION_COLLECTOR);
	}

	// online?
	if(onlineEnabled) form.append(SCORES_HINT);
	display.setCurrent(form);
    }

    public void showAbout() {
	String aboutString = COPYRIGHT;
	if(licenseeProp == null) {
	    aboutString = aboutString + NON_COMMERCIAL;
	} else {
	    aboutString = aboutString + LICENCE_PREFIX + licenseeProp + PERIOD;
	}

	// expire?
	if(lifetimeProp != null && !lifetimeProp.equals("-1")) { // -1 means never expire
	    // Same clock as isExpired: minutes elapsed since the stored start. The remaining minutes
	    // are divided by 1440 and truncated, with negatives shown as 0; lifetime 48 with 600
	    // minutes gone gives (2880-600)/1440 = 1 day.
	    long days = System.currentTimeMillis()/60000L-ScoreStore.getBestScore();
	    days = (60*Integer.parseInt(lifetimeProp)-days)/(60*24);
	    if(days < 0L) days = 0L;
	    aboutString += EXPIRY_PREFIX + days + DAYS_SUFFIX;
	} 

	    

	Form form = new InfoForm(this,title);
	form.append(title+" ("+versionProp+")\n");
	form.append(aboutString);
	display.setCurrent(form);
    }

    public void showHighScoreMenu() {
	menu.setMenuIndex(MenuScreen.MENU_HIGH_SCORES);
	display.setCurrent(menu.getList());
    }

    public void showGameModeMenu() {
	menu.setMenuIndex(MenuScreen.MENU_GAME_MODE);
	display.setCurrent(menu.getList());
    }

    public void showSoundMenu() {
	menu.setMenuIndex(MenuScreen.MENU_SOUND);
	display.setCurrent(menu.getList());
    }

    /**
     * Saved at once; Display.setCurrent(alert, list) shows the two-second confirmation and then
     * the options menu, the same pattern setGameMode and setSubmitMode use.
     */
    public void setSound(boolean on) {
	soundOn = on;
	ScoreStore.setSound(soundOn);
	ScoreStore.saveRecords();
	Alert alert = new Alert(title,DONE,null,AlertType.CONFIRMATION);
	alert.setTimeout(2000);
	menu.setMenuIndex(MenuScreen.MENU_OPTIONS);
	display.setCurrent(alert,menu.getList());
    }

    public void showLevelPicker() {
	LevelPicker picker = new LevelPicker(this,level);
	display.setCurrent(picker);
    }

    public void showPreview() {
	previewCanvas = new ImageCanvas(this,lastViewImage); 
	display.setCurrent(previewCanvas);
    }

    /**
     * Common return to the main menu, used after expiry, after timed screens and on Back from
     * options or high scores; it also releases the preview canvas.
     */
    public void onTimeout() {
	previewCanvas = null;
	menu.setMenuIndex(MenuScreen.MENU_MAIN);
	display.setCurrent(menu.getList());
    }

    public void showOptionsMenu() {
	menu.setMenuIndex(MenuScreen.MENU_OPTIONS);
	display.setCurrent(menu.getList());
    }

    public void setGameMode(int mode) {
	gameMode = mode;
	ScoreStore.setGameMode(gameMode);
	ScoreStore.saveRecords();
	Alert alert = new Alert(title,DONE,null,AlertType.CONFIRMATION);
	alert.setTimeout(2000);
	menu.setMenuIndex(MenuScreen.MENU_OPTIONS);
	display.setCurrent(alert,menu.getList());
    }
    
    public int getSubmitMode() {
	return submitMode;
    }

    /**
     * Both local top-score screens share this layout: large bold text at y=2 and y=18 with the
     * icon in the corner, on a 2000 ms interval; resultState makes onGameOver return to the
     * high-scores menu afterwards.
     */
    public void showTopScore(int score) {
	TextRenderCanvas thread = new TextRenderCanvas(this,display);
	thread.setFont(Font.getFont(Font.FACE_SYSTEM,
				    Font.STYLE_BOLD,
				    Font.SIZE_LARGE));
	thread.setImage(thread.getWidth()-icon.getWidth()-5,
			thread.getHeight()-icon.getHeight()-5,icon,
			Graphics.TOP|Graphics.LEFT);
	thread.addText(2,2,TOP_SCORE_TITLE,Graphics.TOP|Graphics.LEFT);
	thread.addText(2,18,""+score,Graphics.TOP|Graphics.LEFT);
	resultState = STATE_LOCAL_TOP;
	thread.setInterval(2000);
	thread.start();
	display.setCurrent(thread);
    }
 
    public void showClassicTopScore() {
	showTopScore(ScoreStore.getClassicBest());
    }

    public void showSubmitMenu() {
	menu.setMenuIndex(MenuScreen.MENU_SUBMIT);
	display.setCurrent(menu.getList());
    }

    public void showCollectorTopScore() {
	showTopScore(ScoreStore.getCollectorBest());
    }

    public void showGlobalScoresMenu() {
	menu.setMenuIndex(MenuScreen.MENU_GLOBAL_SCORES);
	display.setCurrent(menu.getList());
    }

    /**
     * The reply is three newline-terminated lines: a title and two score lines. For "Top\nAl
     * 120\nBo 90\n" the first newline is at 3, giving "Top"; the next search starts at 4 and finds
     * 10, giving "Al 120"; the last finds 16, giving "Bo 90". A null reply, or one that trims to
     * FAIL, shows Scores / not / available instead.
     */
    public void showScores(String scores) {
	// parse top score
	
	String title = "";
	String line1 = "";
	String line2 = "";
	        
	if(scores == null || scores.trim().equals("FAIL")) {
	    title = SCORES_TITLE;
	    line1 = NOT_WORD;
	    line2 = AVAILABLE_WORD;  
	} else {
	    int curPos = 0;
	    int newLine = scores.indexOf('\n');
	    title = scores.substring(curPos,newLine);
	    curPos = newLine;

	    newLine = scores.indexOf('\n',newLine+1);
	    line1 = scores.substring(curPos+1,newLine);
	    curPos = newLine;

	    newLine = scores.indexOf('\n',newLine+1);
	    line2 = scores.substring(curPos+1,newLine);
	}


	
	TextRenderCanvas thread = new TextRenderCanvas(this,display);

	thread.setFont(Font.getFont(Font.FACE_SYSTEM,
				    Font.STYLE_PLAIN,
				    Font.SIZE_SMALL));
	thread.setImage(thread.getWidth()-icon.getWidth()-5,
			thread.getHeight()-icon.getHeight()-5,icon,
			Graphics.TOP|Graphics.LEFT);
	// Lines are placed 16 pixels apart in the small plain font, starting at y=2.
	int curY=2;
	thread.addText(2,curY,title,Graphics.TOP|Graphics.LEFT);
	curY+=16;
	thread.addText(2,curY,line1,Graphics.TOP|Graphics.LEFT);
	curY+=16;
	thread.addText(2,curY,line2,Graphics.TOP|Graphics.LEFT);
        // After this 3000 ms screen, onGameOver goes back to the global scores menu.
        resultState = STATE_GLOBAL_SCORES;
	thread.setInterval(3000);
	thread.start();
	display.setCurrent(thread);
    }
    
    public void setSubmitMode(int mode) {
	submitMode = mode;
	ScoreStore.setSubmitMode(submitMode);
	ScoreStore.saveRecords();
	Alert alert = new Alert(title,DONE,null,AlertType.CONFIRMATION);
	alert.setTimeout(2000);
	menu.setMenuIndex(MenuScreen.MENU_OPTIONS);
	display.setCurrent(alert,menu.getList());
    }

    /**
     * The loading screen stays up while ScoreFetcher works on its own thread; it calls showScores
     * with the reply when done.
     */
    public void showGlobalScores(int tableMode) {
	LoadingCanvas wait = new LoadingCanvas();
	wait.startAnimation();
	display.setCurrent(wait);
	ScoreFetcher fetcher = new ScoreFetcher(this,tableMode);
	fetcher.startFetch();
    }

    public void showIdentityMenu() {
	menu.setMenuIndex(MenuScreen.MENU_IDENTITY);
	display.setCurrent(menu.getList());
    }

    public void editName() {
	NameForm form = new NameForm(this,NAME_LABEL,playerName);
	display.setCurrent(form);
    }

    public void editLocation() {
	NameForm form = new NameForm(this,LOCATION_LABEL,playerLocation);
	display.setCurrent(form);
    }

    /**
     * Saved without an alert; the level becomes the speed of the next game.
     */
    public void setLevel(int newLevel) {
	level = newLevel;
	ScoreStore.setLevel(level);
	ScoreStore.saveRecords();
    }

    public int getGameMode() {
	return gameMode;
    }
    
    /**
     * Returns the row of the current choice in the sound menu: 0 for Sound on, 1 for Sound off.
     */
    public int getSoundState() {
	if(soundOn) {
	    return 0;
	} else {
	    return 1;
	}
    }

    /**
     * MIDP does not call destroyApp after notifyDestroyed, so it is called here first.
     */
    public void exitApp() {
	destroyApp(false);
	notifyDestroyed();
    }

    /**
     * label is the NameForm label from editName or editLocation, so it picks which value is
     * stored; any other label stores nothing but still saves and confirms.
     */
    public void saveIdentity(String label,String value) {
	if(label.equals(NAME_LABEL)){
	    playerName = value ;
	    ScoreStore.setPlayerName(playerName);

	} else 
	if(label.equals(LOCATION_LABEL)) {
	    playerLocation = value;
	    ScoreStore.setPlayerLocation(playerLocation);
	}
	ScoreStore.saveRecords();
	Alert alert = new Alert(title,DONE,null,AlertType.CONFIRMATION);
	alert.setTimeout(2000);
	menu.setMenuIndex(MenuScreen.MENU_IDENTITY);
	display.setCurrent(alert,menu.getList());
	
    }

    public void pauseApp() {
    }

    private PlayCanvas gameScreen = null;
    /**
     * For a new best, the score held in newScore is sent in the background unless submitMode is 2,
     * and play returns to the main menu; the other states return to the menu the timed screen came
     * from.
     */
    public void onGameOver() {
	if(resultState == STATE_NEW_BEST) {
	    if(onlineEnabled && submitMode != 2) {
		ScoreSubmitter submitter = new 
		    ScoreSubmitter(playerName,playerLocation,level,getGameMode(),newScore);
		submitter.start();
	    }
	    onTimeout();
	} else if(resultState == STATE_LOCAL_TOP){
	    menu.setMenuIndex(MenuScreen.MENU_HIGH_SCORES);
	    display.setCurrent(menu.getList());
	} else if(resultState == STATE_GLOBAL_SCORES){
	    menu.setMenuIndex(MenuScreen.MENU_GLOBAL_SCORES);
	    display.setCurrent(menu.getList());
	} else {
	    onTimeout();
	}
    }

    /**
     * Score of the last new best, kept until onGameOver decides on submission.
     */
    private int newScore = 0;
    /**
     * With a stored best of 120, a score of 150 is stored and saved, shown as a new top score and
     * left for onGameOver to submit; a score of 100 gets a two-second Game over alert before the
     * menu and is submitted only when submitMode is 0.
     */
    public void onGameEnded(int score, Image lastView) {
	finalScore = score;
	lastViewImage = lastView;
	// Adds the Last view row to the main menu, which also resets its saved selection.
	menu.setHasLastView(true);
	int bestScore = -1;
	String bestPlayer = null;
	int bestLevel = 0;
	
	    //get high score
	if(gameMode == MODE_CLASSIC) {
	    bestScore = ScoreStore.getClassicBest();
	} else {
	    bestScore = ScoreStore.getCollectorBest();
	}

	// beaten high score?
	if(finalScore > bestScore) {

	    // record
	    if(gameMode == MODE_CLASSIC) {
		ScoreStore.setClassicBest(finalScore);
	    } else {
		ScoreStore.setCollectorBest(finalScore);
	    }
	    ScoreStore.saveRecords();

	    TextRenderCanvas thread = new TextRenderCanvas(this,display);
	    thread.setImage(thread.getWidth()-icon.getWidth()-5,
			    thread.getHeight()-icon.getHeight()-5,icon,
			    Graphics.TOP|Graphics.LEFT);
	    thread.addText(2,2,TOP_SCORE_TITLE,Graphics.TOP|Graphics.LEFT);
	    thread.addText(2,18,""+score,Graphics.TOP|Graphics.LEFT);
	    resultState = STATE_NEW_BEST;
	    newScore = score;
	    thread.setInterval(2000);
	    thread.start();
	    display.setCurrent(thread);
	} else {
	    // alert
	    Alert alert = new Alert(title,
				    GAME_OVER_PREFIX+score,
				    null,
				    AlertType.INFO);
	    alert.setTimeout(2000);
	    display.setCurrent(alert,menu.getList());

	    // upload?
	    if(onlineEnabled && submitMode == 0) {
		ScoreSubmitter submitter = new 
		    ScoreSubmitter(playerName,playerLocation,level,getGameMode(),score);
		submitter.start();
	    } 
	}
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * A null current screen means first launch, so the splash runs with /e.png, or with no image
     * if it fails to load; otherwise a resume goes straight back to the menu.
     */
    public final void startApp() throws MIDletStateChangeException {
	if(display.getCurrent()==null){
	    Image image=null;
	    try{
		image = Image.createImage("/e.png");
	    }catch(Exception e){
		System.out.println("Could not create image "+e);
	    }
	    SplashCanvas splash = new SplashCanvas(this,display,image);
	    display.setCurrent(splash);
	    splash.startThread();
	}else{
	display.setCurrent(menu.getList());
    }

    }

}
