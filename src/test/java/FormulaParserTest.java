/*
 * Checks the formula parser through one helper that builds a parser over the text and evaluates it
 * with a single complex variable x, whose imaginary part is zero, keeping only the real part. One
 * test checks precedence, powers, unary minus, exponent notation, functions and variables, and the
 * other checks that malformed or unknown input throws ParseException.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import org.junit.Test;

public class FormulaParserTest {

    private static double eval(String s, double x) throws ParseException {
        FormulaParser p = new FormulaParser(new ByteArrayInputStream(s.getBytes()));
        return p.evaluateC(s, new String[] {"x"}, new ComplexNumber[] {new ComplexNumber(x, 0.0)}).Re();
    }

    @Test
    public void followsPrecedencePowerUnaryMinusFunctionsAndVariables() throws ParseException {
        assertEquals(7.0, eval("1+2*3", 0), 1e-12);
        assertEquals(9.0, eval("(1+2)*3", 0), 1e-12);
        // -2^2 gives -4, so the power binds tighter than the leading minus: -(2^2).
        assertEquals(-4.0, eval("-2^2", 0), 1e-12);
        assertEquals(0.5, eval("2^-1", 0), 1e-12);
        assertEquals(1.0, eval("1.0/(1.0)", 0), 1e-12);
        assertEquals(1e-5, eval("1e-5", 0), 1e-20);
        assertEquals(5.0, eval("1+x*2", 2), 1e-12);
        assertEquals(1.0, eval("sin(x)^2+cos(x)^2", 0.7), 1e-12);
        assertEquals(Math.exp(1.5), eval("exp(x)", 1.5), 1e-12);
    }

    @Test
    public void rejectsUnknownNamesSyntaxErrorsAndEmptyInput() {
        // Each string must throw, including the empty one, so reaching fail means it was accepted.
        for (String bad : new String[] {"NOTHING", "1+", "(1", "2*)", "", "foo(1)"}) {
            try {
                eval(bad, 0);
                fail("no ParseException for '" + bad + "'");
            } catch (ParseException expected) {
            }
        }
    }
}
