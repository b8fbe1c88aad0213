import java.util.Arrays;

/**
 * Computes the geometric average of a field of function values.
 */
public class GeometricAverage extends AverageObject{

/**
 * Double[]  geometric average of the data: value
 * input Double array of data: data
 * double[]  per-component factor, zero if a non-positive data value was found: fac
 * int number of x blocks: nxhet
 * int number of y blocks: nyhet
 * int number of z blocks: nzhet
 * int number of x*y blocks: nxnyhet
 * int number of x*y*z blocks: nnhet
 * left x boundary of the block: xleft
 * right x boundary of the block: xright
 * left y boundary of the block: yleft
 * right y boundary of the block: yright
 * left z boundary of the block: zleft
 * right z boundary of the block: zright
 * Double[]  x partition of the block: xgrid
 * Double[]  y partition of the block: ygrid
 * Double[]  z partition of the block: zgrid
 * Double    x centroid of the block: xcenter
 * Double    y centroid of the block: ycenter
 * Double    z centroid of the block: zcenter
 * Thread    the computing thread
 * boolean   true if an ok geometric average value exists
 * boolean   true if computation of the geometric average was complete
 */

    private volatile boolean done = false;
    private volatile boolean ok = false;
    private Double[][] data;
    private Double[] value;
    private double[] fac;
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
    private int tag;
    private Thread computeThread;


    /**
    * Default Constructor, computes the average over the unit cube with uniform grids.
    * @param data double[][] of local data for the average; data[j][k] the kth component
    * of a tensorial quantity associated with the jth block of the space.
    * @param nxhet  number of out data blocks in the x direction: nxhet
    * @param nyhet  number of out data blocks in the y direction: nyhet
    * @param nzhet  number of out data blocks in the z direction: nzhet
    * @param tag    tag value of the object
    * @exception BadArraySizeException for mismatched data and total number of blocks.
    */
    public GeometricAverage(Double[][] data, int nxhet, int nyhet, int nzhet, int tag)
                                            throws BadArraySizeException{
        this(data, nxhet, nyhet, nzhet, tag, null, null, null, null, null, null, null, null, null);
    }

    /**
    * Constructor, set computes the average based on uniform grids.
    * @param data double[][] of local data for the average; data[j][k] the kth component
    * of a tensorial quantity associated with the jth block of the space.
    * @param nxhet  number of out data blocks in the x direction: nxhet
    * @param nyhet  number of out data blocks in the y direction: nyhet
    * @param nzhet  number of out data blocks in the z direction: nzhet
    * @param tag    tag value of the object
    * @param xleft  the left x boundary of the block: xleft
    * @param xright the right x boundary of the block: xright
    * @param yleft  the left y boundary of the block: yleft
    * @param yright the right y boundary of the block: yright
    * @param zleft  the left z boundary of the block: zleft
    * @param zright the right z boundary of the block: zright
    * @exception BadArraySizeException for mismatched data and total number of blocks.
    */
    public GeometricAverage(Double[][] data, int nxhet, int nyhet, int nzhet, int tag,
                                         Double xleft, Double xright,Double yleft, Double yright,
                                         Double zleft, Double zright)
                                         throws BadArraySizeException{
        this(data, nxhet, nyhet, nzhet, tag, xleft, xright, yleft, yright,
                                             zleft, zright, null, null, null);
    }

    /**
    * Constructor, set computes the average based on non-uniform grids.
    * @param data double[][] of local data for the average; data[j][k] the kth component
    * of a tensorial quantity associated with the jth block of the space.
    * @param nxhet  number of out data blocks in the x direction: nxhet
    * @param nyhet  number of out data blocks in the y direction: nyhet
    * @param nzhet  number of out data blocks in the z direction: nzhet
    * @param tag    tag value of the object
    * @param xgrid  non-uniform grid in the x direction
    * @param ygrid  non-uniform grid in the y direction
    * @param zgrid  non-uniform grid in the z direction
    * @exception BadArraySizeException for mismatched data and total number of blocks.
    */
    public GeometricAverage(Double[][] data, int nxhet, int nyhet, int nzhet, int tag,
                                         Double[] xgrid, Double[] ygrid, Double[] zgrid)
                                         throws BadArraySizeException{
        this(data, nxhet, nyhet, nzhet, tag, null, null, null, null,
                                             null, null, xgrid, ygrid, zgrid);
    }

