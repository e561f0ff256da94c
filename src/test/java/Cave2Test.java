/*
 * Drives the game in the headless emulator through the Phone helpers and checks the menus, a whole
 * game, pause, saved options, the info screens, trial expiry and quit. Each test calls Phone.start
 * first. It then waits for each screen before choosing an entry or a command. Saved values are
 * read back from the game's record as lines. Private state such as score, lastViewImage and
 * selectedLevel is read by reflection.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

/** The jobs of the game that need no network, each through the MIDlet in the headless emulator. */
class Cave2Test {

    /**
     * Joins the text of every item on the form, in order; each item is cast to StringItem, so a
     * form holding any other kind of item throws ClassCastException.
     */
    static String formText(Form form) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < form.size(); i++) text.append(((StringItem) form.get(i)).getText());
        return text.toString();
    }

    @Test
    void startShowsTheSplashThenTheMainMenu() throws Exception {
        Phone.start();
        // The splash must appear first; mainMenu then waits up to 15 s for the list titled "Cave
        // 2".
        Phone.await(SplashCanvas.class);
        assertEquals(List.of("New game", "Options", "Instructions", "High scores", "About", "Quit"), Phone.mainMenu());
    }

    @Test
    void aGameEndsInATopScoreThenAGameOverAndLeavesALastView() throws Exception {
        Phone.start();
        Phone.mainMenu();
        int first = Phone.playToEnd();
        TextRenderCanvas top = Phone.await(TextRenderCanvas.class);
        // The first game on a fresh record is a new best, so a Top score screen follows it.
        assertEquals(List.of("Top score", "" + first), Phone.texts(top));
        // The game starts in collector mode, so its best goes to the third line (index 2) of the
        // record.
        assertEquals("" + first, Phone.record().get(2), "collector best in the record");
        // Once a game has been played, the main menu's first entry becomes "Last view".
        assertEquals("Last view", Phone.mainMenu().get(0));

        // the same level scores the same again, which does not beat the best
        int second = Phone.playToEnd();
        // No key is pressed, so the same level plays out the same way and gives the same score.
        assertEquals(first, second);
        // A tie does not beat the best, so the game ends in an Alert instead of the Top score
        // screen.
        assertEquals("Game over:\n" + second, Phone.await(Alert.class).getString());

        Phone.choose("Last view");
        ImageCanvas view = Phone.await(ImageCanvas.class);
        // The view must show the very object the MIDlet holds in lastViewImage.
        assertSame(Phone.field(MIDletBridge.getCurrentMIDlet(), "lastViewImage"), view.image);
        // FIRE on the view leads back to the main menu, which the next line waits for.
        Phone.access().keyPressed(view.getKeyCode(Canvas.FIRE));
        Phone.mainMenu();
    }

    @Test
    void pauseHoldsTheGameAndResumeLetsItRunToItsEnd() throws Exception {
        Phone.start();
        Phone.choose("New game");
        PlayCanvas game = Phone.await(PlayCanvas.class);
        Phone.command("Pause");
        // Lets any step already under way finish before the held score is read.
        Thread.sleep(300);
        int held = Phone.field(game, "score");
        Thread.sleep(2500);                      // longer than a whole game at this level
        assertSame(game, Phone.current());
        assertEquals(held, (int) Phone.field(game, "score"));
        Phone.command("Resume");
        Phone.await(TextRenderCanvas.class);
        // The score only grows again after Resume, and the game goes on to its Top score screen.
        assertTrue((int) Phone.field(game, "score") > held);
    }

    @Test
    void gameModeAndLevelAreSavedAndComeBack() throws Exception {
        Phone.start();
        Phone.choose("Options");
        Phone.choose("Game mode");
        Phone.choose("Classic mode");
        Phone.choose("Level");
        Phone.await(LevelPicker.class);
        // Two UP presses on the picker, and the record then holds level 7.
        Phone.press(Canvas.UP);
        Phone.press(Canvas.UP);
        Phone.command("OK");
        // Index 3 of the record holds the level and index 4 the game mode, with Classic saved as
        // "0", its place in the Game mode list.
        assertEquals(List.of("7", "0"), Phone.record().subList(3, 5), "level and game mode in the record");

        // The record store survives the restart, so the options shown next can only come from it.
        Phone.restart();
        Phone.choose("Options");
        Phone.choose("Game mode");
        assertEquals(0, Phone.list("Game mode").getSelectedIndex(), "Classic mode reselected");
        Phone.command("Back");
        Phone.choose("Level");
        assertEquals(7, (int) Phone.field(Phone.await(LevelPicker.class), "selectedLevel"));
    }

    @Test
    void soundOffIsSavedAndComesBack() throws Exception {
        Phone.start();
        Phone.choose("Options");
        Phone.choose("Sound");
        assertEquals(0, Phone.list("Sound").getSelectedIndex(), "Sound on at first");
        Phone.choose("Sound off");
        // The sound setting is the eighth line of the record (index 7).
        assertEquals("off", Phone.record().get(7));

        Phone.restart();
        Phone.choose("Options");
        Phone.choose("Sound");
        assertEquals(1, Phone.list("Sound").getSelectedIndex(), "Sound off reselected");
    }

    @Test
    void instructionsTellTheModeInUseWithTheScoresHint() throws Exception {
        Phone.start();
        Phone.choose("Instructions");
        // Collector is the mode in use until it is changed, so its description comes first.
        assertEquals(Cave2.DESCRIPTION_COLLECTOR + Cave2.SCORES_HINT, formText(Phone.await(InfoForm.class)));
        Phone.command("Back");
        Phone.choose("Options");
        Phone.choose("Game mode");
        Phone.choose("Classic mode");
        Phone.command("Back");
        Phone.choose("Instructions");
        assertEquals(Cave2.DESCRIPTION_CLASSIC + Cave2.SCORES_HINT, formText(Phone.await(InfoForm.class)));
    }

    @Test
    void highScoresShowTheBestOfEachModeFromTheRecord() throws Exception {
        Phone.start();
        Phone.mainMenu();
        int best = Phone.playToEnd();
        Phone.choose("High scores");
        Phone.choose("Collector score");
        assertEquals(List.of("Top score", "" + best), Phone.texts(Phone.await(TextRenderCanvas.class)));
        Phone.choose("Classic score");
        // Classic mode was never played, so its best is still 0.
        assertEquals(List.of("Top score", "0"), Phone.texts(Phone.await(TextRenderCanvas.class)));
        // Fails after 15 s unless the score screen goes back to the High scores list.
        Phone.list("High scores");
    }

    @Test
    void aboutShowsVersionCopyrightAndNonCommercialLine() throws Exception {
        Phone.start();
        Phone.choose("About");
        assertEquals("Cave 2 (1.0.0)\n" + Cave2.COPYRIGHT + Cave2.NON_COMMERCIAL, formText(Phone.await(InfoForm.class)));
    }

    @Test
    void anExpiredTrialRefusesNewGame() throws Exception {
        Phone.start("Atatio-Game-Lifetime: 1");
        Phone.mainMenu();
        Phone.playToEnd();                       // the first game records the start time
        Phone.mainMenu();
        // A positive value shows that the first game stored its start time.
        assertTrue(ScoreStore.getBestScore() > 0);
        ScoreStore.setBestScore(ScoreStore.getBestScore() - 61);   // the start time, an hour and a minute ago
        Phone.choose("New game");
        // Once the lifetime has run out, New game leaves only Expired and Quit on the menu.
        assertEquals(List.of("Expired", "Quit"), Phone.mainMenu());
        Phone.choose("Expired");
        // The expiry text ends with 0 days left.
        assertTrue(formText(Phone.await(InfoForm.class)).endsWith(Cave2.EXPIRY_PREFIX + 0 + Cave2.DAYS_SUFFIX));
    }

    @Test
    void quitEndsTheMidlet() throws Exception {
        Phone.start();
        Phone.choose("Quit");
        // After Quit the emulator's Launcher is the current MIDlet, so the game has ended.
        assertInstanceOf(Launcher.class, MIDletBridge.getCurrentMIDlet());
    }
}
