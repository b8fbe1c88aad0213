/*
 * Exercises the map editor panel inside a plain frame: its buttons are pressed by label, its modal
 * dialogs are answered from polling threads, and mouse events go straight to its image canvas.
 * Each test gets a fresh frame and editor, and every open window is disposed afterwards. Blocks
 * are numbered x fastest, then y, then slice, so block (i, j) on slice k of a 10x8 map is i-1 +
 * 10*(j-1) + 80*(k-1); values are read back as nine components per block.
 */
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.*;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The MapEditor's jobs, driven through its own buttons, dialogs and canvas mouse handlers. */
public class MapEditorTest {
    /**
     * A new folder per test, removed after it, for the saved and hand-written map files.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Frame frame;
    private MapEditor me;

    @Before public void setUp() {
        frame = new Frame("test");
        me = new MapEditor(frame);
        frame.add(me);
        frame.setVisible(true);
    }

    @After public void tearDown() {
        // Disposes every window the JVM knows, including the dialogs and value frames the editor
        // opened, so none carry over to the next test.
        for (Window w : Window.getWindows()) w.dispose();
    }

    /**
     * Collects, depth first, every component of the class in the container's tree into out, so
     * index 0 is the first one in that order.
     */
    static <T extends Component> List<T> all(Container c, Class<T> cls, List<T> out) {
        for (Component k : c.getComponents()) {
            if (cls.isInstance(k)) out.add(cls.cast(k));
            if (k instanceof Container) all((Container) k, cls, out);
        }
        return out;
    }

    /**
     * Fires every button with the label, not only the first, calling listeners on this thread; a
     * label that matches nothing does nothing.
     */
    static void press(Container c, String label) {
        for (Button b : all(c, Button.class, new ArrayList<>()))
            if (b.getLabel().equals(label))
                for (ActionListener l : b.getActionListeners())
                    l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
    }

    /** Answers the next showing window of the class from another thread, as a user would. */
    static Thread answer(Class<? extends Window> cls, Consumer<Window> act) {
        // Polls up to 2400 times at 25 ms, about a minute; after the window shows it waits 300 ms,
        // then runs the action on this polling thread, not the event thread.
        Thread t = new Thread(() -> {
            try {
                for (int i = 0; i < 2400; i++) {
                    for (Window w : Window.getWindows())
                        if (cls.isInstance(w) && w.isShowing()) { Thread.sleep(300); act.accept(w); return; }
                    Thread.sleep(25);
                }
            } catch (InterruptedException e) { }
        });
        t.start();
        return t;
    }

    /**
     * Fills the window's text fields in component order with texts, then presses the button;
     * fields past the last text keep what they held.
     */
    static Consumer<Window> typeAndPress(String button, String... texts) {
        return w -> {
            List<TextField> f = all(w, TextField.class, new ArrayList<>());
            for (int i = 0; i < texts.length; i++) f.get(i).setText(texts[i]);
            press(w, button);
        };
    }

    /**
     * Hiding the dialog after setting folder and file ends its modal show with that file chosen.
     */
    static Consumer<Window> chooseFile(File file) {
        return w -> {
            FileDialog d = (FileDialog) w;
            d.setDirectory(file.getParent() + File.separator);
            d.setFile(file.getName());
            d.setVisible(false);
        };
    }

    /**
     * The answering thread starts before the press, since the press blocks until the modal dialog
     * closes; the join waits at most 10 seconds.
     */
    void click(Container c, String label, Class<? extends Window> dialog, Consumer<Window> act) throws Exception {
        Thread t = answer(dialog, act);
        press(c, label);
        t.join(10000);
    }

    /**
     * The build dialog's four fields take nx, ny, nz and the background value in that order.
     */
    void build(String nx, String ny, String nz, String background) throws Exception {
        click(me, "Build A Map", BuildAMapDialog.class, typeAndPress("Okay", nx, ny, nz, background));
    }

    double v(int block, int n) { return me.getMapValues()[block][n]; }

    /** A press (and release) on the canvas over block (i,j) of the shown slice, j counted from the bottom. */
    void mouse(int id, int i, int j) {
        int d = me.getXBlockSize();
        mouseAt(id, 5 + (i - 1) * d + d / 2, 5 + (me.getNumberOfBlocksY() - j) * d + d / 2);
    }