    /**
    * Constructor, set computes the average based on non-uniform grids.
    * @param data double[][] of local data for the average; data[j][k] the kth component
    * of a tensorial quantity associated with the jth block of the space.
    * @param nxhet  number of out data blocks in the x direction: nxhet
    * @param nyhet  number of out data blocks in the y direction: nyhet
    * @param nzhet  number of out data blocks in the z direction: nzhet
    * @param tag    tag value of the object
    * @param xleft  the left x boundary of the block: xleft
    * @param xright the right x boundary of the block: xright
    * @param yleft  the left y boundary of the block: yleft
    * @param yright the right y boundary of the block: yright
    * @param zleft  the left z boundary of the block: zleft
    * @param zright the right z boundary of the block: zright
    * @param xgrid  non-uniform grid in the x direction
    * @param ygrid  non-uniform grid in the y direction
    * @param zgrid  non-uniform grid in the z direction
    * @exception BadArraySizeException for mismatched data and total number of blocks.
    */
    public GeometricAverage(Double[][] data, int nxhet, int nyhet, int nzhet, int tag,
                                         Double xleft,  Double xright, Double yleft,
                                         Double yright, Double zleft,  Double zright,
                                         Double[] xgrid, Double[] ygrid, Double[] zgrid)
                                         throws BadArraySizeException{

        /* assign instance variables */
        this.data  = data;
        this.nxhet = nxhet;
        this.nyhet = nyhet;
        this.nzhet = nzhet;
        this.tag = tag;

        // assign the block boundaries, defaulting to the unit interval (or, below, to the
        // extremes of a supplied grid)
        if(xleft!= null){
            this.xleft = xleft;
        } else {
            this.xleft = new Double(0.0);
        }

        if(xright!= null){
            this.xright = xright;
        } else {
            this.xright = new Double(1.0);
        }

        if(yleft!= null){
            this.yleft = yleft;
        } else {
            this.yleft = new Double(0.0);
        }

        if(yright!= null){
            this.yright = yright;
        } else {
            this.yright = new Double(1.0);
        }

        if(zleft!= null){
            this.zleft = zleft;
        } else {
            this.zleft = new Double(0.0);
        }

        if(zright!= null){
            this.zright = zright;
        } else {
            this.zright = new Double(1.0);
        }

        // fix any disorder in the grid extremes
        Double xSwap = null;
        Double ySwap = null;
        Double zSwap = null;

        // The boundaries are put in ascending order before computeGrid uses them, so generated
        // grids run from low to high.
        if(this.xleft > this.xright){
            xSwap = this.xleft;
            this.xleft = this.xright;
            this.xright = xSwap;
        }

        if(this.yleft > this.yright){
            ySwap = this.yleft;
            this.yleft = this.yright;
            this.yright = ySwap;
        }

        if(this.zleft > this.zright){
            zSwap = this.zleft;
            this.zleft = this.zright;
            this.zright = zSwap;
        }

        // set up the non-uniform grids if supplied; a grid of n blocks has n+1 points
        if(xgrid != null){
            // The caller's array is stored, not copied. The sort and the forced extremes below
            // change the caller's array in place.
            this.xgrid = xgrid;
            // A grid of n blocks has n+1 points, so the block count follows the grid length.
            this.nxhet = this.xgrid.length - 1;
        } else { // compute the grids
           this.xgrid = this.computeGrid(this.xleft, this.xright, this.nxhet);
        }
        // Sorting Double[] uses natural ordering. A null entry in a supplied grid throws
        // NullPointerException here.
        Arrays.sort(this.xgrid); // fix disorder if present

        if(ygrid != null){
            this.ygrid = ygrid;
            this.nyhet = this.ygrid.length - 1;
        } else { // compute the grids
           this.ygrid = this.computeGrid(this.yleft, this.yright, this.nyhet);
        }
        Arrays.sort(this.ygrid); // fix disorder if present

        if(zgrid != null){
            this.zgrid = zgrid;
            this.nzhet = this.zgrid.length - 1;
        } else { // compute the grids
           this.zgrid = this.computeGrid(this.zleft, this.zright, this.nzhet);
        }
        Arrays.sort(this.zgrid); // fix disorder if present

        // the block counts are final here, after any supplied grid has set them
        nxnyhet = this.nxhet*this.nyhet;
        nnhet   = nxnyhet * this.nzhet;

        /*  check the array input size */
        if(this.data.length != nnhet){
            throw new BadArraySizeException("Array the wrong size in GeometricAverage");
        }

        // a supplied grid without boundaries keeps its own extremes
        if(xgrid != null && xleft == null) this.xleft = this.xgrid[0];
        if(xgrid != null && xright == null) this.xright = this.xgrid[this.nxhet];
        if(ygrid != null && yleft == null) this.yleft = this.ygrid[0];
        if(ygrid != null && yright == null) this.yright = this.ygrid[this.nyhet];
        if(zgrid != null && zleft == null) this.zleft = this.zgrid[0];
        if(zgrid != null && zright == null) this.zright = this.zgrid[this.nzhet];

        // force the grid extremes if need be.
        if(this.xleft.doubleValue() != this.xgrid[0].doubleValue()){
           this.xgrid[0] = this.xleft;
        }

        if(this.xright.doubleValue() != this.xgrid[this.nxhet].doubleValue()){
           this.xgrid[this.nxhet] = this.xright;
        }

        if(this.yleft.doubleValue() != this.ygrid[0].doubleValue()){
           this.ygrid[0] = this.yleft;
        }

        if(this.yright.doubleValue() != this.ygrid[this.nyhet].doubleValue()){
           this.ygrid[this.nyhet] = this.yright;
        }

        if(this.zleft.doubleValue() != this.zgrid[0].doubleValue()){
           this.zgrid[0] = this.zleft;
        }

        if(this.zright.doubleValue() != this.zgrid[this.nzhet].doubleValue()){
           this.zgrid[this.nzhet] = this.zright;
        }

        // initialize the status indicators
        done   = false;
        ok  = false;

        // allocate the value array
        this.value = new Double[9];

        // allocate the component factors
        fac = new double[9];
        // A factor of 1.0 means no non-positive value has been seen yet for that component.
        for(int cmp=0; cmp<9; cmp++){
            fac[cmp] = 1.0;
        }

        // set up the thread
        // by passing the reference of this in as the Runnable it will call the run method
        computeThread = new Thread(this);
        // start is the last statement, so every field is assigned before run can read it. The
        // constructor returns while the computation may still be running.
        computeThread.start(); // call the run() method to compute the value

    }// end constructor

