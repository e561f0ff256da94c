import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Runs Cave 2 in MicroEmulator's headless mode and works its screens the way the phone hands on keys and commands. */
final class Phone {
    /**
     * This is the upper bound for every wait, and also for the display sync.
     */
    static final long WAIT_MS = 15000;

    /** Starts the MIDlet with the suite's own attributes, plus any extra "Name: value" lines. */
    static void start(String... extraAttributes) throws Exception {
        List<String> jad = new ArrayList<>(Files.readAllLines(Path.of("src/main/suite/MANIFEST.MF")));
        jad.addAll(List.of(extraAttributes));
        Path file = Files.createTempFile("cave2", ".jad");
        Files.write(file, jad);
        // The record store lives in memory. The system class loader loads the game classes, so
        // this test's PlayCanvas and similar classes are the same ones the MIDlet uses, and
        // isInstance and field reads work on its screens.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Cave2",
                "--propertiesjad", file.toString()});
    }

    /** Creates the MIDlet again in the same emulator, keeping its record store. */
    static void restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    }

    static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    static <T> T await(String what, Supplier<T> found) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        // The supplier is tried before any sleep. The deadline is checked only after a miss, and
        // the timeout message names the current screen.
        for (T t = found.get(); ; t = found.get()) {
            if (t != null) return t;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + " on " + describe(current()));
            Thread.sleep(50);
        }
    }

    static String describe(Displayable d) {
        // For a list, the title and labels say more in a failure message than toString.
        return d instanceof javax.microedition.lcdui.List l ? l.getTitle() + " " + labels(l) : String.valueOf(d);
    }

    static <T extends Displayable> T await(Class<T> type) throws InterruptedException {
        return await(type.getSimpleName(), () -> type.isInstance(current()) ? type.cast(current()) : null);
    }

    /** Waits for a list holding the label, selects it and presses select. */
    static void choose(String label) throws InterruptedException {
        javax.microedition.lcdui.List list = await("a list with " + label,
                () -> current() instanceof javax.microedition.lcdui.List l && labels(l).contains(label) ? l : null);
        // This selects the first entry with the label, then sends SELECT_COMMAND as the select key
        // does on an implicit list.
        list.setSelectedIndex(labels(list).indexOf(label), true);
        access().commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, list);
        // The sync lets the next step see any screen change the command caused.
        sync();
    }

    static List<String> labels(javax.microedition.lcdui.List list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) labels.add(list.getString(i));
        return labels;
    }

    static javax.microedition.lcdui.List list(String title) throws InterruptedException {
        return await("the " + title + " list", () -> current() instanceof javax.microedition.lcdui.List l
                && title.equals(l.getTitle()) ? l : null);
    }

    static List<String> mainMenu() throws InterruptedException {
        return labels(list("Cave 2"));
    }

    /** Chooses the command with this label on the current screen, as its soft key does. */
    static void command(String label) throws Exception {
        // Commands can be added after a screen is shown, so this waits until the current screen
        // carries the label.
        Displayable screen = await("a screen with " + label, () -> find(current(), label) != null ? current() : null);
        access().commandAction(find(screen, label), screen);
        sync();
    }

    static Command find(Displayable screen, String label) {
        try {
            // Displayable offers no public getter for its commands, so it is read by reflection.
            Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
            getCommands.setAccessible(true);
            for (Object c : (Vector<?>) getCommands.invoke(screen)) {
                if (((Command) c).getLabel().equals(label)) return (Command) c;
            }
            return null;
        } catch (ReflectiveOperationException | NullPointerException e) {
            return null;
        }
    }

    static void press(int gameAction) throws InterruptedException {
        // The key code comes from the canvas's own mapping of the game action, and a press is
        // always followed by its release.
        int code = ((Canvas) current()).getKeyCode(gameAction);
        access().keyPressed(code);
        access().keyReleased(code);
        sync();
    }

    /** Waits until the display has handled what was asked of it so far. */
    static void sync() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The latch counts down only when the display's event thread reaches this call, after what
        // was queued before it.
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(done::countDown);
        if (!done.await(WAIT_MS, TimeUnit.MILLISECONDS)) throw new AssertionError("display stuck");
    }

    static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** The lines of the game's one record. */
    static List<String> record() throws Exception {
        // Passing false means this throws if the game has not yet created its store.
        RecordStore rs = RecordStore.openRecordStore("CAVESCORES", false);
        try {
            return List.of(new String(rs.getRecord(1)).split("\n"));
        } finally {
            rs.closeRecordStore();
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        // Only fields declared on the owner's own class are found, not inherited ones.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** The lines written on a score screen. */
    static List<Object> texts(TextRenderCanvas screen) throws Exception {
        // This returns a copy, so later changes to the screen's vector do not alter what was
        // returned.
        return new ArrayList<>(Phone.<Vector<?>>field(screen, "texts"));
    }

    /** Plays a game without touching a key until the worm hits the wall; returns the final score. */
    static int playToEnd() throws Exception {
        choose("New game");
        PlayCanvas game = await(PlayCanvas.class);
        // Any screen other than the game counts as the end, whether the top score or the game over
        // alert.
        await("the end of the game", () -> current() != game ? current() : null);
        return field(game, "score");
    }
}
