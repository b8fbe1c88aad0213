/*
 * Drives homogenization through the main window. A class-level setup loads one 4x4x1 map holding
 * 1..16 in components 0, 4 and 8, and several tests then choose a method index and a coarse grid
 * in the window's fields, run homogenize and read the private result array by reflection. Modal
 * dialogs are answered by a background thread that polls the open windows, so each answer is
 * queued before the call that opens and blocks on its dialog. The window and its map are shared by
 * all tests, so each test sets the method and grid it needs before running.
 */
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.*;
import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.Consumer;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

/** Homogenization from the main window: each method, the collection of the sets, the mask and batch. */
public class HomogenizeTest {
    /**
     * One folder serves the whole class, so the map written during setup stays on disk until every
     * test has finished.
     */
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    static JHomogenizer jh;
    static final double[] V = new double[16];  // the loaded 4x4x1 map holds 1..16

    /**
     * Reads a private field by reflection; getDeclaredField looks only at the object's own class,
     * not its superclasses.
     */
    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name); f.setAccessible(true); return f.get(o);
    }
    /**
     * Depth-first search for the first component of the class; when a label is given the match is
     * cast to Button to compare it, so labels only work for Button searches, and null takes the
     * first match of any label.
     */
    static <T extends Component> T find(Container c, Class<T> cl, String label) {
        for (Component k : c.getComponents()) {
            if (cl.isInstance(k) && (label == null || label.equals(((Button) k).getLabel()))) return cl.cast(k);
            if (k instanceof Container) { T t = find((Container) k, cl, label); if (t != null) return t; }
        }
        return null;
    }
    /**
     * Calls each action listener directly instead of posting an event, so the handlers run on the
     * calling thread and have finished when press returns.
     */
    static void press(Container c, String label) {
        Button b = find(c, Button.class, label);
        for (ActionListener l : b.getActionListeners()) l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
    }
    /** Answers the next modal window of the class, from the event thread, as a user would. */
    static void answer(Class<?> cl, Consumer<Window> a) {
        // Polls up to 300 times, about 50 ms apart, so it gives up after roughly 15 seconds; on
        // finding the window it waits 200 ms, hands the action to the event thread and stops, so
        // one call answers one window.
        new Thread(() -> {
            for (int i = 0; i < 300; i++) {
                for (Window w : Window.getWindows())
                    if (cl.isInstance(w) && w.isShowing()) { pause(200); EventQueue.invokeLater(() -> a.accept(w)); return; }
                pause(50);
            }
        }).start();
    }
    static void pause(long ms) { try { Thread.sleep(ms); } catch (InterruptedException e) { } }
    /**
     * Hiding the file dialog after setting its folder and file ends its modal show with that file
     * as the choice.
     */
    static void chooseFile(File f) {
        answer(FileDialog.class, w -> { FileDialog fd = (FileDialog) w; fd.setDirectory(f.getParent()); fd.setFile(f.getName()); fd.setVisible(false); });
    }
    static void name(String n) {
        answer(MapNameInputDialog.class, w -> { find((Container) w, TextField.class, null).setText(n); press((Container) w, "Okay"); });
    }
    /**
     * Writes a map file: the counts 4, 4 and 1 on three lines, then nine component lines where
     * components 0, 4 and 8 carry v and the others carry zeros.
     */
    static File map(File dir, String name, double[] v) throws IOException {
        StringBuilder s = new StringBuilder("4\n4\n1\n"), z = new StringBuilder(), d = new StringBuilder();
        for (double x : v) { d.append(x).append(' '); z.append("0.0 "); }
        // c % 4 == 0 holds for c = 0, 4 and 8, the diagonal of a 3x3 tensor stored row by row.
        for (int c = 0; c < 9; c++) s.append(c % 4 == 0 ? d : z).append('\n');
        File f = new File(dir, name);
        Files.write(f.toPath(), s.toString().getBytes());
        return f;
    }
    /** Chooses a method in the list and the coarse grid, as the user does in the main window. */
    static void choose(JHomogenizer j, int method, int nx, int ny) throws Exception {
        ((java.awt.List) get(j, "methodList")).select(method);
        ((TextField) get(j, "xhomGridTextField")).setText("" + nx);
        ((TextField) get(j, "yhomGridTextField")).setText("" + ny);
        ((TextField) get(j, "zhomGridTextField")).setText("1");
    }
    /**
     * A false return fails the test here, before hdata is read; otherwise hdata has one row of
     * nine components per coarse block.
     */
    static Double[][] homogenize(int method, int nx, int ny) throws Exception {
        choose(jh, method, nx, ny);
        assertTrue(jh.homogenize(false, false, false));
        return (Double[][]) get(jh, "hdata");
    }
    /**
     * Waits in 10 ms steps until the average object reports its status, then requires a valid
     * value before returning it.
     */
    static double[] value(AverageObject o) {
        while (!o.getStatus()) pause(10);
        assertTrue(o.isValueOK());
        return o.getdoubleValue();
    }
    /**
     * Builds one nine-component row per value, with the value in components 0, 4 and 8 and zero
     * elsewhere, as map does for a file.
     */
    static Double[][] diag(double... v) {
        Double[][] d = new Double[v.length][9];
        for (int i = 0; i < v.length; i++) for (int c = 0; c < 9; c++) d[i][c] = c % 4 == 0 ? v[i] : 0.0;
        return d;
    }

    @BeforeClass public static void loadMap() throws Exception {
        for (int i = 0; i < 16; i++) V[i] = i + 1;
        // The window is shown before import because importMap blocks on the file and name dialogs
        // that the queued answers then fill in.
        jh = new JHomogenizer(); jh.pack(); jh.show();
        chooseFile(map(tmp.newFolder("hom4"), "hom4.map", V));
        name("hom4");
        assertTrue(jh.importMap());
    }
    @AfterClass public static void close() { jh.dispose(); }

    @Test public void arithmeticOn2x2IsKeptAsALevel1Map() throws Exception {
        choose(jh, 1, 2, 2);
        name("arith2");
        // Pressing the button through actionPerformed, unlike calling homogenize, also takes a
        // name from the queued dialog and keeps the result as a level 1 map, which the last
        // assertion checks.
        jh.actionPerformed(new ActionEvent(get(jh, "homogenizeButton"), ActionEvent.ACTION_PERFORMED, ""));
        Double[][] h = (Double[][]) get(jh, "hdata");
        double[] means = {3.5, 5.5, 11.5, 13.5};   // sets x fastest: {1,2,5,6}, {3,4,7,8}, ...
        // c runs 0, 4, 8, so every diagonal component of each of the four sets is checked.
        for (int s = 0; s < 4; s++) for (int c = 0; c < 9; c += 4) assertEquals(means[s], h[s][c], 1e-12);
        assertArrayEquals(new String[] {"arith2"}, ((java.awt.List) get(jh, "level1MapObjectList")).getItems());
    }
    @Test public void harmonic() throws Exception {
        // Method 2 on a 1x1 grid takes all 16 blocks as one set; the harmonic mean is 16 over the
        // sum of reciprocals, about 4.9 here.
        double s = 0; for (double v : V) s += 1 / v;
        assertEquals(16 / s, homogenize(2, 1, 1)[0][4], 1e-12);
    }
    @Test public void geometric() throws Exception {
        // The geometric mean is exp of the mean log over all 16 values; method 3 is read from
        // component 8.
        double s = 0; for (double v : V) s += Math.log(v);
        assertEquals(Math.exp(s / 16), homogenize(3, 1, 1)[0][8], 1e-12);
    }
    @Test public void periodicWavelet() throws Exception {
        Double[] h = homogenize(4, 1, 1)[0];
        assertEquals(8.340789883480076, h[0], 1e-12);
        assertEquals(5.515328576723253, h[4], 1e-12);
    }
    @Test public void aperiodicWavelet() throws Exception {
        Double[] h = homogenize(9, 1, 1)[0];
        assertEquals(8.437591546187276, h[0], 1e-12);
        assertEquals(7.501464738996421, h[4], 1e-12);
        // The input has only zero off-diagonal components, yet component 1 of the aperiodic result
        // is not zero.
        assertEquals(-0.24963381525089454, h[1], 1e-12);
    }

    /** Sets that outlast the pause after each start must all be waited for, and each collected once. */
    @Test public void slowSetsAreAllCollected() throws Exception {
        PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {   // the wavelet prints as it works: slow it down
            public void write(int b) { }
            // Each byte-array write sleeps 600 ms and drops the bytes, while single-byte writes
            // are dropped at once, so printing stretches the time each set takes.
            public void write(byte[] b, int o, int n) { pause(600); }
        }, true));
        try {
            Double[][] h = homogenize(9, 2, 2);
            // A missing result in any of the four 2x2 sets means a set still running was not
            // waited for.
            for (int s = 0; s < 4; s++) assertNotNull("set " + s, h[s][0]);
            assertEquals(3.473214285714286, h[0][0], 1e-12);
        } finally { System.setOut(out); }
    }

    /** Harmonic in the left block and geometric in the right one; Quit keeps no mask. */
    @Test public void blockByBlockMask() throws Exception {
        String[] m = JHomogenizer.methods;
        answer(HomogenizationMaskDialog.class, w -> {
            Container c = (Container) w;
            // Inside the dialog: m[1] is chosen and applied to every block, then m[2] is chosen
            // and one press at (300, 100) on the image canvas gives it to the block under that
            // point.
            press(c, m[1]); press(c, "Set All"); press(c, m[2]);
            ImageCanvas ic = find(c, ImageCanvas.class, null);
            for (MouseListener l : ic.getMouseListeners()) l.mousePressed(new MouseEvent(ic, MouseEvent.MOUSE_PRESSED, 0, 0, 300, 100, 1, false));
            press(c, "Okay");
        });
        Double[][] h = homogenize(0, 2, 1);
        double hs = 0, gs = 0;
        // With x fastest, i % 4 < 2 picks the eight values of the left 2x4 half, whose harmonic
        // mean is 8 over their reciprocal sum, and the other eight form the right half's geometric
        // mean.
        for (int i = 0; i < 16; i++) if (i % 4 < 2) hs += 1 / V[i]; else gs += Math.log(V[i]);
        assertEquals(8 / hs, h[0][0], 1e-12);
        assertEquals(Math.exp(gs / 8), h[1][0], 1e-12);

        // Quit after Set All keeps no mask, so with method 0 homogenize shows a warning and
        // returns false; both answers are queued before the blocking call.
        answer(HomogenizationMaskDialog.class, w -> { Container c = (Container) w; press(c, m[2]); press(c, "Set All"); press(c, "Quit"); });
        answer(WarningDialog.class, w -> press((Container) w, "Okay"));
        choose(jh, 0, 2, 1);
        assertFalse(jh.homogenize(false, false, false));
    }

    /** The dialog's own defaults, Set Slice, and the first method chosen for a given mask. */
    @Test public void maskDialog() throws Exception {
        String[] m = JHomogenizer.methods;
        // Built from its constructor with no mask given, the dialog starts at 2 for both blocks.
        HomogenizationMaskDialog d = new HomogenizationMaskDialog(jh, m, 2, 1, 1, 2);
        assertArrayEquals(new int[] {2, 2}, d.getHomogenizationMask());
        // After Next, choosing m[4] and Set Slice changes only the second entry, giving 2 and 4.
        press(d, "Next"); press(d, m[4]); press(d, "Set Slice"); press(d, "Okay");
        assertArrayEquals(new int[] {2, 4}, d.getHomogenizationMask());
        // This constructor starts from the given all-zero mask; a press at (300, 100) on the
        // dialog sets the second entry to 1.
        d = new HomogenizationMaskDialog(jh, new int[2], m, 2, 2, 1, 1);
        d.mousePressed(new MouseEvent(d, MouseEvent.MOUSE_PRESSED, 0, 0, 300, 100, 1, false));
        assertArrayEquals(new int[] {0, 1}, d.getHomogenizationMask());
    }

    @Test public void batchPrintsEachMapAndTheFailure() throws Exception {
        // Only a.map is chosen, but the output names b.map and broken.map as well, so the batch
        // covers the other map files of that folder; 8.5 is the mean of 1..16 and 1.5 the mean of
        // alternating 2s and 1s.
        File dir = tmp.newFolder("batch");
        map(dir, "a.map", V);
        map(dir, "b.map", new double[] {2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1});
        Files.write(new File(dir, "broken.map").toPath(), "not a map\n".getBytes());
        JHomogenizer b = new JHomogenizer(); b.pack(); b.show();
        try {
            choose(b, 1, 1, 1);
            chooseFile(new File(dir, "a.map"));
            b.batchHomogenize(true, true, true);
            String out = ((TextArea) get(b, "outputTextArea")).getText();
            // The expected text keeps the exact spacing and line break of the printed values.
            assertTrue(out, out.contains("a.map: Homogenization Values:  \n     [ 8.5     0.0     0.0 ]"));
            assertTrue(out, out.contains("b.map: Homogenization Values:  \n     [ 1.5     0.0     0.0 ]"));
            assertTrue(out, out.contains("broken.map: Homogenization Failed"));
        } finally { b.dispose(); }
    }

    @Test public void batchGivesTheSelectedMapBack() throws Exception {
        JHomogenizer b = new JHomogenizer(); b.pack(); b.show();
        try {
            chooseFile(map(tmp.newFolder("sel"), "sel.map", V)); name("sel");
            assertTrue(b.importMap());
            // The batch runs over an all-zero map; the homogenize after it must still use the map
            // imported before, so the arithmetic mean is 8.5, not 0.
            chooseFile(map(tmp.newFolder("batch0"), "zero.map", new double[16]));
            choose(b, 1, 1, 1);
            b.batchHomogenize(false, false, false);
            assertTrue(b.homogenize(false, false, false));
            assertEquals(8.5, ((Double[][]) get(b, "hdata"))[0][0], 1e-12);
        } finally { b.dispose(); }
    }

    /** Mirrored layers give mirrored tensors: layers across x, in x order 2,1,2,1, and the same across y. */
    @Test public void aperiodicWaveletMirrorRule() throws Exception {
        double[] x = new double[16], y = new double[16], p = {2, 1, 2, 1};
        // x takes the pattern along x (i % 4) and y along y (i / 4), so each is the other rotated
        // a quarter turn.
        for (int i = 0; i < 16; i++) { x[i] = p[i % 4]; y[i] = p[i / 4]; }
        double[] kx = value(new AperiodicWaveletAverage2D(diag(x), 4, 4, 1, 0));
        double[] ky = value(new AperiodicWaveletAverage2D(diag(y), 4, 4, 1, 0));
        // The two results swap components 0 and 4, matching the swap of the layer direction.
        assertEquals(1.4375, kx[0], 1e-12); assertEquals(1.5, kx[4], 1e-12);
        assertEquals(1.5, ky[0], 1e-12); assertEquals(1.4375, ky[4], 1e-12);
    }

    /** Grid arrays of n+1 points give n blocks. */
    @Test public void gridArrayConstructors() throws Exception {
        Double[] x = {0.0, 0.25, 1.0}, u = {0.0, 0.5, 1.0}, one = {0.0, 1.0};
        // Coordinates 0, 0.25 and 1 give blocks 0.25 and 0.75 wide, so the width-weighted mean of
        // 4 and 8 is 0.25*4 + 0.75*8 = 7.
        assertEquals(7.0, value(new ArithmeticAverage(diag(4, 8), 2, 1, 1, 0, x, one, one))[0], 1e-12);
        assertEquals(1.5, value(new AperiodicWaveletAverage2D(diag(1, 2, 2, 1), 2, 2, 1, 0, u, u, one))[4], 1e-12);
        Double[][] nulls = new Double[1][9];   // fails its data test, so no external code is run
        AverageObject o = new BVidalFracCodeDispAverage(nulls, 1, 1, 1, 0, one, one, one);
        while (!o.getStatus()) pause(10);
        assertFalse(o.isValueOK());
    }
}