    /**
    * compute the value
    */
    public void run(){

        // The centers depend only on the boundaries, so they are set whether or not the data test
        // passes.
        this.computeCellCenter();
        if(this.testData()){
           //do the weighted average computation, else leave the value array alone
           this.computeCellCenter();
           if(this.computeValue()){
              ok = true;
           } else {
              ok = false;
           }

        // data test failed
        } else {
            // On a failed test the value array keeps its null entries.
            ok = false;
        }

        // done is written after ok and value, so once getStatus returns true the other two hold
        // their final results.
        this.done = true;
        computeThread = null;
    }// end run

    /**
    * Test the input 2D data array for possible errors
    */
    public boolean testData(){
        int nblock_z = 0;
        int nblock_y = 0;
        int nblock_x = 0;
        int index    = 0;

        // look for nulls, nulls in any component is flagged as an error
        for(int k=1;k<=nzhet;k++){
            nblock_z = (k-1)*nxnyhet;
            for(int j=1; j<=nyhet; j++){
                nblock_y = (j-1)*nxhet + nblock_z;
                for(int i=1; i<=nxhet; i++){
                    // This is the same x-fastest block ordering that computeValue uses, so a pass
                    // here guarantees that computeValue reads no null in the blocks it visits.
                    nblock_x = i + nblock_y;
                    index = nblock_x - 1 ;
                    // Each data row must have at least 9 entries, or this throws
                    // ArrayIndexOutOfBoundsException.
                    for(int cmp=0; cmp<9; cmp++){
                        if(data[index][cmp] == null){
                            System.out.println("GeometricAverage: data test failure:\n   " +
                                "x index =       " + i + "\n   " +
                                "y index =       " + j + "\n   " +
                                "z index =       " + k + "\n   " +
                                "spatial index = " + index + "\n   " +
                               "component index = " + cmp);
                            // The test stops at the first null found, so only one bad entry is
                            // reported.
                            return false;
                        }
                    }// end cmp loop

                }// end i loop

            }// end j loop

        }// end k loop

        return true;

    }// end testData()


