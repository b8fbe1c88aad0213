/*
 * Solves Neumann problems on small boxes with EllipticRectMFEObject and checks fluxes and
 * pressures against values worked out by hand. The cases cover layered and full-tensor
 * coefficients; uniform, non-uniform, refined, function-defined and mirrored grids; numeric
 * boundary and forcing arrays; a mixed boundary; and inputs that must raise
 * WellPosedProblemException. solve, unitFlux, layered and assertFlux build the inputs and check
 * the flux fields, while the grid and coefficient helpers come from EllipticRectMFEObjectTest. A
 * last test checks Mesh1D node insertion and removal.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Frame;
import org.junit.Test;

public class EllipticSolverTest {

    static final String[][] IDENTITY = {{"1.0", "0.0", "0.0"}, {"0.0", "1.0", "0.0"}, {"0.0", "0.0", "1.0"}};

    /** Neumann solve as in JHomogenizer.ellipticSolution; a != null gives a symbolic coefficient, b a numeric boundary. */
    static EllipticRectMFEObject solve(String[][] a, double[] coeff, String[] flux, double[][][] b, String forcing, String f,
                                       double[] fs, double[] xg, double[] yg, double[] zg, int ref) throws WellPosedProblemException {
        int nx = xg.length - 1, ny = yg.length - 1, nz = zg.length - 1;
        // A null flux becomes six null strings and a null b three null face arrays; b[0] alone
        // decides whether the boundary type is NUMERIC.
        if (flux == null) flux = new String[6];
        if (b == null) b = new double[3][][];
        return new EllipticRectMFEObject(a != null ? "SYMBOLIC" : "NUMERIC", a, coeff, forcing, f, fs, null,
            b[0] != null ? "NUMERIC" : "SYMBOLIC", "NEUMANN", flux[0], flux[1], flux[2], flux[3], flux[4], flux[5],
            null, null, null, null, null, null, b[0], b[1], b[2], null, null, null, null, null, null,
            xg[0], xg[nx], yg[0], yg[ny], zg[0], zg[nz], nx, ny, nz, ref, ref, ref,
            "INPUT ARRAY GRID", "INPUT ARRAY GRID", "INPUT ARRAY GRID",
            null, null, null, null, null, null, xg, yg, zg, null, null, null, 0.0, 1.0, 1, null, true);
    }

    static String[] unitFlux(int dir) {
        String[] f = {"0.0", "0.0", "0.0", "0.0", "0.0", "0.0"};
        // Faces come in pairs per direction, so entries 2*dir and 2*dir+1 are the two faces of
        // direction dir; both get 1.0 and every other face 0.0.
        f[2 * dir] = f[2 * dir + 1] = "1.0";
        return f;
    }

    /** Diagonal coefficient k(i, j, k) = weight[index along dir]. */
    static double[] layered(int nx, int ny, int nz, int dir, double... weight) {
        int n = nx * ny * nz;
        double[] c = new double[9 * n];
        for (int m = 0; m < n; m++) {
            // Cell m unpacks with x fastest: for nx = ny = 4, m = 21 gives i = 1, j = 1, k = 1.
            // weight is indexed by the coordinate along dir, so it needs one entry per cell on
            // that axis.
            int[] ijk = {m % nx, (m / nx) % ny, m / (nx * ny)};
            c[m] = c[4 * n + m] = c[8 * n + m] = weight[ijk[dir]];
        }
        return c;
    }

    static void assertFlux(EllipticRectMFEObject e, int dir, double tol) {
        double[][] v = {e.getXFlux(), e.getYFlux(), e.getZFlux()};
        // Every flux value in direction dir must be 1 and every value in the other two directions
        // 0.
        for (int d = 0; d < 3; d++)
            for (double w : v[d]) assertEquals("direction " + d, d == dir ? 1.0 : 0.0, w, tol);
    }

    @Test
    public void yAndZFluxOnLayeredMapIsExact() throws Exception {
        double[] g = EllipticRectMFEObjectTest.grid(4), g2 = EllipticRectMFEObjectTest.grid(2);
        // Layers stacked along the flow (z with k = 1, 4; y with k = 1, 4, 9, 16) act in series,
        // so the flux stays exactly 1 and only the pressure slope changes per layer.
        assertFlux(solve(null, layered(4, 4, 2, 2, 1, 4), unitFlux(2), null, "POINT_SOURCE", null, null, g, g, g2, 1), 2, 1e-8);
        assertFlux(solve(null, layered(4, 4, 2, 1, 1, 4, 9, 16), unitFlux(1), null, "POINT_SOURCE", null, null, g, g, g2, 1), 1, 1e-8);
    }

    @Test
    public void refinementKeepsLayersDistinct() throws Exception {
        double[] g2 = EllipticRectMFEObjectTest.grid(2);
        // Refinement 2 turns 2x2x2 cells into 4x4x4, with 16 cells per z layer.
        EllipticRectMFEObject e = solve(null, layered(2, 2, 2, 2, 1, 10), unitFlux(2), null, "POINT_SOURCE", null, null, g2, g2, g2, 2);
        assertEquals(4, e.getNumberOfZBlocks());
        assertFlux(e, 2, 1e-8);
        // h[0] and h[16] are the same column in fine z layers 0 and 1, both inside coarse layer 0
        // with k = 1, so the drop is width / k = 0.25 / 1; in coarse layer 1, k = 10 gives 0.025.
        double[] h = e.getSolution();
        assertEquals(0.25, Math.abs(h[16] - h[0]), 1e-8);    // fine layers 0 and 1, k = 1
        assertEquals(0.025, Math.abs(h[48] - h[32]), 1e-8);  // fine layers 2 and 3, k = 10
        // sampled forcing: a source in coarse layer 0 and a sink in layer 1 stay balanced
        double[] fs = new double[8];
        // fs holds one value per coarse cell; cell 0 is (0,0,0) and cell 7 is (1,1,1), so the
        // source and sink sum to zero, as a pure Neumann problem with zero boundary flux requires.
        fs[0] = 1;
        fs[7] = -1;
        String[] noFlux = {"0.0", "0.0", "0.0", "0.0", "0.0", "0.0"};
        // The bound of 10 only checks that the refined sampled forcing gives moderate pressures.
        for (double v : solve(null, layered(2, 2, 2, 2, 1, 10), noFlux, null, "NUMERIC", null, fs, g2, g2, g2, 2).getSolution())
            assertTrue("pressure " + v, Math.abs(v) < 10);
    }

    @Test
    public void refineGridCountsMatchRefinedArrays() throws Exception {
        double[] g = EllipticRectMFEObjectTest.grid(2), g8 = EllipticRectMFEObjectTest.grid(8);
        // x is given as cell-centre nodes 0.25 and 0.75 of two cells and y as the grid 0, 0.5, 1;
        // the last flag is false, and refineGrid is called afterwards.
        EllipticRectMFEObject e = new EllipticRectMFEObject("SYMBOLIC", IDENTITY, null, "POINT_SOURCE", null, null, null,
            "SYMBOLIC", "NEUMANN", "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, 0.0, 1.0, 0.0, 1.0, 0.0, 1.0, 2, 2, 2, 2, 2, 2,
            "INPUT ARRAY NODE", "INPUT ARRAY GRID", "INPUT ARRAY GRID",
            new double[] {0.25, 0.75}, null, null, null, null, null, null, g, g, null, null, null, 0.0, 1.0, 1, null, false);
        // Refining by 4 gives 8 blocks: the x nodes become the centres (i + 0.5) / 8 and the y
        // grid matches grid(8).
        e.refineGrid(4, 4, 4);
        assertEquals(8, e.getNumberOfXBlocks());
        assertEquals(8, e.getNumberOfYBlocks());
        double[] x = e.getXNodes(), y = e.getYGrid();
        for (int i = 0; i < 8; i++) assertEquals((i + 0.5) / 8, x[i], 1e-12);
        for (int i = 0; i <= 8; i++) assertEquals(g8[i], y[i], 1e-12);
    }

    @Test
    public void functionGridIsRefinedAsTheSameArrayGrid() throws Exception {
        double[] g2 = EllipticRectMFEObjectTest.grid(2), c = layered(2, 2, 2, 2, 1, 10);
        String[] f = unitFlux(2);
        double[] h = solve(null, c, f, null, "POINT_SOURCE", null, null, g2, g2, g2, 2).getSolution();
        // The same problem with FUNCTION GRID and the maps x, y, z must, under refinement 2, match
        // the array-grid pressures cell for cell to 1e-10.
        EllipticRectMFEObject e = new EllipticRectMFEObject("NUMERIC", null, c, "POINT_SOURCE", null, null, null,
            "SYMBOLIC", "NEUMANN", f[0], f[1], f[2], f[3], f[4], f[5], null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, 0.0, 1.0, 0.0, 1.0, 0.0, 1.0, 2, 2, 2, 2, 2, 2,
            "FUNCTION GRID", "FUNCTION GRID", "FUNCTION GRID", null, null, null, null, null, null, null, null, null,
            "x", "y", "z", 0.0, 1.0, 1, null, true);
        assertEquals(4, e.getNumberOfZBlocks());
        double[] hf = e.getSolution();
        for (int m = 0; m < h.length; m++) assertEquals(h[m], hf[m], 1e-10);
    }

    @Test
    public void nonUniformGridGivesMixedMethodPressureDrops() throws Exception {
        // Cell widths are 0.1, 0.3 and 0.6; with k = 1 and unit flux, the drop between
        // neighbouring centres is half the sum of their widths: (0.1 + 0.3) / 2 = 0.20 and (0.3 +
        // 0.6) / 2 = 0.45.
        double[] g = {0, 0.1, 0.4, 1}, one = {0, 1};
        double[] h = EllipticRectMFEObjectTest.solveXFlux(EllipticRectMFEObjectTest.unitCoefficients(3), g, one, one).getSolution();
        assertEquals(0.20, h[0] - h[1], 1e-8);
        assertEquals(0.45, h[1] - h[2], 1e-8);
        // grids[d - 1] puts the non-uniform grid on y for d = 1 and on z for d = 2.
        double[][][] grids = {{one, g, one}, {one, one, g}};
        for (int d = 1; d < 3; d++) {
            h = solve(null, EllipticRectMFEObjectTest.unitCoefficients(3), unitFlux(d), null, "POINT_SOURCE", null, null,
                      grids[d - 1][0], grids[d - 1][1], grids[d - 1][2], 1).getSolution();
            assertEquals(0.20, h[0] - h[1], 1e-8);
            assertEquals(0.45, h[1] - h[2], 1e-8);
        }
        // The symbolic identity tensor must give the same drops as the numeric unit coefficients.
        h = solve(IDENTITY, null, unitFlux(0), null, "POINT_SOURCE", null, null, g, one, one, 1).getSolution();
        assertEquals(0.20, h[0] - h[1], 1e-8);
        assertEquals(0.45, h[1] - h[2], 1e-8);
    }

    @Test
    public void fullTensorOnMirroredGridGivesMirroredPressure() throws Exception {
        // gm is g reflected by x -> 1 - x: widths 0.1, 0.3, 0.1, 0.5 become 0.5, 0.1, 0.3, 0.1.
        double[] g = {0, 0.1, 0.4, 0.5, 1}, gm = {0, 0.5, 0.6, 0.9, 1}, two = {0, 0.5, 1}, one = {0, 1};
        for (int d = 0; d < 3; d++) {
            int e = (d + 1) % 3;
            double[][] h = new double[2][];
            int[] n = new int[3];
            for (int s = 0; s < 2; s++) {
                String[][] a = {{"1.0", "0.0", "0.0"}, {"0.0", "1.0", "0.0"}, {"0.0", "0.0", "1.0"}};
                // Axis d and the next axis e get 2 on the diagonal and a coupling of 1 for s = 0
                // or -1 for s = 1.
                a[d][d] = a[e][e] = "2.0";
                a[d][e] = a[e][d] = s == 0 ? "1.0" : "-1.0";
                String[] flux = {"0.0", "0.0", "0.0", "0.0", "0.0", "0.0"};
                // Reflecting axis d flips the sign of both the coupling and the flux along d, so
                // the s = 1 problem is the mirror image of the s = 0 one.
                flux[2 * d] = flux[2 * d + 1] = s == 0 ? "1.0" : "-1.0";
                flux[2 * e] = flux[2 * e + 1] = "1.0";
                double[][] grids = {one, one, one};
                grids[d] = s == 0 ? g : gm;
                grids[e] = two;
                h[s] = solve(a, null, flux, null, "POINT_SOURCE", null, null, grids[0], grids[1], grids[2], 1).getSolution();
                // The counts are equal for both s, because g and gm have the same length.
                for (int c = 0; c < 3; c++) n[c] = grids[c].length - 1;
            }
            for (int m = 0; m < h[0].length; m++) {
                int[] c = {m % n[0], (m / n[0]) % n[1], m / (n[0] * n[1])};
                // Cell c[d] pairs with n[d] - 1 - c[d] in the mirrored solution: with n[d] = 4,
                // cell 0 pairs with cell 3.
                c[d] = n[d] - 1 - c[d];
                assertEquals("direction " + d + " cell " + m, h[0][m], h[1][c[0] + c[1] * n[0] + c[2] * n[0] * n[1]], 1e-9);
            }
        }
    }

    @Test
    public void symbolicCoefficientRatiosAreBracketed() throws Exception {
        // 1+x is a compound formula varying along x; the x flux must still be exactly 1 everywhere
        // and the other fluxes 0.
        String[][] a = {{"1+x", "0.0", "0.0"}, {"0.0", "1+x", "0.0"}, {"0.0", "0.0", "1+x"}};
        assertFlux(solve(a, null, unitFlux(0), null, "POINT_SOURCE", null, null,
                         EllipticRectMFEObjectTest.grid(4), EllipticRectMFEObjectTest.grid(3), EllipticRectMFEObjectTest.grid(2), 1), 0, 1e-8);
    }

    @Test
    public void imagesAreBuiltPerLayer() throws Exception {
        double[] g = EllipticRectMFEObjectTest.grid(3), g2 = EllipticRectMFEObjectTest.grid(2);
        EllipticRectMFEObject e = solve(null, layered(3, 3, 2, 2, 1, 4), unitFlux(0), null, "POINT_SOURCE", null, null, g, g, g2, 1);
        Frame f = new Frame();
        // addNotify makes the frame displayable before it is passed to the image methods, and the
        // finally block disposes of it even when an assertion fails.
        f.addNotify();
        try {
            // The images for z layers 0 and 1 must be distinct objects.
            assertNotSame(e.getSolPPMImageXY(f, 0), e.getSolPPMImageXY(f, 1));
            assertNotSame(e.getFluxPPMImageXY(f, 0), e.getFluxPPMImageXY(f, 1));
        } finally {
            f.dispose();
        }
    }

    @Test
    public void numericFluxBoundaryIsReadAndRefined() throws Exception {
        // Each face array is [2 faces][cells on the face]: x faces have ny * nz = 6 cells, y faces
        // nx * nz = 8 and z faces nx * ny = 12. Only the x faces are set to 1.
        double[][][] b = {new double[2][6], new double[2][8], new double[2][12]};
        java.util.Arrays.fill(b[0][0], 1.0);
        java.util.Arrays.fill(b[0][1], 1.0);
        assertFlux(solve(null, EllipticRectMFEObjectTest.unitCoefficients(24), null, b, "POINT_SOURCE", null, null,
                         EllipticRectMFEObjectTest.grid(4), EllipticRectMFEObjectTest.grid(3), EllipticRectMFEObjectTest.grid(2), 1), 0, 1e-8);
        // per-face-cell values refined by 2 must match the same values given on the fine grid
        double[] g2 = EllipticRectMFEObjectTest.grid(2), g4 = EllipticRectMFEObjectTest.grid(4);
        for (int d = 0; d < 3; d++) {
            double[][][] coarse = new double[3][2][4], fine = new double[3][2][16];
            // On a 4x4 face with the first coordinate fastest, fine cell m lies in coarse cell (m
            // % 4) / 2 + 2 * (m / 8). For m = 13 that is coarse cell 2, and both formulas give 3.
            for (int m = 0; m < 16; m++) fine[d][0][m] = fine[d][1][m] = 1 + (m % 4) / 2 + 2 * (m / 8);
            for (int m = 0; m < 4; m++) coarse[d][0][m] = coarse[d][1][m] = 1 + m;
            // The coarse run refined by 2 and the fine run with refinement 1 cover the same 4x4x4
            // cells, so every flux must agree.
            EllipticRectMFEObject r = solve(null, EllipticRectMFEObjectTest.unitCoefficients(8), null, coarse, "POINT_SOURCE", null, null, g2, g2, g2, 2);
            EllipticRectMFEObject u = solve(null, EllipticRectMFEObjectTest.unitCoefficients(64), null, fine, "POINT_SOURCE", null, null, g4, g4, g4, 1);
            double[][] vr = {r.getXFlux(), r.getYFlux(), r.getZFlux()}, vu = {u.getXFlux(), u.getYFlux(), u.getZFlux()};
            for (int c = 0; c < 3; c++)
                for (int i = 0; i < vu[c].length; i++) assertEquals(vu[c][i], vr[c][i], 1e-8);
        }
    }

    @Test
    public void eachFunctionIsTestedByItsOwnType() throws Exception {
        double[] g = EllipticRectMFEObjectTest.grid(2);
        double[][][] b = {new double[2][4], new double[2][4], new double[2][4]};
        java.util.Arrays.fill(b[2][0], 1.0);
        java.util.Arrays.fill(b[2][1], 1.0);
        // A numeric boundary with 1 on the z faces and a NUMERIC forcing of eight zeros must give
        // unit z flux.
        assertFlux(solve(null, EllipticRectMFEObjectTest.unitCoefficients(8), null, b, "NUMERIC", null, new double[8], g, g, g, 1), 2, 1e-8);
        String[] badY = unitFlux(0);
        // Entry 3 is the second face of direction y.
        badY[3] = null;
        for (String[] flux : new String[][] {unitFlux(0), badY}) {
            try {
                // Each case breaks one input, either the null y face flux with forcing 0.0 or the
                // incomplete formula x+ with a full flux set, and each must be rejected.
                solve(null, EllipticRectMFEObjectTest.unitCoefficients(8), flux, null, "SYMBOLIC", flux == badY ? "0.0" : "x+", null, g, g, g, 1);
                fail("accepted " + (flux == badY ? "a null y-right flux" : "forcing x+"));
            } catch (WellPosedProblemException expected) {
            }
        }
    }

    @Test
    public void mixedBoundaryKeepsPressureFunctions() throws Exception {
        double[] g = EllipticRectMFEObjectTest.grid(2);
        int[][] mask = new int[4][2];
        // A MIXED boundary with pressure formulas 2.0 on the first x face and x on the second;
        // every direction gets the same int[4][2] mask left at zero.
        EllipticRectMFEObject e = new EllipticRectMFEObject("SYMBOLIC", IDENTITY, null, "POINT_SOURCE", null, null, null,
            "SYMBOLIC", "MIXED", "1.0", "1.0", "0.0", "0.0", "0.0", "0.0", "2.0", "x", "0.0", "0.0", "0.0", "0.0",
            null, null, null, null, null, null, mask, mask, mask, 0.0, 1.0, 0.0, 1.0, 0.0, 1.0, 2, 2, 2, 1, 1, 1,
            "INPUT ARRAY GRID", "INPUT ARRAY GRID", "INPUT ARRAY GRID",
            null, null, null, null, null, null, g, g, g, null, null, null, 0.0, 1.0, 1, null, false);
        assertTrue(e.testBoundaryFunction());
        // The constant gives 2.0 at x = 0 and the formula x gives 1.0 at x = 1, compared exactly.
        assertEquals(2.0, e.getPrsBoundaryXValue(0.0, 0.5, 0.5), 0.0);
        assertEquals(1.0, e.getPrsBoundaryXValue(1.0, 0.5, 0.5), 0.0);
    }

    @Test
    public void meshAddsAndRemovesAtTheLastIndex() {
        // Four cells on 0..1 put the first node at half a cell width, 0.125. After addNode(3)
        // there are five nodes with node 3 at 0.75, and removeNode(3) leaves nodes 0 and 2 at
        // 0.125 and 0.625.
        Mesh1D m = new Mesh1D(0.0, 1.0, 4);
        m.addNode(3);
        assertEquals(5, m.getNumberOfNodes());
        assertEquals(0.125, m.getNodes()[0], 1e-12);
        assertEquals(0.75, m.getNodes()[3], 1e-12);
        m = new Mesh1D(0.0, 1.0, 4);
        m.removeNode(3);
        assertEquals(0.125, m.getNodes()[0], 1e-12);
        assertEquals(0.625, m.getNodes()[2], 1e-12);
    }
}
