/*
 * Drives the Explorer MIDlet end to end inside MicroEmulator's headless runner, against a real
 * folder tree built fresh for each test. Each test starts at the splash screen, sends raw key
 * codes through the emulator's display access or calls commandAction directly, then polls with
 * waitFor until the MIDlet's own threads have produced the expected screen or list. List contents,
 * the selection and the box state are read from BrowseCanvas's private fields by reflection, and
 * effects on disk are checked on the temporary tree.
 */
package Appl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.netbeans.microedition.lcdui.SplashScreen;

/**
 * Runs the MIDlet in MicroEmulator as the phone would, over roots c/ and e/ in a temporary
 * user.home, and drives it with the phone's keys and its own commands.
 */
public class ExplorerTest {
    /**
     * JUnit creates a new folder before each test and deletes it afterwards, so a file deleted in
     * one test is back for the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The c root on disk, kept so the delete tests can check the real file and not only the
     * listing.
     */
    private File c;
    private Explorer explorer;

    @Before
    public void start() throws Exception {
        // Root c holds a.txt, b.mp3 and docs/, which itself holds inner/note.txt; root e is empty.
        // Opened, c therefore lists four entries: "..", the two files and docs/.
        File fs = new File(tmp.getRoot(), ".microemulator/filesystem");
        c = new File(fs, "c");
        new File(c, "docs/inner").mkdirs();
        new File(c, "docs/inner/note.txt").createNewFile();
        new File(c, "a.txt").createNewFile();
        new File(c, "b.mp3").createNewFile();
        new File(fs, "e").mkdirs();
        // Set before startHeadless, since the emulator's file system finds its roots under
        // user.home when it starts.
        System.setProperty("user.home", tmp.getRoot().getPath());
        startHeadless();
    }

    /** Runs the MIDlet, on the default phone or the given device, up to its splash screen. */
    private void startHeadless(String... device) throws Exception {
        // Device arguments go first, so startHeadless("--resizableDevice", "320", "240") passes
        // those three, then the fixed options, then the MIDlet class last.
        Headless.main(Stream.concat(Arrays.stream(device), Stream.of("--appclassloader", "system",
            "--impl", "org.microemu.cldc.file.FileSystem", "Appl.Explorer")).toArray(String[]::new));
        explorer = (Explorer) MIDletBridge.getCurrentMIDlet();
        waitForScreen(SplashScreen.class, explorer::get_splashScreen);
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms for up to ten seconds; the condition is checked before the deadline,
        // so one that already holds returns at once without sleeping.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    private Displayable current() {
        return explorer.getDisplay().getCurrent();
    }

    /**
     * Waits for a screen of the given type and checks that it is the expected one. The getter is
     * called only then, since the MIDlet creates its screens on first request, on its own threads.
     */
    private void waitForScreen(Class<?> type, Callable<Displayable> expected) throws Exception {
        // On timeout the message names the simple class, for example "timed out waiting for a
        // List".
        waitFor("a " + type.getSimpleName(), () -> type.isInstance(current()));
        assertSame(expected.call(), current());
    }

    /** A phone key, sent to whatever screen is current. */
    private void key(int code) {
        // Goes through the emulator's display access, so the key reaches whichever displayable is
        // current, as a real key press would.
        MIDletBridge.getMIDletAccess(explorer).getDisplayAccess().keyPressed(code);
    }

    private void choose(int menuIndex) throws Exception {
        // In these tests index 0 opens the browser, 1 the settings form and 2 the about alert,
        // while 3 minimizes and 4 exits.
        waitForScreen(List.class, explorer::get_menu);
        explorer.get_menu().setSelectedIndex(menuIndex, true);
        // setSelectedIndex only moves the highlight; sending SELECT_COMMAND to the MIDlet's
        // listener is what makes it act.
        explorer.commandAction(List.SELECT_COMMAND, explorer.get_menu());
    }

    private static Object field(BrowseCanvas canvas, String name) throws Exception {
        java.lang.reflect.Field f = BrowseCanvas.class.getDeclaredField(name);
        // The fields are private to BrowseCanvas; setAccessible lets the test read dirList,
        // d_index and disp without changing the class.
        f.setAccessible(true);
        return f.get(canvas);
    }

    private static Vector list(BrowseCanvas canvas) throws Exception {
        return (Vector) field(canvas, "dirList");
    }

    private static int selected(BrowseCanvas canvas) throws Exception {
        return ((Integer) field(canvas, "d_index")).intValue();
    }

    /** Explore from the menu: the browser, once it is current. */
    private BrowseCanvas browser() throws Exception {
        choose(0);
        waitFor("the browser", () -> current() instanceof BrowseCanvas);
        return (BrowseCanvas) current();
    }

    /** From the splash, Explore, waiting until the browser lists the given first and other entry. */
    private BrowseCanvas explore(final String first, final String entry) throws Exception {
        // Dismisses the splash screen, which reacts to any key.
        key(-5);
        BrowseCanvas canvas = browser();
        waitForList(canvas, first, entry);
        return canvas;
    }

