import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * A representation of the effective moduli computed by the external
 * THLB code for a 9-component (3x3) Tensor Data representation.
 * The data received at each index holds the nine tensor components of
 * one grid block.  The value returned at any point is the single value
 * computed for the whole region.<BR>
 * <BR>
 * The computation is started by the constructor and runs in a separate
 * thread.  The object may be queried at any time; getStatus() reports
 * whether the computation has finished and isValueOK() whether it
 * succeeded.  Communication with the external homogenizer occurs via
 * the file system.<BR>
 * <BR>
 * An instance of this class covers one rectangular region, divided into
 * blocks by the given grid.<BR>
 *
 *@see AverageObject
 */

public class THLBCodeAverage extends AverageObject {

    /**
     * These settings are static, so a setter called on any instance changes them for every
     * instance, including runs that have not yet read them.
     */
    private static String userHome = System.getProperty("user.home");

    /**
     * The default path is built from the user's home directory. It is written as a command line
     * into the generated script, so it must name something the shell can run.
     */
    private static String homCodeLocation = userHome + File.separator +
        "/java/JHomogenizer/src/f90/THLBCode/th";

    private static String homCodeInputFileName = "noeud.dat";
    private static String homCodeInputFileNameA = "element.dat";
    private static String homCodeInputFileNameB = "perm.dat";
    private static String homCodeInputFileNameC = "grosmail.dat";
    private static String homCodeInputFileNameD = "nbrmail.dat";
    private static String homCodeOutputFileName = "thlbcOutput.dat";

    private Double[] value;
    private Double[][] data;
    private int nxhet;
    private int nyhet;
    private int nzhet;
    private int nxnyhet;
    private int nnhet;
    private Double xleft;
    private Double xright;
    private Double yleft;
    private Double yright;
    private Double zleft;
    private Double zright;
    private Double[] xgrid;
    private Double[] ygrid;
    private Double[] zgrid;
    private Double xcenter;
    private Double ycenter;
    private Double zcenter;
    private Thread computeThread;
 
    /**
     * Constructor.
     *
     *@param data Data Indexed by block.  Each block is
     * containing all nine components of a tensor.
     *
     *@param blocksX Number of blocks in X direction.
     *
     *@param blocksY Number of blocks in Y direction.
     *
     *@param blocksZ Number of blocks in Z direction.
     *
     *@param tag identifier used to name the run directory on disk.
     *
     *@exception BadArraySizeException if the dimensions of data do not match
     * the sizes given.
     *
     *@throws BadArraySizeException data size doesn't match block specifications.
     */
    public THLBCodeAverage(Double[][] data, int blocksX, int blocksY,
            int blocksZ, int tag) throws BadArraySizeException {
        // A null boundary defaults to 0 on the left and 1 on the right, or to the end of a supplied
        // grid, and a null grid gives a uniform grid of the given block count. With every optional
        // argument null the region is the unit cube.
        this(data, blocksX, blocksY, blocksZ, tag, null, null, null,
            null, null, null, null, null, null);
    }

    /**
     * Constructor.
     *
     *@param data Data Indexed by block.  Each block is
     * containing all nine components of a tensor.
     *
     *@param blocksX Number of blocks in X direction.
     *
     *@param blocksY Number of blocks in Y direction.
     *
     *@param blocksZ Number of blocks in Z direction.
     *
     *@param tag identifier used to name the run directory on disk.
     *
     *@exception BadArraySizeException if the dimensions of data do not match
     * the sizes given.
     *
     *@throws BadArraySizeException data size doesn't match block specifications.
     */
    public THLBCodeAverage(Double[][] data, int blocksX, int blocksY,
            int blocksZ, int tag, Double xleft, Double xright,
            Double yleft, Double yright, Double zleft, Double zright)
            throws BadArraySizeException {
        this(data, blocksX, blocksY, blocksZ, tag, xleft, xright, yleft,
            yright, zleft, zright, null, null, null);
    }

    /**
     * Constructor.
     *
     *@param data Data Indexed by block.  Each block is
     * containing all nine components of a tensor.
     *
     *@param blocksX Number of blocks in X direction.
     *
     *@param blocksY Number of blocks in Y direction.
     *
     *@param blocksZ Number of blocks in Z direction.
     *
     *@param tag identifier used to name the run directory on disk.
     *
     *@exception BadArraySizeException if the dimensions of data do not match
     * the sizes given.
     *
     *@throws BadArraySizeException data size doesn't match block specifications.
     */
    public THLBCodeAverage(Double[][] data, int blocksX, int blocksY,
            int blocksZ, int tag, Double[] xgrid, Double[] ygrid,
            Double[] zgrid) throws BadArraySizeException {
        this(data, blocksX, blocksY, blocksZ, tag, null, null, null,
            null, null, null, xgrid, ygrid, zgrid);
    }

