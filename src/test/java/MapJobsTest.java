/*
 * Checks map import, display, subregion and whole-map capture, export and printing in this JVM,
 * and load, save and the exit and close prompts through a child JVM that runs main below with one
 * command per argument and prints the lists and grid fields after each. Dialog answers come from
 * daemon threads that wait for each window in turn, act on it and wait for it to close before
 * taking the next, so several answers can be queued for one call. Results are read from private
 * fields by reflection.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.List;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The main window's map jobs, run through JHomogenizer's own buttons and lists with the dialogs
 * answered from another thread. Jobs that read or write relative to the program's start folder
 * (load, save, exit, close) run in a child JVM started in a temporary folder, see main below.
 */
public class MapJobsTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** 2 x 2 x 1, nine components, E-format and plain numbers mixed. */
    static final String MAIN = "  2   *** nx\n  2\n  1\n 0.100000E+01 2 3 4\n0 0 0 0\n0 0 0 0\n0 0 0 0\n"
        + " 0.500000E+00 0.250000E-01 -0.123456E+03 0.1\n0 0 0 0\n0 0 0 0\n0 0 0 0\n1 1 1 1\n";
    /**
     * A 1x1x1 map with one value per line: components 0, 4 and 8 are 7, 8 and 9.
     */
    static final String SUB = "1\n1\n1\n7\n0\n0\n0\n8\n0\n0\n0\n9\n";
    /** 3 x 1 x 1 with a single component. */
    static final String ONE = "3\n1\n1\n1.5 2.5\n3.5\n";

    /**
     * Each in-JVM test makes its own window, and dispose after the test closes it even when an
     * assertion fails.
     */
    JHomogenizer jh;

    @After public void dispose() { if (jh != null) jh.dispose(); }

    // ------------------------------------------------------------------ helpers

    static Object get(Object o, String field) throws Exception {
        // getDeclaredField sees only the object's own class, so the fields named in these tests
        // must be declared there.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Calls the listeners directly with the button's label as command, so the handler finishes on
     * this thread before press returns.
     */
    static void press(Button b) {
        for (ActionListener l : b.getActionListeners())
            l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
    }

    /**
     * Finds the button by the private field name, not by its label.
     */
    static void press(JHomogenizer jh, String button) throws Exception { press((Button) get(jh, button)); }

    /**
     * Depth-first search for the first button with the exact label; null when none matches.
     */
    static Button button(Container c, String label) {
        for (java.awt.Component k : c.getComponents()) {
            if (k instanceof Button && label.equals(((Button) k).getLabel())) return (Button) k;
            if (k instanceof Container) { Button b = button((Container) k, label); if (b != null) return b; }
        }
        return null;
    }

    /**
     * Returns the first text field found depth first, or null.
     */
    static TextField field(Container c) {
        for (java.awt.Component k : c.getComponents()) {
            if (k instanceof TextField) return (TextField) k;
            if (k instanceof Container) { TextField t = field((Container) k); if (t != null) return t; }
        }
        return null;
    }

    /** Answers the next dialogs of the given kind, one action each, from another thread. */
    @SafeVarargs
    static Thread answer(Class<? extends Window> kind, Consumer<Window>... acts) {
        // For each action in turn: polls every 50 ms for up to 20 seconds, keeping the last
        // showing window of the kind in the list, acts on it after 100 ms and waits until it
        // hides, so the next action meets a new dialog and not the same one.
        Thread t = new Thread(() -> {
            for (Consumer<Window> act : acts) {
                Window w = null;
                for (long end = System.currentTimeMillis() + 20000; w == null && System.currentTimeMillis() < end; ) {
                    for (Window x : Window.getWindows()) if (kind.isInstance(x) && x.isShowing()) w = x;
                    if (w == null) sleep(50);
                }
                // With no window found the thread ends and the remaining actions are dropped, so a
                // join still returns.
                if (w == null) return;
                sleep(100);
                act.accept(w);
                while (w.isShowing()) sleep(20);
            }
        });
        // A daemon thread still polling does not keep the JVM from ending.
        t.setDaemon(true);
        t.start();
        return t;
    }

    static void sleep(long ms) { try { Thread.sleep(ms); } catch (InterruptedException e) { } }

    static Consumer<Window> file(File f) {
        return w -> { FileDialog d = (FileDialog) w; d.setDirectory(f.getParent() + File.separator);
                      d.setFile(f.getName()); d.setVisible(false); };
    }

    static Consumer<Window> click(String label) { return w -> press(button(w, label)); }

    /**
     * Types the name in the first text field and presses Okay.
     */
    static Consumer<Window> name(String s) { return w -> { field(w).setText(s); press(button(w, "Okay")); }; }

    static String[] items(JHomogenizer jh, String list) throws Exception { return ((List) get(jh, list)).getItems(); }

    static String text(JHomogenizer jh) throws Exception { return ((TextArea) get(jh, "outputTextArea")).getText(); }

    static void importMap(JHomogenizer jh, File f, String name) throws Exception {
        // Both answers start before the press, since import shows a file dialog and then a name
        // dialog and blocks on each; the joins return once both have closed.
        Thread a = answer(FileDialog.class, file(f)), b = answer(MapNameInputDialog.class, name(name));
        press(jh, "importMapButton");
        a.join(); b.join();
    }

    File write(String path, String s) throws Exception {
        File f = new File(tmp.getRoot(), path);
        // Parent folders are made so paths such as a/nine.map can be written.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), s.getBytes());
        return f;
    }

    // ------------------------------------------------------------------ jobs in this JVM

    @Test
    public void importReadsNineAndOneComponentMaps() throws Exception {
        jh = new JHomogenizer();
        importMap(jh, write("a/nine.map", MAIN), "nine");
        importMap(jh, write("b/any.map", ONE), "one");
        // Each import adds a level 0 map by name, and the last one becomes the working map.
        assertArrayEquals(new String[] {"nine", "one"}, items(jh, "level0MapObjectList"));
        MapObject one = (MapObject) get(jh, "workingMapObject");
        assertEquals(1, one.getNumberOfComponents());
        // ONE has three values over two lines, so block 2's only component is 3.5.
        assertEquals(3.5, one.getData()[2][0], 0.0);
        // Three blocks along x give four grid points.
        assertEquals(4, one.getxGrid().length);
        assertEquals("3", ((TextField) get(jh, "xhetGridTextField")).getText());
    }

    @Test
    public void displayValuesShowsTheWorkingMap() throws Exception {
        jh = new JHomogenizer();
        importMap(jh, write("m.map", MAIN), "m");
        press(jh, "displayValuesButton");
        String s = text(jh);
        assertTrue(s, s.contains("Block: ind = 4  ival= 1  jval= 2"));
        // -0.123456E+03 in the file must show as -123.456, so E-format input is read as a number.
        assertTrue(s, s.contains("tyy= -123.456\t") && s.contains("tyy= 0.1\t"));
    }

    @Test
    public void editorDataAndSubregionBecomeNewLevel0Maps() throws Exception {
        jh = new JHomogenizer();
        importMap(jh, write("m.map", MAIN), "m");
        press(jh, "mapEditorButton");
        MapEditor ed = (MapEditor) get(jh, "mapEditor");
        press(button(ed, "Grab A Subregion"));
        java.awt.Component canvas = (java.awt.Component) get(ed, "mapCanvas");
        int dx = (Integer) get(ed, "dx"), dy = (Integer) get(ed, "dy");
        // Two presses in neighbouring blocks of one row mark the subregion's corners.
        for (int x : new int[] {dx / 2, dx + dx / 2})
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, 0, x, dy / 2, 1, false));
        Thread a = answer(MapNameInputDialog.class, name("part"));
        press(jh, "getSubregionButton");
        a.join();
        MapObject part = (MapObject) get(jh, "workingMapObject");
        assertEquals("part", part.getMapName());
        // The new map has as many blocks as the subregion and the same data.
        assertEquals(ed.getNumberOfSubregionBlocksX() * ed.getNumberOfSubregionBlocksY(), part.getTotalBlocks());
        assertArrayEquals(ed.getSubregionValues(), part.getData());
        a = answer(MapNameInputDialog.class, name("all"));
        // The whole editor map of 4 blocks becomes a third level 0 map.
        press(jh, "getAllDataButton");
        a.join();
        assertArrayEquals(new String[] {"m", "part", "all"}, items(jh, "level0MapObjectList"));
        assertEquals(4, ((MapObject) get(jh, "workingMapObject")).getTotalBlocks());
        press(jh, "mapEditorButton");
    }

    @Test
    public void failedSubregionStopsTheBusyIndicator() throws Exception {
        jh = new JHomogenizer();
        press(jh, "mapEditorButton");
        // Cancelling the name leads to a warning; after both are answered the private working flag
        // must be false.
        Thread a = answer(MapNameInputDialog.class, click("Cancel")), b = answer(WarningDialog.class, click("Okay"));
        press(jh, "getSubregionButton");
        a.join(); b.join();
        assertFalse((Boolean) get(jh, "working"));
        press(jh, "mapEditorButton");
    }

    @Test
    public void exportWritesAMapThatReadsBack() throws Exception {
        jh = new JHomogenizer();
        importMap(jh, write("m.map", MAIN), "m");
        File out = new File(tmp.getRoot(), "out.map");
        Thread a = answer(FileDialog.class, file(out));
        press(jh, "exportMapButton");
        a.join();
        MapObject back = new MapObject("back");
        // The exported file must load through MapObject.loadMap with data equal to the working
        // map's.
        assertTrue(back.loadMap(out.getPath()));
        assertArrayEquals(((MapObject) get(jh, "workingMapObject")).getData(), back.getData());
    }

    @Test
    public void printWritesTheOutputArea() throws Exception {
        jh = new JHomogenizer();
        importMap(jh, write("m.map", MAIN), "m");
        press(jh, "displayValuesButton");
        File out = new File(tmp.getRoot(), "print.txt");
        Thread a = answer(FileDialog.class, file(out));
        press(jh, "printOutputAreaButton");
        a.join();
        // The printed file must hold exactly the output area's text.
        assertEquals(text(jh), new String(Files.readAllBytes(out.toPath())));
    }

    // ------------------------------------------------------------------ jobs in a child JVM

    /** Runs main below in dir and returns its exit code followed by its output. */
    static String child(File dir, String... cmds) throws Exception {
        // The classpath joins the test classes' location and the program classes' location, so the
        // child can load both this class and JHomogenizer.
        String cp = new File(MapJobsTest.class.getProtectionDomain().getCodeSource().getLocation().toURI())
            + File.pathSeparator
            + new File(JHomogenizer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        java.util.List<String> cmd = new java.util.ArrayList<>(Arrays.asList(
            System.getProperty("java.home") + "/bin/java", "-cp", cp, "MapJobsTest"));
        cmd.addAll(Arrays.asList(cmds));
        // The child runs in dir, so its relative paths and the program's own relative files
        // resolve there; its error output joins its standard output.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        // All output is read to end of stream before waiting on the exit.
        byte[] out = p.getInputStream().readAllBytes();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        // The exit code goes on the first line so tests can check it with startsWith.
        return p.exitValue() + "\n" + new String(out);
    }

    @Test
    public void loadFillsTheListsAndALevel1MapCanBeChosen() throws Exception {
        write("main/main.map", MAIN);
        write("main/sub/sub.map", SUB);
        // main/main.map holds the level 0 map and main/sub/sub.map the level 1 map; the counts
        // show 2 2 1 after load and 1 1 1 once sub is picked.
        String out = child(tmp.getRoot(), "load:main", "pick1:sub", "display");
        assertTrue(out, out.contains("load:main [main] [sub] 2 2 1"));
        assertTrue(out, out.contains("pick1:sub [main] [sub] 1 1 1"));
        assertTrue(out, out.contains("txx= 7.0"));
    }

    @Test
    public void savedTreeLoadsInANewRunWithTheSameValues() throws Exception {
        File f = write("in/some.map", MAIN);
        // The first run imports a map named kept and saves it, which writes kept/map_hierarchy.dat
        // in the child's folder; the second run loads that.
        String first = child(tmp.getRoot(), "import:" + f + ":kept", "display", "save");
        assertTrue(new File(tmp.getRoot(), "kept/map_hierarchy.dat").exists());
        String second = child(tmp.getRoot(), "load:kept", "display");
        // The values shown in the first run, up to the line the display command prints, must
        // appear unchanged in the second run.
        String shown = first.substring(first.indexOf("Selected Map Values"), first.indexOf("\ndisplay "));
        assertTrue(first + second, shown.contains("tyy= 0.1\t") && second.contains(shown));
    }

    @Test
    public void exitAsksForEachUnsavedMap() throws Exception {
        File f = write("in/x.map", ONE);
        // Three unsaved maps: the first exit is cancelled; on the second, Don't Save answers a and
        // Save All writes b and c, and the program exits with 0.
        String out = child(tmp.getRoot(), "import:" + f + ":a", "import:" + f + ":b", "import:" + f + ":c",
                           "exit:Cancel", "exit:Don't Save,Save All");
        assertTrue(out, out.startsWith("0\n") && out.contains("exit:Cancel"));
        assertFalse(new File(tmp.getRoot(), "a").exists());
        assertTrue(new File(tmp.getRoot(), "b/b.map").exists() && new File(tmp.getRoot(), "c/c.map").exists());
    }

    @Test
    public void exitStaysWhenTheSaveFails() throws Exception {
        File f = write("in/x.map", ONE);
        write("a", "");   // a plain file where the map's folder would go
        String out = child(tmp.getRoot(), "import:" + f + ":a", "exit:Save");
        // The save of a fails, the warning is answered, and the program stays open, so main
        // reaches exit code 3 with a still listed.
        assertTrue(out, out.startsWith("3\n") && out.contains("exit:Save [a]"));
    }

    @Test
    public void closingTheWindowDoesWhatExitDoes() throws Exception {
        File f = write("in/x.map", ONE);
        // With two unsaved maps, Save writes a and Cancel on b stops the close, giving 3; a lone
        // map saved on close exits with 0.
        String out = child(tmp.getRoot(), "import:" + f + ":a", "import:" + f + ":b", "close:Save,Cancel");
        assertTrue(out, out.startsWith("3\n"));
        assertTrue(new File(tmp.getRoot(), "a/a.map").exists());
        out = child(tmp.getRoot(), "import:" + f + ":c", "close:Save");
        assertTrue(out, out.startsWith("0\n") && new File(tmp.getRoot(), "c/c.map").exists());
    }

    /**
     * The child: starts the program in the current folder and runs the commands, printing the
     * lists and block counts after each. load:NAME picks NAME/NAME.map; import:PATH:NAME; pick1:NAME
     * chooses a level 1 map; display; save; exit:ANSWERS and close:ANSWERS answer the save prompts.
     * Exit code 3 means the program did not exit.
     */
    public static void main(String[] args) throws Exception {
        JHomogenizer jh = new JHomogenizer();
        jh.pack();
        jh.setVisible(true);
        for (String c : args) {
            String[] p = c.split(":", 2);
            if (p[0].equals("load")) {
                // NAME resolves against the child's working folder, and NAME/NAME.map is chosen.
                Thread a = answer(FileDialog.class, file(new File(new File(p[1]).getAbsoluteFile(), p[1] + ".map")));
                press(jh, "loadMapButton");
                a.join();
            } else if (p[0].equals("import")) {
                // The path may itself contain colons, so the name is taken after the last one.
                int i = p[1].lastIndexOf(':');
                importMap(jh, new File(p[1].substring(0, i)), p[1].substring(i + 1));
            } else if (p[0].equals("pick1")) {
                List l = (List) get(jh, "level1MapObjectList");
                l.select(Arrays.asList(l.getItems()).indexOf(p[1]));
                // Selecting in an AWT list does not fire its item listeners, so the event is
                // handed to itemStateChanged directly.
                jh.itemStateChanged(new ItemEvent(l, ItemEvent.ITEM_STATE_CHANGED, p[1], ItemEvent.SELECTED));
            } else if (p[0].equals("display")) {
                press(jh, "displayValuesButton");
                System.out.println(text(jh));
            } else if (p[0].equals("save")) {
                press(jh, "saveMapButton");
            } else {
                // The rest of the command is a comma-separated list of button labels, one per save
                // prompt, answered in order; one warning is answered with Okay in parallel.
                Consumer<Window>[] acts = Arrays.stream(p[1].split(",")).map(MapJobsTest::click).toArray(Consumer[]::new);
                Thread a = answer(MapSaveInputDialog.class, acts);
                answer(WarningDialog.class, click("Okay"));
                if (p[0].equals("exit")) press(jh, "exitButton");
                else jh.dispatchEvent(new WindowEvent(jh, WindowEvent.WINDOW_CLOSING));
                a.join();
            }
            System.out.println(c + " " + Arrays.toString(items(jh, "level0MapObjectList")) + " "
                + Arrays.toString(items(jh, "level1MapObjectList")) + " "
                + ((TextField) get(jh, "xhetGridTextField")).getText() + " "
                + ((TextField) get(jh, "yhetGridTextField")).getText() + " "
                + ((TextField) get(jh, "zhetGridTextField")).getText());
        }
        // Any exit by the program ends the JVM before this line, so a first output line of 0 comes
        // from the program.
        System.exit(3);
    }
}