    void mouseAt(int id, int x, int y) {
        // Uses the first ImageCanvas found; dispatchEvent runs the canvas's listeners before it
        // returns.
        Canvas c = all(me, ImageCanvas.class, new ArrayList<>()).get(0);
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
    }

    Frame frameNamed(String title) {
        // Returns null when no showing frame has the title.
        for (Frame f : Frame.getFrames()) if (f.isShowing() && f.getTitle().equals(title)) return f;
        return null;
    }

    /** Builds 10x8x2, goes to slice 2 and sets the blocks (2,1) and (3,2) there with the mouse. */
    static final String[] TENSOR = {"3", "-0.5", "0.25", "-0.5", "2", "0", "0.25", "0", "1.5"};
    void setTwoBlocksOnSlice2() throws Exception {
        build("10", "8", "2", "1");
        press(me, "Next Slice");
        press(me, "Set Values in the Map");
        // Pressing the button opens the set-values frame; its first nine fields take the tensor,
        // and canvas presses then write those values into the pressed block.
        List<TextField> f = all(frameNamed("Set Tensor Values Frame"), TextField.class, new ArrayList<>());
        for (int n = 0; n < 9; n++) f.get(n).setText(TENSOR[n]);
        // Blocks (2,1) and (3,2) on slice 2 are indices 81 and 92.
        mouse(MouseEvent.MOUSE_PRESSED, 2, 1);
        mouse(MouseEvent.MOUSE_PRESSED, 3, 2);
    }

    void assertTensor(int block) {
        for (int n = 0; n < 9; n++) assertEquals("block " + block, Double.parseDouble(TENSOR[n]), v(block, n), 1e-9);
    }

    @Test public void buildAMapMakesA10x8x2MapOfTheBackground() throws Exception {
        build("10", "8", "2", "2.5");
        assertEquals(10, me.getNumberOfBlocksX());
        assertEquals(2, me.getNumberOfBlocksZ());
        // 10*8*2 = 160 blocks; component 8 holds the background and the off-diagonal component 1
        // is zero.
        assertEquals(160, me.getMapValues().length);
        assertEquals(2.5, v(159, 8), 0);
        assertEquals(0.0, v(159, 1), 0);
    }

    @Test public void randomAndExpLogGeneratorsFillEveryBlock() throws Exception {
        build("10", "8", "2", "2.5");
        press(me, "Uniform Random Map");
        for (int k = 0; k < 160; k++) {
            // Uniform draws lie in [0, 2.5), below the background, and the same draw fills
            // components 0 and 8 of a block.
            assertTrue(v(k, 0) >= 0 && v(k, 0) < 2.5);
            assertEquals(v(k, 0), v(k, 8), 0);
        }
        press(me, "Normal Random Map");
        double sum = 0;
        for (int k = 0; k < 160; k++) sum += v(k, 4);
        // The mean of component 4 over all 160 blocks must fall within 0.1 of 0.5.
        assertEquals(0.5, sum / 160, 0.1);
        double x = v(7, 0);
        press(me, "Exp of Current Map");
        assertEquals(Math.exp(x), v(7, 0), 1e-12);
        // The off-diagonal zero becomes exp(0) = 1, so the exponential applies to every component.
        assertEquals(1.0, v(7, 1), 0);
        press(me, "Log of Current Map");
        // Log undoes the exponential, giving back component 0 to 1e-12.
        assertEquals(x, v(7, 0), 1e-12);
    }

    @Test public void rectangularFractureUsesTheDialogsValuesAndShowsTheWidthAgain() throws Exception {
        build("10", "8", "2", "1");
        // The dialog's first field is the fracture value 10 and its third the width 2.
        click(me, "Rectangular Fracture Map", SetFractureValuesDialog.class, typeAndPress("Okay", "10", "1", "2"));
        for (int k = 0; k < 2; k++)
            for (int j = 0; j < 8; j++)
                for (int i = 0; i < 10; i++) {
                    // For 10x8 and width 2, i < 2 or i >= 8 or j < 2 or j >= 6 marks a band two
                    // blocks wide along all four sides, in both slices.
                    boolean edge = i < 2 || i >= 8 || j < 2 || j >= 6;
                    assertEquals(edge ? 10.0 : 1.0, v(i + 10 * j + 80 * k, 4), 0);
                }
        String[] width = new String[1];
        click(me, "Rectangular Fracture Map", SetFractureValuesDialog.class, w -> {
            // On reopening, the third field still shows the width entered before.
            width[0] = all(w, TextField.class, new ArrayList<>()).get(2).getText();
            press(w, "Cancel");
        });
        assertEquals("2", width[0]);
    }

