/*
 * Computes an averaged 3 by 3 permeability tensor for a block field by running an external program
 * through files. Each constructor stores nine tensor components per block, builds or takes sorted
 * node grids for each axis, checks the block count and starts a worker thread. That thread's run()
 * checks for null components, writes an input file of boundary-block values, writes and runs a csh
 * script, and reads nine numbers back into value. Callers poll getStatus() until it is true, then
 * read isValueOK() and the value getters. The program location and file names are static, so every
 * instance shares them.
 */
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Arrays;
import java.util.Random;
import java.util.StringTokenizer;

public class BVidalFracCodePermAverage extends AverageObject {

  /**************************
   * Default Class Fields   *
   **************************/

  private static String       userHome = System.getProperty("user.home");
  /**
   * Command placed unchanged after the cd line in the generated script, built from the user's home
   * directory property.
   */
  private static String homCodeLocation = userHome + File.separator +
                                          "/java/JHomogenizer/src/f90/BvidalFracCode/perm";
  
  /**
   * The input file is written, and the output file read, under these names inside the per-tag data
   * directory.
   */
  private static String homCodeInputFileName  = "permInput.dat";
  private static String homCodeOutputFileName = "permOutput.dat";

  
  /****************************
   * Private Instance Fields  *
   ****************************/
          private Double[]     value;
          /**
           * One row per block with nine tensor components, stored x fastest, then y, then z; the
           * caller's array is kept by reference and getData() returns it.
           */
          private Double[][]   data;
          /**
           * Block counts per axis; a supplied grid replaces the count passed to the constructor.
           */
          private int         nxhet;
          private int         nyhet;
          private int         nzhet;
          /**
           * Blocks in one z layer (nx*ny) and the stride between layers; nnhet is the total and
           * must equal data.length.
           */
          private int       nxnyhet;
          private int         nnhet;

          /**
           * Node coordinates, one more than the block count, sorted ascending with the end nodes
           * equal to the bounds.
           */
          private Double[]     xgrid;
          private Double[]     ygrid;
          private Double[]     zgrid;
          /**
           * Axis bounds; a pair given in reverse order is swapped so left is never above right.
           */
          private Double       xleft,  xright;
          private Double       yleft,  yright;
          private Double       zleft,  zright;
          /**
           * Midpoints of the bounds, set by computeCellCenter() on the worker thread, so they are
           * null until run() has begun.
           */
          private Double       xcenter, ycenter, zcenter;

          /**
           * Worker thread executing run(); set to null when the run finishes.
           */
          private Thread    computeThread;
  
		
  /*******************************
   * Public Constructor Methods  *
   *******************************/
		
  public BVidalFracCodePermAverage(Double[][] data, int xHet, int yHet, 
                                  int zHet, int   tag)
                                           throws BadArraySizeException{
    
    // All bounds and grids are null, so each axis gets unit-interval bounds and a uniform grid
    // with the given block count.
    this(data,xHet,yHet,zHet,tag,null,null,null,null,null,null,null,null,null);
    
  } // BVidalFracCodePermAverage(Double[][],int,int,int,int) constructor
  
  public BVidalFracCodePermAverage(Double[][] data, int xHet, int yHet, 
                                  int zHet, int   tag, 
                                  Double xLeft,  Double xRight, 
                                  Double yLeft,  Double yRight, 
                                  Double zLeft,  Double zRight)
                                           throws BadArraySizeException{
    
    // Bounds given, grids null, so computeGrid spaces the blocks evenly between those bounds.
    this(data,xHet,yHet,zHet,tag,xLeft,xRight,yLeft,yRight,zLeft,zRight,
         null,null,null);
    
  } // BVidalFracCodePermAverage(Double[][],int,int,int,int,
    //                   Double,Double,Double,Double,Double,Double) constructor
  
  public BVidalFracCodePermAverage(Double[][] data, int xHet, int yHet, 
                                  int   zHet, int   tag,
                                  Double[] xGrid, Double[] yGrid, Double[] zGrid)
                                           throws BadArraySizeException{
    
    // Grids given, bounds null, so the block counts and bounds come from the grid nodes.
    this(data,xHet,yHet,zHet,tag,null,null,null,null,null,null,xGrid,yGrid,zGrid);
    
  } // BVidalFracCodePermAverage(Double[][],int,int,int,int,
    //                   Double[],Double[],Double[]) constructor
  