    /**
    * Compute the value of the geometric average, no tests performed.
    * Components with a non-positive data value are set to zero.
    */
    public boolean computeValue(){

        // create the loop variables
        int nblock_z = 0;
        int nblock_y = 0;
        int nblock_x = 0;
        int index    = 0;

        double[] lnum = new double[9];
        double  num   = 0.0;
        double  wght  = 0.0;
        double  denom = 0.0;
        double  qx    = 0.0;
        double  qy    = 0.0;
        double  qz    = 0.0;

        // set up the loop variables
        denom = (xgrid[nxhet] - xgrid[0])*(ygrid[nyhet] - ygrid[0])*(zgrid[nzhet] - zgrid[0]);

        // This is the volume-weighted geometric mean, exp(sum of blockVolume*ln(value) /
        // boxVolume). For example, two equal halves of the unit cube holding 1 and 4 give
        // exp((0.5*ln1 + 0.5*ln4)/1) = 2.
        for(int cmp=0; cmp<9; cmp++){
            lnum[cmp] = 0.0;
        }

        // loop over the blocks
        for(int k=1;k<=nzhet;k++){
            nblock_z = (k-1)*nxnyhet;
            qz = (zgrid[k] - zgrid[k-1]);
            for(int j=1; j<=nyhet; j++){
                nblock_y = (j-1)*nxhet + nblock_z;
                qy = (ygrid[j] - ygrid[j-1]);
                for(int i=1; i<=nxhet; i++){
                    // Blocks are stored with x varying fastest: index = (i-1) + (j-1)*nxhet +
                    // (k-1)*nxhet*nyhet. For example, with nxhet = nyhet = 10, the block i=3, j=2,
                    // k=1 is at index 12.
                    nblock_x = i + nblock_y;
                    index = nblock_x - 1 ;
                    qx = (xgrid[i] - xgrid[i-1]);
                    wght = qx * qy * qz;

                    for(int cmp=0; cmp<9; cmp++){
                        // A component drops to zero for the whole box if any single block holds a
                        // value at or below zero, because its logarithm is undefined. Positive
                        // values in other blocks are still summed but then ignored.
                        if(data[index][cmp].doubleValue() > 0.0){
                            lnum[cmp] += wght * Math.log(data[index][cmp].doubleValue());
                        } else {
                            // fac is reset to 1.0 only in the constructor. Once a component is
                            // zeroed, it stays zeroed on any later call.
                            fac[cmp] = 0.0;
                        }
                    }// end cmp loop

                }// end i loop

            }// end j loop

        }// end k loop

        for(int cmp=0; cmp<9; cmp++){
            if(fac[cmp] != 0){
               value[cmp] = new Double(Math.exp(lnum[cmp]/denom));
            } else {
                value[cmp] = new Double(0.0);
            }
        }

        // Observers are notified on the computing thread, not on the thread that built the object.
        this.notifyObservers(); // returns value to observers
        return true;

    }// end computeValue()


    /**
    * Compute a uniform grid. The grid should have n blocks. Returns an array of size
    * n+1, containing the left endpoints of the blocks and the right endpoint of the
    * last block.
    * @param left Double the left endpoint.
    * @param right Double the right endpoint
    * @param n number of blocks.
    */
    public Double[] computeGrid(Double left, Double right, int n){
        Double[] Grid = null;
        // A negative n throws NegativeArraySizeException.
        Grid = new Double[n + 1];
        // For example, left 0, right 1, n 4 gives 0, 0.25, 0.5, 0.75, 1.
        Double Diff = ( right - left )/n;

        Grid[0] = left;
        for(int j=1; j<n; j++){
            Grid[j] = new Double( Grid[j-1].doubleValue() + Diff.doubleValue() );
        }
        // The last point is set to right exactly rather than by repeated addition, so rounding
        // drift cannot move the end of the grid. With n = 0 this overwrites Grid[0], leaving the
        // single point right.
        Grid[n] = right;
        return Grid;
    }


