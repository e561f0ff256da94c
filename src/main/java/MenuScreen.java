/*
 * Builds the game's menus as one implicit List, rebuilt from scratch whenever the menu index, the
 * restricted flag or the Last view flag changes. Cave2 picks a menu with setMenuIndex and shows
 * getList; commandAction turns a selection back into a call on Cave2, and Back into a move to the
 * parent menu. In restricted mode the list holds only Expired and Quit. The cursor row is
 * remembered per menu, while menus that reflect a setting open on its current value.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MenuScreen implements CommandListener{

    private List list = null;
    private Cave2 game = null;
    private Display display = null;
    public static final int MENU_MAIN = 0;
    public static final int MENU_OPTIONS = 1;
    public static final int MENU_GAME_MODE = 2;
    public static final int MENU_SOUND = 3;
    public static final int MENU_HIGH_SCORES = 4;
    public static final int MENU_SUBMIT = 5;
    public static final int MENU_GLOBAL_SCORES = 6;
    public static final int MENU_IDENTITY = 7;
    public static final int MENU_UNUSED = 8;
    private int menuIndex = MENU_MAIN;
    private boolean hasLastView = false;
    /**
     * Indexed by the MENU_ constants; the main menu's empty title is replaced by the game title in
     * the constructor.
     */
    private String menuTitles[] = {
	"","Options","Game mode","Sound","High scores",
	"Submit scores","Global scores","Identity"
    };

    private String lastViewLabel = "Last view";
    private String newGameLabel = "New game";
    private String optionsLabel = "Options";
    private String instructionsLabel = "Instructions";
    private String highScoresLabel = "High scores";
    private String aboutLabel = "About";
    private String quitLabel = "Quit";
    private String expiredLabel = "Expired";
    private String soundLabel = "Sound";
    private String levelLabel = "Level";
    private String gameModeLabel = "Game mode";
    private String submitOptionsLabel = "Submit options";
    private String identityLabel = "Identity";
    private String classicModeLabel = "Classic mode";
    private String collectorModeLabel = "Collector mode";
    private String soundOnLabel = "Sound on";
    private String soundOffLabel = "Sound off";
    private String classicScoreLabel = "Classic score";
    private String collectorScoreLabel = "Collector score";
    private String globalScoresLabel = "Global scores";
    private String classicLabel = "Classic";
    private String collectorLabel = "Collector";
    private String allScoresLabel = "All scores";
    private String myTopScoresLabel = "My top scores";
    private String neverSubmitLabel = "Never submit";
    private String myNameLabel = "My name";
    private String myLocationLabel = "My location";
    /**
     * Added to every submenu but not to the main menu; commandAction tells it apart by reference.
     */
    private Command backCommand = new Command(Cave2.BACK,Command.BACK,1);

    /**
     * Cave2 sets this only to true, once the game has expired.
     */
    private boolean restricted = false;
    /**
     * Last selected row per menu, covering MENU_MAIN through MENU_IDENTITY; it is used once on the
     * next rebuild of that menu and then reset to 0.
     */
    private int[] savedSelections = new int[8];
	

    public void setRestricted(boolean yes) {
	restricted = yes;
	rebuildList();
    }

    /**
     * A new List replaces the old one each time, so callers fetch it again with getList after any
     * change.
     */
    private void rebuildList() {
	int reselectIndex = -1;
	list = new List(menuTitles[menuIndex],Choice.IMPLICIT);	
	if(restricted) {
	    list.append(expiredLabel,null);
	    list.append(quitLabel,null);
	} else {
	    switch(menuIndex) {
	    case MENU_MAIN:{
		if(hasLastView) {
		    list.append(lastViewLabel,null);
		}
		list.append(newGameLabel,null);
		list.append(optionsLabel,null);
		list.append(instructionsLabel,null);
		list.append(highScoresLabel,null);
		list.append(aboutLabel,null);
		list.append(quitLabel,null);
	    } break;
	    case MENU_OPTIONS:{
		list.append(gameModeLabel,null);
		list.append(levelLabel,null);
		list.append(soundLabel,null);
		if(game.onlineEnabled) {
		    list.append(submitOptionsLabel,null);
		    list.append(identityLabel,null);
		}
		list.addCommand(backCommand);
	    } break;
	    case MENU_GAME_MODE:{
		list.append(classicModeLabel,null);
		list.append(collectorModeLabel,null);
		// Row order matches the setting values, MODE_CLASSIC 0 and MODE_COLLECTOR 1, so the
		// current mode becomes the selected row; the sound and submit menus do the same.
		reselectIndex = game.getGameMode();
		list.addCommand(backCommand);
	    } break;
			   
	    case MENU_SOUND:{
		list.append(soundOnLabel,null);
		list.append(soundOffLabel,null);
		reselectIndex = game.getSoundState();
		list.addCommand(backCommand);
	    } break;
	    case MENU_HIGH_SCORES:{
		list.append(classicScoreLabel,null);
		list.append(collectorScoreLabel,null);
		if(game.onlineEnabled) {
		    list.append(globalScoresLabel,null);
		}

		list.addCommand(backCommand);

	    } break;
	    case MENU_SUBMIT:{
		list.append(allScoresLabel,null);
		list.append(myTopScoresLabel,null);
		list.append(neverSubmitLabel,null);
		reselectIndex = game.getSubmitMode();
		list.addCommand(backCommand);
	    } break;
	    case MENU_GLOBAL_SCORES:{
		list.append(classicLabel,null);
		list.append(collectorLabel,null);
		list.addCommand(backCommand);
	    } break;
	    case MENU_IDENTITY:{
		list.append(myNameLabel,null);
		list.append(myLocationLabel,null);
		list.addCommand(backCommand);
	    }
	    break;
	    case MENU_UNUSED:{
	    }
	    break;
	    }
	
	    // Menus with no setting to show restore the saved row once: leaving options on Sound (row
	    // 2) reopens options on Sound, and the slot then drops back to 0.
	    if(reselectIndex == -1) {
		reselectIndex = savedSelections[menuIndex];
		savedSelections[menuIndex] = 0;
	    }
	    list.setSelectedIndex(reselectIndex,true);
	}
	list.setCommandListener(this);
    }

    /**
     * Adding Last view at the top shifts every main-menu row down by one, so the saved main
     * selection is reset to 0.
     */
    public void setHasLastView(boolean yes) {
	hasLastView = yes;
	if(hasLastView) {
	    savedSelections[MENU_MAIN] = 0;
	}
	rebuildList();
    }

    public void setMenuIndex(int index) {
	menuIndex = index;
        rebuildList();
    }

    public List getList() {
	return list;
    }

    public MenuScreen(Cave2 g,Display d) {
	display = d;
	game = g;
	menuTitles[MENU_MAIN] = game.getTitle();
	for(int i=0;i<savedSelections.length;i++)
	    savedSelections[i] = 0;
	rebuildList();
    }

    public void commandAction(Command c,Displayable d) {
	List screen = (List)display.getCurrent();
	int selectedIndex = screen.getSelectedIndex();
	String label = screen.getString(selectedIndex);
	// Back goes to the parent: options and high scores to the main menu, the four settings menus
	// to options, global scores to high scores.
	if(c == backCommand) {
		if(menuIndex == MENU_OPTIONS ||  menuIndex == MENU_HIGH_SCORES ){
		    game.onTimeout();
		}else 
		if(menuIndex == MENU_GAME_MODE || menuIndex == MENU_SOUND || menuIndex == MENU_SUBMIT || menuIndex == MENU_IDENTITY){
		    game.showOptionsMenu();
		}else 
		if(menuIndex == MENU_GLOBAL_SCORES){
		    game.showHighScoreMenu();
		}
	} else {
	    // Recorded before acting, so coming back to this menu reopens on the same row.
	    savedSelections[menuIndex] = selectedIndex;
	    
	    // Labels are matched with ==, by reference against the label fields, not by content.
	    if(label == expiredLabel ) { game.showAbout();
	    }else if(label == newGameLabel ) { game.startGame();
	    }
	    
	    if(label == quitLabel) { game.exitApp();
	    }else if(label == instructionsLabel) { game.showInstructions();
	    }else if(label == highScoresLabel) { game.showHighScoreMenu();
	    }else if(label == lastViewLabel) { game.showPreview();
	    }else if(label == aboutLabel) { game.showAbout();
	    }else if(label == soundLabel) { game.showSoundMenu();
	    }else if(label == gameModeLabel) {game.showGameModeMenu();
	    }else if(label == levelLabel) { game.showLevelPicker();
	    }else if(label == optionsLabel) { game.showOptionsMenu();
	    }else if(label == classicModeLabel) { game.setGameMode(Cave2.MODE_CLASSIC);
	    }else if(label == collectorModeLabel) {game.setGameMode(Cave2.MODE_COLLECTOR);
	    }else if(label == soundOnLabel) {

		game.setSound(true);
	    }else if(label == soundOffLabel) {

		game.setSound(false);
	    }else if(label == classicScoreLabel){ game.showClassicTopScore();
	    }else if(label == collectorScoreLabel) { game.showCollectorTopScore();
	    }else if(label == globalScoresLabel) { game.showGlobalScoresMenu();
	    }else if(label == allScoresLabel) { game.setSubmitMode(0);
	    }else if(label == myTopScoresLabel) { game.setSubmitMode(1);
	    }else if(label == neverSubmitLabel) { game.setSubmitMode(2);
	    }else if(label == submitOptionsLabel) { game.showSubmitMenu();
	    }else if(label == classicLabel) { game.showGlobalScores(Cave2.MODE_CLASSIC);
	    }else if(label == collectorLabel) { game.showGlobalScores(Cave2.MODE_COLLECTOR);
	    }else if(label == identityLabel) { game.showIdentityMenu();
	    }else if(label == myNameLabel) { game.editName();
	    }else if(label == myLocationLabel) { game.editLocation();
	    } 
	}
	
    }

}