  public BVidalFracCodePermAverage(Double[][] data, int xHet, int yHet, 
                                  int zHet, int   tag, 
                                  Double xLeft,  Double xRight, 
                                  Double yLeft,  Double yRight, 
                                  Double zLeft,  Double zRight,
                                  Double[] xGrid, Double[] yGrid, Double[] zGrid)
                                           throws BadArraySizeException    {
    
    // Throws BadArraySizeException when data.length differs from the product of the final block
    // counts; otherwise the computation has already started when the constructor returns.
    this.data      = data;
    this.nxhet      = xHet;
    this.nyhet      = yHet;
    this.nzhet      = zHet;
    this.tag       = tag;
    
    // A missing bound defaults to the unit interval, 0 to 1; with a supplied grid it is taken from
    // the grid's end below.
    if ( xLeft != null ) { 
      this.xleft = xLeft; 
    } else { 
      this.xleft = new Double(0.0); 
    } // end if

    if ( xRight != null ) { 
      this.xright = xRight; 
    } else { 
      this.xright = new Double(1.0); 
    } // end if
    
    if ( yLeft != null ) { 
      this.yleft = yLeft; 
    } else { 
      this.yleft = new Double(0.0); 
    } // end if

    if ( yRight != null ) { 
      this.yright = yRight; 
    } else { 
      this.yright = new Double(1.0); 
    } // end if
    
    if ( zLeft != null ) { 
      this.zleft = zLeft; 
    } else { 
      this.zleft = new Double(0.0); 
    } // end if

    if ( zRight != null ) { 
      this.zright = zRight; 
    } else { 
      this.zright = new Double(1.0); 
    } // end if
   
    // Reversed bounds are swapped: xLeft 2 and xRight 1 give xleft 1 and xright 2, so computeGrid
    // steps upward.
    if ( xleft > xright ) {
      Double tmpX = xleft;
      xleft = xright;
      xright = tmpX;
    } // end if

    if ( yleft > yright ) {
      Double tmpY = yleft;
      yleft = yright;
      yright = tmpY;
    } // end if

    if ( zleft > zright ) {
      Double tmpZ = zleft;
      zleft = zright;
      zright = tmpZ;
    } // end if

    // A grid of n+1 nodes describes n blocks.
    if ( xGrid != null ) {
      this.xgrid = xGrid;
      // The block count follows the grid, not xHet, and the size check below uses it.
      nxhet       = xgrid.length - 1;
    } else {
      // Uniform grid over the bounds, for example 0 to 1 with 4 blocks gives nodes 0, 0.25, 0.5,
      // 0.75, 1.
      xgrid = computeGrid(xleft,xright,nxhet);
    } // end if
    // Sorting orders supplied nodes before the end nodes are read as bounds; a supplied array is
    // the caller's own and is sorted in place.
    Arrays.sort(xgrid);

    if ( yGrid != null ) {
      this.ygrid = yGrid;
      nyhet      = ygrid.length - 1;
    } else {
      ygrid = computeGrid(yleft,yright,nyhet);
    } // end if
    Arrays.sort(ygrid);

    if ( zGrid != null ) {
      this.zgrid = zGrid;
      nzhet      = zgrid.length - 1;
    } else {
      zgrid = computeGrid(zleft,zright,nzhet);
    } // end if
    Arrays.sort(zgrid);

    // For 10 by 10 by 1 blocks, nxnyhet and nnhet are both 100, so data needs 100 rows.
    this.nxnyhet    = nxhet*nyhet;
    this.nnhet      = nxnyhet*nzhet;

    // The check uses the counts after any grid override, so a supplied grid of 11 nodes means 10
    // blocks on that axis.
    if ( this.data.length != nnhet ) {
      throw new BadArraySizeException("Array the wrong size in BVidalFracCodePermAverage");
    } // end if

    // After sorting, the end nodes are forced onto the bounds so every grid spans exactly [left,
    // right]. A bound that was not given is first taken from the grid's end node, so a supplied
    // grid keeps its ends.
    if ( xLeft  == null ) { xleft  = xgrid[0]; }
    if ( xRight == null ) { xright = xgrid[nxhet]; }
    if ( yLeft  == null ) { yleft  = ygrid[0]; }
    if ( yRight == null ) { yright = ygrid[nyhet]; }
    if ( zLeft  == null ) { zleft  = zgrid[0]; }
    if ( zRight == null ) { zright = zgrid[nzhet]; }
    // A given bound that differs from the grid end replaces that end node, which stretches or
    // shortens the first or last block.
    if ( xleft.doubleValue()  != xgrid[0].doubleValue()     ) { xgrid[0]    = xleft; }
    if ( xright.doubleValue() != xgrid[nxhet].doubleValue() ) { xgrid[nxhet] = xright; }
    if ( yleft.doubleValue()  != ygrid[0].doubleValue()     ) { ygrid[0]    = yleft; }
    if ( yright.doubleValue() != ygrid[nyhet].doubleValue() ) { ygrid[nyhet] = yright; }
    if ( zleft.doubleValue()  != zgrid[0].doubleValue()     ) { zgrid[0]    = zleft; }
    if ( zright.doubleValue() != zgrid[nzhet].doubleValue() ) { zgrid[nzhet] = zright; }
    
    // Reset before the thread starts so that a poll right after construction reports not done and
    // not ok.
    done        = false;
    ok          = false;
    // Nine slots, filled only by bvDataInput; they stay null until a read succeeds.
    value       = new Double[9];
    // Work begins inside the constructor, so every instance field the worker reads must be set
    // above this point.
    computeThread = new Thread(this);
    computeThread.start();
    
  } // BVidalFracCodePermAverage(Double[][],int,int,int,int,
    //                   Double,Double,Double,Double,Double,Double,
    //                   Double[],Double[],Double[]) constructor
  