    /**
    * Compute the cell centers.
    */
    public void computeCellCenter(){
        // Each center is the midpoint of the box boundaries, not a volume-weighted center of the
        // grid blocks.
        xcenter = new Double ( 0.5 * (xleft.doubleValue() + xright.doubleValue()) );
        ycenter = new Double ( 0.5 * (yleft.doubleValue() + yright.doubleValue()) );
        zcenter = new Double ( 0.5 * (zleft.doubleValue() + zright.doubleValue()) );
    }


    /**
    * Gets the function value at a point of the block, as a Double. This method's
    * use only makes sense if the input points are in the same block for which the
    * object was constructed. No checks are made in this respect.
    * @return Double[9] the components of the Geometric average.
    * @param x Double the x coordinate of the point
    * @param y Double the y coordinate of the point
    * @param z Double the z coordinate of the point
     */
    public Double[] getFunctionValue(Double x, Double y, Double z){
        return this.getFunctionValue(x.doubleValue(), y.doubleValue(), z.doubleValue());
    }


    /**
    * Gets the function value at a point of the block, as a Double. This method's
    * use only makes sense if the input points are in the same block for which the
    * object was constructed. No checks are made in this respect.
    * @return Double[9] the components of the Geometric average.
    * @param x XCoordinate of the point
    * @param y YCoordinate of the point
    * @param z ZCoordinate of the point
     */
    public Double[] getFunctionValue(double x, double y, double z){
        // The coordinates are ignored, since the average is constant over the box. This returns
        // the internal array itself, so writes by the caller change this object's value.
        return value;

    }


    /**
    * Gets the function value at a point of the block, as a native double. This method's
    * use only makes sense if the input points are in the same block for which the
    * objects was constructed. No checks are made in this respect.
    * @return double[9] the components of the Geometric average.
    * @param x Double the x coordinate of the point
    * @param y Double the y coordinate of the point
    * @param z Double the z coordinate of the point
     */
    public double[] getfunctionValue(Double x, Double y, Double z){
        return this.getfunctionValue(x.doubleValue(), y.doubleValue(), z.doubleValue());
    }


    /**
    * Gets the function value at a point of the block, as a native double. This method's
    * use only makes sense if the input points are in the same block for which the
    * objects was constructed. No checks are made in this respect.
    * @return double[9] the components of the Geometric average.
    * @param x XCoordinate of the point
    * @param y YCoordinate of the point
    * @param z ZCoordinate of the point
     */
    public double[] getfunctionValue(double x, double y, double z){

        // Unboxing a null entry throws NullPointerException. Call this only after getStatus() and
        // isValueOK() both return true.
        double[] val = new double[9];
        for(int cmp=0; cmp<9; cmp++){
            val[cmp] = value[cmp];
        }
        return val;

    }


    /**
    * Get the value Double array
    */
    public Double[] getDoubleValue(){
        // This is the internal array, not a copy, and its entries are null until a good value is
        // computed.
        return value;
    }


    /**
    * Get the value native double array
    */
    public double[] getdoubleValue(){
        // This is a fresh copy, so changing it does not affect the object. Like getfunctionValue,
        // it fails on null entries before a good value exists.
        double[] val = new double[9];
        for(int cmp=0; cmp<9; cmp++){
            val[cmp] = value[cmp];
        }
        return val;
    }


    /**
    * Get the data Double array
    */
    public Double[][] getData(){
        return data;
    }


    /**
    * Get the number of x blocks
    */
    public int getNumberOfXBlocks(){
        return nxhet;
    }


    /**
    * Get the number of y blocks
    */
    public int getNumberOfYBlocks(){
        return nyhet;
    }


    /**
    * Get the number of z blocks
    */
    public int getNumberOfZBlocks(){
        return nzhet;
    }


