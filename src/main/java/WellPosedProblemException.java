/**
 * Problem Specific Exception Class
 */

public class WellPosedProblemException extends Exception {
    private String message;    //  A textual message describing the exception

    public WellPosedProblemException(String message) {
        // The message is kept here and not passed to Exception, so only toString returns it.
        this.message = message;
    }

    public String toString() {
        return message;
    }

}