  /****************************
   * Public Instance Methods  *
   ****************************/

  public void run() {
    
    // Runs once on the worker thread: centres, null check, then the external computation; done is
    // set to true at the end, with ok giving the outcome.
    computeCellCenter();
    
    // A null component ends the run with ok false before any file is written.
    if ( testData() ) {
      computeCellCenter();
      if ( computeValue() ) {
        ok   = true;
      } else {
        ok   = false;
      } // end if
    } else {
      ok   = false;
    } // end if
    // Set after ok; both are volatile, so a caller that sees done true also sees the final ok.
    done      = true;
    computeThread = null;

  } // run()


  
  /**
   * The field is static, so this changes the location for every instance; a worker that is already
   * running reads it only when computeValue reaches it.
   */
  public void setBVidalFracCodePermLocation(String homCodeLocation) {
    this.homCodeLocation = homCodeLocation;
  }

  public void setBVidalFracCodePermInputFileName(String homCodeInputFileName){
    this.homCodeInputFileName = homCodeInputFileName;
  }

  public void setBVidalFracCodePermOutputFileName(String homCodeOutputFileName){
    this.homCodeOutputFileName = homCodeOutputFileName;
  }

  public String getBVidalFracCodePermLocation() {
    return homCodeLocation;
  }

  public String getBVidalFracCodePermInputFileName(){
    return homCodeInputFileName;
  }

  public String getBVidalFracCodePermOutputFileName(){
    return homCodeOutputFileName;
  }

