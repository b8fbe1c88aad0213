/*
 * Runs averaging methods 5 to 8 as separate programs and checks the tensors read back, the input
 * files written, failure on a truncated output, and ExternalProcess on an idle kill and a missing
 * program. Before any test each class gets a program path under stubs. Each test builds an
 * averaging object, polls it until done with result and compares all nine components with
 * assertTensor. One test swaps in a shell script and restores the paths in a finally block.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Methods 5-8 run through the stand-ins in stubs/, built as JHomogenizer.homogenize builds them. */
public class ExternalCodesTest {

    /**
     * A fresh directory for each test, removed afterwards, receives the written input files and
     * the shell script.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The path resolves against the working directory, so the tests need to run from the directory
     * that holds stubs.
     */
    static String stub(String name) { return new File("stubs", name).getAbsolutePath(); }

    /** The setters are instance methods on static fields: objects with a null cell stop in testData and run nothing. */
    @BeforeClass
    public static void pointTheClassesAtTheStandIns() throws Exception {
        new THLBCodeAverage(new Double[1][9], 1, 1, 1, 999).setTHLBCodeLocation(stub("th"));
        new HomCodeAverage(new Double[1][9], 1, 1, 1, 999).setHomCodeLocation(stub("homcode"));
        new BVidalFracCodePermAverage(new Double[1][9], 1, 1, 1, 999).setBVidalFracCodePermLocation(stub("perm"));
        new BVidalFracCodeDispAverage(new Double[1][9], 1, 1, 1, 999).setBVidalFracCodeDispLocation(stub("disp"));
    }

    /** One coarse set of nx x ny x 1 blocks: xx = 1, 2, ... in block order, yy = 2 xx, zz = 1. */
    static Double[][] set(int nx, int ny) {
        // In block order, set(3, 3) gives xx 1..9 and yy 2..18, with every off-diagonal component
        // 0.0.
        Double[][] d = new Double[nx * ny][9];
        for (int i = 0; i < d.length; i++) {
            Arrays.fill(d[i], 0.0);
            d[i][0] = i + 1.0;
            d[i][4] = 2.0 * (i + 1);
            d[i][8] = 1.0;
        }
        return d;
    }

    static Double[] result(AverageObject a) throws InterruptedException {
        // Polls every 100 ms; the test timeout bounds the wait if getStatus never turns true.
        while (!a.getStatus())
            Thread.sleep(100);
        assertTrue("external code run failed", a.isValueOK());
        return a.getDoubleValue();
    }

    static void assertTensor(double[] expected, Double[] got) {
        // The tolerance is 1e-9 absolute for magnitudes up to 1 and relative beyond: an expected
        // 10 allows 1e-8.
        for (int i = 0; i < 9; i++)
            assertEquals("component " + i, expected[i], got[i], 1e-9 * Math.max(1.0, Math.abs(expected[i])));
    }

    @Test(timeout = 60000)
    public void method5THLBGivesTheAreaWeightedMean() throws Exception {
        // xx and yy both come out as 5, the mean of the xx values 1..9 over nine equal blocks.
        assertTensor(new double[] {5, 0, 0, 0, 5, 0, 0, 0, 1}, result(new THLBCodeAverage(set(3, 3), 3, 3, 1, 905)));
    }

    @Test(timeout = 60000)
    public void method6HomCodeGivesTheComponentMeans() throws Exception {
        // The component means are xx 5, yy 10 (from 2..18) and zz 1.
        assertTensor(new double[] {5, 0, 0, 0, 10, 0, 0, 0, 1}, result(new HomCodeAverage(set(3, 3), 3, 3, 1, 906)));
    }

    /** Ring of a 3x3 set: blocks 1-4 and 6-9, mean 5, covering 8/9 of the cell. */
    @Test(timeout = 60000)
    public void method7PermGivesTheRingMeanTimesItsShare() throws Exception {
        // (1 + 2 + 3 + 4 + 6 + 7 + 8 + 9) / 8 = 5, scaled by the ring's share 8/9.
        double k = 5.0 * 8 / 9;
        assertTensor(new double[] {k, 0, 0, 0, k, 0, 0, 0, 1},
            result(new BVidalFracCodePermAverage(set(3, 3), 3, 3, 1, 907)));
    }

    @Test(timeout = 60000)
    public void method8DispGivesTheRingWeightedDiffusion() throws Exception {
        // The two values are weighted by 8/9 and 1/9, and zz is expected to be 0.
        double d = 8.0 / 9 * 1e-11 + 1.0 / 9 * 1e-12;
        assertTensor(new double[] {d, 0, 0, 0, d, 0, 0, 0, 0},
            result(new BVidalFracCodeDispAverage(set(3, 3), 3, 3, 1, 908)));
    }

