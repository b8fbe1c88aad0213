/*
 * Drives JHomogenizer end to end through its own widgets, fetched by field name with MapJobsTest
 * helpers. Each test imports a generated map file, sets boundary conditions and runs the elliptic
 * solver, then checks the fluxes, the kept solution, the image and comparison windows, or the flow
 * solver. Each button that opens a dialog is pressed only after a thread that will answer that
 * dialog has been started, and the thread is joined once the press returns.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Frame;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The main window's solver jobs through JHomogenizer's own buttons and lists, dialogs answered
 * from another thread (helpers of MapJobsTest). The PPM writers write into the start folder, so
 * they run in a child JVM started in a temporary folder, see main below.
 */
public class SolverJobsTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit makes a new instance per test, so each test starts with a fresh window.
     */
    JHomogenizer jh = new JHomogenizer();

    @After public void dispose() throws Exception {
        Frame f = (Frame) MapJobsTest.get(jh, "ellipticSolutionFrame");
        // The solution frame is null when no test step created it.
        if (f != null) f.dispose();
        jh.dispose();
    }

    /** nx x ny x nz map with diagonal k = 1 + i + 2j, ten times that above the first layer. */
    static File map(File dir, int nx, int ny, int nz) throws Exception {
        StringBuilder s = new StringBuilder(nx + "\n" + ny + "\n" + nz + "\n"), d = new StringBuilder(), z = new StringBuilder();
        for (int m = 0; m < nx * ny * nz; m++) {
            // With i = m % nx and j = m / nx % ny, for nx = ny = 2 the first layer reads 1 2 3 4
            // and the second 10 20 30 40.
            d.append((1 + m % nx + 2 * (m / nx % ny)) * (m < nx * ny ? 1 : 10)).append(' ');
            z.append("0 ");
        }
        // Components 0, 4 and 8 get the values and the rest get zeros: the diagonal of a 3 x 3
        // tensor read row by row.
        for (int c = 0; c < 9; c++) s.append(c % 4 == 0 ? d : z).append('\n');
        // The file is always named m.map, so a second map written to the same folder replaces the
        // first; tests that import two maps use separate folders.
        File f = new File(dir, "m.map");
        Files.write(f.toPath(), s.toString().getBytes());
        return f;
    }

    static void importMap(JHomogenizer jh, File dir, String name, int nx, int ny, int nz) throws Exception {
        MapJobsTest.importMap(jh, map(dir, nx, ny, nz), name);
    }

    /** "BC's" with the given box ticked, then "Elliptic Solver", answering the recompute question if asked. */
    static EllipticRectMFEObject solve(JHomogenizer jh, String type, String recompute) throws Exception {
        Thread a = MapJobsTest.answer(EllipticProblemDataInputDialog.class, w -> {
            // The dialog's check boxes sit in the first panel of its first panel.
            for (java.awt.Component k : ((Panel) ((Panel) w.getComponent(0)).getComponent(0)).getComponents()) {
                Checkbox c = (Checkbox) k;
                // The SELECTED event goes straight to the box's listeners without setting the box
                // state.
                if (c.getLabel().equals(type))
                    for (ItemListener l : c.getItemListeners()) l.itemStateChanged(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c, ItemEvent.SELECTED));
            }
            MapJobsTest.press(MapJobsTest.button(w, "Okay"));
        });
        MapJobsTest.press(jh, "ellipticBoundaryConditionsButton");
        a.join();
        // Callers pass null when no recompute question is expected, as on the first solve, so no
        // thread is left waiting for a dialog.
        Thread b = recompute == null ? null : MapJobsTest.answer(OKPromptDialog.class, MapJobsTest.click(recompute));
        MapJobsTest.press(jh, "ellipticSolverButton");
        if (b != null) b.join();
        return (EllipticRectMFEObject) MapJobsTest.get(jh, "ermfe");
    }

    /** Total flux through the middle cross-section normal to x, y and z, on the unit cube. */
    static double[] sections(EllipticRectMFEObject e) {
        int nx = e.getNumberOfXBlocks(), ny = e.getNumberOfYBlocks(), nz = e.getNumberOfZBlocks();
        double[] vx = e.getXFlux(), vy = e.getYFlux(), vz = e.getZFlux(), s = new double[3];
        // vx runs x fastest over nx + 1 faces, then y, then z; face nx / 2 is face 1 of 0..2 when
        // nx = 2, and dividing by ny * nz weights each face by its area on the unit cube.
        for (int k = 0; k < nz; k++) for (int j = 0; j < ny; j++) s[0] += vx[k * (nx + 1) * ny + j * (nx + 1) + nx / 2] / (ny * nz);
        // vy runs y fastest, then z, then x.
        for (int i = 0; i < nx; i++) for (int k = 0; k < nz; k++) s[1] += vy[i * (ny + 1) * nz + k * (ny + 1) + ny / 2] / (nx * nz);
        // vz runs z fastest, then x, then y.
        for (int j = 0; j < ny; j++) for (int i = 0; i < nx; i++) s[2] += vz[j * nx * (nz + 1) + i * (nz + 1) + nz / 2] / (nx * ny);
        return s;
    }

    static void select(JHomogenizer jh, String list, String item) throws Exception {
        List l = (List) MapJobsTest.get(jh, list);
        // AWT's List.select fires no item event, so the window's handler is called by hand with
        // the item label.
        l.select(java.util.Arrays.asList(l.getItems()).indexOf(item));
        jh.itemStateChanged(new ItemEvent(l, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
    }

    @Test
    public void eachBcTypeSolvesIsKeptAndAReuseGetsTheLatest() throws Exception {
        importMap(jh, tmp.getRoot(), "het", 2, 2, 2);
        String[] types = {"X Direction Flux", "Y Direction Flux", "Z Direction Flux", "Point Source"};
        EllipticRectMFEObject e = null;
        for (int t = 0; t < 4; t++) {
            // Only the first solve has no earlier solution to recompute; later ones answer Okay.
            e = solve(jh, types[t], t == 0 ? null : "Okay");
            double[] s = sections(e);
            // Flux type t must carry a unit total through its own middle section and none through
            // the others; the point source must carry the same total through all three.
            for (int d = 0; d < 3; d++) assertEquals(types[t] + " " + d, t == d ? 1.0 : t == 3 ? s[0] : 0.0, s[d], 1e-6);
            double[] h = e.getSolution();
            // The heads are also kept in the working map's ellipsol map, one per cell in component
            // 0.
            Double[][] kept = ((MapObject) MapJobsTest.get(jh, "workingMapObject")).getAssociatedMap("ellipsol").getData();
            for (int i = 0; i < 8; i++) assertEquals(h[i], kept[i][0], 0.0);
        }
        assertTrue(sections(e)[0] > 0.01);
        // Cancelling the recompute question must give z fluxes equal to the latest, point-source
        // solve.
        assertArrayEquals(e.getZFlux(), solve(jh, "Point Source", "Cancel").getZFlux(), 0.0);
    }

    @Test
    public void level2WorkingMapIsSolvedWithTheSizesOfTheMapItsDataComesFrom() throws Exception {
        importMap(jh, tmp.getRoot(), "het", 4, 4, 1);
        // Each step homogenizes the working map onto an s[0] x s[0] grid named s[1] and selects it
        // in its level list: 4 x 4 to 2 x 2 as h1, then h1 to 1 x 1 as h2.
        String[][] steps = {{"2", "h1", "level1MapObjectList"}, {"1", "h2", "level2MapObjectList"}};
        for (String[] s : steps) {
            ((List) MapJobsTest.get(jh, "methodList")).select(1);
            for (String f : new String[] {"xhomGridTextField", "yhomGridTextField"}) ((TextField) MapJobsTest.get(jh, f)).setText(s[0]);
            Thread a = MapJobsTest.answer(MapNameInputDialog.class, MapJobsTest.name(s[1]));
            MapJobsTest.press(jh, "homogenizeButton");
            a.join();
            select(jh, s[2], s[1]);
        }
        double[] fromLevel2 = solve(jh, "X Direction Flux", null).getSolution();
        assertEquals("h2", ((MapObject) MapJobsTest.get(jh, "workingMapObject")).getMapName());
        // Solving h2 again, with the recompute answered Okay, must give the same heads.
        assertArrayEquals(solve(jh, "X Direction Flux", "Okay").getSolution(), fromLevel2, 1e-12);
    }

    @Test
    public void imageShowsAndTheFlowStepsWithinBoundsAndStops() throws Exception {
        importMap(jh, tmp.getRoot(), "het", 3, 3, 2);
        solve(jh, "Point Source", null);
        MapJobsTest.press(jh, "showEllipticImageButton");
        assertTrue(((Frame) MapJobsTest.get(jh, "ellipticSolutionFrame")).isShowing());
        select(jh, "graphicsComparisonList", "het");   // a click empties the comparison list
        assertEquals(0, ((Vector) MapJobsTest.get(jh, "comparisonERMFEVector")).size());
        MapJobsTest.press(jh, "flowSolverButton");
        ((TextField) MapJobsTest.get(jh, "flowSolverStepTextField")).setText("20");
        MapJobsTest.press(jh, "flowSolverStepButton");
        UpwindSaturationObject[] u = (UpwindSaturationObject[]) MapJobsTest.get(jh, "upwindSaturationObjects");
        double max = 0, min = 1;
        // After 20 steps the saturations must lie in [0, 1] and reach both ends exactly.
        for (double s : u[0].getUnew()) { max = Math.max(max, s); min = Math.min(min, s); }
        assertEquals(1.0, max, 1e-12);
        assertEquals(0.0, min, 1e-12);
        MapJobsTest.press(jh, "flowSolverQuitButton");
        // Quit clears the entry of the array fetched before it and puts the start button back
        // first in fsbPanel.
        assertTrue(u[0] == null && ((Panel) MapJobsTest.get(jh, "fsbPanel")).getComponent(0) == MapJobsTest.get(jh, "flowSolverButton"));
        MapJobsTest.press(jh, "showEllipticImageButton");
        // A second press of the same button hides the frame.
        assertFalse(((Frame) MapJobsTest.get(jh, "ellipticSolutionFrame")).isShowing());
    }

    @Test
    public void twoSolvedMapsCompareSideBySideAndAListClickRemovesOne() throws Exception {
        MapJobsTest.press(jh, "graphicsComparisonButton");   // the empty list shows nothing and keeps the label
        MapJobsTest.press(jh, "graphicsComparisonButton");
        assertEquals("Show Comparison", ((Button) MapJobsTest.get(jh, "graphicsComparisonButton")).getLabel());
        importMap(jh, tmp.newFolder("a"), "a", 2, 2, 1);
        solve(jh, "X Direction Flux", null);
        importMap(jh, tmp.newFolder("b"), "b", 3, 2, 1);
        solve(jh, "X Direction Flux", null);
        MapJobsTest.press(jh, "graphicsComparisonButton");
        assertEquals("Kill Comparison Display", ((Button) MapJobsTest.get(jh, "graphicsComparisonButton")).getLabel());
        // One canvas per compared map.
        assertEquals(2, ((Object[]) MapJobsTest.get(jh, "ellipsolImageCanvas")).length);
        MapJobsTest.press(jh, "flowSolverButton");
        MapJobsTest.press(jh, "flowSolverStepButton");
        // Stepping makes one saturation object per compared map.
        assertEquals(2, ((UpwindSaturationObject[]) MapJobsTest.get(jh, "upwindSaturationObjects")).length);
        select(jh, "graphicsComparisonList", "a");   // stops the flow as Stop does
        assertTrue(((Panel) MapJobsTest.get(jh, "fsbPanel")).getComponent(0) == MapJobsTest.get(jh, "flowSolverButton"));
        assertArrayEquals(new String[] {"b"}, ((List) MapJobsTest.get(jh, "graphicsComparisonList")).getItems());
        assertEquals("b", ((MapObject) ((Vector) MapJobsTest.get(jh, "comparisonMapVector")).get(0)).getMapName());
        MapJobsTest.press(jh, "graphicsComparisonButton");
        // A second press takes the comparison display down.
        assertFalse(((Frame) MapJobsTest.get(jh, "ellipticSolutionFrame")).isShowing());
    }

    @Test
    public void comparisonOfAnEmptyListKeepsItsStateAndTheFlowStepsWithoutIt() throws Exception {
        MapJobsTest.press(jh, "graphicsComparisonButton");
        assertEquals("Show Comparison", ((Button) MapJobsTest.get(jh, "graphicsComparisonButton")).getLabel());
        importMap(jh, tmp.getRoot(), "a", 2, 2, 1);
        solve(jh, "X Direction Flux", null);
        // The flow solver then starts and steps after the comparison list was shown empty; the
        // test passes if no exception escapes.
        MapJobsTest.press(jh, "flowSolverButton");
        MapJobsTest.press(jh, "flowSolverStepButton");
    }

    @Test
    public void solutionAndFluxImagesAreWrittenAsPpm() throws Exception {
        // The child's class path joins the locations of the test classes and of JHomogenizer.
        String cp = new File(SolverJobsTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()) + File.pathSeparator
            + new File(JHomogenizer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // The child runs main below in the temporary folder, so the relative PPM names land there.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp, "SolverJobsTest",
                                       map(tmp.getRoot(), 2, 2, 1).getPath()).directory(tmp.getRoot()).inheritIO().start();
        assertEquals(0, p.waitFor());
        byte[] sol = Files.readAllBytes(new File(tmp.getRoot(), "sol.ppm").toPath());
        byte[] flux = Files.readAllBytes(new File(tmp.getRoot(), "ellip.ppm").toPath());
        for (byte[] b : new byte[][] {sol, flux}) {
            // The header is one text line, found within the first 20 bytes.
            String head = new String(b, 0, b.length < 20 ? b.length : 20).split("\n")[0];
            String[] w = head.split(" ");
            assertEquals(head, "P6", w[0]);
            // File size is that line and its newline plus three bytes per pixel.
            assertEquals(head.length() + 1 + Integer.parseInt(w[1]) * Integer.parseInt(w[2]) * 3, b.length);
        }
        assertFalse(java.util.Arrays.equals(sol, flux));
    }

    /** The child: imports the map at args[0], solves, writes both images, keeping the first as sol.ppm. */
    public static void main(String[] args) throws Exception {
        JHomogenizer jh = new JHomogenizer();
        MapJobsTest.importMap(jh, new File(args[0]), "m");
        solve(jh, "Point Source", null);
        MapJobsTest.press(jh, "ellipticImageButton");
        // Both buttons write ellip.ppm, so the first image is renamed before the second press
        // writes that name again.
        boolean moved = new File("ellip.ppm").renameTo(new File("sol.ppm"));
        MapJobsTest.press(jh, "fluxImageButton");
        // Exit code 2 reports a failed rename; System.exit also ends the child while the window's
        // AWT threads are still running.
        System.exit(moved ? 0 : 2);
    }
}