  /**
   * Visits rows in storage order, row = (x-1) + nx*(y-1) + nx*ny*(z-1); for nx=ny=10, x=3, y=2,
   * z=1 that is row 12. At the first null component it prints the 1-based axis indices and the
   * 0-based row, then returns false.
   */
  public boolean testData() {
    
    int zIndex, yIndex, xIndex, i;
    int offset;
    int index;
    
    i = 0;
    for ( zIndex = 1; zIndex <= nzhet; zIndex++ ) {
      offset = nxnyhet*(zIndex-1);
      for ( yIndex = 1; yIndex <= nyhet; yIndex++ ) {
        index = offset + nxhet*(yIndex-1);
        for ( xIndex = 1; xIndex <= nxhet; xIndex++ ) {
          i = xIndex + index - 1;
          for ( int j = 0; j < 9; j++ ) {
            if ( data[i][j] == null ) {
              System.out.println("BVidalFracCodePermAverage: data test failure:\n"   +   
                                 "   x index =       " + xIndex +  "\n"              +   
                                 "   y index =       " + yIndex +  "\n"              +   
                                 "   z index =       " + zIndex +  "\n"              +   
                                 "   spatial index = " + i      +  "\n"              +   
                                 "   component index = " + j );
              return false;
            } // end if
          } // end for
        } // end for
      } // end for
    } // end for
    
    return true;
   
  } // testData()


  
  /**
   * Steps run in order: write input, write script, make it executable, run it with csh and wait,
   * check the exit code, read nine values, notify observers. Any failed step returns false. The
   * work happens in tmp/bvpermData<tag> under the working directory, so different tags use
   * separate directories and equal tags share one.
   */
  public boolean computeValue() {
  
    String separator = File.separator;
   
    // Check that the fields have been set correctly.

    if (homCodeLocation == null) return false;
    if (homCodeInputFileName == null) return false;
    if (homCodeOutputFileName == null) return false;
	
    // Script name inside the data directory; the script is rewritten on every run.
    String scriptFileName = "homshell";	

    // Create a data directory for the data files.

    String dataDir = "tmp/bvpermData"+new Integer(getTag()).toString().trim();
    File file = new File(dataDir);
    // mkdirs also creates a missing tmp parent.
    if ( !file.exists() ) file.mkdirs(); 

    // Write out the data file.

    bvDataOutput(dataDir);

    // Create a script file for running the code.  This file is simply a 
    // shell file that is created automatically and can be deleted 
    // at any time.

    File scriptFile = new File(dataDir,scriptFileName);
    FileWriter scriptWriter;
    try {
      scriptWriter = new FileWriter(scriptFile);
    }
    catch (IOException ioexception) {
      return false;
    }
    try {
      String s;  // String to be written to file.
      s = "# shell script to run BVidalFracCodePerm from JHomogenizer\n";
      scriptWriter.write(s,0,s.length());
      s = "# generated automatically - can be erased at any time\n\n";
      scriptWriter.write(s,0,s.length());
      // The script first changes to the data directory's absolute path, so the program runs with
      // the directory that holds the input file as its working directory.
      File parentFile = scriptFile.getParentFile();
      s = "# change to the directory in which to run the code\n" +
          "cd " + parentFile.getAbsolutePath() + "\n\n";
      scriptWriter.write(s,0,s.length());
      s = "# run the code\n" + homCodeLocation + "\n\n";
      scriptWriter.write(s,0,s.length());
    }
    catch (IOException ioexception) {
      return false;
    }
    try {
      scriptWriter.flush();
      scriptWriter.close();
    }
    catch (IOException ioexception) {
      return false;
    }

    // Change the script file to executable.

    ExternalProcess chmodProcess = new ExternalProcess(null, 2000);
    chmodProcess.setCommand("chmod +x " + dataDir + File.separator + 
                            scriptFileName);
    chmodProcess.runCommand();
    while ( chmodProcess.getStatus() ) {
      try { Thread.sleep(100); } catch ( InterruptedException e ) { }
    } // end while
	
    // Run the code BVidalFracCodePerm as an external process.
	
    ExternalProcess runProcess = new ExternalProcess(null, 2000);
    runProcess.setCommand("/bin/csh ." + separator + dataDir +
                           separator + scriptFileName);
    runProcess.runCommand();
    while ( runProcess.getStatus() ) {
      try { Thread.sleep(1000); } catch ( InterruptedException e ) { }
    } // end while

    // Check for an exit value of 0 which indicates that the code ran
    // successfully.

    if ( runProcess.getExitValue() != 0 ) return false;
    
    // Read the data file in as double

    if ( !bvDataInput(dataDir) ) return false;

    // Observers are told only after all nine values have been read.
    notifyObservers();
    return true;
    
  } // computeValue()

  

