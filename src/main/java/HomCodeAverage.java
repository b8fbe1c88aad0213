import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Arrays;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * Class for averaing permeability distributions.
 * <p>
 * Note:  HomCodeAverage runs an external homcode executable.
 * The users home directory is used as a default starting point
 * for locating it.  The location of the code can be modified
 * using the setHomCodeLocation() method.
 */

public class HomCodeAverage extends AverageObject {
    /**
     * Home directory of the current user
     */
    private static String userHome = System.getProperty( "user.home" );
    /**
     * HomCode location on system.
     */
    private static String homCodeLocation = userHome +
        java.io.File.separator + "/java/JHomogenizer/src/f77/HomCode/homcode";

    /**
     * Input file for HomCode.  Default is "prmprminit.inp"
     */
    private static String homCodeInputFileName = "prmprminit.inp";
    /**
     * Output file from HomCode.  Default is "prmprmhom.out"
     */
    private static String homCodeOutputFileName = "prmprmhom.out";
    /**
     * Array that contains the computed values
     */
    private Double value[];
    /**
     * Array to contain data sent to function
     */
    private Double data[][];
    /**
     * Number of heterogeneous elements along the x-axis (nx)
     */
    private int nxhet;
    /**
     * Number of heterogeneous elements along the y-axis (ny)
     */
    private int nyhet;
    /**
     * Number of heterogeneous elements along the z-axis (nz)
     */
    private int nzhet;
    /**
     * Number of x elements times the number of y elements (nx*ny)
     */
    private int nxnyhet;
    /**
     * Total number of heterogeneous elements for computation - the
     * product of the number of elements along the x-axis, the y-axis
     * and the z-axis (nx*ny*nz).
     */
    private int nnhet;
    /**
     * left hand x-axis value
     */
    private Double xleft;
    /**
     * right hand x-axis value
     */
    private Double xright;
    /**
     * left hand y-axis value
     */
    private Double yleft;
    /**
     * right hand y-axis value
     */
    private Double yright;
    /**
     * left hand z-axis value
     */
    private Double zleft;
    /**
     * right hand z-axis value
     */
    private Double zright;
    /**
     * array of xleft+i*dx
     */
    private Double xgrid[];
    /**
     * array of yleft+i*dy
     */
    private Double ygrid[];
    /**
     * array of zleft+i*dz
     */
    private Double zgrid[];
    /**
     * (xleft + xright)*0.5
     */
    private Double xcenter;
    /**
     * (yleft + yright)*0.5
     */
    private Double ycenter;
    /**
     * (zleft + zright)*0.5
     */
    private Double zcenter;
    /**
     * thread to run command
     */
    private Thread computeThread;
    /**
     * true once the compute thread has finished
     */
    private volatile boolean done = false;
    /**
     * true if the value was computed successfully
     */
    private volatile boolean ok = false;
    /**
     * tag to keep track of arrays in a multi-processor environment
     */
    private int tag;


    /**
     * Creates a HomCodeAverage object that is the average of the function
     * given in the input array data.
     * @param  data     double[nxhet*nyhet*nzhet][valuesPerDataBlock]
     * @param  nxhet    number of heterogeneous elements along the x-axis
     * @param  nyhet    number of heterogeneous elements along the y-axis
     * @param  nzhet    number of heterogeneous elements along the z-axis
     * @param  tag      Integer tag to keep track of arrays when being
     *                  used in a multi-processor environment.
     * @exception  BadArraySizeException Thrown if there is a problem with the
     *                                   array(s) passed to the constructor.
     */
    public HomCodeAverage( Double data[][],
                           int nxhet,
                           int nyhet,
                           int nzhet,
                           int tag )
        throws BadArraySizeException {

        this ( data,
               nxhet,
               nyhet,
               nzhet,
               tag,
               null,
               null,
               null,
               null,
               null,
               null,
               null,
               null,
               null );
    }

    /**
     * Creates a HomCodeAverage object that is the average of the function
     * given in the input array data.  This interface allows the inclusion
     * of a x, y and z block size.
     * @param  data     double[nxhet*nyhet*nzhet][valuesPerDataBlock]
     * @param  nxhet    number of heterogeneous elements along the x-axis
     * @param  nyhet    number of heterogeneous elements along the y-axis
     * @param  nzhet    number of heterogeneous elements along the z-axis
     * @param  tag      Integer tag to keep track of arrays when being
     *                  used in a multi-processor environment.
     * @param  xleft   left hand side of x-axis block
     * @param  xright  right hand side of x-axis block
     * @param  yleft   left hand side of y-axis block
     * @param  yright  right hand side of y-axis block
     * @param  zleft   left hand side of z-axis block
     * @param  zright  right hand side of z-axis block
     * @exception  BadArraySizeException thrown if there is a problem with the
     *                                   array(s) passed to the constructor.
     */
    public HomCodeAverage( Double data[][],
                           int nxhet,
                           int nyhet,
                           int nzhet,
                           int tag,
                           Double xleft,
                           Double xright,
                           Double yleft,
                           Double yright,
                           Double zleft,
                           Double zright )
        throws BadArraySizeException {

        this ( data,
               nxhet,
               nyhet,
               nzhet,
               tag,
               xleft,
               xright,
               yleft,
               yright,
               zleft,
               zright,
               null,
               null,
               null );
    }

