/*
 * Checks that a Neumann solve with unit diagonal coefficients and unit flux along x gives unit x
 * flux, zero y and z flux, and pressure linear in x. solveXFlux takes the block counts from the
 * grid array lengths.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EllipticRectMFEObjectTest {

    /** Builds the solver as JHomogenizer.ellipticSolution does for "X Direction Flux". */
    static EllipticRectMFEObject solveXFlux(double[] coeff, double[] xg, double[] yg, double[] zg) throws WellPosedProblemException {
        int nx = xg.length - 1, ny = yg.length - 1, nz = zg.length - 1;
        return new EllipticRectMFEObject("NUMERIC", null, coeff, "POINT_SOURCE", "0.0", null, null,
            "SYMBOLIC", "NEUMANN", "1.0", "1.0", "0.0", "0.0", "0.0", "0.0",
            null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
            xg[0], xg[nx], yg[0], yg[ny], zg[0], zg[nz], nx, ny, nz, 1, 1, 1,
            "INPUT ARRAY GRID", "INPUT ARRAY GRID", "INPUT ARRAY GRID",
            null, null, null, null, null, null, xg, yg, zg, null, null, null,
            0.0, 1.0, 1, null, true);
    }

    static double[] unitCoefficients(int n) {
        // Component c of cell i sits at c * n + i, so blocks 0, 4 and 8 hold the diagonal of each
        // 3x3 tensor.
        double[] c = new double[9 * n];
        for (int i = 0; i < n; i++) {
            c[i] = 1.0;
            c[4 * n + i] = 1.0;
            c[8 * n + i] = 1.0;
        }
        return c;
    }

    static double[] grid(int n) {
        double[] g = new double[n + 1];
        // n + 1 evenly spaced nodes on 0..1: n = 4 gives 0, 0.25, 0.5, 0.75, 1.
        for (int i = 0; i <= n; i++) g[i] = i / (double) n;
        return g;
    }

    @Test
    public void xDirectionFluxGivesUnitVelocityAndLinearPressure() throws Exception {
        int nx = 4, ny = 3, nz = 2;
        EllipticRectMFEObject e = solveXFlux(unitCoefficients(nx * ny * nz), grid(nx), grid(ny), grid(nz));
        for (double v : e.getXFlux()) assertEquals(1.0, Math.abs(v), 1e-8);
        for (double v : e.getYFlux()) assertEquals(0.0, v, 1e-8);
        for (double v : e.getZFlux()) assertEquals(0.0, v, 1e-8);
        double[] h = e.getSolution();
        double step = h[1] - h[0];
        // With k = 1 and unit flux, the pressure changes by one cell width, 1/4, per cell; the
        // sign is not checked.
        assertEquals(0.25, Math.abs(step), 1e-8);
        for (int k = 0; k < nz; k++)
            for (int j = 0; j < ny; j++)
                for (int i = 0; i < nx; i++)
                    assertEquals(h[0] + i * step, h[i + j * nx + k * nx * ny], 1e-8);
    }
}
