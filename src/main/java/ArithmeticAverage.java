import java.util.Arrays;

/**
 * Volume-weighted average of a 9-component value over a block split into nxhet by nyhet by nzhet
 * cells. The constructor starts a worker thread to compute it, so poll getStatus and isValueOK
 * before reading the result.
 */
public class ArithmeticAverage extends AverageObject
{
  // constructors
  public ArithmeticAverage(Double data[][], int nxhet, int nyhet, int nzhet, int tag) throws BadArraySizeException
  {this(data, nxhet, nyhet, nzhet, tag, null, null, null, null, null, null, null, null, null);}
  public ArithmeticAverage(Double data[][], int nxhet, int nyhet, int nzhet, int tag, Double xleft, Double xright,
                           Double yleft, Double yright, Double zleft, Double zright) throws BadArraySizeException
  {this(data, nxhet, nyhet, nzhet, tag, xleft, xright, yleft, yright, zleft, zright, null, null, null);}
  public ArithmeticAverage(Double data[][], int nxhet, int nyhet, int nzhet, int tag,
               Double xgrid[], Double ygrid[], Double zgrid[]) throws BadArraySizeException
  {this(data, nxhet, nyhet, nzhet, tag, null, null, null, null, null, null, xgrid, ygrid, zgrid);}
  /**
   * Null bounds default to the ends of a supplied grid, else to 0 and 1, and null grids are
   * built evenly from the counts. Supplied data, bounds and grids are kept as given, not copied.
   */
  public ArithmeticAverage(Double data[][], int nxhet, int nyhet, int nzhet, int tag, Double xleft,
               Double xright, Double yleft, Double yright, Double zleft, Double zright,
               Double xgrid[], Double ygrid[], Double zgrid[]) throws BadArraySizeException
  {
     // fill the data array
     this.data = data;
     this.nxhet = nxhet;
     this.nyhet = nyhet;
     this.nzhet = nzhet;
     this.tag = tag;

     // set the bounding box of the block and block grid
     // FIX ME ?
     // Should we test for value == null and throw an exception
     // or set them to 0 or 1 and alter nxhet, nyhet, and nzhet.
     if (xleft != null) this.xleft = xleft;
     else this.xleft = new Double(0.0);
     if (xright != null) this.xright = xright;
     else this.xright = new Double(1.0);
     if (yleft != null) this.yleft = yleft;
     else this.yleft = new Double(0.0);
     if (yright != null) this.yright = yright;
     else this.yright = new Double(1.0);
     if (zleft != null) this.zleft = zleft;
     else this.zleft = new Double(0.0);
     if (zright != null) this.zright = zright;
     else this.zright = new Double(1.0);
     // Reversed bounds are swapped so left is always the smaller end, which keeps cell widths and
     // the box volume non-negative once the grids are sorted.
     if (this.xleft.doubleValue() > this.xright.doubleValue())
     {
        Double tmp = this.xleft;
        this.xleft = this.xright;
        this.xright = tmp;
     }
     if (this.yleft.doubleValue() > this.yright.doubleValue())
     {
        Double tmp = this.yleft;
        this.yleft = this.yright;
        this.yright = tmp;
     }
     if (this.zleft.doubleValue() > this.zright.doubleValue())
     {
        Double tmp = this.zleft;
        this.zleft = this.zright;
        this.zright = tmp;
     }

     // set the grid
     if (xgrid != null)
     {
        // The caller's array is used directly, so the sort below reorders it in place. The count
        // becomes its length minus one.
        this.xgrid = xgrid;
        this.nxhet = this.xgrid.length - 1;
     }
     else
     {
        this.xgrid = computeGrid(this.xleft, this.xright, this.nxhet);
     }
     // Sorting puts the grid in ascending order so every width grid[i]-grid[i-1] is non-negative.
     // A null entry makes the sort throw.
     Arrays.sort(this.xgrid);
     if (ygrid != null)
     {
        this.ygrid = ygrid;
        this.nyhet = this.ygrid.length - 1;
     }
     else
     {
        this.ygrid = computeGrid(this.yleft, this.yright, this.nyhet);
     }
     Arrays.sort(this.ygrid);
     if (zgrid != null)
     {
        this.zgrid = zgrid;
        this.nzhet = this.zgrid.length - 1;
     }
     else
     {
        this.zgrid = computeGrid(this.zleft, this.zright, this.nzhet);
     }
     Arrays.sort(this.zgrid);

     // nxnyhet is the stride between z layers and nnhet is the number of cells; 10 by 10 by 1
     // gives 100.
     this.nxnyhet = this.nxhet*this.nyhet;
     this.nnhet = this.nxnyhet*this.nzhet;

     // test for right array size
     if (this.data.length != nnhet)
     {
        // data needs one row per cell. The check uses the counts after any grid array has set them.
        throw new BadArraySizeException("Array the wrong size in ArithmeticAverage");
     }

     // a supplied grid without bounds keeps its own end points as the bounding box
     if (xgrid != null && xleft == null) this.xleft = this.xgrid[0];
     if (xgrid != null && xright == null) this.xright = this.xgrid[this.nxhet];
     if (ygrid != null && yleft == null) this.yleft = this.ygrid[0];
     if (ygrid != null && yright == null) this.yright = this.ygrid[this.nyhet];
     if (zgrid != null && zleft == null) this.zleft = this.zgrid[0];
     if (zgrid != null && zright == null) this.zright = this.zgrid[this.nzhet];

     // make sure the domain end points are in the grid
     if (this.xleft.doubleValue() != this.xgrid[0].doubleValue()) this.xgrid[0] = this.xleft;
     // The ends are forced onto the bounding box so the cells tile it exactly and the cell weights
     // in computeValue add up to the box volume.
     if (this.xright.doubleValue() != this.xgrid[this.nxhet].doubleValue()) this.xgrid[this.nxhet] = this.xright;
     if (this.yleft.doubleValue() != this.ygrid[0].doubleValue()) this.ygrid[0] = this.yleft;
     if (this.yright.doubleValue() != this.ygrid[this.nyhet].doubleValue()) this.ygrid[this.nyhet] = this.yright;
     if (this.zleft.doubleValue() != this.zgrid[0].doubleValue()) this.zgrid[0] = this.zleft;
     if (this.zright.doubleValue() != this.zgrid[this.nzhet].doubleValue()) this.zgrid[this.nzhet] = this.zright;

     // set the flags
     done = false;
     ok = false;

     // set the value field
     value = new Double[9];

     // start a compute thread
     computeThread = new Thread(this);
     // The thread starts last, after every field it reads is set. value holds nine nulls until
     // computeValue fills it.
     computeThread.start();
  }