  /**
   * Writes each # label line followed by its value: block counts nx and ny, then nx-2 and ny-2,
   * the interior counts inside a one-block ring, then refinement 1 on both axes. After those come
   * the ring's permeabilities, taken from rows of the z=0 layer only. An open, write or close
   * failure returns false.
   */
  public boolean bvDataOutput(String dataDir) {

    File file = new File(dataDir,homCodeInputFileName);
    FileWriter writer;
    try {
      writer = new FileWriter(file);
    }
    catch (IOException exec) {
      return false;
    }

    
    try {
      String s; // String to be written to file.
      s = "#DONNEES_POUR_CAS_FRACTURE_POUR_CALCUL_DE_PERMEABILITE_EN_2D\n"; 
      writer.write(s,0,s.length());
      s = "#taille_cellule_selon_x\n";
      writer.write(s,0,s.length());
      s = new Integer(nxhet).toString() + "\n";
      writer.write(s,0,s.length());
      s = "#taille_cellule_selon_y\n"; 
      writer.write(s,0,s.length());
      s = new Integer(nyhet).toString() + "\n";
      writer.write(s,0,s.length());
      s = "#taille_matrice_selon_x\n";
      writer.write(s,0,s.length());
      s = new Integer(nxhet-2).toString() + "\n";
      writer.write(s,0,s.length());
      s = "#taille_matrice_selon_y\n";
      writer.write(s,0,s.length());
      s = new Integer(nyhet-2).toString() + "\n";
      writer.write(s,0,s.length());
      s = "#raffinement_selon_x\n";
      writer.write(s,0,s.length());
      s = new Integer(1).toString() + "\n";
      writer.write(s,0,s.length());
      s = "#raffinement_selon_y\n";
      writer.write(s,0,s.length());
      s = new Integer(1).toString() + "\n";
      writer.write(s,0,s.length());
      s = "#permeabilite_dans_fracture_pour_chaque_sous_cellule\n";
      writer.write(s,0,s.length());
      // The permeability of each block is taken from element 0
      // of its tensor; only the boundary blocks are written.
      for ( int i = 0; i < nxhet; i++ ) {
        s = data[i][0].toString() + "\n";
        writer.write(s,0,s.length());
      } // end for
      for ( int j = 1; j < nyhet - 1; j++ ) {
        // In row j the left block is at j*nx and the right block at j*nx + nx - 1; for nx=10 and
        // j=1 those are rows 10 and 19.
        s = data[j*nxhet][0].toString() + "\n";
        writer.write(s,0,s.length());
        s = data[nxhet - 1 + j*nxhet][0].toString() + "\n";
        writer.write(s,0,s.length());
      } // end for
      for ( int i = 0; i < nxhet; i++ ) {
        // The top row starts at nx*(ny-1), which is row 90 for 10 by 10 blocks.
        s = data[i+nxhet*(nyhet-1)][0].toString() + "\n";
        writer.write(s,0,s.length());
      } // end for
    }
    catch (IOException exec) {
      return false;
    } // end Try
        
    try {
      writer.flush();
      writer.close();
    }
    catch (IOException exec) {
      return false;
    }        
    return true;

  }  // bvDataOutput(String)
			  
  

  /**
   * Skips three header lines, then trims and parses the next nine lines into value in the order
   * axx, axy, axz, ayx through azz, as toString labels them. A missing file, a short file or an
   * unparsable line returns false, and values read before the failure stay in value.
   */
  public boolean bvDataInput(String dataDir) {
    
    File homInFile = new File(dataDir,homCodeOutputFileName);
    FileReader reader;

    try {
      reader = new FileReader(homInFile);
    }
    catch ( FileNotFoundException exec ) {
      return false;
    } // end try

    try {

      LineNumberReader lineReader = new LineNumberReader(reader);
      String  line;

      lineReader.readLine();
      lineReader.readLine();
      lineReader.readLine();
      for ( int i = 0; i < 9; i++ ) {
        line = lineReader.readLine();
        // A file that ends early fails the read.
        if ( line == null ) return false;
        line = line.trim();
        try {
          value[i] = Double.valueOf(line);
        } catch ( NumberFormatException e ) {
          return false;
        } // end try
      } // end for
      lineReader.close();

    } catch ( IOException exec) {
      return false;
    } // end try

    return true;
    
  } // bvDataInput(String)
		

  
  /**
   * Remainder with the sign of x, from truncating division: mod(7,3) is 1 and mod(-7,3) is -1; n
   * of zero throws ArithmeticException.
   */
  public int mod(int x, int n) { return x - n*(x/n); }
  
  
  
  /**
   * Each interior node adds the step to the previous one, and the last node is set to xright
   * directly so that summed rounding cannot move the end. With xLength 1 the loop is skipped and
   * the grid is just the two bounds.
   */
  public Double[] computeGrid(Double xleft, Double xright, int xLength) {
    Double xstep;
    Double[] grid = null;
    xstep   = new Double( (xright - xleft) / xLength );
    grid    = new Double[xLength+1];
    grid[0] = xleft;
    for ( int i = 1; i < xLength; i++ ) {
      grid[i] = new Double(grid[i-1].doubleValue()+xstep.doubleValue());
    } // end loop
    grid[xLength] = xright;
    return grid;
  } // computeGrid(Double,Double,int)