    /**
     * Constructor.
     *
     *@param data Data Indexed by block.  Each block is
     * containing all nine components of a tensor.
     *
     *@param blocksX Number of blocks in X direction.
     *
     *@param blocksY Number of blocks in Y direction.
     *
     *@param blocksZ Number of blocks in Z direction.
     *
     *@param tag identifier used to name the run directory on disk.
     *
     *@exception BadArraySizeException if the dimensions of data do not match
     * the sizes given.
     *
     *@throws BadArraySizeException data size doesn't match block specifications.
     */
    public THLBCodeAverage(Double[][] data, int blocksX, int blocksY,
            int blocksZ, int tag, Double xleft, Double xright,
            Double yleft, Double yright, Double zleft, Double zright,
            Double[] xgrid, Double[] ygrid, Double[] zgrid)
            throws BadArraySizeException {

        this.data = data;

        //  Number of blocks in each direction.

        this.nxhet = blocksX;
        this.nyhet = blocksY;
        this.nzhet = blocksZ;
        this.tag = tag;

        //  Default parameters - left and right boundary points.

        if (xleft != null) {
            this.xleft = xleft;
        } else {
            this.xleft = new Double(0.);
        }

        if (xright != null) {
            this.xright = xright;
        } else {
            this.xright = new Double(1.);
        }

        if (yleft != null) {
            this.yleft = yleft;
        } else {
            this.yleft = new Double(0.);
        }

        if (yright != null) {
            this.yright = yright;
        } else {
            this.yright = new Double(1.);
        }

        if (zleft != null) {
            this.zleft = zleft;
        } else {
            this.zleft = new Double(0.);
        }

        if (zright != null) {
            this.zright = zright;
        } else {
            this.zright = new Double(1.);
        }

        //  Sort the boundary points

        if (this.xleft.doubleValue() > this.xright.doubleValue()) {
            // Reversed bounds are accepted and swapped, so a left of 5 and a right of 2 become the
            // interval from 2 to 5.
            Double temp = this.xleft;
            this.xleft = this.xright;
            this.xright = temp;
        }

        if (this.yleft.doubleValue() > this.yright.doubleValue()) {
            Double temp = this.yleft;
            this.yleft = this.yright;
            this.yright = temp;
        }

        if (this.zleft.doubleValue() > this.zright.doubleValue()) {
            Double temp = this.zleft;
            this.zleft = this.zright;
            this.zright = temp;
        }

        //  Calculate the grid

        if (xgrid != null) {
            this.xgrid = xgrid;
            // A supplied grid of n + 1 points defines n blocks; four points give three blocks.
            this.nxhet = this.xgrid.length - 1;
        } else {
            this.xgrid = computeGrid(this.xleft, this.xright, this.nxhet);
        }
        // When a grid is passed in, the field refers to the caller's array, so this sort and the
        // endpoint replacement below change that array too. Every entry must be non-null, since
        // sorting a Double array with a null entry throws NullPointerException.
        Arrays.sort(this.xgrid);

        if (ygrid != null) {
            this.ygrid = ygrid;
            this.nyhet = this.ygrid.length - 1;
        } else {
            this.ygrid = computeGrid(this.yleft, this.yright, this.nyhet);
        }
        Arrays.sort(this.ygrid);

        if (zgrid != null) {
            this.zgrid = zgrid;
            this.nzhet = this.zgrid.length - 1;
        } else {
            this.zgrid = computeGrid(this.zleft, this.zright, this.nzhet);
        }
        Arrays.sort(this.zgrid);

        // Blocks are stored with x varying fastest, then y, then z, so block (ix, iy, iz), counted
        // from 0, is at ix + nxhet * iy + nxnyhet * iz.
        this.nxnyhet = nxhet * nyhet;
        this.nnhet = nxnyhet * nzhet;

        //  Test these against the array size.

        if (this.data.length != nnhet) {
            // The check uses the block counts after a supplied grid has set them; a 3 by 3 by 1
            // region needs exactly 9 rows of data.
            throw new BadArraySizeException(
                "Array the wrong size in THLBCodeAverage");
        }

        //  A boundary that was not given is taken from the end of the grid

        if (xleft == null) {
            this.xleft = this.xgrid[0];
        }
        if (xright == null) {
            this.xright = this.xgrid[this.nxhet];
        }
        if (yleft == null) {
            this.yleft = this.ygrid[0];
        }
        if (yright == null) {
            this.yright = this.ygrid[this.nyhet];
        }
        if (zleft == null) {
            this.zleft = this.zgrid[0];
        }
        if (zright == null) {
            this.zright = this.zgrid[this.nzhet];
        }

        //  Test endpoints of the grid against left and right boundaries

        if (this.xleft.doubleValue() != this.xgrid[0].doubleValue()) {
            // The outermost grid points are forced onto the given boundaries, so the grid always
            // starts at left and ends at right, even when a supplied grid does not.
            this.xgrid[0] = this.xleft;
        }
        if (this.xright.doubleValue() != this.xgrid[this.nxhet].doubleValue()) {
            this.xgrid[this.nxhet] = this.xright;
        }

        if (this.yleft.doubleValue() != this.ygrid[0].doubleValue()) {
            this.ygrid[0] = this.yleft;
        }
        if (this.yright.doubleValue() != this.ygrid[this.nyhet].doubleValue()) {
            this.ygrid[this.nyhet] = this.yright;
        }

        if (this.zleft.doubleValue() != this.zgrid[0].doubleValue()) {
            this.zgrid[0] = this.zleft;
        }
        if (this.zright.doubleValue() != this.zgrid[this.nzhet].doubleValue()) {
            this.zgrid[this.nzhet] = this.zright;
        }

        //  Set the completion status to not completed
        //  Use the thread to perform the computation in background

        done = false;
        // The flags and the result array are set before the thread starts, because run() may begin
        // at once and the getters may be called before it ends. Until a successful read every
        // component of value is null.
        ok = false;
        value = new Double[9];
        // The worker runs this object while the constructor is still finishing, so every field it
        // reads must be assigned above this point.
        computeThread = new Thread(this);
        computeThread.start();
    }
 
