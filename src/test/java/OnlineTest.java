/*
 * Checks the online features: global score tables, score submission and the player's identity.
 * serve starts a ScoreServer on a free port, and proxyTo points the JVM's HTTP proxy properties at
 * it, so every HTTP request from the MIDlet reaches that server. The helpers walk the option menus
 * and each returns to where it began. After each test the server is stopped.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.ServerSocket;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Global scores, score submission and identity, through the MIDlet and the score server stand-in. */
class OnlineTest {
    /**
     * Stays null in tests that never call serve, which is why stop checks it.
     */
    ScoreServer server;

    void serve() throws Exception {
        // Port 0 lets the system pick a free port; port() reads back the real one.
        server = new ScoreServer(0);
        server.start();
        proxyTo(server.port());
    }

    /** Where the MIDlet's HTTP connections go, as the emulator's -Dhttp.proxyHost/Port would say. */
    static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
    }

    @AfterEach
    void stop() {
        if (server != null) server.stop();
    }

    static void enter(String entry, String value) throws Exception {
        Phone.choose(entry);
        // The name form holds its text field as item 0; OK saves what is written there.
        Form form = Phone.await(NameForm.class);
        ((TextField) form.get(0)).setString(value);
        Phone.command("OK");
    }

    static void identity(String name, String location) throws Exception {
        Phone.choose("Options");
        Phone.choose("Identity");
        enter("My name", name);
        enter("My location", location);
        // The first Back leaves Identity for Options, the second leaves Options for the main menu.
        Phone.command("Back");
        Phone.command("Back");
    }

    static void submitOption(String option) throws Exception {
        Phone.choose("Options");
        Phone.choose("Submit options");
        Phone.choose(option);
        Phone.command("Back");
    }

    static void level(int steps) throws Exception {
        Phone.choose("Options");
        Phone.choose("Level");
        Phone.await(LevelPicker.class);
        for (int i = 0; i < steps; i++) Phone.press(Canvas.UP);
        // OK saves the level; Back then leaves Options for the main menu.
        Phone.command("OK");
        Phone.command("Back");
    }

    /** From the Global scores menu: what the table's screen shows, before it goes back to that menu. */
    static List<Object> globalScores(String table) throws Exception {
        Phone.choose(table);
        List<Object> shown = Phone.texts(Phone.await(TextRenderCanvas.class));
        // Waits for the Global scores list to come back, so the next table can be chosen from it.
        Phone.list("Global scores");
        return shown;
    }

    /** Plays a game and waits until the main menu is back and any submission has had its time. */
    static int play() throws Exception {
        int score = Phone.playToEnd();
        Phone.mainMenu();
        // The submission can happen after the game, so this gives it a second to reach the server.
        Thread.sleep(1000);
        return score;
    }

    @Test
    void twoPlayersSubmittedShowInTheGlobalTableInOrder() throws Exception {
        serve();
        Phone.start();
        identity("Ann", "Oslo");
        // The name and location are the sixth and seventh lines of the record.
        assertEquals(List.of("Ann", "Oslo"), Phone.record().subList(5, 7));
        int ann = play();
        identity("Bob", "Bergen");
        // A higher level gives Bob a higher score than Ann, which puts him first in the table.
        level(2);
        int bob = play();
        Phone.choose("High scores");
        Phone.choose("Global scores");
        assertEquals(List.of("Collector top scores", "1. " + bob + " Bob (Bergen)", "2. " + ann + " Ann (Oslo)"),
                globalScores("Collector"));
        // No Classic game was played, so both places stay empty.
        assertEquals(List.of("Classic top scores", "1. -", "2. -"), globalScores("Classic"));
    }

    @Test
    void submitOptionsDecideWhichGamesAreSent() throws Exception {
        serve();
        Phone.start();
        submitOption("Never submit");
        // Never submit is saved as "2" on the ninth line of the record.
        assertEquals("2", Phone.record().get(8));
        int best = play();                       // a new best, but never sent
        assertEquals("1. -", server.topScores("1").split("\n")[1]);

        submitOption("My top scores");
        assertEquals(best, play());              // not a new best: not sent
        assertEquals("1. -", server.topScores("1").split("\n")[1]);
        level(2);
        int higher = play();                     // a new best: sent
        // No identity was set, so the server stored Unknown for both name and location.
        assertEquals("1. " + higher + " Unknown (Unknown)", server.topScores("1").split("\n")[1]);

        submitOption("All scores");
        assertEquals(higher, play());            // not a new best, sent all the same
        // The equal score is sent again and takes second place.
        assertEquals("2. " + higher + " Unknown (Unknown)", server.topScores("1").split("\n")[2]);
    }

    @Test
    void aSuiteThatIsNotNetworkAwareHidesTheOnlineParts() throws Exception {
        Phone.start("Atatio-Network-Aware: false");
        Phone.choose("Options");
        // Without network awareness, Options has no Identity or Submit options, and High scores
        // has no Global scores.
        assertEquals(List.of("Game mode", "Level", "Sound"), Phone.labels(Phone.list("Options")));
        Phone.command("Back");
        Phone.choose("High scores");
        assertEquals(List.of("Classic score", "Collector score"), Phone.labels(Phone.list("High scores")));
    }

    @Test
    void withNoServerTheScoresAreNotAvailable() throws Exception {
        // The socket is closed at once, so nothing listens on that port and the MIDlet's
        // connection fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            proxyTo(closed.getLocalPort());
        }
        Phone.start();
        Phone.choose("High scores");
        Phone.choose("Global scores");
        // Each word of the failure message is its own line on the screen.
        assertEquals(List.of("Scores", "not", "available"), globalScores("Classic"));
    }
}