  /**
   * Centres are midpoints of the bounds, not of any block; bounds 0 and 1 give 0.5.
   */
  public void computeCellCenter() {
    xcenter = new Double(0.5*(xleft+xright));
    ycenter = new Double(0.5*(yleft+yright));
    zcenter = new Double(0.5*(zleft+zright));
  } // computeCellCenter()



  /**
   * Unboxes the coordinates and delegates to the double version.
   */
  public Double[] getFunctionValue(Double x, Double y, Double z) {
    return getFunctionValue(x.doubleValue(),y.doubleValue(),z.doubleValue());
  } // end Double[] getFunctionValue(Double, Double, Double) 
  
  
  
  /**
   * The average is one tensor for the whole region, so the point is ignored; the returned array is
   * value itself, so writes to it change this object's result.
   */
  public Double[] getFunctionValue(double x, double y, double z) {
    return value;
  } // end Double[] getFunctionValue(double x, double y, double z)

  
  
  public double[] getfunctionValue(Double x, Double y, Double z) {
    return getfunctionValue(x.doubleValue(),y.doubleValue(),z.doubleValue());
  } // end double[] getfunctionValue(Double, Double, Double) 
  
  
  
  /**
   * Copies into a new array and unboxes every element, so call it only after isValueOK() is true.
   */
  public double[] getfunctionValue(double x, double y, double z) {
      double[] tmp = new double[9];
    for (int i =0; i < 9; i++) tmp[i] = value[i];
      return tmp;
  } // end double[] getfunctionValue(double x, double y, double z)
  
  
  
  public Double[] getDoubleValue() {
    return value;
  } // end Double[] getDoubleValue()

  
  /**
   * Copy in which any component not yet read appears as -1.0.
   */
  public double[] getdoubleValue() {
      double[] tmp = new double[9];
      for (int i =0; i < 9; i++) {
        if (value[i] != null) {
          tmp[i] = value[i].doubleValue();
        } else {
          tmp[i] = -1.0;
        } // end if
      } // end for
      return tmp;
    } // end double[] getdoubleValue()

  public Double[][] getData() {
    return data;
  } // end getData()

  public int getNumberOfXBlocks() {
    return nxhet;
  } // getNumberOfXBlocks()

  
  
  public int getNumberOfYBlocks() {
    return nyhet;
  } // end getNumberOfYBlocks()

 
 
  public int getNumberOfZBlocks() {
    return nzhet;
  } // end getNumberOfZBlocks()
  
 
 
  public int getTotalBlocks() {
    return nnhet;
  } // end getTotalBlocks()
 
 
				  
  public Double getXCenter() {
    return xcenter;
  } // end Double getXCenter()
  


  public Double getYCenter() {
    return ycenter;
  } // end Double getYCenter()



  public Double getZCenter() {
    return zcenter;
  } // end Double getZCenter()
  
  
  
  /**
   * Unboxes the centre, which is null until the worker has computed it.
   */
  public double getxCenter() {
    return xcenter.doubleValue();
  } // end double getxCenter()
  


  public double getyCenter() {
    return ycenter.doubleValue();
  } // end double getyCenter()



  public double getzCenter() {
    return zcenter.doubleValue();
  } // end double getzCenter()
  
  
  
  public Double getXLeft() {
    return xleft;
  } // end Double getXLeft()



  public double getxLeft() {
    return xleft.doubleValue();
  } // end double getxLeft()



  public Double getXRight() {
    return xright;
  } // end Double getXRight()



  public double getxRight() {
    return xright.doubleValue();
  } // end double getxRight()



  public Double getYLeft() {
    return yleft;
  } // end Double getYLeft()
  


  public double getyLeft() {
    return yleft.doubleValue();
  } // end double getyLeft()
  


  public Double getYRight() {
    return yright;
  } // end Double getYRight()



  public double getyRight() {
    return yright.doubleValue();
  } // end double getyRight()



  public Double getZLeft() {
    return zleft;
  } // end Double getZLeft()
  


  public double getzLeft() {
    return zleft.doubleValue();
  } // end double getzLeft()
  


  public Double getZRight() {
    return zright;
  } // getZRight()



