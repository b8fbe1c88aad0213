/**
 * Thrown by FormulaParser when a formula string cannot be evaluated.
 */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }
}