    /**
    * Get the total number of blocks
    */
    public int getTotalBlocks(){
        return nnhet;
    }


    /**
    * Get the xcenter Double value
    */
    public Double getXCenter(){
        return xcenter;
    }


    /**
    * Get the ycenter Double value
    */
    public Double getYCenter(){
        return ycenter;
    }


    /**
    * Get the zcenter Double value
    */
    public Double getZCenter(){
        return zcenter;
    }


    /**
    * Get the xcenter native double value
    */
    public double getxCenter(){
        // The centers are set only inside run, so unboxing here throws NullPointerException if run
        // has not yet reached computeCellCenter.
        return xcenter;
    }


    /**
    * Get the ycenter native double value
    */
    public double getyCenter(){
        return ycenter;
    }


    /**
    * Get the zcenter native double value
    */
    public double getzCenter(){
        return zcenter;
    }


    /**
    * Get the xleft Double value
    */
    public Double getXLeft(){
        return xleft;
    }


    /**
    * Get the xleft native double value
    */
    public double getxLeft(){
        // The boundaries are always non-null after construction, so unboxing here cannot fail.
        return xleft;
    }


    /**
    * Get the xright Double value
    */
    public Double getXRight(){
        return xright;
    }


    /**
    * Get the xright native double value
    */
    public double getxRight(){
        return xright;
    }


    /**
    * Get the yleft Double value
    */
    public Double getYLeft(){
        return yleft;
    }


    /**
    * Get the yleft native double value
    */
    public double getyLeft(){
        return yleft;
    }


    /**
    * Get the yright Double value
    */
    public Double getYRight(){
        return yright;
    }


    /**
    * Get the yright native double value
    */
    public double getyRight(){
        return yright;
    }


    /**
    * Get the zleft Double value
    */
    public Double getZLeft(){
        return zleft;
    }


    /**
    * Get the zleft native double value
    */
    public double getzLeft(){
        return zleft;
    }


    /**
    * Get the zright Double value
    */
    public Double getZRight(){
        return zright;
    }


    /**
    * Get the zright native double value
    */
    public double getzRight(){
        return zright;
    }


    /**
    * Get the tag value
    */
    public int getTag(){
        return tag;
    }


    /**
    * Return whether the computational thread has completed, return true if
    * complete. This flag should be checked before the getdoubleValue() or
    * getDoubleValue() methods are invoked. A variable defined to hold the value of the object
    * in the calling block may never be set - although the value in the object may be
    * set by the thread.
    */
    public boolean getStatus(){
        // This is the only signal that the background computation has ended. Poll it before
        // reading the value.
        return done;
    }


    /**
    * Returns whether the average has a good value. This should be checked before the
    * value is used.
    */
    public boolean isValueOK(){
        // This is false both while the computation is running and after a data test failure, so
        // check getStatus first to tell the two apart.
        return ok;
    }


    /**
    * Return a nice string output
    */
    public String toString(){
        String output = "";
        output += "\nString output for the Geometric Average";
        output += " Object\n";
        output += "\n |  ";

        // Null components print as "null" without a label, so the output never throws before the
        // value is computed.
        if(value[0] != null){
            output += "axx= " + value[0].toString();
        } else {
            output += "null";
        }
        output += "   ";
        if(value[1] != null){
            output += "axy= " + value[1].toString();
        } else {
            output += "null";
        }
        output += "   ";
        if(value[2] != null){
            output += "axz= " + value[2].toString();
        } else {
            output += "null";
        }
        output += "  |\n";

        output += " |  ";
        if(value[3] != null){
            output += "ayx= " + value[3].toString();
        } else {
            output += "null";
        }
        output += "   ";
        if(value[4] != null){
            output += "ayy= " + value[4].toString();
        } else {
            output += "null";
        }
        output += "   ";
        if(value[5] != null){
            output += "ayz= " + value[5].toString();
        } else {
            output += "null";
        }
        output += "  |\n";

        output += " |  ";
        if(value[6] != null){
            output += "azx= " + value[6].toString();
        } else {
            output += "null";
        }
        output += "   ";
        if(value[7] != null){
            output += "azy= " + value[7].toString();
        } else {
            output += "null";
        }
        output += "   ";
        if(value[8] != null){
            output += "azz= " + value[8].toString();
        } else {
            output += "null";
        }
        output += "  |\n";


        return output;
    }