  /**
   * done is set last, after ok and value, whether or not the data passed testData.
   */
  public void run()
  {
     if (testData())
     {
        // compute the center of the cell
        computeCellCenter();

        // compute the value
        if (computeValue()) ok = true;
        else ok = false;
     }
     else
     {
        ok = false;
     }

     // signal that the we are finished
     done = true;

     // dereference the thread
     computeThread = null;
  }

  /**
   * Returns false at the first null component and prints where it is. The average is then never
   * computed and value stays all null.
   */
  public boolean testData()
  {
     int index;
     int yoffset;
     int zoffset;

     // test to make sure the data values are not null
     // (could also test for NaN and Infinity)
     for (int k = 1; k <= nzhet; k++)
     {
        zoffset = (k-1)*nxnyhet;
        for (int j = 1; j <= nyhet; j++)
        {
           yoffset = (j-1)*nxhet + zoffset;
           for (int i = 1; i <= nxhet; i++)
           {
              // Cells are stored x fastest, then y, then z: index = (i-1) + (j-1)*nxhet +
              // (k-1)*nxhet*nyhet. With nxhet = nyhet = 10, cell (3,2,1) is row 12.
              index = i + yoffset - 1;
              for (int n = 0; n < 9; n++)
              {
                 if (data[index][n] == null)
                 {
                    System.out.println("ArithmeticAverage: data test failure:\n" +
                                       "   x index =       " + i + "\n" +
                                       "   y index =       " + j + "\n" +
                                       "   z index =       " + k + "\n" +
                                       "   spatial index = " + index + "\n" +
                                       "   component index = " + n);
                    return false;
                 }
              }
           }
        }
     }

     return true;
  }