    /**
     * Creates a HomCodeAverage object that is the average of the function
     * given in the input array data.  This interface allows non-uniform
     * grid, and presorts the grid to insure proper behavior.
     * @param  data     double[nxhet*nyhet*nzhet][valuesPerDataBlock]
     * @param  nxhet    number of heterogeneous elements along the x-axis
     * @param  nyhet    number of heterogeneous elements along the y-axis
     * @param  nzhet    number of heterogeneous elements along the z-axis
     * @param  tag      Integer tag to keep track of arrays when being
     *                  used in a multi-processor environment.
     * @param  xgrid    array of double of nx+1 elements containing the x-axis
     *                  grid which is generally, xleft + i*dx for i=0->nx
     * @param  ygrid    array of double of ny+1 elements containing the y-axis
     *                  grid which is generally, yleft + i*dy for i=0->ny
     * @param  zgrid    array of double of nz+1 elements containing the z-axis
     *                  grid which is generally, zleft + i*dz for i=0->nz
     * @exception  BadArraySizeException thrown if there is a problem with the
     *                                   array(s) passed to the constructor.
     */
    public HomCodeAverage( Double data[][],
                           int nxhet,
                           int nyhet,
                           int nzhet,
                           int tag,
                           Double xgrid[],
                           Double ygrid[],
                           Double zgrid[] )
        throws BadArraySizeException {

        this ( data,
               nxhet,
               nyhet,
               nzhet,
               tag,
               null,
               null,
               null,
               null,
               null,
               null,
               xgrid,
               ygrid,
               zgrid );
    }

    /**
     * Creates a HomCodeAverage object that is the average of the function
     * given in the input array data.  This interface allows non-uniform
     * grid, and presorts the grid to insure proper behavior.
     * @param  data     double[nxhet*nyhet*nzhet][valuesPerDataBlock]
     * @param  nxhet    number of heterogeneous elements along the x-axis
     * @param  nyhet    number of heterogeneous elements along the y-axis
     * @param  nzhet    number of heterogeneous elements along the z-axis
     * @param  tag      Integer tag to keep track of arrays when being
     *                  used in a multi-processor environment.
     * @param  xleft   left hand side of x-axis block
     * @param  xright  right hand side of x-axis block
     * @param  yleft   left hand side of y-axis block
     * @param  yright  right hand side of y-axis block
     * @param  zleft   left hand side of z-axis block
     * @param  zright  right hand side of z-axis block
     * @param  xgrid    array of double of nx+1 elements containing the x-axis
     *                  grid which is generally, xleft + i*dx for i=0->nx
     * @param  ygrid    array of double of ny+1 elements containing the y-axis
     *                  grid which is generally, yleft + i*dy for i=0->ny
     * @param  zgrid    array of double of nz+1 elements containing the z-axis
     *                  grid which is generally, zleft + i*dz for i=0->nz
     * @exception  BadArraySizeException thrown if there is a problem with the
     *                                   array(s) passed to the constructor.
     */
    public HomCodeAverage( Double data[][],
                           int nxhet,
                           int nyhet,
                           int nzhet,
                           int tag,
                           Double xleft,
                           Double xright,
                           Double yleft,
                           Double yright,
                           Double zleft,
                           Double zright,
                           Double xgrid[],
                           Double ygrid[],
                           Double zgrid[] )
        throws BadArraySizeException {

        this.data = data;
        this.nxhet = nxhet;
        this.nyhet = nyhet;
        this.nzhet = nzhet;
        this.tag = tag;

        // Insure that if a block edge is passed, it will be used
        // when computing the grid.
        if ( xleft != null ) {
            this.xleft = xleft;
        }
        else {
            this.xleft = new Double( 0.0 );
        }
        if ( xright != null ) {
            this.xright = xright;
        }
        else {
            this.xright = new Double( 1.0 );
        }
        if ( yleft != null ) {
            this.yleft = yleft;
        }
        else {
            this.yleft = new Double( 0.0 );
        }
        if ( yright != null ) {
            this.yright = yright;
        }
        else {
            this.yright = new Double( 1.0 );
        }
        if ( zleft != null ) {
            this.zleft = zleft;
        }
        else {
            this.zleft = new Double( 0.0 );
        }
        if ( zright != null ) {
            this.zright = zright;
        }
        else {
            this.zright = new Double( 1.0 );
        }


        // A final check to insure that an errant block split is not used.
        if ( this.xleft.doubleValue() > this.xright.doubleValue() ) {
            Double temp = this.xleft;
            this.xleft  = this.xright;
            this.xright = temp;
        }
        if ( this.yleft.doubleValue() > this.yright.doubleValue() ) {
            Double temp = this.yleft;
            this.yleft  = this.yright;
            this.yright = temp;
        }
        if ( this.zleft.doubleValue() > this.zright.doubleValue() ) {
            Double temp = this.zleft;
            this.zleft  = this.zright;
            this.zright = temp;
        }

        // Insure that if a grid is passed, it will be used.
        // A grid holds one more point than there are blocks.
        if ( xgrid != null ) {
            // A passed grid replaces the block count on that axis with its length minus one. It is
            // stored by reference, so the sort and the end-point overwrite below also change the
            // caller's array.
            this.xgrid = xgrid;
            this.nxhet = this.xgrid.length - 1;
        }
        else {
            this.xgrid = computeGrid ( this.xleft,
                                       this.xright,
                                       this.nxhet );
        }
        // Sorting Double objects uses their natural order. A null grid entry would throw here
        // rather than be sorted.
        Arrays.sort ( this.xgrid );

        if ( ygrid != null ) {
            this.ygrid = ygrid;
            this.nyhet = this.ygrid.length - 1;
        }
        else {
            this.ygrid = computeGrid ( this.yleft,
                                       this.yright,
                                       this.nyhet );
        }
        Arrays.sort ( this.ygrid );

        if ( zgrid != null ) {
            this.zgrid = zgrid;
            this.nzhet = this.zgrid.length - 1;
        }
        else {
            this.zgrid = computeGrid ( this.zleft,
                                       this.zright,
                                       this.nzhet );
        }
        Arrays.sort ( this.zgrid );

        // nxnyhet is the number of rows in one z layer and serves as the z stride when indexing
        // data.
        this.nxnyhet = this.nxhet * this.nyhet;
        this.nnhet = this.nxnyhet *this.nzhet;

        // Final check to insure sane arrays were passed
        if ( this.data.length != this.nnhet ) {
            // The array is the wrong size
            throw new BadArraySizeException(
                "Array the wrong size in HomCodeAverage" );
        }

        // A block edge that was not passed is taken from the
        // end of the grid.
        if ( xleft == null ) {
            this.xleft = this.xgrid[0];
        }
        if ( xright == null ) {
            this.xright = this.xgrid[this.nxhet];
        }
        if ( yleft == null ) {
            this.yleft = this.ygrid[0];
        }
        if ( yright == null ) {
            this.yright = this.ygrid[this.nyhet];
        }
        if ( zleft == null ) {
            this.zleft = this.zgrid[0];
        }
        if ( zright == null ) {
            this.zright = this.zgrid[this.nzhet];
        }

        // check the left and right side of the grid
        // to insure it is generally around the block edges
        // passed to the function

        if ( this.xleft.doubleValue() != this.xgrid[0].doubleValue() ) {
            this.xgrid[0] = this.xleft;
        }
        if ( this.xright.doubleValue() != this.xgrid[this.nxhet].doubleValue() ) {
            this.xgrid[this.nxhet] = this.xright;
        }

        if ( this.yleft.doubleValue() != this.ygrid[0].doubleValue() ) {
            this.ygrid[0] = this.yleft;
        }
        if ( this.yright.doubleValue() != this.ygrid[this.nyhet].doubleValue() ) {
            this.ygrid[this.nyhet] = this.yright;
        }

        if ( this.zleft.doubleValue() != this.zgrid[0].doubleValue() ) {
            this.zgrid[0] = this.zleft;
        }
        if ( this.zright.doubleValue() != this.zgrid[this.nzhet].doubleValue() ) {
            this.zgrid[this.nzhet] = this.zright;
        }

        // Default values
        this.done = false;
        this.ok = false;
        // The result array exists before the thread starts, so the getters return nulls instead of
        // failing while the computation runs.
        this.value = new Double[9];

        // The computation starts from the constructor with this object as the Runnable, so every
        // field it reads must be set above this point.
        computeThread = new Thread ( this );
        computeThread.start ();

    }