    /**
     * Run routine for the THLBCodeAverage class.  Tests the data, runs
     * the external computation and records the result.
     */
    public void run() {

        //  compute default cell center
        
        computeCellCenter();

        //  Set up to invoke external computation

        if (testData()) {
            computeCellCenter();

            //  compute the value with the external code

            if (computeValue()) {
                // ok is set only after computeValue() returns, so isValueOK() stays false while
                // the external code runs.
                ok = true;
            } else {
                ok = false;
            }
        } else {
            ok = false;
        }
                
        //  Signal completion of the calculation.

        done = true;

        //  Destroy the thread.

        computeThread = null;
    }
   
    
    /**
     * set the location of the THLBCode
     *
     *@param location The location of the THLBCode.
     */
    public void setTHLBCodeLocation(String location) {
        // The field is static, so the new location applies to every instance.
        homCodeLocation = location;
    }

    /** 
     * Set the input file name for the THLBCode
     *
     *@param filename The input file name 
     */
    public void setTHLBCodeInputFileName(String filename) {
        homCodeInputFileName = filename;
    }

    /** 
     * Set the output file name for the THLBCode
     *
     *@param filename The output file name 
     */
    public void setTHLBCodeOutputFileName(String filename) {
        homCodeOutputFileName = filename;
    }

    /** 
     * Retrieve the location of the THLBCode
     *
     *@return location The location of the THLBCode 
     */
    public String getTHLBCodeLocation() {

        return homCodeLocation;
    }

    /** 
     * Retrieve the input file name for the THLBCode
     *
     *@return The input file name 
     */
    public String getTHLBCodeInputFileName() {

        return homCodeInputFileName;
    }

    /** 
     * Retrieve the output file name for the THLBCode
     *
     *@return The output file name 
     */
    public String getTHLBCodeOutputFileName() {

        return homCodeOutputFileName;
    }

    /** 
     * test the input data for null values.  Each entry in use must
     * have a value.
     *
     *@return false if the any position in use has a null value.  True
     * otherwise.
     */
    public boolean testData() {

        //  loop over the data

        for(int iz = 1; iz <= nzhet; iz++) {
            int ioffz = (iz - 1) * nxnyhet;
            for(int iy = 1; iy <= nyhet; iy++) {
                int ioffy = ioffz + (iy - 1) * nxhet;
                for(int ix = 1; ix <= nxhet; ix++) {
                    // The loop indices start at 1, and idx is the 0-based block position; for
                    // nxhet = nyhet = 3, ix = 3, iy = 2, iz = 1 gives ioffy = 3 and idx = 5.
                    int idx = ix + ioffy - 1;

                    //  Test for usage of the index

                    for(int k = 0; k < 9; k++) {
                        // Every row must have at least nine entries. The test stops at the first
                        // null component it finds and reports its indices.
                        if(data[idx][k] == null) {
                            System.out.println(
                             "THLBCodeAverage: data test failure:" +
                             "\n   x index =       " + ix +
                             "\n   y index =       " + iy +
                             "\n   z index =       " + iz +
                             "\n   spatial index = " + idx +
                             "\n   component index = " + k);
                            return false;
                        }
                    }
                }
            }
        }

        //  passed all the tests for validity

        return true;
    }
    