    // test main
    public static void main(String args[]){

        // set up for a 10 x 10 x 1 block, assume uniform grid
        int nxhet = 10;
        int nyhet = 10;
        int nzhet = 1;
        int total = nxhet*nyhet*nzhet;
        int tag   = 1;
        double val = 0.0;

        // set up a data array
        Double[][] input = new Double[total][9];
        for(int i=0; i<total; i++){
            for(int j=0; j<9; j++){
                // Every component of block i holds i+1, so each component's average is the
                // geometric mean of 1 through 100 over equal blocks.
                val = i+1;
                input[i][j] = new Double(val);
            }
        }

        try{
            GeometricAverage avr = new GeometricAverage(input, nxhet, nyhet, nzhet, tag);

            // check the input data
            System.out.println("getData() test:   ");
            Double[][] test = avr.getData();
            for(int j=0;j<9;j++){
                for(int i=0;i<total; i++){
                   System.out.println("Data Value: " + i + " " + test[i][j]);
                }
            }


            // wait .....
            while(!avr.getStatus()){

               System.out.println("isValueOK() test:   "   + avr.isValueOK());
               System.out.println("getStatus() test:   "   + avr.getStatus());
               System.out.println("   ");
               try{
                  Thread.sleep(1000);
               } catch (InterruptedException e) {break;}
            }

            // read out some test values form the object
            System.out.println("Double Output: " + avr.toString());
            System.out.println("double Output: " + avr.getdoubleValue());

            System.out.println("isValueOK() test:   "   + avr.isValueOK());
            System.out.println("getStatus() test:   "   + avr.getStatus());

            int test1    = avr.getNumberOfXBlocks();
            System.out.println("getNumberOfXBlocks() test:   " + test1);
            test1        = avr.getNumberOfYBlocks();
            System.out.println("getNumberOfYBlocks() test:   " + test1);
            test1        = avr.getNumberOfZBlocks();
            System.out.println("getNumberOfZBlocks() test:   " + test1);

            Double  test2 = avr.getXLeft();
            System.out.println("getXLeft() test:             " + test2);

            double test3 = avr.getxLeft();
            System.out.println("getxLeft() test:             " + test3);

            test2 = avr.getXRight();
            System.out.println("getXRight() test:            " + test2);

            test3     = avr.getxRight();
            System.out.println("getxRight() test:            " + test3);

            test2 = avr.getYLeft();
            System.out.println("getYLeft() test:             " + test2);

            test3     = avr.getyLeft();
            System.out.println("getyLeft() test:             " + test3);

            test2 = avr.getYRight();
            System.out.println("getYRight() test:            " + test2);

            test3     = avr.getyRight();
            System.out.println("getyRight() test:            " + test3);

            test2 = avr.getZLeft();
            System.out.println("getZLeft() test:             " + test2);

            test3     = avr.getzLeft();
            System.out.println("getzLeft() test:             " + test3);

            test2 = avr.getZRight();
            System.out.println("getZRight() test:            " + test2);

            test3     = avr.getzRight();
            System.out.println("getzRight() test:            " + test3);

            test2 = avr.getXCenter();
            System.out.println("getXCenter() test:           " + test2);

            test2 = avr.getYCenter();
            System.out.println("getYCenter() test:           " + test2);

            test2 = avr.getZCenter();
            System.out.println("getZCenter() test:           " + test2);

            test3 = avr.getxCenter();
            System.out.println("getxCenter() test:           " + test3);

            test3 = avr.getyCenter();
            System.out.println("getyCenter() test:           " + test3);

            test3 = avr.getzCenter();
            System.out.println("getzCenter() test:           " + test3);

            test1    = avr.getTotalBlocks();
            System.out.println("getTotalBlocks() test:   " + test1);

            test1    = avr.getTag();
            System.out.println("getTag() test:   " + test1);



        } catch (BadArraySizeException bomb){
            System.out.println("Bad Array Size Exception");
        }

   } // end test main

}// end GeometricAverage class