    /** Settings: types the Home dir and saves it. */
    private void saveHomeDir(String dir) throws Exception {
        choose(1);
        waitForScreen(Form.class, explorer::get_settingsForm);
        explorer.get_homeDirField().setString(dir);
        explorer.commandAction(explorer.get_cmd_save(), explorer.get_settingsForm());
    }

    private static void waitForList(final BrowseCanvas canvas, final String first,
            final String entry) throws Exception {
        waitFor("a list starting " + first + " with " + entry, () -> {
            Vector l = list(canvas);
            return l.size() > 0 && l.elementAt(0).equals(first) && l.contains(entry);
        });
    }

    /** Moves the selection down to the entry and waits until it is selected. */
    private void select(final BrowseCanvas canvas, final String name) throws Exception {
        // Assumes the selection starts at index 0, as after a fresh listing. A name not in the
        // list gives -1, so no key is sent and the wait below times out.
        final int index = list(canvas).indexOf(name);
        for (int i = 0; i < index; i++) {
            key(-2);
        }
        // Keys are handled on the MIDlet's threads, so the selection is polled, not read right
        // after the loop.
        waitFor("selection of " + name, () -> selected(canvas) == index);
    }

    private BrowseCanvas openC() throws Exception {
        BrowseCanvas canvas = explore("c/", "e/");
        key(-5);
        waitForList(canvas, "..", "a.txt");
        return canvas;
    }

    /** Options, Delete: the confirmation box for the selected entry. */
    private void askToDelete(BrowseCanvas canvas, String name) throws Exception {
        select(canvas, name);
        // These keys take the Options route to Delete. The box is then detected through disp,
        // which these tests read as 2 for the confirmation box and 0 for the plain list, since the
        // box is drawn on the canvas and is not a new screen.
        key(-6);
        key(-2);
        key(-5);
        waitFor("the confirmation box", () -> field(canvas, "disp").equals(Integer.valueOf(2)));
    }

    @Test
    public void splashIsFirstAndAKeyShowsTheMenu() throws Exception {
        key(-1);
        waitForScreen(List.class, explorer::get_menu);
    }

    @Test
    public void browseOpensFoldersGoesUpAndWraps() throws Exception {
        BrowseCanvas canvas = openC();
        assertEquals(4, list(canvas).size());
        select(canvas, "docs/");
        // docs/ is selected, so this key opens it; in the new listing the selection is at "..", so
        // the next key goes back up to c.
        key(-5);
        waitForList(canvas, "..", "inner/");
        key(-5);
        waitForList(canvas, "..", "docs/");
        // Returns to the two roots, c/ and e/.
        key(-11);
        waitForList(canvas, "c/", "e/");

        // From index 0, key -1 wraps to index 1, the last of the two roots, and key -2 from there
        // wraps back to 0.
        key(-1);
        waitFor("wrap to the last entry", () -> selected(canvas) == 1);
        key(-2);
        waitFor("wrap to the first entry", () -> selected(canvas) == 0);
    }

    @Test
    public void deleteYesRemovesTheFileFromDiskAndList() throws Exception {
        final BrowseCanvas canvas = openC();
        askToDelete(canvas, "a.txt");
        key(-6);
        // Checking b.mp3 as well shows that the list was rebuilt and not just emptied.
        waitFor("a.txt gone from the list", () -> !list(canvas).contains("a.txt")
                && list(canvas).contains("b.mp3"));
        assertFalse(new File(c, "a.txt").exists());
    }

    @Test
    public void deleteNoKeepsTheFile() throws Exception {
        final BrowseCanvas canvas = openC();
        askToDelete(canvas, "a.txt");
        key(-7);
        waitFor("the list again", () -> field(canvas, "disp").equals(Integer.valueOf(0)));
        assertTrue(new File(c, "a.txt").exists());
        assertTrue(list(canvas).contains("a.txt"));
    }

    @Test
    public void failedDeleteShowsTheErrorAlertWhoseBackShowsTheMenu() throws Exception {
        BrowseCanvas canvas = openC();
        // docs/ still holds inner/note.txt, so its delete fails and the MIDlet shows its error
        // alert while the folder stays on disk.
        askToDelete(canvas, "docs/");
        key(-5);
        waitForScreen(Alert.class, explorer::get_errorAlert);
        assertTrue(new File(c, "docs").exists());
        explorer.commandAction(explorer.get_cmd_back(), explorer.get_errorAlert());
        waitForScreen(List.class, explorer::get_menu);
    }

    @Test
    public void rightSoftKeyLeavesTheBrowserForTheMenu() throws Exception {
        explore("c/", "e/");
        key(-7);
        waitForScreen(List.class, explorer::get_menu);
    }

