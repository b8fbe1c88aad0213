/*
 * Unit tests for the complex-number, one-dimensional mesh and upwind saturation classes. Each test
 * builds its own objects, so no state is shared between tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class SolverPartsTest {

    /**
     * Real and imaginary parts are checked separately with an absolute tolerance of 1e-12, so
     * parts that should be exactly zero still compare correctly.
     */
    private static void assertComplex(ComplexNumber expected, ComplexNumber actual) {
        assertEquals(expected.Re(), actual.Re(), 1e-12);
        assertEquals(expected.Im(), actual.Im(), 1e-12);
    }

    @Test
    public void complexPowAndLogKeepTheQuadrantOfTheLeftHalfPlane() {
        // A negative real input sits on the branch with argument pi, so its root is +2i and its
        // log has imaginary part pi.
        assertComplex(new ComplexNumber(0.0, 2.0), new ComplexNumber(-4.0, 0.0).sqrt());
        assertComplex(new ComplexNumber(Math.log(2.0), Math.PI), new ComplexNumber(-2.0, 0.0).log());
        ComplexNumber z = new ComplexNumber(-1.0, 1.0);
        // The round trips must return -1+i, which lies in the second quadrant.
        assertComplex(z, ComplexNumber.multiply(z.sqrt(), z.sqrt()));
        assertComplex(z, z.log().exp());
    }

    @Test
    public void complexValueOfRejectsAnUnclosedLastToken() {
        assertComplex(new ComplexNumber(3.0, -2.1), ComplexNumber.valueOf("3.0-2.1i"));
        try {
            // Without the trailing i the string is rejected, so reaching fail means the parse
            // wrongly succeeded.
            ComplexNumber.valueOf("3.0-2.1");
            fail("no NumberFormatException for 3.0-2.1");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void meshSizeAndBoundariesFollowNodeChanges() {
        Mesh1D m = new Mesh1D(0.0, 1.0, 4);
        m.refineBy2();
        assertEquals(0.125, m.getMeshSize(), 1e-12);
        m = new Mesh1D(0.0, 1.0, 4);
        m.addNode(1.5);                                   // nodes 0.125 ... 0.875, 1.5
        // 1.8125 = 1.5 + (1.5 - 0.875)/2, half the last node gap past the new node.
        assertEquals(1.8125, m.getRightBoundary(), 1e-12);
        for (double d : m.getGridBlockSizes()) assertTrue(d > 0.0);
        m = new Mesh1D(new double[] {0.0, 0.1, 1.0});     // nodes 0.05, 0.55
        m.addNode(0);                                     // new first node 1.5*0.05 - 0.5*0.55 = -0.2
        // -0.325 = -0.2 - (0.05 + 0.2)/2, mirroring the right-side rule.
        assertEquals(-0.325, m.getLeftBoundary(), 1e-12);
        for (double d : m.getGridBlockSizes()) assertTrue(d > 0.0);
    }

    @Test
    public void meshPrintsASmallValueWithItsExponent() {
        Mesh1D m = new Mesh1D(new double[] {0.0, 1.2345678e-5, 1.0});
        // The expected mantissa keeps six digits without rounding up.
        assertTrue(m.toString().contains("grid line i = 1 -> 1.23456E-5"));
    }

    @Test
    public void upwindStepConservesMassInAColumnWithVerticalFlow() throws WellPosedProblemException {
        // 1x1x3 column of unit height cells, upward velocity 1 on the inner z faces, none on the outer.
        UpwindSaturationObject u = new UpwindSaturationObject(new double[] {1.0, 0.0, 0.0}, null, 1, 1, 3,
            new double[] {0.0, 1.0}, new double[] {0.0, 1.0}, new double[] {0.0, 1.0, 2.0, 3.0},
            new double[6], new double[6], new double[] {0.0, 1.0, 1.0, 0.0}, 0.25, null);
        u.takeAStep(false);
        double[] s = u.getUnew();
        // Cell 0 loses 1 × 1 × 0.25 = 0.25 to cell 1, and cell 2 stays empty because cell 1 was
        // empty before the step.
        assertEquals(0.75, s[0], 1e-12);
        assertEquals(0.25, s[1], 1e-12);
        assertEquals(0.0, s[2], 1e-12);
    }
}