  // compute the volume weighted average
  public boolean computeValue()
  {
     double total = 0.0;
     double vol = 0.0;
     double zvol;
     int index;
     int yoffset;
     int zoffset;
     double value0;
     double value1;
     double value2;
     double value3;
     double value4;
     double value5;
     double value6;
     double value7;
     double value8;
     double volume;

     // compute the total volume of the domain
     total = (xgrid[nxhet] - xgrid[0])*(ygrid[nyhet] - ygrid[0])*(zgrid[nzhet] - zgrid[0]);

     // compute the volume weighted average
     value0 = 0.0;
     value1 = 0.0;
     value2 = 0.0;
     value3 = 0.0;
     value4 = 0.0;
     value5 = 0.0;
     value6 = 0.0;
     value7 = 0.0;
     value8 = 0.0;
     for (int k = 1; k <= nzhet; k++)
     {
        zoffset = (k-1)*nxnyhet;
        zvol = zgrid[k] - zgrid[k-1];
        for (int j = 1; j <= nyhet; j++)
        {
           yoffset = (j-1)*nxhet + zoffset;
           vol = zvol*(ygrid[j] - ygrid[j-1]);
           for (int i = 1; i <= nxhet; i++)
           {
              index = i + yoffset - 1;
              // Each cell is weighted by its own volume. Two x cells of width 0.25 and 0.75
              // holding 4 and 8 average to 0.25*4 + 0.75*8 = 7.
              volume = vol*(xgrid[i] - xgrid[i-1]);
              value0 += volume*data[index][0].doubleValue();
              value1 += volume*data[index][1].doubleValue();
              value2 += volume*data[index][2].doubleValue();
              value3 += volume*data[index][3].doubleValue();
              value4 += volume*data[index][4].doubleValue();
              value5 += volume*data[index][5].doubleValue();
              value6 += volume*data[index][6].doubleValue();
              value7 += volume*data[index][7].doubleValue();
              value8 += volume*data[index][8].doubleValue();
           }
        }
     }
     value[0] = new Double(value0/total);
     value[1] = new Double(value1/total);
     value[2] = new Double(value2/total);
     value[3] = new Double(value3/total);
     value[4] = new Double(value4/total);
     value[5] = new Double(value5/total);
     value[6] = new Double(value6/total);
     value[7] = new Double(value7/total);
     value[8] = new Double(value8/total);
     // Observers are told on the compute thread before run sets ok and done, so both still read
     // false inside their update.
     setChanged();
     notifyObservers();
     return true;
  }

  /**
   * Builds nblocks+1 evenly spaced points. The ends are set to left and right exactly rather than
   * summed, so rounding cannot move them. Left 0, right 1 and nblocks 4 give 0, 0.25, 0.5, 0.75,
   * 1.
   */
  public Double[] computeGrid(Double left, Double right, int nblocks)
  {
     Double grid[] = new Double[nblocks+1];

     double delta  = (right.doubleValue() - left.doubleValue())/nblocks;
     grid[0] = left;
     for (int i = 1; i < nblocks; i++)
     {grid[i] = new Double(grid[i-1].doubleValue() + delta);}
     grid[nblocks] = right;
     return grid;
  }

  // compute the coordinates of the centroid of the cell
  public void computeCellCenter()
  {
     // This is the center of the bounding box, not of the data. It stays null until run reaches
     // this step.
     xcenter  = new Double(0.5*(xleft.doubleValue() + xright.doubleValue()));
     ycenter  = new Double(0.5*(yleft.doubleValue() + yright.doubleValue()));
     zcenter  = new Double(0.5*(zleft.doubleValue() + zright.doubleValue()));
  }

  // return the value of the function in the given block
  // N.B. input coordinates are ignored (because its V/C average)
  // (next 4 methods)
  public Double[] getFunctionValue(Double X, Double Y, Double Z)
  {
     return getFunctionValue(X.doubleValue(), Y.doubleValue(), Z.doubleValue());
  }

  /**
   * Returns the stored array itself, so changes made by the caller alter the result.
   */
  public Double[] getFunctionValue(double x, double y, double z)
  {
     // since this is a block average and x,y,z are immaterial, we just return the value
     return value;
  }

  public double[] getfunctionValue(Double X, Double Y, Double Z)
  {
     return getfunctionValue(X.doubleValue(), Y.doubleValue(), Z.doubleValue());
  }

  public double[] getfunctionValue(double x, double y, double z)
  {
     // Unboxing throws NullPointerException if called before a successful computation has filled
     // value.
     double[] result = new double[9];
     for (int i = 0; i < 9; i++)
     {result[i] = value[i].doubleValue();}
     return result;
  }