    @Test
    public void exploreStartsAtTheSavedHomeDirAndBackKeepsIt() throws Exception {
        key(-5);
        saveHomeDir("/c/docs/");
        choose(1);
        // Typed but left with Back, so the saved /c/docs/ must stay the Home dir.
        explorer.get_homeDirField().setString("/e/");
        explorer.commandAction(explorer.get_cmd_back(), explorer.get_settingsForm());
        BrowseCanvas canvas = browser();
        // The browser opens inside docs, listing ".." and inner/; going up from there shows c with
        // docs/.
        waitForList(canvas, "..", "inner/");
        key(-5);
        waitForList(canvas, "..", "docs/");
    }

    @Test
    public void missingHomeDirShowsTheErrorAlert() throws Exception {
        key(-5);
        // No such folder exists under c, so Explore must end at the error alert.
        saveHomeDir("/c/missing/");
        choose(0);
        waitForScreen(Alert.class, explorer::get_errorAlert);
    }

    @Test
    public void aboutShowsItsAlert() throws Exception {
        key(-5);
        choose(2);
        waitForScreen(Alert.class, explorer::get_about);
    }

    @Test
    public void minimizeKeepsTheMidletAndExitDestroysIt() throws Exception {
        key(-5);
        choose(3);
        assertSame(explorer, MIDletBridge.getCurrentMIDlet());
        // choose waits for the menu first, so this also checks that the menu is current again
        // after Minimize.
        choose(4);
        waitFor("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != explorer);
    }

    @Test
    public void imageAndAudioNamesGoByTheLastFourCharactersIgnoringCase() throws Exception {
        BrowseCanvas canvas = explore("c/", "e/");
        assertTrue(canvas.isImage("Photo.JPG"));
        assertTrue(canvas.isImage("a.png"));
        // A bare four-character extension is rejected, and so is a folder name ending in a slash,
        // though each holds an image extension.
        assertFalse(canvas.isImage(".gif"));
        assertFalse(canvas.isImage("pics.png/"));
        assertTrue(canvas.isAudio("SONG.Mid"));
        assertTrue(canvas.isAudio("b.amr"));
        assertFalse(canvas.isAudio(".wav"));
        assertFalse(canvas.isAudio("a.txt"));
    }

    /** Paints the canvas and tells whether the box's first text line, below its title, has ink. */
    private static boolean questionDrawn(BrowseCanvas canvas) {
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(screen.getGraphics());
        // The strip leaves 22 pixels at each side; on the 320 by 240 device it holds 276 pixels, x
        // 22 to 297, scanned over rows 38 to 50.
        int[] row = new int[canvas.getWidth() - 44];
        for (int y = 38; y <= 50; y++) {
            screen.getRGB(row, 0, row.length, 22, y, row.length, 1);
            for (int pixel : row) {
                // Alpha is masked off, so only pure black pixels count as ink.
                if ((pixel & 0xFFFFFF) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void confirmationBoxPaintsItsQuestionOnTwoOrThreeLines() throws Exception {
        BrowseCanvas canvas = openC();
        askToDelete(canvas, "a.txt");
        assertTrue(questionDrawn(canvas));
        // A question this long cannot fit on one line and must wrap, yet its first line must still
        // land in the scanned rows.
        canvas.confirm_dialog("Are you sure you want to delete this file and all that it holds?");
        assertTrue(questionDrawn(canvas));
    }

    @Test
    public void confirmationBoxShowsAQuestionThatFitsOnOneLine() throws Exception {
        // A second run on a wide screen; explorer now refers to that MIDlet, so the one-line
        // question is checked there.
        startHeadless("--resizableDevice", "320", "240");
        BrowseCanvas canvas = openC();
        askToDelete(canvas, "a.txt");
        assertTrue(questionDrawn(canvas));
    }

    @Test
    public void paintWaitsWhileTheListIsRebuilt() throws Exception {
        final BrowseCanvas canvas = openC();
        final Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        final Throwable[] failure = {null};
        // The painter's error is carried out through an array, since the lambda can only capture
        // effectively final locals and an exception on another thread would otherwise be lost.
        final Thread painter = new Thread(() -> {
            try {
                canvas.paint(screen.getGraphics());
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        // The painter runs while the new list holds only "..", in place of the four entries.
        canvas.update_list(new Enumeration<Object>() {
            public boolean hasMoreElements() {
                painter.start();
                try {
                    // BLOCKED means paint is waiting to enter a monitor while update_list is still
                    // running; TERMINATED means it already painted, and the assert below then
                    // shows it did so without failing on the half-built list.
                    waitFor("the painter to end or wait",
                        () -> painter.getState() == Thread.State.TERMINATED
                            || painter.getState() == Thread.State.BLOCKED);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                // Returning false ends the list with only "..", so update_list finishes and the
                // painter can go on.
                return false;
            }

            public Object nextElement() {
                return null;
            }
        }, false);
        // Waits for the painter so that its failure, if any, is recorded before the check.
        painter.join(10000);
        assertNull(failure[0]);
    }
}
