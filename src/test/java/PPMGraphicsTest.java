import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PPMGraphicsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes the image and returns its pixels as {r, g, b} rows, after checking the P6 header. */
    int[][] pixels(PPMGraphics p, int size) throws Exception {
        File f = tmp.newFile();
        assertTrue(p.writePPM(f, size));
        byte[] b = Files.readAllBytes(f.toPath());
        String[] head = new String(b, 0, 20, "US-ASCII").split("[ \n]");
        assertEquals("P6", head[0]);
        int n = Integer.parseInt(head[1]) * Integer.parseInt(head[2]);
        int start = head[0].length() + head[1].length() + head[2].length() + head[3].length() + 4;
        assertEquals(start + 3 * n, b.length);
        int[][] px = new int[n][3];
        for (int i = 0; i < n; i++)
            for (int c = 0; c < 3; c++) px[i][c] = b[start + 3 * i + c] & 0xff;
        return px;
    }

    @Test public void greyscaleImageIsGrey() throws Exception {
        double[] data = {0, 1, 2, 3, 4, 5};
        Set<Integer> levels = new TreeSet<>();
        for (int[] p : pixels(new PPMGraphics(3, 2, data, PPMGraphics.GREYSCALE_MAP), 12)) {
            assertEquals(p[0], p[1]);
            assertEquals(p[0], p[2]);
            levels.add(p[0]);
        }
        assertEquals(6, levels.size());
    }

    @Test public void oneColumnAndOnePointDataMakeImages() throws Exception {
        int[][] px = pixels(new PPMGraphics(1, 4, new double[] {0, 1, 2, 3}, PPMGraphics.GREYSCALE_MAP), 8);
        assertEquals(64, px.length);
        // the top row shows the largest y, the last value
        assertTrue(px[0][0] > px[63][0]);
        px = pixels(new PPMGraphics(1, 1, new double[] {7}, PPMGraphics.COLOR_MAP), 5);
        assertEquals(25, px.length);
    }
}