    @Test public void mouseSetsValuesOnSlice2AndTheReadoutShowsThem() throws Exception {
        me.popupCurrentValuesFrame();
        setTwoBlocksOnSlice2();
        assertTensor(80 + 1);
        assertTensor(80 + 12);
        // Slice 1 keeps the background, so the presses wrote only to the shown slice 2.
        assertEquals(1.0, v(1, 0), 0);
        assertEquals(1.0, v(12, 0), 0);
        // Moving over (3,2) puts its component 0, 3.0, into the readout's first field.
        mouse(MouseEvent.MOUSE_MOVED, 3, 2);
        assertEquals("3.0", all(frameNamed("Current Tensor Values Frame"), TextField.class, new ArrayList<>()).get(0).getText());
        for (String name : new String[] {"Current Tensor Values Frame", "Set Tensor Values Frame"})
            assertEquals(frame.getWidth(), frameNamed(name).getX());   // beside the editor at x = 0
    }

    @Test public void aClickOnTheLastOrBorderPixelOfABlockSetsTheBlockTheReadoutNames() throws Exception {
        setTwoBlocksOnSlice2();
        int d = me.getXBlockSize();
        // (x, y, block): the last pixel of (1,1), the right border of (10,3), the top left corner (1,8)
        int[][] clicks = {{5 + d, 5 + 8 * d - 1, 0}, {5 + 10 * d, 5 + 5 * d + d / 2, 29}, {5, 5, 70}};
        // Expected blocks follow i-1 + 10*(j-1): (1,1) is 0, (10,3) is 29 and (1,8) is 70; the
        // pixel at 5 + d and the border at 5 + 10d both count for the block on their left.
        for (int[] c : clicks) {
            mouseAt(MouseEvent.MOUSE_PRESSED, c[0], c[1]);
            assertTensor(80 + c[2]);
        }
        assertEquals(1.0, v(80 + 30, 0), 0);   // block (1,4) untouched
    }

    @Test public void grabbedSubregionHoldsAndDisplaysTheChosenBlocks() throws Exception {
        setTwoBlocksOnSlice2();
        press(me, "Grab A Subregion");
        // The two presses are opposite corners; (2,1) to (4,3) spans 3x3 blocks.
        mouse(MouseEvent.MOUSE_PRESSED, 2, 1);
        mouse(MouseEvent.MOUSE_PRESSED, 4, 3);
        assertEquals(3, me.getNumberOfSubregionBlocksX());
        assertEquals(3, me.getNumberOfSubregionBlocksY());
        Double[][] s = me.getSubregionValues();
        assertEquals(3.0, s[0][0], 0);   // block (2,1)
        assertEquals(3.0, s[4][0], 0);   // block (3,2)
        assertEquals(1.0, s[8][0], 0);
        me.getMapValues()[80 + 3 + 20][0] = 7.0;   // block (4,3) of slice 2
        // Redraw followed by Display reads the subregion again from the map, picking up the 7.0 in
        // its last block.
        press(me, "Redraw Current Map");
        press(me, "Display Current Subregion");
        assertEquals(7.0, me.getSubregionValues()[8][0], 0);
        assertEquals(3.0, me.getSubregionValues()[0][0], 0);
        assertTrue(me.subregionShowing);
        press(me, "Grab A Subregion");   // from block (3,2) to the border beyond block (10,1)
        mouse(MouseEvent.MOUSE_PRESSED, 3, 2);
        // A press past the last block is held at column 10 and row 1, so the subregion runs over
        // columns 3..10 and rows 1..2, 8 by 2.
        mouseAt(MouseEvent.MOUSE_PRESSED, 5 + 10 * me.getXBlockSize() + 3, 5 + 8 * me.getYBlockSize() + 3);
        assertEquals(8, me.getNumberOfSubregionBlocksX());
        assertEquals(2, me.getNumberOfSubregionBlocksY());
        // Subregion index 8 is the first block of its second row, (3,2), set before; index 0 is
        // (3,1), background.
        assertEquals(3.0, me.getSubregionValues()[8][0], 0);
        assertEquals(1.0, me.getSubregionValues()[0][0], 0);
    }