    /**
     * Writes the input files and a shell script, runs the THLBCode and
     * reads back its result.
     *
     * @return true if the computation completed and the result was read
     */
    public boolean computeValue() {

        //  Make sure the program can be used

        String fileSep = File.separator;
        // A null location or file name fails the run before anything is written to disk.
        if (homCodeLocation == null) {
            return false;
        }
        if (homCodeInputFileName == null) {
            return false;
        }
        if (homCodeInputFileNameA == null) {
            return false;
        }
        if (homCodeInputFileNameB == null) {
            return false;
        }
        if (homCodeInputFileNameC == null) {
            return false;
        }
        if (homCodeInputFileNameD == null) {
            return false;
        }
        if (homCodeOutputFileName == null) {
            return false;
        }

        //  create a run directory under the work directory

        String shellName = "homshell";
        // The run directory is relative to the process working directory, for example
        // tmp/thlbData0 for tag 0. Instances with the same tag share it and overwrite each other's
        // files.
        String runDir = "tmp" + fileSep + "thlbData" +
            (new Integer(getTag())).toString().trim();
        File runDirFile = new File(runDir);
        if (!runDirFile.exists()) {
            runDirFile.mkdirs();
        }

        //  output the data for the problem

        lbcDataOutput(runDir);

        //  Create the shell program.

        File runFile = new File(runDir, shellName);
        try {
            FileWriter fw = new FileWriter(runFile);
            try {
                String line = "# shell script to run THLBCode from JHomogenizer\n";
                fw.write(line, 0, line.length());
                line = "# generated automatically - can be erased at any time\n\n";
                fw.write(line, 0, line.length());
                File dirFile = runFile.getParentFile();
                // The script changes to the absolute run directory, so the code runs with the don,
                // resultats and divers subdirectories beside it.
                line = "# change to the directory in which to run the code\n" +
                    "cd " + dirFile.getAbsolutePath() + "\n\n";
                fw.write(line, 0, line.length());
                
                // These tests use csh syntax, so the script must be run by /bin/csh as below. Each
                // subdirectory is created only when it is missing.
                line = "\nif(!(-e don)) mkdir don";
                fw.write(line, 0, line.length());
                line = "\nif(!(-e resultats)) mkdir resultats";
                fw.write(line, 0, line.length());
                line = "\nif(!(-e divers)) mkdir divers\n\n";
                fw.write(line, 0, line.length());

                line = "# run the code\n" +
                    homCodeLocation + "\n\n";
                fw.write(line, 0, line.length());
            } catch (IOException e1) {
                // Any write error fails the whole run.
                return false;
            }
            fw.flush();
            fw.close();
        } catch (IOException ie) {
            return false;
        }

        //  Change permissions on the file

        ExternalProcess proc = new ExternalProcess(null, 2000);
        proc.setCommand("chmod +x " + runDir + File.separator + shellName);
        proc.runCommand();
        // Waits until getStatus() reports false; an interrupt is ignored and the wait goes on.
        while (proc.getStatus()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {

            }
        }

        //  run the program
        
        proc = new ExternalProcess(null, 2000);
        // The script path gets a leading ./ so it resolves against the working directory, as the
        // run directory does.
        proc.setCommand("/bin/csh ." + File.separator + runDir+
            File.separator + shellName);
        proc.runCommand();
        while (proc.getStatus()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {

            }
        }

        //  test the return value

        if (proc.getExitValue() != 0) {
            // A nonzero exit status fails the run before the output file is read.
            return false;
        }

        //  get the data from the output file

        if (!lbcDataInput(runDir)) {
            return false;
        }

        //  Signal to observers that the calculation has been done

        this.notifyObservers();
        
        return true;
    }

    /**
     * purpose: write the input data files for the THLBCode
     * internal:
     * input:
     *
     *@param dir The run directory
     *
     *@return true if completed normally
     */
    public boolean lbcDataOutput(String dir) {

        //  orient inputs for THLBCode with local directories

        String ddir = dir + File.separator + "don";
        // The input files go into the don subdirectory of the run directory; mkdirs leaves an
        // existing directory as it is.
        new File(ddir).mkdirs();

        //  Output the coordinates of the grid points

        File nodeFile = new File(ddir, homCodeInputFileName);
        try {
            FileWriter fw = new FileWriter(nodeFile);
            try {
                for(int y = 0; y <= nyhet; y++) {
                    int yoffset = y * (nxhet + 1);
                    for(int x = 0; x <= nxhet; x++) {
                        // Nodes are numbered from 1 with x varying fastest, so node (x, y) is x +
                        // 1 + y * (nxhet + 1); for nxhet = 3 the point (0, 1) is node 5. Only x
                        // and y coordinates are written, so the z grid has no effect on the mesh.
                        String line = (new Integer(x + 1 + yoffset)).toString() +
                            "    " + xgrid[x] + "    " + ygrid[y] + "\n";
                        fw.write(line, 0, line.length());
                    }
                }
            } catch (IOException e1) {
                return false;
            }
            fw.flush();
            fw.close();
        } catch (IOException ie) {
            return false;
        }

        //  Output the element list for the THLBCode

        File elementFile = new File(ddir, homCodeInputFileNameA);
        try {
            FileWriter fw = new FileWriter(elementFile);
            try {

                //  Output the element connectivity

                for(int y = 0; y < nyhet; y++) {
                    int yoffset = y * (nxhet + 1);
                    int idx = y * nxhet;
                    for(int x = 0; x < nxhet; x++) {
                        // Elements are numbered from 1 in the same x-fastest order as the blocks.
                        // Each lists its four corner nodes counterclockwise from the lower left;
                        // for nxhet = 3 the element at x = 0, y = 0 is element 1 with nodes 1 2 6
                        // 5.
                        int el0 = x + 1 + idx;
                        int el1 = x + 1 + yoffset;
                        int el2 = el1 + 1;
                        int el3 = el2 + nxhet + 1;
                        int el4 = el1 + nxhet + 1;
                        String line = (new Integer(el0)).toString() +
                            "    " + (new Integer(el1)).toString() +
                            "    " + (new Integer(el2)).toString() +
                            "    " + (new Integer(el3)).toString() +
                            "    " + (new Integer(el4)).toString() + "\n";
                        fw.write(line, 0, line.length());
                    }
                }
            } catch (IOException e) {
                return false;
            }
            fw.flush();
            fw.close();
        } catch (IOException ie) {
            return false;
        }

        //  Output the material type list for the THLBCode

        File permFile = new File(ddir, homCodeInputFileNameB);
        try {
            FileWriter fw = new FileWriter(permFile);
            try {

                //  Output the element material type.

                for(int y = 0; y < nyhet; y++) {
                    int yoffset = y * (nxhet + 1);
                    int idx = y * nxhet;
                    for(int x = 0; x < nxhet; x++) {
                        // Only the first tensor component of each block is written, one line per
                        // element in element order. idx has no z offset, so only blocks of the
                        // first z layer reach the code.
                        String line = data[x + idx][0].toString() + "\n";
                        fw.write(line, 0, line.length());
                    }
                }
            } catch (IOException e) {
                return false;
            }
            fw.flush();
            fw.close();
        } catch (IOException ie) {
            return false;
        }

        //  Output the number of boundary nodes for the THLBCode

        File grosFile = new File(ddir, homCodeInputFileNameC);
        try {
            FileWriter fw = new FileWriter(grosFile);
            try {
                // The count is followed by the four corners of the x-y rectangle, listed
                // counterclockwise from (xleft, yleft).
                String line = "4\n";
                fw.write(line, 0, line.length());

                //  Output the boundary nodes

                line = xleft.toString() + "   " +
                    yleft.toString() + "\n";
                fw.write(line, 0, line.length());
                line = xright.toString() + "   " +
                    yleft.toString() + "\n";
                fw.write(line, 0, line.length());
                line = xright.toString() + "   " +
                    yright.toString() + "\n";
                fw.write(line, 0, line.length());
                line = xleft.toString() + "   " +
                    yright.toString() + "\n";
                fw.write(line, 0, line.length());
            } catch (IOException e) {
                return false;
            }
            fw.flush();
            fw.close();
        } catch (IOException ie) {
            return false;
        }

        //  Output the mesh for the THLBCode

        File mailFile = new File(ddir, homCodeInputFileNameD);
        try {
            FileWriter fw = new FileWriter(mailFile);
            try {
                // The node count comes first, then the element count; a 3 by 3 grid gives 16 and
                // then 9.
                int nnodes = (nxhet + 1) * (nyhet + 1);
                String line = new Integer(nnodes).toString() + "\n";
                fw.write(line, 0, line.length());
                line = new Integer(nxnyhet).toString() + "\n";
                fw.write(line, 0, line.length());
            } catch (IOException e) {
                return false;
            }
            fw.flush();
            fw.close();
        } catch (IOException ie) {
            return false;
        }
        
        return true;
    }