  // return the value of the function computed in this block
  public Double[] getDoubleValue()
  {
     return value;
  }

  public double[] getdoubleValue()
  {
     double result[] = new double[9];
     // Same precondition as getfunctionValue: value must be filled first.
     for (int i = 0; i < 9; i++) result[i] = value[i].doubleValue();
     return result;
  }


  // return a reference to the raw data in the block
  public Double[][] getData()
  {
     // This is the caller's own array, not a copy.
     return data;
  }

  // return the number of blocks in each direction and in total
  public int getNumberOfXBlocks()
  {
     // Equals the supplied grid's length minus one when one was given, otherwise the count passed in.
     return nxhet;
  }
  public int getNumberOfYBlocks()
  {
     return nyhet;
  }
  public int getNumberOfZBlocks()
  {
     return nzhet;
  }
  public int getTotalBlocks()
  {
     // Product of the counts, after any grid array has replaced one.
     return nnhet;
  }

  // return the center of the block
  public Double getXCenter()
  {
     return xcenter;
  }
  public Double getYCenter()
  {
     return ycenter;
  }
  public Double getZCenter()
  {
     return zcenter;
  }
  public double getxCenter()
  {
     // Throws NullPointerException until run has set the center.
     return xcenter.doubleValue();
  }
  public double getyCenter()
  {
     return ycenter.doubleValue();
  }
  public double getzCenter()
  {
     return zcenter.doubleValue();
  }

  // return the bounding box of the block
  public Double getXLeft()
  {
     return xleft;
  }
  public double getxLeft()
  {
     return xleft.doubleValue();
  }
  public Double getXRight()
  {
     return xright;
  }
  public double getxRight()
  {
     return xright.doubleValue();
  }
  public Double getYLeft()
  {
     return yleft;
  }
  public double getyLeft()
  {
     return yleft.doubleValue();
  }
  public Double getYRight()
  {
     return yright;
  }
  public double getyRight()
  {
     return yright.doubleValue();
  }
  public Double getZLeft()
  {
     return zleft;
  }
  public double getzLeft()
  {
     return zleft.doubleValue();
  }
  public Double getZRight()
  {
     return zright;
  }
  public double getzRight()
  {
     return zright.doubleValue();
  }

  // return the unique identifier of the block
  public int getTag()
  {
      return tag;
  }

  // return true if the average has been computed
  // and the value is sane, that is, the constructor
  // did not get a bad Double[][] array
  public boolean isValueOK()
  {
      // Reads false both while computing and after a null component; use getStatus to tell the two
      // apart.
      return ok;
  }

  // return true if the average has been computed
  public boolean getStatus()
  {
      // Turns true even when the data failed testData.
      return done;
  }

  /**
   * Lays the nine components out as a 3 by 3 matrix with rows xx..xz, yx..yz and zx..zz. Entries
   * not yet filled print as null.
   */
  public String toString()
  {
      String Outval = "";
      String NullVal = "null";

      Outval = "\nString output for the Arithmetic Average Object\n\n";

      // check the xx, xy, xz values
      Outval += " |  ";
      if (value[0] != null) Outval += "axx= "+value[0].toString();
      else Outval += NullVal;
      Outval += "   ";

      if (value[1] != null) Outval += "axy= "+value[1].toString();
      else Outval += NullVal;
      Outval += "   ";

      if (value[2] != null) Outval += "axz= "+value[2].toString();
      else Outval += NullVal;
      Outval += "  |\n";

      // check the yx, yy, yz values
      Outval += " |  ";
      if (value[3] != null) Outval += "ayx= "+value[3].toString();
      else Outval += NullVal;
      Outval += "   ";

      if (value[4] != null) Outval += "ayy= "+value[4].toString();
      else Outval += NullVal;
      Outval += "   ";

      if (value[5] != null) Outval += "ayz= "+value[5].toString();
      else Outval += NullVal;
      Outval += "  |\n";

      // check the zx, zy, zz values
      Outval += " |  ";
      if (value[6] != null) Outval += "azx= "+value[6].toString();
      else Outval += NullVal;
      Outval += "   ";

      if (value[7] != null) Outval += "azy= "+value[7].toString();
      else Outval += NullVal;
      Outval += "   ";

      if (value[8] != null) Outval += "azz= "+value[8].toString();
      else Outval += NullVal;
      Outval += "  |\n";

      return Outval;
  }