    /**
     * Run method for the thread.  test data and compute hom. code.
     */
    public void run () {
        computeCellCenter ();

        if ( testData () ) {
            computeCellCenter ();

            if ( computeValue () ) {
                ok = true;
            }
            else {
                ok = false;
            }
        }
        else {
            ok = false;
        }

        // done is set on every path, success or failure. Callers poll getStatus() and then read
        // isValueOK().
        done = true;

        computeThread = null;
    }


    /**
     * Set the location for the homCode executable
     * @param homCodeLocation Location and name of HomCode executable
     */
    public void setHomCodeLocation ( String homCodeLocation )  {
        // These fields are static, so the setters change the executable and file names for every
        // instance, including any computation already running.
        HomCodeAverage.homCodeLocation = homCodeLocation;
    }

    /**
     * Set the name for the HomCode input file
     * @param homCodeInputFileName input file name (default "prmprminit.inp")
     */
    public void setHomCodeInputFileName ( String homCodeInputFileName ) {
        HomCodeAverage.homCodeInputFileName = homCodeInputFileName;
    }

    /**
     * Set the name for the HomCode output file
     * @param homCodeOutputFileName output file name (default "prmprmhom.out")
     */
    public void setHomCodeOutputFileName ( String homCodeOutputFileName ) {
        HomCodeAverage.homCodeOutputFileName = homCodeOutputFileName;
    }

    /**
     * Get the location for the homCode executable
     * @returns Location and name of HomCode executable
     */
    public String getHomCodeLocation ( )  {
        return homCodeLocation;
    }

    /**
     * Get the name for the HomCode input file
     * @returns input file name (default "prmprminit.inp")
     */
    public String getHomCodeInputFileName ( ) {
        return homCodeInputFileName;
    }

    /**
     * Get the name for the HomCode output file
     * @returns output file name (default "prmprmhom.out")
     */
    public String getHomCodeOutputFileName ( ) {
        return homCodeOutputFileName;
    }