    /**
     * purpose: read the output data from the THLBCode
     * internal:
     * input:
     *
     *@param dir The run directory
     *
     *@return true if the nine values were read
     */
    public boolean lbcDataInput(String dir) {

        //  Open the file

        File valueFile = new File(dir, homCodeOutputFileName);
        // The output file is read from the run directory itself, while the input files were
        // written to don.
        try {
            FileReader fr = new FileReader(valueFile);
            try {
                // The first three lines are discarded unread. The nine components must follow on
                // the next nine lines, one number per line; a blank line trims to an empty string,
                // which fails to parse and fails the read.
                LineNumberReader lr = new LineNumberReader(fr);

                //  Skip the three header lines

                lr.readLine();
                lr.readLine();
                lr.readLine();

                //  read the 9 data components

                int i = 0;
                while (i < 9) {
                    String line = lr.readLine();
                    // A file that ends early fails the read.
                    if (line == null) {
                        return false;
                    }
                    line = line.trim();

                    //  Convert the data value to a double

                    try {
                        // A line that does not parse returns false with value[i] unchanged.
                        // Components read before it stay in value, so value can hold a partial
                        // result after a failed read.
                        value[i] = Double.valueOf(line);
                        i++;
                    } catch (NumberFormatException ne) {
                        return false;
                    }
                }
                
                lr.close();
            } catch (IOException e) {
                return false;
            }
        } catch (FileNotFoundException fe) {
            return false;
        }
        return true;
    }
   
    /**
     * the function {@code mod(?, ?)} the analogy of fortran function.
     *
     *@param first
     *@param second
     *
     *@return FIRST - (FIRST / SECOND) * SECOND
     */
    public int mod(int first, int second) {
        
        // Java integer division truncates toward zero, so the result takes the sign of first:
        // mod(7, 3) = 1 and mod(-7, 3) = -7 - 3 * (-2) = -1. A second of zero throws
        // ArithmeticException.
        return first - second * (first / second);
    }
    /**
     * compute the grid coordinates for each index.
     *
     *@param left left boundary point
     *
     *@param right right boundary point
     *
     *@param number Number of blocks in that direction.
     *
     *@return grid of nodal values computed in the given direction..
     */
    public Double[] computeGrid(Double left, Double right, int number) {
        Double grid[] = null;
        grid = new Double[number + 1];
        // Interior points come from repeated addition and may drift by rounding; the last point is
        // set to right exactly. For left 0, right 150 and number 3 the grid is 0, 50, 100, 150.
        // With number 0 the array has one element, which ends up holding right, and a negative
        // number throws NegativeArraySizeException.
        double length = (right - left) / number;
        grid[0] = left;
        for(int i= 1; i < number; i++) {
            grid[i] = new Double(grid[i - 1].doubleValue() + length);
        }
        grid[number] = right;
        return grid;
    }

    /**
     * Compute the cell center
     */
    public void computeCellCenter() {

        //  Compute the center of the region

        xcenter = new Double(0.5 * (xleft.doubleValue() +
            xright.doubleValue()));
        ycenter = new Double(0.5 * (yleft.doubleValue() +
            yright.doubleValue()));
        zcenter = new Double(0.5 * (zleft.doubleValue() +
            zright.doubleValue()));
    }
   