  public double getzRight() {
    return zright.doubleValue();
  } // end double getzRight()



  /**
   * The tag also names the data directory, tmp/bvpermData<tag>.
   */
  public int getTag() {
    return tag;
  } // end getTag()



  /**
   * Meaningful only once getStatus() returns true; before that it is false.
   */
  public boolean isValueOK() {
    return ok;
  } // end boolean isValueOK



  /**
   * True once run() has finished, whether or not it succeeded.
   */
  public boolean getStatus() {
    return done;
  } // end boolean getStatus



  /**
   * Lays out the nine components as three rows of a 3 by 3 tensor, writing null for any component
   * not yet read.
   */
  public String toString() {

    String string = "";
    
    string += "\nString output for the BVidalFracCodePerm Average Object\n\n";
    string += (" |  ");
    if      ( value[0] != null ) { string += ("axx= " + value[0].toString()); } 
    else                         { string += ("null"); }
    string += ("   ");
    if      ( value[1] != null ) { string += ("axy= " + value[1].toString()); } 
    else                         { string += ("null"); }
    string += ("   ");
    if      ( value[2] != null ) { string += ("axz= " + value[2].toString()); } 
    else                         { string += ("null"); }
    string += ("  |\n");
    string += (" |  ");
    if      ( value[3] != null ) { string += ("ayx= " + value[3].toString()); } 
    else                         { string += ("null"); }
    string += ("   ");
    if      ( value[4] != null ) { string += ("ayy= " + value[4].toString()); } 
    else                         { string += ("null"); }
    string += ("   ");
    if      ( value[5] != null ) { string += ("ayz= " + value[5].toString()); } 
    else                         { string += ("null"); }
    string += ("  |\n");
    string += (" |  ");
    if      ( value[6] != null ) { string += ("azx= " + value[6].toString()); } 
    else                         { string += ("null"); }
    string += ("   ");
    if      ( value[7] != null ) { string += ("azy= " + value[7].toString()); } 
    else                         { string += ("null"); }
    string += ("   ");
    if      ( value[8] != null ) { string += ("azz= " + value[8].toString()); } 
    else                         { string += ("null"); }
    string += ("  |\n");

    return string;
    
  } // toString()


  
  /**
   * Splits Double.toString output at the point and the exponent letter, cuts the fraction to
   * precision digits without rounding, and joins the parts again. For example, 3.14159 with
   * precision 2 gives 3.14, and 1.2345E-5 with precision 2 gives 1.23E-5.
   */
  public static String digitFilter(double doub, int precision) {
     
    String intStr = "0", decStr = "0", expStr = "";
    String input = Double.toString(doub); 
    String tmp = null;
  
    StringTokenizer   tokenizer = new StringTokenizer(input," .eE");
    
    if (tokenizer.hasMoreTokens()) {intStr = tokenizer.nextToken();}
    if (tokenizer.hasMoreTokens()) {tmp = tokenizer.nextToken();}
    
    if (tmp != null) {
      decStr = tmp;
      if (decStr.length() > precision) {
        decStr = decStr.substring(0,precision);
    } // end if
  } // end if
        
    if (tokenizer.hasMoreTokens()) {expStr = tokenizer.nextToken();}
    // The exponent is added back with an upper-case E; a number printed without one keeps an empty
    // suffix.
    if (expStr.length() > 0) {expStr = "E" + expStr;}
  
    return intStr + "." + decStr + expStr;
    

  } // end method String digitFilter(double, int)