    @Test public void valueLookupGivesTheBlockAtAMapLocationOnTheShownSlice() throws Exception {
        setTwoBlocksOnSlice2();
        int d = me.getXBlockSize();
        // The lookup takes pixel offsets from the map's corner with no margin, counted from the
        // bottom, and a component index last: (2d+1, d+1) falls in (3,2).
        assertEquals(3.0, me.getdoubleValue(2 * d + 1, d + 1, 0), 0);   // block (3,2)
        // Offset d already falls in block 2, so this reads component 1 of (2,1).
        assertEquals(-0.5f, me.getfloatValue(d, 0, 1), 0);              // block (2,1)
        assertEquals(1.0, me.getDoubleValue(d - 1, 0, 0), 0);            // block (1,1)
    }

    @Test public void saveToANewFileAndLoadItBackGivesTheSameValues() throws Exception {
        setTwoBlocksOnSlice2();
        // Two values with several digits check that the written number format keeps them to the
        // 1e-6 relative tolerance below.
        me.getMapValues()[5][2] = -123.456;
        me.getMapValues()[6][3] = 0.0123;
        Double[][] before = new Double[160][];
        for (int k = 0; k < 160; k++) before[k] = me.getMapValues()[k].clone();
        File file = new File(tmp.getRoot(), "new.map");
        click(me, "Save Current Map", FileDialog.class, chooseFile(file));
        List<String> lines = Files.readAllLines(file.toPath());
        // The third line of the file starts with nz; trimming and splitting on runs of spaces
        // takes its first number.
        assertEquals(2, Integer.parseInt(lines.get(2).trim().split(" +")[0]));
        press(me, "Uniform Random Map");
        click(me, "Load New Map", FileDialog.class, chooseFile(file));
        assertEquals(2, me.getNumberOfBlocksZ());
        for (int k = 0; k < 160; k++)
            for (int n = 0; n < 9; n++)
                assertEquals(before[k][n], v(k, n), 1e-6 * Math.abs(before[k][n]));
        press(me, "Uniform Random Map");
        // Reload reads the saved file again, undoing the random fill.
        press(me, "Reload the Current Map");
        assertTensor(80 + 12);
    }

    @Test public void readerTakesPlainAndEFormatNumbersOfEitherSign() throws Exception {
        File file = tmp.newFile("hand.map");
        // A 2x1x1 map: each component line holds both blocks, so -25 and 1.5 are component 0 of
        // blocks 0 and 1.
        StringBuilder b = new StringBuilder("2\n1\n1\n");
        String[] comps = {"-0.250000E+02 1.5", "-2 0.500000E-01", "0 0", "-2 0.5", "3 4", "0 0", "0 0", "0 0", "1 1"};
        for (String c : comps) b.append(c).append('\n');
        Files.write(file.toPath(), b.toString().getBytes());
        click(me, "Load New Map", FileDialog.class, chooseFile(file));
        assertEquals(-25.0, v(0, 0), 1e-9);
        assertEquals(1.5, v(1, 0), 0);
        assertEquals(-2.0, v(0, 1), 0);
        assertEquals(0.05, v(1, 1), 1e-12);
        assertEquals(4.0, v(1, 4), 0);
    }