    /**
     * Determines the effective moduli at a specific location.  The same
     * value computed by homogenization is returned for every location.
     *
     *@param x X position in the problem.
     *
     *@param y Y position in the problem.
     *
     *@param z Z position in the problem.
     *
     *@return Returns the effective moduli of the interpreted value
     * which is the effective moduli which should be at that point.
     */
    public Double[] getFunctionValue(Double x,Double y,Double z) {

        return getFunctionValue(x.doubleValue(), y.doubleValue(),
            z.doubleValue());
    }
    
    /**
     * Determines the effective moduli at a specific location.  The same
     * value computed by homogenization is returned for every location.
     *
     *@param x X position in the problem.
     *
     *@param y Y position in the problem.
     *
     *@param z Z position in the problem.
     *
     *@return Returns the effective moduli of the interpreted value
     * which is the effective moduli which should be at that point.
     */
    public Double[] getFunctionValue(double x,double y,double z) {
        
        // Returns the shared result array itself, so a change by the caller alters this object's
        // result. Its entries are null until a successful read.
        return value;
    }

    /**
     * Determines the effective moduli at a specific location.  The same
     * value computed by homogenization is returned for every location.
     *
     *@param x X position in the problem.
     *
     *@param y Y position in the problem.
     *
     *@param z Z position in the problem.
     *
     *@return Returns the effective moduli of the interpreted value
     * which is the effective moduli which should be at that point.
     */
    public double[] getfunctionValue(Double x,Double y,Double z) {

        return getfunctionValue(x.doubleValue(), y.doubleValue(),
            z.doubleValue());
    }
    
    /**
     * Determines the effective moduli at a specific location.  The same
     * value computed by homogenization is returned for every location.
     *
     *@param x X position in the problem.
     *
     *@param y Y position in the problem.
     *
     *@param z Z position in the problem.
     *
     *@return Returns the effective moduli of the interpreted value
     * which is the effective moduli which should be at that point.
     */
    public double[] getfunctionValue(double x,double y,double z) {
        
        double[] v = new double[9];
        for(int i = 0; i < 9; i++) {
            // Unboxing needs every component to be set, so call this only after isValueOK() is
            // true; a null entry throws NullPointerException.
            v[i] = value[i];
        }
        return v;
    }
    
    /**
     * Gets a pointer to the interpreted value.
     *
     *@return The interpreted value.
     */
    public Double[] getDoubleValue() {

        // Returns the shared array, not a copy.
        return value;
    }

    /**
     * Gets a copy of the interpreted value.
     *
     *@return The interpreted value.  Missing values are given as -1.
     */
    public double[] getdoubleValue() {
        
        double[] v = new double[9];
        for(int i = 0; i < 9; i++) {
            if (value[i] != null) {
                // -1 marks a component that was never read.
                v[i] = value[i];
            } else {
                v[i] = -1.;
            }
        }
        return v;
    }

    /**
     * Gets a reference to the data stored in this instance.
     *
     *@return The reference of the data.
     */
    public Double[][] getData() {
        // Returns the same array that was passed to the constructor, not a copy.
        return data;
    }
    
    /**
     * Gets the number of X blocks
     *
     *@return The number of X blocks
     */
    public int getNumberOfXBlocks() {

        return nxhet;
    }
    
    /**
     * Gets the number of Y blocks
     *
     *@return The number of Y blocks
     */
    public int getNumberOfYBlocks() {

        return nyhet;
    }
    
    /**
     * Gets the number of Z blocks
     *
     *@return The number of Z blocks
     */
    public int getNumberOfZBlocks() {

        return nzhet;
    }
    
    /**
     * Gets the total number of blocks
     *
     *@return The total number of blocks
     */
    public int getTotalBlocks() {

        return nnhet;
    }

    /**
     * Gets the X center
     *
     *@return The X center.
     */
    public Double getXCenter() {
        return xcenter;
    }
     
    /**
     * Gets the Y center
     *
     *@return The Y center.
     */
    public Double getYCenter() {
        return ycenter;
    }
    
    /**
     * Gets the Z center
     *
     *@return The Z center.
     */
    public Double getZCenter() {
        return zcenter;
    }
     
    /**
     * Gets the X center
     *
     *@return The X center.
     */
    public double getxCenter() {
        // xcenter is set by the worker thread, so this throws NullPointerException if called
        // before run() has started.
        return xcenter.doubleValue();
    }
     
    /**
     * Gets the Y center
     *
     *@return The Y center.
     */
    public double getyCenter() {
        return ycenter.doubleValue();
    }
    
    /**
     * Gets the Z center
     *
     *@return The Z center.
     */
    public double getzCenter() {
        return zcenter.doubleValue();
    }
     
    /**
     * Gets the X left
     *
     *@return The X left.
     */
    public Double getXLeft() {
        return xleft;
    }
     
    /**
     * Gets the X left
     *
     *@return The X left.
     */
    public double getxLeft() {
        return xleft.doubleValue();
    }
     
    /**
     * Gets the X Right
     *
     *@return The X right.
     */
    public Double getXRight() {
        return xright;
    }
     
    /**
     * Gets the X Right
     *
     *@return The X right.
     */
    public double getxRight() {
        return xright.doubleValue();
    }
     
    /**
     * Gets the Y left
     *
     *@return The Y left.
     */
    public Double getYLeft() {
        return yleft;
    }
     
