import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The map file reader's rules and the writer's round trip. */
public class MapObjectTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    MapObject read(String text) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), text.getBytes());
        MapObject m = new MapObject("m");
        return m.loadMap(f.getPath()) ? m : null;
    }

    static String zeros(int comps) { return "0 0 0 0 0 0\n".repeat(comps); }

    @Test
    public void readsEFormatAndPlainNumbersExactly() throws Exception {
        // 3 x 2 x 1: a component of six values over lines of any length; the first plain line
        // runs past its component and the rest of that line is dropped.
        MapObject m = read("3  *** nx\n2\n1\n1 2 3 4 5 6 99\n 0.100000E+01 -0.123456E+03\n"
                           + " 0.250000E-01 1.000000E-01 -0.5E+00 7\n" + zeros(7));
        assertEquals(9, m.getNumberOfComponents());
        assertEquals(6.0, m.getData()[5][0], 0.0);
        assertArrayEquals(new Double[] {1.0, -123.456, 0.025, 0.1, -0.5, 7.0},
                          new Double[] {m.getData()[0][1], m.getData()[1][1], m.getData()[2][1],
                                        m.getData()[3][1], m.getData()[4][1], m.getData()[5][1]});
        assertEquals(0.0, m.getData()[5][8], 0.0);
    }

    @Test
    public void fewerThanNineComponentsAndAShortComponent() throws Exception {
        MapObject two = read("3\n2\n1\n1 2 3 4 5 6\n" + zeros(1));
        assertEquals(2, two.getNumberOfComponents());
        assertArrayEquals(new double[] {0, 1.0 / 3, 2.0 / 3, 1}, two.getxGrid(), 1e-15);
        assertArrayEquals(new double[] {0, 0.5, 1}, two.getyGrid(), 0.0);
        assertEquals(2, two.getzGrid().length);
        // a file ending inside a component keeps the whole components before it
        MapObject shortOne = read("3\n2\n1\n1 2 3 4 5 6\n7 8\n");
        assertEquals(1, shortOne.getNumberOfComponents());
        assertEquals(4, shortOne.getxGrid().length);
        assertEquals(null, read("3\n2\n1\n1 2 3\n"));
    }

    @Test
    public void writtenMapReadsBackUnchanged() throws Exception {
        Double[][] d = new Double[4][9];
        String[] v = {"0.025", "0.1", "123.456", "-7.5E-5", "2.5E7", "0.3", "1", "0.123456", "-42"};
        for (int i = 0; i < 4; i++) for (int j = 0; j < 9; j++) d[i][j] = Double.valueOf(v[(i + j) % 9]);
        MapObject m = new MapObject("m", d, 2, 2, 1);
        File f = tmp.newFile(), g = tmp.newFile();
        assertTrue(m.writeMap(f.getPath()));
        MapObject back = new MapObject("back");
        assertTrue(back.loadMap(f.getPath()));
        assertArrayEquals(d, back.getData());
        back.writeMap(g.getPath());
        assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(g.toPath()));
    }

    static MapObject one(String name) throws Exception {
        Double[][] d = new Double[1][9];
        java.util.Arrays.fill(d[0], 1.0);
        return new MapObject(name, d, 1, 1, 1);
    }

    /** A map of the tree that cannot be written fails the save and stays unsaved; one that cannot be read fails the reload. */
    @Test
    public void treeSaveAndReloadReportAFailedMap() throws Exception {
        MapObject m = one("m"), c = one("c");
        m.addAssociatedMap(c);
        String root = tmp.getRoot().getPath();
        assertFalse(m.writeMaps(root));   // no folder m
        new File(root, "m").mkdir();
        assertFalse(m.writeMaps(root));   // no folder m/c
        assertFalse(m.isSaved());
        new File(root, "m/c").mkdir();
        assertTrue(m.writeMaps(root));
        assertTrue(m.isSaved());
        new File(root, "m/c/c.map").delete();
        assertFalse(m.reloadMaps(root));
    }

    /** A change to the root or to a child alone counts as a change to the tree. */
    @Test
    public void anyChangedMapMakesTheTreeModified() throws Exception {
        MapObject m = one("m"), c = one("c");
        m.addAssociatedMap(c);
        new File(tmp.getRoot(), "m/c").mkdirs();
        assertTrue(m.writeMaps(tmp.getRoot().getPath()));
        assertFalse(m.isModified());
        m.setMapName("m");
        assertTrue(m.isModified());
        assertTrue(m.writeMaps(tmp.getRoot().getPath()));
        c.setMapName("c");
        assertTrue(m.isModified());
    }
}
