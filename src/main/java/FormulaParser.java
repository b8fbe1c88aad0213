/*
 * Evaluates a formula string to a ComplexNumber by recursive descent, with one method per
 * precedence level. evaluateC stores the text, a read position and the name and value arrays in
 * fields. It then calls sum, which calls product, then unary, then power, then primary; primary
 * recurses back into sum for brackets and function arguments. Every token test goes through take,
 * which skips whitespace first, so blanks may stand between any two tokens. Numbers parse as real
 * values, and names resolve to the supplied values or, before a bracket, to a static ComplexNumber
 * function found by reflection.
 */
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Evaluates formula strings with ComplexNumber arithmetic: numbers, named variables,
 * + - * /, ^ as power, unary minus, brackets and calls of ComplexNumber's one-argument
 * functions (sin, cos, exp, log, sqrt, ...).
 */
public class FormulaParser {

    private InputStream input;
    private String text;
    private int pos;
    private String[] names;
    private ComplexNumber[] values;

    public FormulaParser(InputStream input) {
        this.input = input;
    }

    public void ReInit(InputStream input) {
        this.input = input;
    }

    /**
     * Evaluates expression with names[i] bound to values[i].
     * @throws ParseException for a syntax error, an unknown name or an empty expression
     */
    public ComplexNumber evaluateC(String expression, String[] names, ComplexNumber[] values) throws ParseException {
        if (expression == null) throw new ParseException("No expression");
        // Each call resets text, pos, names and values, so no state from an earlier evaluation is
        // read.
        this.text = expression;
        this.pos = 0;
        this.names = names;
        this.values = values;
        ComplexNumber result = sum();
        // Only trailing blanks may follow the top-level sum: for "2 3" the sum stops before the 3
        // and this reports Unexpected '3' at 2. An empty or all-blank expression has already
        // failed in primary with Unexpected end.
        skipBlanks();
        if (pos < text.length()) throw new ParseException("Unexpected '" + text.charAt(pos) + "' at " + pos + " in " + text);
        return result;
    }

    private ComplexNumber sum() throws ParseException {
        ComplexNumber result = product();
        // Looping rather than recursing on the right makes + and - left-associative: 1-2-3 gives
        // (1-2)-3 = -4.
        while (true) {
            if (take('+')) result = ComplexNumber.add(result, product());
            else if (take('-')) result = ComplexNumber.subtract(result, product());
            else return result;
        }
    }

    private ComplexNumber product() throws ParseException {
        ComplexNumber result = unary();
        // The same loop makes * and / left-associative: 8/2/2 gives 2.
        while (true) {
            if (take('*')) result = ComplexNumber.multiply(result, unary());
            else if (take('/')) result = ComplexNumber.divide(result, unary());
            else return result;
        }
    }

    private ComplexNumber unary() throws ParseException {
        // Unary minus applies to a whole power, so -2^2 parses as -(2^2) = -4, and repeated signs
        // such as --3 recurse.
        if (take('-')) return unary().negativeOf();
        if (take('+')) return unary();
        return power();
    }

    private ComplexNumber power() throws ParseException {
        ComplexNumber base = primary();
        if (!take('^')) return base;
        // The exponent is parsed with unary, so it may carry a sign and contain ^ itself: 2^3^2
        // reads as 2^(3^2) = 2^9 = 512, right-associative.
        ComplexNumber exponent = unary();
        // An exponent whose imaginary part is exactly 0.0 goes to pow with its real part; any
        // other exponent uses exp(exponent * log(base)).
        if (exponent.Im() == 0.0) return base.pow(exponent.Re());
        return ComplexNumber.multiply(exponent, base.log()).exp();
    }

    private ComplexNumber primary() throws ParseException {
        skipBlanks();
        if (take('(')) {
            ComplexNumber result = sum();
            expect(')');
            return result;
        }
        // A leading digit or dot starts a number; a sign is never part of it, since unary handles
        // signs.
        if (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) return number();
        if (pos < text.length() && Character.isLetter(text.charAt(pos))) {
            int start = pos;
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) pos++;
            String name = text.substring(start, pos);
            // A name followed by '(' is always a function call, even when the same name is also in
            // names.
            if (take('(')) {
                ComplexNumber argument = sum();
                expect(')');
                return call(name, argument);
            }
            // Names are compared in order and the first match wins; with names null, every bare
            // name is unknown.
            for (int i = 0; names != null && i < names.length; i++) {
                if (name.equals(names[i])) return new ComplexNumber(values[i]);
            }
            throw new ParseException("Unknown name " + name + " in " + text);
        }
        throw new ParseException((pos < text.length() ? "Unexpected '" + text.charAt(pos) + "'" : "Unexpected end") + " at " + pos + " in " + text);
    }

    private ComplexNumber number() throws ParseException {
        int start = pos;
        while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) pos++;
        // An e or E counts as an exponent only when digits follow the optional sign; otherwise pos
        // returns to mark, so "2e" yields 2 and leaves the e for evaluateC to report.
        if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
            int mark = pos++;
            if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) pos++;
            if (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                while (pos < text.length() && Character.isDigit(text.charAt(pos))) pos++;
            } else {
                pos = mark;
            }
        }
        try {
            // A run of digits and dots such as 1.2.3 reaches parseDouble, and its
            // NumberFormatException becomes a Bad number error.
            return new ComplexNumber(Double.parseDouble(text.substring(start, pos)), 0.0);
        } catch (NumberFormatException e) {
            throw new ParseException("Bad number " + text.substring(start, pos) + " in " + text);
        }
    }

    private ComplexNumber call(String name, ComplexNumber argument) throws ParseException {
        try {
            // getMethod finds only a public method with this name taking one ComplexNumber; only a
            // static one is invoked, and an instance method leaves result null.
            Method m = ComplexNumber.class.getMethod(name, ComplexNumber.class);
            Object result = Modifier.isStatic(m.getModifiers()) ? m.invoke(null, argument) : null;
            if (result instanceof ComplexNumber) return (ComplexNumber) result;
            // A Double result becomes a real ComplexNumber; null or any other type falls through
            // to the unknown function error.
            if (result instanceof Double) return new ComplexNumber((Double) result, 0.0);
        } catch (ReflectiveOperationException e) {
            // falls through to the unknown function message
        }
        throw new ParseException("Unknown function " + name + " in " + text);
    }

    private boolean take(char c) {
        // Blanks are skipped even when take then returns false, so pos may advance past whitespace
        // without consuming c.
        skipBlanks();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) throws ParseException {
        // The reported position lies after any blanks take skipped.
        if (!take(c)) throw new ParseException("Expected '" + c + "' at " + pos + " in " + text);
    }

    private void skipBlanks() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }
}
