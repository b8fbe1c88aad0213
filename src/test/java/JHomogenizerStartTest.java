/*
 * Runs the program's main entry and checks that a showing JHomogenizer frame titled Homogenization
 * GUI exists, then disposes it so it does not outlive the test.
 */
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import org.junit.Test;

public class JHomogenizerStartTest {

    @Test
    public void mainShowsTheHomogenizationWindow() throws Exception {
        JHomogenizer.main(new String[0]);
        Frame shown = null;
        for (Frame f : Frame.getFrames())
            if (f instanceof JHomogenizer && f.isShowing()) shown = f;
        assertTrue("main window not showing", shown != null);
        assertTrue(shown.getTitle().equals("Homogenization GUI"));
        shown.dispose();
    }
}