    /** Each key and value on its own line; the ring lists the bottom row, the ends of the middle rows, the top row. */
    @Test(timeout = 60000)
    public void inputFilesHoldOneKeyOrValuePerLineAndTheRingOnce() throws Exception {
        BVidalFracCodePermAverage perm = new BVidalFracCodePermAverage(set(4, 3), 4, 3, 1, 909);
        result(perm);
        // bvDataOutput writes the input file into the temporary folder; the file's first line is
        // not compared.
        assertTrue(perm.bvDataOutput(folder.getRoot().getPath()));
        List<String> lines = Files.readAllLines(new File(folder.getRoot(), "permInput.dat").toPath());
        // For 4 x 3 blocks the values are the ring: 1-4, then 5 and 8 from the middle row, then
        // 9-12. The 2 and 1 match the 2 x 1 blocks inside the ring.
        assertEquals(Arrays.asList("#taille_cellule_selon_x", "4", "#taille_cellule_selon_y", "3",
            "#taille_matrice_selon_x", "2", "#taille_matrice_selon_y", "1", "#raffinement_selon_x", "1",
            "#raffinement_selon_y", "1", "#permeabilite_dans_fracture_pour_chaque_sous_cellule"), lines.subList(1, 14));
        assertEquals(Arrays.asList("1.0", "2.0", "3.0", "4.0", "5.0", "8.0", "9.0", "10.0", "11.0", "12.0"),
            lines.subList(14, lines.size()));

        BVidalFracCodeDispAverage disp = new BVidalFracCodeDispAverage(set(4, 3), 4, 3, 1, 909);
        result(disp);
        assertTrue(disp.bvDataOutput(folder.getRoot().getPath()));
        lines = Files.readAllLines(new File(folder.getRoot(), "dispInput.dat").toPath());
        // A header plus twelve key lines, each followed by a value, gives 1 + 24 = 25 lines;
        // parseDouble throws if a value line is not a number.
        assertEquals(25, lines.size());
        assertEquals("#DONNEES_POUR_CAS_FRACTURE_AVEC_DIFFUSION_ET_CONVECTION_EN_2D", lines.get(0));
        for (int i = 1; i < 25; i += 2) {
            assertTrue(lines.get(i), lines.get(i).startsWith("#"));
            Double.parseDouble(lines.get(i + 1));
        }
        // The third pair repeats the interior width 2 found in the perm file.
        assertEquals(Arrays.asList("#taille_matrice_selon_x", "2"), lines.subList(5, 7));
    }

    /** Grid-only constructors keep the grid's ends: 0, 1, 3 across gives blocks of width 1 and 2. */
    @Test(timeout = 60000)
    public void gridOnlyConstructorsKeepTheEndsOfTheirGrids() throws Exception {
        // Each constructor gets its own grid array, so each one's last node can be checked
        // afterwards.
        Double[][] x = {{0.0, 1.0, 3.0}, {0.0, 1.0, 3.0}, {0.0, 1.0, 3.0}, {0.0, 1.0, 3.0}};
        Double[] y = {0.0, 1.0}, z = {0.0, 1.0};
        // Blocks of width 1 and 2 hold xx 1 and 2, giving (1 * 1 + 2 * 2) / 3 = 5/3. Only the
        // first run's tensor is compared; the other runs just have to succeed.
        double m = (1.0 * 1 + 2.0 * 2) / 3;
        assertTensor(new double[] {m, 0, 0, 0, m, 0, 0, 0, 1}, result(new THLBCodeAverage(set(2, 1), 2, 1, 1, 910, x[0], y, z)));
        result(new HomCodeAverage(set(2, 1), 2, 1, 1, 910, x[1], y, z));
        result(new BVidalFracCodePermAverage(set(2, 1), 2, 1, 1, 910, x[2], y, z));
        result(new BVidalFracCodeDispAverage(set(2, 1), 2, 1, 1, 910, x[3], y, z));
        for (Double[] g : x)
            assertEquals(3.0, g[2], 0.0);
    }

    /** An output file that ends after its first value fails the run, and the run still finishes. */
    @Test(timeout = 60000)
    public void aShortOutputFileFailsTheRun() throws Exception {
        File code = folder.newFile("short");
        // The script writes the same four lines, three non-numeric and one value, to each output
        // file name the four methods read.
        Files.write(code.toPath(), Arrays.asList("#!/bin/sh",
            "for f in thlbcOutput.dat prmprmhom.out permOutput.dat dispOutput.dat; do printf 'a\\nb\\nc\\n1.0\\n' > $f; done"));
        assertTrue(code.setExecutable(true));
        String c = code.getPath();
        try {
            new THLBCodeAverage(new Double[1][9], 1, 1, 1, 999).setTHLBCodeLocation(c);
            new HomCodeAverage(new Double[1][9], 1, 1, 1, 999).setHomCodeLocation(c);
            new BVidalFracCodePermAverage(new Double[1][9], 1, 1, 1, 999).setBVidalFracCodePermLocation(c);
            new BVidalFracCodeDispAverage(new Double[1][9], 1, 1, 1, 999).setBVidalFracCodeDispLocation(c);
            for (AverageObject a : new AverageObject[] {new THLBCodeAverage(set(3, 3), 3, 3, 1, 911),
                    new HomCodeAverage(set(3, 3), 3, 3, 1, 911), new BVidalFracCodePermAverage(set(3, 3), 3, 3, 1, 911),
                    new BVidalFracCodeDispAverage(set(3, 3), 3, 3, 1, 911)}) {
                while (!a.getStatus())
                    Thread.sleep(100);
                assertFalse(a.getClass().getName(), a.isValueOK());
            }
        } finally {
            // Restores the earlier program paths even when an assertion fails, so later tests are
            // unaffected.
            pointTheClassesAtTheStandIns();
        }
    }

    /** Killing when nothing runs does nothing; a program that cannot be started does not exit with 0. */
    @Test
    public void externalProcessIdleKillAndAProgramThatCannotStart() {
        // killCommand before any runCommand must do nothing; the program then run is a path in the
        // temporary folder that was never created.
        ExternalProcess p = new ExternalProcess(null, 100);
        p.killCommand();
        p.setCommand(new File(folder.getRoot(), "missing").getPath());
        p.runCommand();
        assertTrue("exit value " + p.getExitValue(), p.getExitValue() != 0);
    }
}