    /**
     * Gets the Y left
     *
     *@return The Y left.
     */
    public double getyLeft() {
        return yleft.doubleValue();
    }
     
    /**
     * Gets the Y Right
     *
     *@return The Y right.
     */
    public Double getYRight() {
        return yright;
    }
     
    /**
     * Gets the Y Right
     *
     *@return The Y right.
     */
    public double getyRight() {
        return yright.doubleValue();
    }
     
    /**
     * Gets the Z left
     *
     *@return The Z left.
     */
    public Double getZLeft() {
        return zleft;
    }
     
    /**
     * Gets the Z left
     *
     *@return The Z left.
     */
    public double getzLeft() {
        return zleft.doubleValue();
    }
     
    /**
     * Gets the Z Right
     *
     *@return The Z right.
     */
    public Double getZRight() {
        return zright;
    }
     
    /**
     * Gets the Z Right
     *
     *@return The Z right.
     */
    public double getzRight() {
        return zright.doubleValue();
    }

    /** 
     * Get the tag associated with this object
     * 
     *@return The tag associated with this object
     */
    public int getTag() {
        return tag;
    }
 
    /**
     * Gets the value is OK flag
     *
     *@return The value is OK flag
     */
    public boolean isValueOK() {
        return ok;
    }
    
    /**
     * Gets the completion flag
     *
     *@return The completion flag
     */
    public boolean getStatus() {
        return done;
    }
    
    /**
     * Convert the value of the THLBCodeAverage into a string
     *
     *@return A string containing the value of the THLBCodeAverage
     */
    public String toString() { 
        String stringValue = ""; 

        //  Print the header

        stringValue = "\nString output for the THLBCode Average Object\n\n";

        //  Print the tensor

        stringValue = stringValue + " |  ";
        // Components are in row-major order at index 3 * row + column, so value[1] is axy and
        // value[5] is ayz.
        if (value[0] != null) {
            stringValue = stringValue + "axx= " + value[0].toString();
        } else {
            stringValue = stringValue + "null";
        }
        stringValue = stringValue + "   ";
        if (value[1] != null) {
            stringValue = stringValue + "axy= " + value[1].toString();
        } else {
            stringValue = stringValue + "null";
        }
        stringValue = stringValue + "   ";
        if (value[2] != null) {
            stringValue = stringValue + "axz= " + value[2].toString();
        } else {
            stringValue = stringValue + "null";
        }
        stringValue = stringValue + "  |\n |  ";
        if (value[3] != null) {
            stringValue = stringValue + "ayx= " + value[3].toString();
        } else {
            stringValue = stringValue + "null";
        }
        stringValue = stringValue + "   ";
        if (value[4] != null) {
            stringValue = stringValue + "ayy= " + value[4].toString();
        } else {
            stringValue = stringValue + "null";
        }
        stringValue = stringValue + "   ";
        if (value[5] != null) {
            stringValue = stringValue + "ayz= " + value[5].toString();
        } else {
            stringValue = stringValue + "null";
        }
        stringValue = stringValue + "  |\n |  ";
        if (value[6] != null) {
            stringValue = stringValue + "azx= " + value[6].toString();
        } else {
            stringValue = stringValue + "null";
        }
        stringValue = stringValue + "   ";
        if (value[7] != null) {
            stringValue = stringValue + "azy= " + value[7].toString();
        } else {
            stringValue = stringValue + "null";
        }
        stringValue = stringValue + "   ";
        if (value[8] != null) {
            stringValue = stringValue + "azz= " + value[8].toString();
        } else {
            stringValue = stringValue + "null";
        }
        stringValue = stringValue + "  |\n";
        return stringValue;
    } 

    /**
     * digitFilter(double, int) takes a double value and 
     * reduces the number of digits shown after the '.'.
     * The returned value is a String rather than a double.
     *
     *@param val double value to be converted
     *
     *@param digit an integer which defines the number of digits
     *
     *@return String with number of digits {@code = digit}
     */
    public static String digitFilter(double val, int digit) {

        String rValue = "0";
        String format = ".";
        String newDigit = "0";
        String power = "";
        String decimDigit = null;

        //  turn values into a string

        rValue = Double.toString(val);

        //  tokenize this string

        StringTokenizer rValueTokenizer = new StringTokenizer(rValue," .eE");
        // The separators split the text of Double.toString into integer part, fraction and
        // exponent, and the exponent sign stays with its digits. Digits are cut, not rounded:
        // digitFilter(0.129, 2) gives "0.12", and 1.2345E-5 with 2 digits gives "1.23E-5".
        if (rValueTokenizer.hasMoreTokens()) {
            rValue = rValueTokenizer.nextToken();
        }
        if (rValueTokenizer.hasMoreTokens()) {
            decimDigit = rValueTokenizer.nextToken();
            newDigit = decimDigit;
        }
        if (decimDigit != null) {
            // A fraction shorter than digit is kept as it is, with no padding: digitFilter(2.5, 3)
            // gives "2.5".
            if (decimDigit.length() > digit) {
                newDigit = decimDigit.substring(0,digit);
            }
        }
        
        //  exponent, if any
        if (rValueTokenizer.hasMoreTokens()) {
            power = rValueTokenizer.nextToken();
        }
        if (power.length() > 0) {
            power = "E" + power;
        }

        //  reassembling the string

        rValue = rValue + format + newDigit + power;
        
        return rValue;
    }
  