    @Test public void aNewMapAfterSlice2StartsAtSlice1() throws Exception {
        // Each step changes the map while a later slice is shown; an exception from any press or
        // set call fails the test, and the final unrefine keeps nz at 2.
        build("4", "3", "3", "1");
        press(me, "Next Slice");
        press(me, "Next Slice");
        build("4", "3", "1", "2");
        press(me, "Redraw Current Map");
        build("4", "3", "3", "1");
        press(me, "Next Slice");
        Double[][] flat = new Double[6][9];
        for (Double[] row : flat) java.util.Arrays.fill(row, 1.0);
        // A 3x2x1 map of six blocks, all components 1.0, replaces the 4x3x3 one.
        me.setMapValues(flat, 3, 2, 1);
        build("4", "3", "3", "1");
        press(me, "Next Slice");
        me.setData(flat, 3, 2, 1);
        press(me, "Redraw Current Map");
        build("10", "8", "2", "1");
        press(me, "Refine Computational Grid");
        for (int n = 0; n < 3; n++) press(me, "Next Slice");
        press(me, "UnRefine Computational Grid");
        assertEquals(2, me.getNumberOfBlocksZ());
    }

    @Test public void aBuiltMapCanBeSavedAndANewMapIsTheSubregion() throws Exception {
        build("4", "3", "1", "2");
        File file = new File(tmp.getRoot(), "built.map");
        click(me, "Save Current Map", FileDialog.class, chooseFile(file));
        assertTrue(file.exists());
        Double[][] flat = new Double[6][9];
        for (Double[] row : flat) java.util.Arrays.fill(row, 4.0);
        me.setData(flat, 3, 2, 1);
        assertEquals(3, me.getNumberOfSubregionBlocksX());
        assertEquals(4.0, me.getSubregionValues()[5][0], 0);
        me.getMapValues()[5][0] = 5.0;
        press(me, "Display Current Subregion");
        assertEquals(4.0, v(0, 0), 0);
    }

    @Test public void theSliceIn3DFieldNamesTheDrawnSlice() throws Exception {
        // Read by reflection, the field names the slice being drawn.
        TextField slice = (TextField) MapJobsTest.get(me, "slice3DTextField");
        build("4", "4", "3", "2");
        press(me, "Next Slice");
        press(me, "Next Slice");
        assertEquals("3", slice.getText());
        // Next Slice past the last of three wraps back to 1.
        press(me, "Next Slice");
        assertEquals("1", slice.getText());
        press(me, "Next Slice");
        build("4", "4", "3", "2");
        // Building a new map resets the field to 1, whatever slice was shown.
        assertEquals("1", slice.getText());
    }

    @Test public void aRefinedOrUnrefinedMapIsTheSubregion() throws Exception {
        build("3", "2", "1", "5");
        // Refining 3x2 gives 6x4, 24 blocks, each still 5.
        press(me, "Refine Computational Grid");
        press(me, "Display Current Subregion");
        assertEquals(6, me.getNumberOfSubregionBlocksX());
        assertEquals(4, me.getNumberOfSubregionBlocksY());
        assertEquals(5.0, me.getSubregionValues()[23][0], 0);
        press(me, "Redraw Current Map");
        press(me, "Refine Computational Grid");
        press(me, "UnRefine Computational Grid");
        press(me, "Display Current Subregion");
        // After refine and unrefine the map is back at 6 columns, and the displayed subregion is
        // the map's own array, not a copy.
        assertSame(me.getMapValues(), me.getSubregionValues());
        assertEquals(6, me.getNumberOfSubregionBlocksX());
    }

    @Test public void eigenvaluesOfAFullTensor() {
        double[] e = me.eignvals(new double[] {4, 1, 1, 1, 3, 1, 1, 1, 2});
        // Eigenvalues come back in no set order, so both results are sorted before comparing.
        java.util.Arrays.sort(e);
        assertArrayEquals(new double[] {1.32486913, 2.46081113, 5.21431974}, e, 1e-7);
        e = me.eignvals(new double[] {20 / 11.0, 3 / 11.0, 3 / 11.0, 3 / 11.0, 12 / 11.0, 1 / 11.0, 3 / 11.0, 1 / 11.0, 12 / 11.0});
        java.util.Arrays.sort(e);
        // The repeated value is only held to 1e-4.
        assertArrayEquals(new double[] {1, 1, 2}, e, 1e-4);   // a repeated eigenvalue
    }

    @Test public void aGivenWindowHeightIsUsed() {
        // The panel must take the height of 900 it was given.
        MapEditor sized = new MapEditor(new Frame(), 600, 900, 0, 0, null);
        assertEquals(900, sized.getSize().height);
    }
}