  /**
   * Builds 100 blocks in a 10 by 10 by 1 layout, starts a computation with tag 1, prints the data,
   * polls once a second until done, then prints the result and each getter.
   */
  public static void main(String[] args) {

    int xL   = 10;
    int yL   = 10;
    int zL   = 1;
    int LL   = xL*yL*zL;
    Random    rng = new Random();
    BVidalFracCodePermAverage    t;
    Double [][]       d = new Double[LL][9];

    for(int i=0; i<LL; i++) {
      for(int j=0; j<9; j++) {
        // Components 0, 4 and 8 share one random value and the off-diagonal components are zero,
        // giving an isotropic diagonal tensor.
        d[i][0] = new Double(rng.nextDouble());
        d[i][1] = new Double(0.0);
        d[i][2] = new Double(0.0);
        d[i][3] = new Double(0.0);
        d[i][4] = d[i][0];
        d[i][5] = new Double(0.0);
        d[i][6] = new Double(0.0);
        d[i][7] = new Double(0.0);
        d[i][8] = d[i][0];
      } // end for
    } // end for

    try {

      t = new BVidalFracCodePermAverage(d,xL,yL,zL,1);
      
      System.out.println("getData() test:   ");
      d = t.getData();
      for ( int i = 0; i < LL; i++ ) {
        String s = "Data Value: "+i;
        for ( int j = 0; j < 9; j++ ) {
          s += " "+d[i][j];
        } // end for
        System.out.println(s);
      } // end for
      
      // An interrupted sleep ends the polling early, so the output that follows may show an
      // unfinished run.
      while (!t.getStatus()) {
        
        System.out.println("isValueOK() test:   "+t.isValueOK());
        System.out.println("getStatus() test:   "+t.getStatus());
        System.out.println("   ");
        try { Thread.sleep(1000); }
        catch ( InterruptedException e ) { break; }
      } // end loop

      System.out.println("Double Output: "+t.toString());
      System.out.println("double Output: "+t.getdoubleValue());
      System.out.println("isValueOK() test:   "+t.isValueOK());
      System.out.println("getStatus() test:   "+t.getStatus());
        
        int   nxh = t.getNumberOfXBlocks();
        System.out.println("getNumberOfXBlocks() test:   "+nxh);
      
        int   nyh = t.getNumberOfYBlocks();
        System.out.println("getNumberOfYBlocks() test:   "+nyh);
      
        int   nzh = t.getNumberOfZBlocks();
        System.out.println("getNumberOfZBlocks() test:   "+nzh);
      
        Double tmpd1 = t.getXLeft();
        System.out.println("getXLeft() test:             "+tmpd1);
      
        double tmpd2 = t.getxLeft();
        System.out.println("getxLeft() test:             "+tmpd2);
      
         tmpd1 = t.getXRight();
        System.out.println("getXRight() test:            "+tmpd1);
      
         tmpd2 = t.getxRight();
        System.out.println("getxRight() test:            "+tmpd2);
      
         tmpd1 = t.getYLeft();
        System.out.println("getYLeft() test:             "+tmpd1);
      
         tmpd2 = t.getyLeft();
        System.out.println("getyLeft() test:             "+tmpd2);
      
         tmpd1 = t.getYRight();
        System.out.println("getYRight() test:            "+tmpd1);
      
         tmpd2 = t.getyRight();
        System.out.println("getyRight() test:            "+tmpd2);
      
         tmpd1 = t.getZLeft();
        System.out.println("getZLeft() test:             "+tmpd1);
      
         tmpd2 = t.getzLeft();
        System.out.println("getzLeft() test:             "+tmpd2);
      
         tmpd1 = t.getZRight();
        System.out.println("getZRight() test:            "+tmpd1);
      
         tmpd2 = t.getzRight();
        System.out.println("getzRight() test:            "+tmpd2);
      
         tmpd1 = t.getXCenter();
        System.out.println("getXCenter() test:           "+tmpd1);
      
         tmpd1 = t.getYCenter();
        System.out.println("getYCenter() test:           "+tmpd1);
      
         tmpd1 = t.getZCenter();
        System.out.println("getZCenter() test:           "+tmpd1);
      
         tmpd2 = t.getxCenter();
        System.out.println("getxCenter() test:           "+tmpd2);
      
         tmpd2 = t.getyCenter();
        System.out.println("getyCenter() test:           "+tmpd2);
      
         tmpd2 = t.getzCenter();
        System.out.println("getzCenter() test:           "+tmpd2);
      
          LL   = t.getTotalBlocks();
         System.out.println("getTotalBlocks() test:   "+LL);
      
           LL = t.getTag();
         System.out.println("getTag() test:   "+LL);
      
      
      
    } catch ( BadArraySizeException e ) {
      System.out.println("Bad Array Size Exception");
    } // end try
  } // main(String[])

  
	  
    /***************************
     * Instance Method Fields  *
     ***************************/

    private volatile boolean  done = false;
    /**
     * Written by the worker and read by polling threads, hence volatile; run() writes ok before
     * done.
     */
    private volatile boolean  ok = false;

    /**
     * Set once in the constructor and also used to name the data directory.
     */
    private int         tag;

} // BVidalFracCodePermAverage
