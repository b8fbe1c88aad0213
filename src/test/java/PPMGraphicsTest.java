/*
 * Checks PPMGraphics by writing its images as binary PPM files and reading the pixel bytes back,
 * and checks that ImageCanvas paints an image that was still loading. The pixels helper is the
 * common path: each test builds a PPMGraphics from gridded or per-point data and a colour map,
 * sets options such as the cubic filter or a border, and compares the returned rows with colour
 * levels, other pixels or a formula. The tests expect gridded data to span the unit square at size
 * pixels per side, so size 8 gives 64 pixels, and a domain twice as tall gives twice the rows.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;
import javax.imageio.ImageIO;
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
        // Only the first 20 bytes are decoded, so the header must fit in them; splitting on space
        // and newline gives magic, width, height and maximum value.
        String[] head = new String(b, 0, 20, "US-ASCII").split("[ \n]");
        assertEquals("P6", head[0]);
        int n = Integer.parseInt(head[1]) * Integer.parseInt(head[2]);
        // The raster starts after those four words and their four separators; for "P6 12 12 255"
        // and a newline, start is 2 + 2 + 2 + 3 + 4 = 13.
        int start = head[0].length() + head[1].length() + head[2].length() + head[3].length() + 4;
        // The file must be exactly header plus three bytes per pixel, so a short raster or
        // trailing bytes fail here.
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
        // Six distinct greys mean each of the six data values gets its own level.
        assertEquals(6, levels.size());
    }

    @Test public void oneColumnAndOnePointDataMakeImages() throws Exception {
        int[][] px = pixels(new PPMGraphics(1, 4, new double[] {0, 1, 2, 3}, PPMGraphics.GREYSCALE_MAP), 8);
        assertEquals(64, px.length);
        // the top row shows the largest y, the last value
        assertTrue(px[0][0] > px[63][0]);
        // A single value makes an image too, though its data minimum equals its maximum.
        px = pixels(new PPMGraphics(1, 1, new double[] {7}, PPMGraphics.COLOR_MAP), 5);
        assertEquals(25, px.length);
    }

    @Test public void perPointCoordinatesMakeAGridImage() throws Exception {
        double[] x = {0.25, 0.75, 0.25, 0.75}, y = {0.25, 0.25, 0.75, 0.75};
        Set<Integer> levels = new TreeSet<>();
        // Points at the centres of the four quarters of the unit square form a 2 x 2 layout, so
        // four distinct levels are expected.
        int[][] px = pixels(new PPMGraphics(x, y, new double[] {0, 1, 2, 3}, PPMGraphics.GREYSCALE_MAP), 8);
        assertEquals(64, px.length);
        for (int[] p : px) levels.add(p[0]);
        assertEquals(4, levels.size());
    }

    @Test public void cubicFilterFollowsDataInItsForm() throws Exception {
        // x*y is in the filter's form, so the cells of the inner points show it exactly
        double[] d = new double[16];
        // d[k] is x*y at the centre of cell (k % 4, k / 4), with x = (i + 0.5) / 4 and y = (j +
        // 0.5) / 4.
        for (int k = 0; k < 16; k++) d[k] = (k % 4 + 0.5) * (k / 4 + 0.5) / 16;
        PPMGraphics p = new PPMGraphics(4, 4, d, PPMGraphics.GREYSCALE_MAP);
        p.setCubicFilter();
        int[][] px = pixels(p, 64);
        // Only pixels 16..47 are checked: the cells of the two inner points in each direction.
        for (int j = 16; j < 48; j++)
            for (int i = 16; i < 48; i++) {
                // Row j counts from the top, so its y is 1 - (j + 0.5) / 64.
                double f = (i + 0.5) / 64 * (1 - (j + 0.5) / 64);
                // Grey scales f linearly between d[0] and d[15]; at i = j = 16, f is about 0.1913,
                // and 256 * 0.2461 truncates to 62, with one level of slack.
                int grey = (int) (256 * (f - d[0]) / (d[15] - d[0]));
                assertEquals(grey, px[j * 64 + i][0], 1);
            }
    }

    @Test public void borderFramesTheWholePicture() throws Exception {
        double[] d = {0, 1, 2, 3, 4, 5};
        int[][] plain = pixels(new PPMGraphics(3, 2, d, PPMGraphics.COLOR_MAP), 8);
        PPMGraphics p = new PPMGraphics(3, 2, d, PPMGraphics.COLOR_MAP);
        p.setBorder(true);
        p.setBorderValue(2);
        int[][] framed = pixels(p, 8);
        assertEquals(144, framed.length);
        for (int j = 0; j < 12; j++)
            for (int i = 0; i < 12; i++) {
                boolean inside = i >= 2 && i < 10 && j >= 2 && j < 10;
                // Outside the inner 8 x 8 each pixel must be {0, 0, 0}; inside, pixel (i, j) must
                // equal plain pixel (i - 2, j - 2).
                assertArrayEquals(inside ? plain[(j - 2) * 8 + i - 2] : new int[3], framed[j * 12 + i]);
            }
    }

    @Test public void builtImageOfATallDomainHoldsTheWholePicture() throws Exception {
        Frame f = new Frame();
        // The frame gets a native peer before it is passed to buildImage; the finally block
        // disposes of it even when an assertion fails.
        f.addNotify();
        try {
            PPMGraphics p = new PPMGraphics(new double[] {0.25, 0.75}, new double[] {0.25, 0.75, 1.25, 1.75},
                                            new double[] {0, 1, 2, 3, 4, 5, 6, 7}, PPMGraphics.COLOR_MAP);
            int[][] px = pixels(p, 16);
            Image image = p.buildImage(f, 16);
            assertEquals(16, image.getWidth(null));
            assertEquals(32, image.getHeight(null));
            BufferedImage b = new BufferedImage(16, 32, BufferedImage.TYPE_INT_RGB);
            // Drawing the built image into an RGB buffer lets it be compared with the PPM raster,
            // row k / 16 and column k % 16.
            b.getGraphics().drawImage(image, 0, 0, null);
            for (int k = 0; k < px.length; k++)
                assertEquals(new Color(px[k][0], px[k][1], px[k][2]).getRGB(), b.getRGB(k % 16, k / 16));
        } finally {
            f.dispose();
        }
    }

    @Test public void canvasDrawsAnImageThatWasStillLoading() throws Exception {
        BufferedImage red = new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = red.getGraphics();
        g.setColor(Color.red);
        g.fillRect(0, 0, 6, 4);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(red, "png", png);
        // Toolkit decodes the PNG bytes asynchronously, so redraw may be called before the pixels
        // have arrived.
        Image loading = Toolkit.getDefaultToolkit().createImage(png.toByteArray());
        ImageCanvas canvas = new ImageCanvas(20, 20);
        canvas.redraw(0, 0, loading);
        MediaTracker tracker = new MediaTracker(canvas);
        tracker.addImage(loading, 0);
        // After the load finishes, painting must show the red image where redraw placed it.
        tracker.waitForAll();
        BufferedImage shown = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        canvas.paint(shown.getGraphics());
        assertEquals(Color.red.getRGB(), shown.getRGB(3, 2));
    }
}