    /**
     * Test that the input data contains non-null values.
     * @returns boolean indicating success or failure of the test
     */
    public boolean testData () {
        // Insure that all points along the quad grid are not null
        for ( int k = 1 ; k <= this.nzhet ; k++ ) {
            // Each z layer spans nxnyhet rows and each y row spans nxhet rows, so the data row is
            // (i-1) + (j-1)*nx + (k-1)*nx*ny. For example, with nx = ny = 10 the cell i=3, j=2,
            // k=1 is row 12.
            int koff = ( k - 1 ) * this.nxnyhet;
            for ( int j = 1 ; j <= this.nyhet ; j++ ) {
                int joff = ( j - 1 ) * this.nxhet + koff;
                for ( int i = 1 ; i <= this.nxhet ; i++ ) {
                    int point = i + joff - 1;
                    // Every data row must hold at least nine entries, one per tensor component.
                    // The first null entry ends the test and is reported with its indices.
                    for ( int n = 0 ; n < 9 ; n++ ) {
                        if ( this.data[point][n] == null ) {
                            System.out.println( "HomCodeAverage: " +
                                               "data test failure:\n"+
                                               "   x index =       " +
                                               i + "\n" +
                                               "   y index =       " +
                                               j + "\n" +
                                               "   z index =       " +
                                               k + "\n" +
                                               "   spatial index = " +
                                               point + "\n" +
                                               "   component index = " +
                                               n );
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }


    /**
     * Method called if the data passes the test for null values.
     * @returns boolean indicating success or failure of the method
     */
    public boolean computeValue () {

        // Implementation specific

        final String fileSeparator = java.io.File.separator;

        // Make sure we have everything we need
        if ( homCodeLocation == null ) {
            return false;
        }
        if ( homCodeInputFileName == null ) {
            return false;
        }
        if ( homCodeOutputFileName == null ) {
            return false;
        }

        String homcodeScript = "homshell";
        // The working directory is relative to the process's current directory and includes the
        // tag, for example tmp/homcodeData1. Objects with different tags therefore write to
        // separate directories.
        String homcodeTempDir = "tmp" +
            File.separator + 
            "homcodeData" + (new Integer( this.getTag()).toString()).trim();
        File homcodeTempDirFile = new File ( homcodeTempDir );
        if ( ! homcodeTempDirFile.exists() ) {
            homcodeTempDirFile.mkdirs();
        }


        // Write the input files for HomCode
        oldDataOutput ( homcodeTempDir );

        // build the homcode shell script
        File homcodeShell = new File ( homcodeTempDir, homcodeScript );
        try {
            FileWriter fout = new FileWriter ( homcodeShell );
            try {
                String str;

                str = "# shell script to run HomCode from JHomogenizer\n";
                fout.write ( str , 0 , str.length () );
                str = "# generated automatically - can be erased at any time\n\n";
                fout.write ( str , 0 , str.length() );

                // The script first changes to the absolute path of the temporary directory, so the
                // files written below are found there when the executable runs.
                File parentDir = homcodeShell.getParentFile();
                str = "# change to the directory in which to run the code\n" +
                    "cd " + parentDir.getAbsolutePath () + "\n\n";
                fout.write ( str , 0 , str.length() );

                // The executable path is written verbatim into the script, so whatever
                // setHomCodeLocation() stores becomes a shell command line.
                str = "# run the code\n" + 
                    homCodeLocation + "\n\n";
                fout.write ( str , 0 , str.length() );
            }
            catch ( IOException exception ) {
                return false;
            }
            fout.flush ();
            fout.close ();
        }
        catch ( IOException exception ) {
            return false;
        }

        // chmod the shell
        ExternalProcess chmod = new ExternalProcess ( null, 2000 );
        chmod.setCommand( "chmod +x " + 
                          homcodeTempDir + File.separator +
                          homcodeScript );
        chmod.runCommand ();
        while ( chmod.getStatus () == true ) {
            try {
                Thread.sleep ( 100 );
            }
            catch ( InterruptedException ex ) {}
        }

        // Exec the script
        ExternalProcess homcode = new ExternalProcess ( null, 2000 );
        // The command is built as ./tmp/homcodeData<tag>/homshell, so it resolves against the Java
        // process's current directory, the same base used to create the directory.
        homcode.setCommand ( "/bin/csh ." + 
                         fileSeparator +
                         homcodeTempDir +
                         fileSeparator +
                         homcodeScript );
        homcode.runCommand();

        // WAIT FOR HOMCODE TO FINISH
        while ( homcode.getStatus() == true ) {
            try {
                Thread.sleep ( 1000 );
            }
            catch ( InterruptedException exception ) {}
        }
        if ( homcode.getExitValue() != 0 ) {
            return false;
        }

        // Read the results written by HomCode
        boolean status = oldDataInput ( homcodeTempDir );
        if ( status != true ) {
            return false;
        }

        // Fire off message to observers
        notifyObservers( );

        return true;
    }

    /**
     * Write the data in a format for input to the fortran program.
     * @param  homcodeTempDir directory in which the input files are written
     * @returns boolean indicating success or failure of the method
     */
    public boolean oldDataOutput ( String homcodeTempDir ) {
        // Write the input files for the fortran implementation
        // of homcode

        File hom3dFile = new File ( homcodeTempDir,
                                    "hom3d.inp" );
        try {
            FileWriter fout = new FileWriter ( hom3dFile );
            try {
                // hom3d.inp holds seven lines, each the integer 1.
                String str = ( new Integer( 1 ).toString() ) +
                    "\n" +
                    ( new Integer( 1 ).toString() ) +
                    "\n" +
                    ( new Integer( 1 ).toString() ) +
                    "\n" +
                    ( new Integer( 1 ).toString() ) +
                    "\n" +
                    ( new Integer( 1 ).toString() ) +
                    "\n" +
                    ( new Integer( 1 ).toString() ) +
                    "\n" +
                    ( new Integer( 1 ).toString() ) +
                    "\n";
                fout.write ( str , 0 , str.length () );
            }
            catch ( IOException exception ) {
                return false;
            }
            fout.flush ();
            fout.close ();
        }
        catch ( IOException exception ) {
            return false;
        }

        File prm3dFile = new File ( homcodeTempDir,
                                    "prm3d.inp" );
        try {
            FileWriter fout = new FileWriter ( prm3dFile );
            try {
                // prm3d.inp holds the three block counts followed by the block edges, in the order
                // x left, x right, y left, y right, z left, z right.
                String str = ( new Integer ( this.nxhet )).toString() +
                    "\n" +
                    ( new Integer ( this.nyhet )).toString() +
                    "\n" +
                    ( new Integer ( this.nzhet )).toString() +
                    "\n" +
                    this.xleft.toString() +
                    "\n" +
                    this.xright.toString() +
                    "\n" +
                    this.yleft.toString() +
                    "\n" +
                    this.yright.toString() +
                    "\n" +
                    this.zleft.toString() +
                    "\n" +
                    this.zright.toString() +
                    "\n";
                fout.write ( str , 0 , str.length () );
            }
            catch ( IOException exception ) {
                return false;
            }
            fout.flush ();
            fout.close ();
        }
        catch ( IOException exception ) {
            return false;
        }

        File prmgrdinitFile = new File ( homcodeTempDir,
                                         "prmgrdinit.inp" );
        try {
            FileWriter fout = new FileWriter ( prmgrdinitFile );
            try {
                // Each count is written with a two-space indent and a trailing description on the
                // same line.
                String str = "  " +
                    (new Integer ( this.nxhet )).toString() +
                    "           *** number of grid block in first coordinate\n";
                fout.write ( str , 0 , str.length () );
                str = "  " +
                    (new Integer ( this.nyhet )).toString() +
                    "           *** number of grid block in second coordinate\n";
                fout.write ( str , 0 , str.length () );
                str = "  " +
                    (new Integer ( this.nzhet )).toString() +
                    "           *** number of grid block in third coordinate\n";
                fout.write ( str , 0 , str.length () );

                // When a row of four has just been written, evenFour is false; the next value
                // appended sets it back to true. The trailing partial row is therefore written
                // only when it holds values. For example 11 grid points give rows of 4, 4 and 3,
                // while 8 points give exactly two rows and no blank line.
                boolean evenFour = true;
                String line = " ";

                // Write the prmgrdinit.inp file, four values per line
                for ( int n = 0 ; n < this.nxhet + 1 ; n++ ) {
                    line = line + "  " +
                        HomCodeAverage.digitFilter( this.xgrid[n].doubleValue(), 6 );
                    evenFour = true;
                    if ( mod( n + 1, 4 ) == 0 ) {
                        str = line + "\n";
                        fout.write ( str, 0, str.length() );
                        line = " ";
                        evenFour = false;
                    }
                }
                if ( evenFour ) {
                    str = line + "\n";
                    fout.write ( str, 0, str.length() );
                }

                line = " ";
                for ( int n = 0 ; n < this.nyhet + 1 ; n++ ) {
                    line = line + "  " +
                        HomCodeAverage.digitFilter( this.ygrid[n].doubleValue(), 6 );
                    evenFour = true;
                    if ( mod( n + 1, 4 ) == 0 ) {
                        str = line + "\n";
                        fout.write ( str, 0, str.length() );
                        line = " ";
                        evenFour = false;
                    }
                }
                if ( evenFour ) {
                    str = line + "\n";
                    fout.write ( str, 0, str.length() );
                }

                line = " ";
                for ( int n = 0 ; n < this.nzhet + 1 ; n++ ) {
                    line = line + "  " +
                        HomCodeAverage.digitFilter( this.zgrid[n].doubleValue(), 6 );
                    evenFour = true;
                    if ( mod( n + 1, 4 ) == 0 ) {
                        str = line + "\n";
                        fout.write ( str, 0, str.length() );
                        line = " ";
                        evenFour = false;
                    }
                }
                if ( evenFour ) {
                    str = line + "\n";
                    fout.write ( str, 0, str.length() );
                }
            }
            catch ( IOException exception ) {
                return false;
            }
            fout.flush ();
            fout.close ();
        }
        catch ( IOException exception ) {
            return false;
        }

        File prmprminitFile = new File ( homcodeTempDir,
                                         homCodeInputFileName );
        try {
            FileWriter fout = new FileWriter ( prmprminitFile );
            try {
                String str = "  " +
                    (new Integer ( this.nxhet )).toString() +
                    "           *** number of grid block in first coordinate\n";
                fout.write ( str , 0 , str.length () );
                str = "  " +
                    (new Integer ( this.nyhet )).toString() +
                    "           *** number of grid block in second coordinate\n";
                fout.write ( str , 0 , str.length () );
                str = "  " +
                    (new Integer ( this.nzhet )).toString() +
                    "           *** number of grid block in third coordinate\n";
                fout.write ( str , 0 , str.length () );

                boolean evenFour = true;
                String line = " ";


                // The file holds nine sections, one per component, with the component index as the
                // outer loop. Within a section the nnhet cells follow the data row order, with x
                // varying fastest.
                for ( int k = 0 ; k < 9 ; k++ ) {
                    // The row state is reset for each component, so every section starts on a
                    // fresh line.
                    evenFour = true;
                    line = " ";
                    // Write the HomCode input file, four values per line
                    for ( int n = 0 ; n < this.nnhet ; n++ ) {
                        line = line + "  " +
                            HomCodeAverage.digitFilter( this.data[n][k].doubleValue(), 6 );
                        evenFour = true;
                        if ( mod ( n + 1, 4 ) == 0 ) {
                            str = line + "\n";
                            fout.write ( str, 0, str.length() );
                            line = " ";
                            evenFour = false;
                        }
                    }
                    if ( evenFour ) {
                        str = line + "\n";
                        fout.write ( str, 0, str.length() );
                    }
                    // Each component section is flushed as it is completed.
                    fout.flush ();
                }
            }
            catch ( IOException exception ) {
                return false;
            }
            fout.flush ();
            fout.close ();
        }
        catch ( IOException exception ) {
            return false;
        }

        return true;

    }

    /**
     * Read the resulting data written by HomCode.
     * @param  homcodeTempDir directory containing the HomCode output file
     * @returns boolean indicating success or failure of the method
     */
    public boolean oldDataInput ( String homcodeTempDir ) {

        File prmprmhomFile = new File ( homcodeTempDir, 
                                        homCodeOutputFileName );
        try {
            FileReader frin = new FileReader ( prmprmhomFile );
            try {
                LineNumberReader lin = new LineNumberReader ( frin );
                // skip the three header lines
                lin.readLine(); 
                lin.readLine(); 
                lin.readLine();
                String line;
                for ( int i = 0 ; i < 9 ; i++ ) {
                    line = lin.readLine();
                    // A file that ends early fails the read.
                    if ( line == null ) {
                        return false;
                    }
                    line = line.trim();
                    try {
                        // Each line is parsed before it is stored. A parse failure returns false
                        // but leaves the earlier components already filled in.
                        this.value[i] = Double.valueOf ( line );
                    }
                    catch ( NumberFormatException ex) {
                        return false;
                    }
                }
                lin.close();
            }
            catch ( IOException exception ) {
                return false;
            }
        }
        catch ( FileNotFoundException exception ) {
            return false;
        }

        return true;

    }


    /**
     * Computes the the modulus of an integer.
     * @param  n numberator.
     * @param  m denominator.
     * @return remainder.
     */
    public int mod ( int n, int m ) {
        // Integer division truncates toward zero, so the result takes the sign of n. For example
        // mod(7, 4) = 3 and mod(-7, 4) = -3. m = 0 throws ArithmeticException.
        return n - m * ( n/m );
    }

    /**
     * Computes the grid of x values.  The actual points on
     * the x axis are xleft + i*hx for i = 0 -> nx.
     * @param  left left side of block.
     * @param  right right side of block.
     * @param  nx number of blocks along the x-axis.
     * @return Array of Double containing the x grid.
     */
    public Double [] computeGrid( Double left, Double right, int nx ) {

        Double grid [] = null;
        // nx = 0 gives a one-entry array that ends up holding right, and a negative nx throws
        // NegativeArraySizeException.
        grid = new Double[nx+1];
        // Points are built by repeated addition, so rounding can accumulate; the last point is set
        // to right directly so it is exact. For example left 0, right 1, nx 4 gives 0, 0.25, 0.5,
        // 0.75, 1.
        double dx = ( right.doubleValue() - left.doubleValue() ) /
            nx;
        grid[0] = left;
        for ( int i = 1 ; i < nx ; i++ ) {
            grid[i] = new Double(grid[i-1].doubleValue() + dx);
        }
        grid[nx] = right;

        return grid;
    }

    /**
     * Computes cell center.  This is a much simpler computation than used
     * in multi-dimensional quadrature, but the direct approach is used
     * to maintain transferability of the code.
     */
    public void computeCellCenter() {
        // The center is the midpoint of the block edges, not of the grid. For example edges 0 and
        // 1 give 0.5.
        this.xcenter = new Double ( 0.5 * ( this.xleft.doubleValue() +
                                            this.xright.doubleValue() ) );
        this.ycenter = new Double ( 0.5 * ( this.yleft.doubleValue() +
                                            this.yright.doubleValue() ) );
        this.zcenter = new Double ( 0.5 * ( this.zleft.doubleValue() +
                                            this.zright.doubleValue() ) );
    }

    /**
     * Calculates and returns the value of the function at the user defined
     * point (x, y, z).
     * @param  x double x point for calculation.
     * @param  y double y point for calculation.
     * @param  z double z point for calculation.
     * @return  Permeability tensor interpolation
     */
    public Double[] getFunctionValue ( Double x, Double y, Double z ) {
        // This converts the boxed coordinates and delegates, so a null coordinate throws
        // NullPointerException.
        return getFunctionValue ( x.doubleValue(),
                                  y.doubleValue(),
                                  z.doubleValue() );

    }

    /**
     * Calculates and returns the value of the function at the user defined
     * point (x, y, z).
     * @param  x double x point for calculation.
     * @param  y double y point for calculation.
     * @param  z double z point for calculation.
     * @return  calculated value of function at (x,y,z)
     */
    public Double[] getFunctionValue ( double x,  double y,  double z ) {
        // The point is not used: the same nine values are returned for every (x, y, z), and the
        // returned array is the object's own array, not a copy.
        return this.value;
    }

    /**
     * Calculates and returns the value of the function at the user defined
     * point (x, y, z).
     * @param  x double x point for calculation.
     * @param  y double y point for calculation.
     * @param  z double z point for calculation.
     * @return  calculated value of function at (x,y,z)
     */
    public double[] getfunctionValue ( Double x,  Double y,  Double z ) {
        // This converts the boxed coordinates and delegates, so a null coordinate throws before
        // any value is read.
        return getfunctionValue ( x.doubleValue(),
                                  y.doubleValue(),
                                  z.doubleValue() );
    }
    /**
     * Calculates and returns the value of the function at the user defined
     * point (x, y, z).
     * @param  x double x point for calculation.
     * @param  y double y point for calculation.
     * @param  z double z point for calculation.
     * @return  calculated value of function at (x,y,z)
     */
    public double[] getfunctionValue ( double x,  double y,  double z ) {
        // Each entry is unboxed, so every component must have been computed. A null entry throws
        // NullPointerException here.
        double value[] = new double[9];

        for ( int i=0 ; i<9 ; i++ ) {
            value[i] = this.value[i];
        }

        return value;
    }

    /**
     * Returns the values computed by the function class.
     * @return  array of double containing the values of the function.
     */
    public Double[] getDoubleValue() {
        // This returns the internal array itself, so changes made by the caller change this
        // object's results.
        return this.value;
    }

    /**
     * Returns the values computed by the function class.
     * @return  array of double containing the values of the function.
     */
    public double[] getdoubleValue() {
        double value[] = new double[9];

        for ( int i=0 ; i<9 ; i++ ) {
            // Components not yet computed are reported as -1.0 rather than failing.
            if ( this.value[i] != null ) {
                value[i] = this.value[i];
            }
            else {
                value[i] = -1.0;
            }
        }

        return value;
    }

    /**
     * Returns the input data used to create the class
     * @return  array of double containing the input data
     */
    public Double[][] getData() {
        return this.data;
    }

    /**
     * Returns nxhet used in object
     * @return  integer nxhet
     */
    public int getNumberOfXBlocks() {
        return this.nxhet;
    }

    /**
     * Returns nyhet used in object
     * @return  integer nyhet
     */
    public int getNumberOfYBlocks() {
        return this.nyhet;
    }

    /**
     * Returns nzhet used in object
     * @return  integer nzhet
     */
    public int getNumberOfZBlocks() {
        return this.nzhet;
    }

    /**
     * Returns nnhet used in object
     * @return  integer nnhet
     */
    public int getTotalBlocks() {
        return this.nnhet;
    }

    /**
     * Returns xcenter
     * @return  double xcenter
     */
    public Double getXCenter() {
        return this.xcenter;
    }

    /**
     * Returns ycenter
     * @return  double ycenter
     */
    public Double getYCenter() {
        return this.ycenter;
    }

    /**
     * Returns zcenter
     * @return  double zcenter
     */
    public Double getZCenter() {
        return this.zcenter;
    }

    /**
     * Returns xcenter
     * @return  double xcenter
     */
    public double getxCenter() {
        // This unboxes the stored center, which is set only once the worker has run
        // computeCellCenter, so an earlier call throws NullPointerException.
        return this.xcenter.doubleValue();
    }

    /**
     * Returns ycenter
     * @return  double ycenter
     */
    public double getyCenter() {
        return this.ycenter.doubleValue();
    }

    /**
     * Returns zcenter
     * @return  double zcenter
     */
    public double getzCenter() {
        return this.zcenter.doubleValue();
    }

    /**
     * Returns xleft
     * @return  double xleft
     */
    public Double getXLeft() {
        return this.xleft;
    }

    /**
     * Returns xleft
     * @return  double xleft
     */
    public double getxLeft() {
        return this.xleft.doubleValue();
    }

    /**
     * Returns xright
     * @return  double xright
     */
    public Double getXRight() {
        return this.xright;
    }

    /**
     * Returns xright
     * @return  double xright
     */
    public double getxRight() {
        return this.xright.doubleValue();
    }

    /**
     * Returns yleft
     * @return  double yleft
     */
    public Double getYLeft() {
        return this.yleft;
    }

    /**
     * Returns yleft
     * @return  double yleft
     */
    public double getyLeft() {
        return this.yleft.doubleValue();
    }

    /**
     * Returns yright
     * @return  double yright
     */
    public Double getYRight() {
        return this.yright;
    }

    /**
     * Returns yright
     * @return  double yright
     */
    public double getyRight() {
        return this.yright.doubleValue();
    }

    /**
     * Returns zleft
     * @return  double zleft
     */
    public Double getZLeft() {
        return this.zleft;
    }

    /**
     * Returns zleft
     * @return  double zleft
     */
    public double getzLeft() {
        return this.zleft.doubleValue();
    }

    /**
     * Returns zright
     * @return  double zright
     */
    public Double getZRight() {
        return this.zright;
    }

    /**
     * Returns zright
     * @return  double zright
     */
    public double getzRight() {
        return this.zright.doubleValue();
    }

    /**
     * Returns tag for HomCodeAverage object
     * @return integer tag
     */
    public int getTag () {
        return tag;
    }

    /**
     * Returns the status of the value (if it was able to be computed).
     * If the value was able to be computed, return true.  If the value
     * could not be computed or an exception was thrown, return false.
     * @return status of the function value
     */
    public boolean isValueOK() {
        return this.ok;
    }

    /**
     * If the value is computed using a separate thread, then check
     * and see if it has been computed and is contained in the value
     * field.
     * @return status true if able to return value
     */
    public boolean getStatus () {
        return this.done;
    }

    public String toString() {
        String str = "";

        // The nine components print as a 3 by 3 tensor in row-major order, index 3*row + column,
        // for example index 5 is the y,z entry.
        str = str +
            "\nString output for the HomCode Average Object\n\n";

        str = str + " |  ";
        if ( this.value[0] != null )
            str = str + "axx= " + this.value[0].toString();
        else
            str = str + "null";
        str = str + "   ";
        if ( this.value[1] != null )
            str = str + "axy= " + this.value[1].toString();
        else
            str = str + "null";
        str = str + "   ";
        if ( this.value[2] != null )
            str = str + "axz= " + this.value[2].toString();
        else
            str = str + "null";
        str = str + "  |\n";

        str = str + " |  ";
        if ( this.value[3] != null )
            str = str + "ayx= " + this.value[3].toString();
        else
            str = str + "null";
        str = str + "   ";
        if ( this.value[4] != null )
            str = str + "ayy= " + this.value[4].toString();
        else
            str = str + "null";
        str = str + "   ";
        if ( this.value[5] != null )
            str = str + "ayz= " + this.value[5].toString();
        else
            str = str + "null";
        str = str + "  |\n";

        str = str + " |  ";
        if ( this.value[6] != null )
            str = str + "azx= " + this.value[6].toString();
        else
            str = str + "null";
        str = str + "   ";
        if ( this.value[7] != null )
            str = str + "azy= " + this.value[7].toString();
        else
            str = str + "null";
        str = str + "   ";
        if ( this.value[8] != null )
            str = str + "azz= " + this.value[8].toString();
        else
            str = str + "null";
        str = str + "  |\n";

        return str;
    }    // toString

    /**
     * Formats a number, truncating its fractional part to the given
     * number of digits and keeping any exponent.
     */
    public static String digitFilter ( double value, int digits ) {

        // These defaults matter only if Double.toString yields fewer tokens, so the result always
        // has the form integer.fraction with an optional exponent.
        String integerPart = "0";
        String decimalPoint = ".";
        String fractionalPart = "0";
        String exponent = "";
        String fractionToken = null;

        String valueString = Double.toString ( value );
        // Double.toString never pads, so splitting on the point and on e/E yields the integer
        // part, the fraction digits and a signed exponent. For example 1.2345678E-5 gives "1",
        // "2345678" and "-5", and is returned as 1.234567E-5. The fraction is truncated, not
        // rounded.
        StringTokenizer strTokens = new StringTokenizer ( valueString, " .eE" );
        if ( strTokens.hasMoreTokens() ) {
            integerPart = strTokens.nextToken();
        }
        if ( strTokens.hasMoreTokens() ) {
            fractionToken = strTokens.nextToken();
        }
        if ( fractionToken != null ) {
            fractionalPart = fractionToken;
            if ( fractionToken.length() > digits ) {
                fractionalPart = fractionToken.substring( 0, digits );
            }
        }

        if ( strTokens.hasMoreTokens() ) {
            exponent = strTokens.nextToken();
        }

        // Fix for exponent
        if ( exponent.length() > 0 ) {
            // The exponent token keeps its sign and is rejoined with an upper-case E, so 3.0E10
            // comes back unchanged as 3.0E10.
            exponent = "E" + exponent;
        }

        return ( integerPart +
                 decimalPoint +
                 fractionalPart +
                 exponent );
    }

    
    public static void main( String args[] ) {

        int nxhet = 10;
        int nyhet = 10;
        int nzhet = 1;
        int nnhet = nxhet * nyhet * nzhet ;

        Random rand = new Random();

        // 100 rows match nx*ny*nz = 10*10*1, which the constructor's size check requires.
        Double data[][] = new Double[nnhet][9];
        for ( int i = 0 ; i < nnhet ; i++ ) {
            for ( int j = 0 ; j < 9 ; j++ ) {
                // The test tensor is diagonal, with one random value repeated at indices 0, 4 and
                // 8 and zero off the diagonal.
                data[i][0] = new Double ( rand.nextDouble() );
                data[i][1] = new Double ( 0.0 );
                data[i][2] = new Double ( 0.0 );
                data[i][3] = new Double ( 0.0 );
                data[i][4] = data[i][0];
                data[i][5] = new Double ( 0.0 );
                data[i][6] = new Double ( 0.0 );
                data[i][7] = new Double ( 0.0 );
                data[i][8] = data[i][0];
            }
        }

        try {
            HomCodeAverage testHomCode;
            boolean isCalcOK;
            int ival;

            // The short constructor uses the unit cube and an evenly spaced grid, with tag 1
            // selecting the directory tmp/homcodeData1.
            testHomCode = new HomCodeAverage ( data,
                                               nxhet,
                                               nyhet,
                                               nzhet,
                                               1 );

            System.out.println ( "getData() test:   " );
            Double returnedData[][] = testHomCode.getData();
            for ( int i=0 ; i<nnhet ; i++ ) {
                String dataString = "Data Value: " + i;
                for ( int j=0 ; j<9 ; j++ ) {
                    dataString = dataString + " " + returnedData[i][j];
                }
                System.out.println( dataString );
            }

            // Polls once a second until the worker sets done. An interrupt stops waiting, and the
            // results printed below may then be incomplete.
            while ( testHomCode.getStatus() != true ) {
                System.out.println ( "isValueOK() test:   " +
                                     testHomCode.isValueOK() );
                System.out.println ( "getStatus() test:   " +
                                     testHomCode.getStatus() );
                System.out.println ( "   " );
                try {
                    Thread.sleep ( 1000 );
                }
                catch ( InterruptedException exception ) {
                    break;
                }
            }
            System.out.println( "Double Output: " + testHomCode.toString() );
            System.out.println( "double Output: " + testHomCode.getdoubleValue() );


            isCalcOK = testHomCode.isValueOK();
            System.out.println ( "isValueOK() test:   " + isCalcOK );
            System.out.println ( "getStatus() test:   " +
                                 testHomCode.getStatus() );
            ival = testHomCode.getNumberOfXBlocks();
            System.out.println ( "getNumberOfXBlocks() test:   " + ival );
            ival = testHomCode.getNumberOfYBlocks();
            System.out.println ( "getNumberOfYBlocks() test:   " + ival );
            ival = testHomCode.getNumberOfZBlocks();
            System.out.println ( "getNumberOfZBlocks() test:   " + ival );

            System.out.println ( "getXLeft() test:             " +
                                 testHomCode.getXLeft() );
            System.out.println ( "getxLeft() test:             " +
                                 testHomCode.getxLeft() );
            System.out.println ( "getXRight() test:            " +
                                 testHomCode.getXRight() );
            System.out.println ( "getxRight() test:            " +
                                 testHomCode.getxRight() );
            System.out.println ( "getYLeft() test:             " +
                                 testHomCode.getYLeft() );
            System.out.println ( "getyLeft() test:             " +
                                 testHomCode.getyLeft() );
            System.out.println ( "getYRight() test:            " +
                                 testHomCode.getYRight() );
            System.out.println ( "getyRight() test:            " +
                                 testHomCode.getyRight() );
            System.out.println ( "getZLeft() test:             " +
                                 testHomCode.getZLeft() );
            System.out.println ( "getzLeft() test:             " +
                                 testHomCode.getzLeft() );
            System.out.println ( "getZRight() test:            " +
                                 testHomCode.getZRight() );
            System.out.println ( "getzRight() test:            " +
                                 testHomCode.getzRight() );

            System.out.println ( "getXCenter() test:           " +
                                 testHomCode.getXCenter() );
            System.out.println ( "getYCenter() test:           " +
                                 testHomCode.getYCenter() );
            System.out.println ( "getZCenter() test:           " +
                                 testHomCode.getZCenter() );
            System.out.println ( "getxCenter() test:           " +
                                 testHomCode.getxCenter() );
            System.out.println ( "getyCenter() test:           " +
                                 testHomCode.getyCenter() );
            System.out.println ( "getzCenter() test:           " +
                                 testHomCode.getzCenter() );

            ival = testHomCode.getTotalBlocks();
            System.out.println ( "getTotalBlocks() test:   " + ival );
            ival = testHomCode.getTag();
            System.out.println ( "getTag() test:   " + ival );
        }
        catch ( BadArraySizeException ex ) {
            System.out.println ( "Bad Array Size Exception" );
        }
    }
}