    /**
     * Tests the operation of the THLBCodeAverage
     */
    public static void main(String[] args) {

        //  Set up the grid

        int nxhet = 3;
        int nyhet = 3;
        int nzhet = 1;
        int nnhet = nxhet * nyhet * nzhet;
        Double xleft = new Double(0.);
        Double xright = new Double(150.);
        Double yleft = new Double(0.);
        Double yright = new Double(150.);
        Double zleft = new Double(0.);
        Double zright = new Double(1.);
        Double[] xgrid = new Double[nxhet + 1];
        xgrid[0] = new Double(0.);
        xgrid[1] = new Double(50.);
        xgrid[2] = new Double(100.);
        xgrid[3] = new Double(150.);
        Double[] ygrid = new Double[nyhet + 1];
        ygrid[0] = new Double(0.);
        ygrid[1] = new Double(50.);
        ygrid[2] = new Double(100.);
        ygrid[3] = new Double(150.);
        Double[] zgrid = new Double[nzhet + 1];
        zgrid[0] = new Double(0.);
        zgrid[1] = new Double(1.);
        
        //  Generate data

        Double[][] data = new Double[nnhet][9];
        for (int i = 0; i < nnhet; i++) {
            data[i][0] = new Double(10.0);
            data[i][1] = new Double(0.);
            data[i][2] = new Double(0.);
            data[i][3] = new Double(0.);
            // The three diagonal components share one Double, which makes every block an isotropic
            // tensor of 10.
            data[i][4] = data[i][0];
            data[i][5] = new Double(0.);
            data[i][6] = new Double(0.);
            data[i][7] = new Double(0.);
            data[i][8] = data[i][0];
        }
        int tag = 0;
        
        try {
            THLBCodeAverage test = new THLBCodeAverage(data, nxhet, nyhet,
                nzhet, tag, xleft, xright, yleft, yright, zleft, zright, xgrid,
                ygrid, zgrid);
            
            //  Test getData
            
            System.out.println("getData() test:   ");
            Double[][] testdata = test.getData();
            for(int i = 0; i < nnhet; i++) {
                String value = "Data Value: " + i;
                for(int j = 0; j < 9; j++) {
                    value = value + " " + testdata[i][j];
                }
                System.out.println(value);
            }

            //  wait for the computation to be done.

            while (!test.getStatus()) {
                System.out.println("isValueOK() test:   " + test.isValueOK());
                System.out.println("getStatus() test:   " + test.getStatus());
                System.out.println("   ");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    break;
                }
            }

            //  Get the result

            String printValue = "Double Output: " + test.toString();
            System.out.println(printValue);
            printValue = "double Output: " + test.getdoubleValue();
            System.out.println(printValue);

            //  test logic requesters
            
            System.out.println("isValueOK() test:   " + test.isValueOK());
            System.out.println("getStatus() test:   " + test.getStatus());
            
            //  test getNumberOfXBlocks
            
            int nx = test.getNumberOfXBlocks();
            System.out.println("getNumberOfXBlocks() test:   " + nx);
            
            //  test getNumberOfYBlocks
            
            int ny = test.getNumberOfYBlocks();
            System.out.println("getNumberOfYBlocks() test:   " + ny);
            
            //  test getNumberOfZBlocks
            
            int nz = test.getNumberOfZBlocks();
            System.out.println("getNumberOfZBlocks() test:   " + nz);
            
            //  test the boundary and center getters
            System.out.println("getXLeft() test:             " + test.getXLeft());
            System.out.println("getxLeft() test:             " + test.getxLeft());
            System.out.println("getXRight() test:            " + test.getXRight());
            System.out.println("getxRight() test:            " + test.getxRight());
            System.out.println("getYLeft() test:             " + test.getYLeft());
            System.out.println("getyLeft() test:             " + test.getyLeft());
            System.out.println("getYRight() test:            " + test.getYRight());
            System.out.println("getyRight() test:            " + test.getyRight());
            System.out.println("getZLeft() test:             " + test.getZLeft());
            System.out.println("getzLeft() test:             " + test.getzLeft());
            System.out.println("getZRight() test:            " + test.getZRight());
            System.out.println("getzRight() test:            " + test.getzRight());
            System.out.println("getXCenter() test:           " + test.getXCenter());
            System.out.println("getYCenter() test:           " + test.getYCenter());
            System.out.println("getZCenter() test:           " + test.getZCenter());
            System.out.println("getxCenter() test:           " + test.getxCenter());
            System.out.println("getyCenter() test:           " + test.getyCenter());
            System.out.println("getzCenter() test:           " + test.getzCenter());
            
            //  test getTotalBlocks
            
            int nn = test.getTotalBlocks();
            System.out.println("getTotalBlocks() test:   " + nn);
            
            //  test getTag
            
            tag = test.getTag();
            System.out.println("getTag() test:   " + tag);
            
            
        } catch (BadArraySizeException ome) {
            System.out.println("Bad Array Size Exception");
        }
    }

    /** flag to indicate that the calculation on a thread is done */
    private volatile boolean done = false;
    
    /** flag to indicate that the value is OK */
    private volatile boolean ok = false;

    /** identifying tag for the run directory */
    private int tag;

}