  // unique identifier
  private int tag;

  // the data in the Double format
  private Double data[][];

  // the volume weighted average in the block
  private Double value[];

  // flags to indicate that the block average has been done
  private volatile boolean done = false;

  // flag to indicate sane construction, that is, data !=null
  private volatile boolean ok = false;

  // the discretization of the block
  private int nxhet;
  private int nyhet;
  private int nzhet;

  private int nxnyhet;
  private int nnhet;

  // the bounding box of the block
  private Double xleft;
  private Double xright;
  private Double yleft;
  private Double yright;
  private Double zleft;
  private Double zright;

  // the block grid
  private Double xgrid[];
  private Double ygrid[];
  private Double zgrid[];

  // the center of the block
  private Double xcenter;
  private Double ycenter;
  private Double zcenter;

  // the compute thread
  private Thread computeThread;


// just a test, ignore
  public static void main(String args[])
  {
     Double val[][] = new Double[100][9];

     // set-up a small test block
     int nx = 10;
     int ny = 10;
     int nz = 1;
     int nb = nx*ny*nz;
     // Cell i holds i in every component on an even unit grid, so each component should average to
     // 49.5, the mean of 0 to 99.
     for (int i = 0; i < nb; i++)
     {
        for (int j = 0; j < 9; j++)
        {
           val[i][j] = new Double(i);
        }
     }

     try
     {
        ArithmeticAverage avg = new ArithmeticAverage(val, nx, ny, nz, 1);
        System.out.println("getData() test:   ");
        Double data[][] = avg.getData();
        for (int i = 0; i < 9; i++)
        {
            for (int j = 0; j < nb; j++)
            {
               System.out.println("Data Value: "+j+" "+data[j][i]);
            }
        }
        // Polls once a second until the worker finishes.
        while(!avg.getStatus())
        {
           System.out.println("isValueOK() test:   "+avg.isValueOK());
           System.out.println("getStatus() test:   "+avg.getStatus());
           System.out.println("   ");
           try
           {
              Thread.sleep(1000L);
           }
           catch (InterruptedException e){break;}
        }
        System.out.println("Double Output: "+avg.toString());
        System.out.println("double Output: "+avg.getdoubleValue());
        System.out.println("isValueOK() test:   "+avg.isValueOK());
        System.out.println("getStatus() test:   "+avg.getStatus());
        int nx0 = avg.getNumberOfXBlocks();
        System.out.println("getNumberOfXBlocks() test:   "+nx0);
        int ny0 = avg.getNumberOfYBlocks();
        System.out.println("getNumberOfYBlocks() test:   "+ny0);
        int nz0 = avg.getNumberOfZBlocks();
        System.out.println("getNumberOfZBlocks() test:   "+nz0);
        System.out.println("getXLeft() test:             "+avg.getXLeft());
        System.out.println("getxLeft() test:             "+avg.getxLeft());
        System.out.println("getXRight() test:            "+avg.getXRight());
        System.out.println("getxRight() test:            "+avg.getxRight());
        System.out.println("getYLeft() test:             "+avg.getYLeft());
        System.out.println("getyLeft() test:             "+avg.getyLeft());
        System.out.println("getYRight() test:            "+avg.getYRight());
        System.out.println("getyRight() test:            "+avg.getyRight());
        System.out.println("getZLeft() test:             "+avg.getZLeft());
        System.out.println("getzLeft() test:             "+avg.getzLeft());
        System.out.println("getZRight() test:            "+avg.getZRight());
        System.out.println("getzRight() test:            "+avg.getzRight());
        System.out.println("getXCenter() test:           "+avg.getXCenter());
        System.out.println("getYCenter() test:           "+avg.getYCenter());
        System.out.println("getZCenter() test:           "+avg.getZCenter());
        System.out.println("getxCenter() test:           "+avg.getxCenter());
        System.out.println("getyCenter() test:           "+avg.getyCenter());
        System.out.println("getzCenter() test:           "+avg.getzCenter());
        int nt = avg.getTotalBlocks();
        System.out.println("getTotalBlocks() test:   "+nt);
        int tg = avg.getTag();
        System.out.println("getTag() test:   "+tg);
     }
     catch (BadArraySizeException e)
     {
        System.out.println("Bad Array Size Exception");
     }
  }
}
