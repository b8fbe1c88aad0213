import static org.junit.Assert.*;

import org.junit.Test;

/** The averaging objects built directly: supplied grids, layer sides the wavelets cannot halve, and the aperiodic wavelet's correction. */
public class AveragesTest {
    static double[] value(AverageObject o, boolean ok) throws InterruptedException {
        while (!o.getStatus()) Thread.sleep(10);
        assertEquals(ok, o.isValueOK());
        return ok ? o.getdoubleValue() : null;
    }
    static Double[][] diag(double... v) {
        Double[][] d = new Double[v.length][9];
        for (int i = 0; i < v.length; i++) for (int c = 0; c < 9; c++) d[i][c] = c % 4 == 0 ? v[i] : 0.0;
        return d;
    }
    static Double[][] ones(int n) { double[] v = new double[n]; java.util.Arrays.fill(v, 1.0); return diag(v); }

    /** A grid on 0..3 with no limits keeps its ends: cells of width 1 and 2 holding 4 and 8. */
    @Test public void gridsKeepTheirEnds() throws Exception {
        Double[] one = {0.0, 1.0};
        assertEquals(20.0 / 3, value(new ArithmeticAverage(diag(4, 8), 2, 1, 1, 0, new Double[] {0.0, 1.0, 3.0}, one, one), true)[0], 1e-12);
        assertEquals(6.0, value(new HarmonicAverage(diag(4, 8), 2, 1, 1, 0, new Double[] {0.0, 1.0, 3.0}, one, one), true)[0], 1e-12);
        assertEquals(Math.pow(2, 8.0 / 3), value(new GeometricAverage(diag(4, 8), 2, 1, 1, 0, new Double[] {0.0, 1.0, 3.0}, one, one), true)[0], 1e-12);
    }

    /** Data sized by the passed counts does not fit a longer grid: the size is refused, not read past. */
    @Test public void gridLongerThanTheCountIsABadSize() {
        Double[] one = {0.0, 1.0};
        for (int m = 0; m < 9; m++) {
            Double[] x = {0.0, 1.0, 2.0, 3.0};
            try {
                AverageObject o = m == 0 ? new ArithmeticAverage(diag(1, 2), 2, 1, 1, 0, x, one, one)
                    : m == 1 ? new HarmonicAverage(diag(1, 2), 2, 1, 1, 0, x, one, one)
                    : m == 2 ? new GeometricAverage(diag(1, 2), 2, 1, 1, 0, x, one, one)
                    : m == 3 ? new PeriodicWaveletAverage2D(diag(1, 2), 2, 1, 1, 0, x, one, one)
                    : m == 4 ? new AperiodicWaveletAverage2D(diag(1, 2), 2, 1, 1, 0, x, one, one)
                    : m == 5 ? new THLBCodeAverage(diag(1, 2), 2, 1, 1, 0, x, one, one)
                    : m == 6 ? new HomCodeAverage(diag(1, 2), 2, 1, 1, 0, x, one, one)
                    : m == 7 ? new BVidalFracCodePermAverage(diag(1, 2), 2, 1, 1, 0, x, one, one)
                    : new BVidalFracCodeDispAverage(diag(1, 2), 2, 1, 1, 0, x, one, one);
                fail("accepted by method " + m);
            } catch (BadArraySizeException e) { }
        }
    }

    /** The wavelets halve a square layer down to one cell: a side of 3 or 6 is not OK. */
    @Test public void sideNotAPowerOfTwoIsNotOK() throws Exception {
        value(new PeriodicWaveletAverage2D(ones(9), 3, 3, 1, 0), false);
        value(new AperiodicWaveletAverage2D(ones(36), 6, 6, 1, 0), false);
    }

    /** A uniform off-diagonal part leaves the x-layered aperiodic average as without it (1.4375). */
    @Test public void aperiodicWaveletWithOffDiagonals() throws Exception {
        Double[][] d = diag(1, 2, 1, 2);
        for (Double[] t : d) { t[1] = 0.5; t[3] = 0.5; }
        double[] k = value(new AperiodicWaveletAverage2D(d, 2, 2, 1, 0), true);
        assertEquals(1.4375, k[0], 1e-12);
        assertEquals(0.5, k[1], 1e-12);
    }
}
