import java.util.Arrays;
import java.util.StringTokenizer;

/**
* <b>PeriodicWaveletAverage2D</b> is an implementation of <b>AverageObject</b>.
* It computes a two dimensional wavelet average of an array of tensors.
* <p>
* @see AverageObject
*
*/
public class PeriodicWaveletAverage2D extends AverageObject {

/**
* A private storage area for the tensor average values.
*/

private Double value[];

/**
* A private storage area for the tensors.
*/

private Double data[][];

/**
* A private variable for the number of x blocks.
*/

private int nxhet;

/**
* A private variable for the number of y blocks.
*/

private int nyhet;

/**
* A private variable for the number of z blocks.
*/

private int nzhet;

/**
* A private variable for the number of x and y blocks.
*/

private int nxnyhet;

/**
* A private variable for the total number of blocks.
*/

private int nnhet;

/**
* A private variable for the power of two needed to compute a wavelet
* average.
*/
private int powOfTwo = 0;

/**
* A private left x boundary of the block used in the computation.
* This is a <b>Double</b> for exporting.
*/

private Double xleft;

/**
* A private right x boundary of the block used in the computation.
* This is a <b>Double</b> for exporting.
*/

private Double xright;

/**
* A private left y boundary of the block used in the computation.
* This is a <b>Double</b> for exporting.
*/

private Double yleft;

/**
* A private right y boundary of the block used in the computation.
* This is a <b>Double</b> for exporting.
*/

private Double yright;

/**
* A private left z boundary of the block used in the computation.
* This is a <b>Double</b> for exporting.
*/

private Double zleft;

/**
* A private right z boundary of the block used in the computation.
* This is a <b>Double</b> for exporting.
*/

private Double zright;

/**
* An array of <b>x</b> block locations.
*/

private Double xgrid[];

/**
* An array of <b>y</b> block locations.
*/

private Double ygrid[];

/**
* An array of <b>z</b> block locations.
*/

private Double zgrid[];

/**
* A private x center of the block used in the computation.
* This is a <b>Double</b> for exporting.
*/

private Double xcenter;

/**
* A private y center of the block used in the computation.
* This is a <b>Double</b> for exporting.
*/

private Double ycenter;

/**
* A private z center of the block used in the computation.
* This is a <b>Double</b> for exporting.
*/

private Double zcenter;

/**
* A variable to hold the computation Thread of the
* <b>PeriodicWaveletAverage2D</b> object.
*/

private Thread computeThread;

/**
* A boolean variable used to determine if the average calculation is
* finished. It is initialized to <b>false</b> and set to <b>true</b>
* when the average has been computed.
*/

private volatile boolean done = false;

/**
* A boolean variable used to determine if the average calculation has been
* successful. It is initialized to <b>false</b> and set to <b>true</b>
* when the average has been computed successfully.
*/

private volatile boolean ok = false;

/**
* A tag identifying this average.
*/

private int tag;


///////////////////////////////////////////////////////////////////////////////
//
//                     constructors for the class
//
///////////////////////////////////////////////////////////////////////////////


/**
* Constructs a <b>PeriodicWaveletAverage2D</b> for an array of
* <b>Double</b> data values. The data stored in an array format in
* which the <b>(i,j)-th</b> value is stored in array location
* <b>i + (j-1)nx</b>.
* <p>
* @param  array     The array of <b>Double</b> values to be averaged.
*
* @param  nxhet     The number of <b>x</b> blocks in the data.
*
* @param  nyhet     The number of <b>y</b> blocks in the data.
*
* @param  nzhet     The number of <b>z</b> blocks in the data.
*
* @param  tag       A tag for this average.
*
* @exception BadArraySizeException Thrown if the array is not the correct size
*/

public PeriodicWaveletAverage2D(Double[][] array,
                                int nxhet, int nyhet, int nzhet,
								int tag)
    throws BadArraySizeException
  {
    this(array, nxhet, nyhet, nzhet, tag,
         null, null, null, null, null, null,
         null, null, null);
  }


/**
* Constructs a <b>PeriodicWaveletAverage2D</b> for an array of
* <b>Double</b> data values. The data stored in an array format in
* which the <b>(i,j)-th</b> value is stored in array location
* <b>i + (j-1)nx</b>.
* <p>
* @param  array     The array of <b>Double</b> values to be averaged.
*
* @param  nxhet     The number of <b>x</b> blocks in the data.
*
* @param  nyhet     The number of <b>y</b> blocks in the data.
*
* @param  nzhet     The number of <b>z</b> blocks in the data.
*
* @param  tag       A tag for this average.
*
* @param  xleft     A <b>Double</b> for the left <b>x</b> boundary of the block.
*
* @param  xright    A <b>Double</b> for the right <b>x</b> boundary of the block.
*
* @param  yleft     A <b>Double</b> for the left <b>y</b> boundary of the block.
*
* @param  yright    A <b>Double</b> for the right <b>y</b> boundary of the block.
*
* @param  zleft     A <b>Double</b> for the left <b>z</b> boundary of the block.
*
* @param  zright    A <b>Double</b> for the right <b>z</b> boundary of the block.
*
* @exception BadArraySizeException Thrown if the array is not the correct size
*/

public PeriodicWaveletAverage2D(Double[][] array,
                          int nxhet, int nyhet, int nzhet,
						  int tag, Double xleft,
						  Double xright, Double yleft,
						  Double yright, Double zleft,
						  Double zright)
    throws BadArraySizeException
  {
    this(array, nxhet, nyhet, nzhet, tag,
         xleft, xright, yleft, yright, zleft, zright,
		 null, null, null);
  }

/**
* Constructs a <b>PeriodicWaveletAverage2D</b> for an array of
* <b>Double</b> data values for which the grid locations
* are given from the beginning. The data is
* stored in an array format in which the <b>(i,j,k)-th</b> value is
* stored in array location <b>i + (j-1)nx + (k-1)nx*ny</b>.
* <p>
* @param  array     The array of <b>Double</b> values to be averaged.
*
* @param  nxhet     The number of <b>x</b> blocks in the data.
*
* @param  nyhet     The number of <b>y</b> blocks in the data.
*
* @param  nzhet     The number of <b>z</b> blocks in the data.
*
* @param  tag       A tag for this average.
*
* @param  xgrid     The array of <b>Double</b> <b>x</b> locations.
*
* @param  ygrid     The array of <b>Double</b> <b>y</b> locations.
*
* @param  zgrid     The array of <b>Double</b> <b>z</b> locations.
*
* @exception BadArraySizeException Thrown if the array is not the correct size
*/

public PeriodicWaveletAverage2D(Double[][] array,
                          int nxhet, int nyhet, int nzhet,
						  int tag, Double[] xgrid,
						  Double[] ygrid, Double[] zgrid)
    throws BadArraySizeException
  {
    this(array, nxhet, nyhet, nzhet, tag,
         null, null, null, null, null, null,
		 xgrid, ygrid, zgrid);
  }


/**
* Constructs a <b>PeriodicWaveletAverage2D</b> for an array of
* <b>Double</b> data values. The data is
* stored in an array format in which the <b>(i,j,k)-th</b> value is
* stored in array location <b>i + (j-1)nx + (k-1)nx*ny</b>.
* <p>
* @param  array     The array of <b>Double</b> values to be averaged.
*
* @param  nxhet     The number of <b>x</b> blocks in the data.
*
* @param  nyhet     The number of <b>y</b> blocks in the data.
*
* @param  nzhet     The number of <b>z</b> blocks in the data.
*
* @param  tag       A tag for this average.
*
* @param  xleft     A <b>Double</b> for the left <b>x</b> boundary of the block.
*
* @param  xright    A <b>Double</b> for the right <b>x</b> boundary of the block.
*
* @param  yleft     A <b>Double</b> for the left <b>y</b> boundary of the block.
*
* @param  yright    A <b>Double</b> for the right <b>y</b> boundary of the block.
*
* @param  zleft     A <b>Double</b> for the left <b>z</b> boundary of the block.
*
* @param  zright    A <b>Double</b> for the right <b>z</b> boundary of the block.
*
* @param  xgrid     The array of <b>Double</b> <b>x</b> locations.
*
* @param  ygrid     The array of <b>Double</b> <b>y</b> locations.
*
* @param  zgrid     The array of <b>Double</b> <b>z</b> locations.
*
* @exception BadArraySizeException Thrown if the array is not the correct size
*/

public PeriodicWaveletAverage2D(Double[][] array,
                          int nxhet, int nyhet, int nzhet,
						  int tag,
						  Double xleft, Double xright, Double yleft,
						  Double yright, Double zleft, Double zright,
						  Double[] xgrid, Double[] ygrid, Double[] zgrid)
              throws BadArraySizeException
  {

	// check the sizes

    this.data = array;
	// The size check below the grids uses the counts after a given grid has replaced nxhet,
	// nyhet or nzhet with its length minus one.
	this.nxhet = nxhet;
	this.nyhet = nyhet;
	this.nzhet = nzhet;
	this.tag = tag;

	// begin by accounting for possible null values

	if(xleft != null)
	{
	  this.xleft = xleft;
	}
	else
	{
	  // Missing boundaries default to the interval from 0 to 1 in each direction.
	  this.xleft = new Double(0.0);
	}
	if(xright != null)
	{
	  this.xright = xright;
	}
	else
	{
	  this.xright = new Double(1.0);
	}
	if(yleft != null)
	{
	  this.yleft = yleft;
	}
	else
	{
      this.yleft = new Double(0.0);
	}
	if(yright != null)
	{
	  this.yright = yright;
	}
	else
	{
	  this.yright = new Double(1.0);
	}
	if(zleft != null)
	{
	  this.zleft = zleft;
	}
	else
	{
	  this.zleft = new Double(0.0);
	}
	if(zright != null)
	{
	  this.zright = zright;
	}
	else
	{
	  this.zright = new Double(1.0);
	}

	// make sure the boundaries are properly ordered

	if(this.xleft > this.xright)
	{
	  // Swapped so that left never exceeds right before the grids are built. The comparison
	  // unboxes both Double values.
	  Double xSwap = this.xleft;
	  this.xleft = this.xright;
	  this.xright = xSwap;
	}
	if(this.yleft > this.yright)
	{
	  Double ySwap = this.yleft;
	  this.yleft = this.yright;
	  this.yright = ySwap;
	}
	if(this.zleft > this.zright)
	{
	  Double zSwap = this.zleft;
	  this.zleft = this.zright;
	  this.zright = zSwap;
	}

	// compute the grids and order them; a grid holds one more
	// location than the number of blocks

    if(xgrid != null)
	{
	   // A given grid is used as is, not copied. The sort below reorders the caller's array, and
	   // the endpoint step may overwrite its first and last entries.
	   this.xgrid = xgrid;
	   this.nxhet = this.xgrid.length - 1;
	}
	else
	{
	   this.xgrid = computeGrid(this.xleft, this.xright, this.nxhet);
	}
	// Sorting uses the natural order of Double, so a null grid entry throws here.
	Arrays.sort(this.xgrid);
	if(ygrid != null)
	{
	   this.ygrid = ygrid;
	   this.nyhet = this.ygrid.length - 1;
	}
	else
	{
	   this.ygrid = computeGrid(this.yleft, this.yright, this.nyhet);
	}
	Arrays.sort(this.ygrid);
	if(zgrid != null)
	{
	   this.zgrid = zgrid;
	   this.nzhet = this.zgrid.length - 1;
	}
	else
	{
	   this.zgrid = computeGrid(this.zleft, this.zright, this.nzhet);
	}
	Arrays.sort(this.zgrid);

	// Example: nxhet=4, nyhet=4 and nzhet=1 need exactly 16 rows, and each row is read as nine
	// tensor components.
	nxnyhet = this.nxhet*this.nyhet;
	nnhet = nxnyhet*this.nzhet;
	// A null array fails here with a NullPointerException.
	if(this.data.length != nnhet)
	{
	   throw new BadArraySizeException("Array the wrong size in PeriodicWaveletAverage2D");
	}

	// a given grid without boundaries keeps its own endpoints
	if(xgrid != null && xleft == null) this.xleft = this.xgrid[0];
	if(xgrid != null && xright == null) this.xright = this.xgrid[this.nxhet];
	if(ygrid != null && yleft == null) this.yleft = this.ygrid[0];
	if(ygrid != null && yright == null) this.yright = this.ygrid[this.nyhet];
	if(zgrid != null && zleft == null) this.zleft = this.zgrid[0];
	if(zgrid != null && zright == null) this.zright = this.zgrid[this.nzhet];

	// correct the endpoints of the grids if need be

	if(this.xleft.doubleValue() != this.xgrid[0].doubleValue())
	{
	  // Endpoints are forced to the boundaries, including the defaults 0 and 1 when neither
	  // boundaries nor a grid were passed. After this, grid[0] equals the left boundary and the
	  // last entry equals the right one.
	  this.xgrid[0] = this.xleft;
	}
	if(this.xright.doubleValue() != this.xgrid[this.nxhet].doubleValue())
	{
	  this.xgrid[this.nxhet] = this.xright;
	}
	if(this.yleft.doubleValue() != this.ygrid[0].doubleValue())
	{
	  this.ygrid[0] = this.yleft;
	}
	if(this.yright.doubleValue() != this.ygrid[this.nyhet].doubleValue())
	{
	  this.ygrid[this.nyhet] = this.yright;
	}
	if(this.zleft.doubleValue() != this.zgrid[0].doubleValue())
	{
	  this.zgrid[0] = this.zleft;
	}
	if(this.zright.doubleValue() != this.zgrid[this.nzhet].doubleValue())
	{
	  this.zgrid[this.nzhet] = this.zright;
	}

	// The flags are reset and value is allocated before the thread starts, because run writes
	// value and the flags while the caller goes on.
	done = false;
	ok = false;
	value = new Double[9];

    // compute the actual average
    computeThread = new Thread(this);
	// The average runs on its own thread, started from the constructor. Callers poll getStatus
	// until it is true and then read isValueOK, as main does.
	computeThread.start();
  }


///////////////////////////////////////////////////////////////////////////////
//
//                     methods of the class
//
///////////////////////////////////////////////////////////////////////////////

/**
* The <b>run</b> method.
*/

	public void run()
	{

	  // compute the cell center
	  computeCellCenter();

	  // test the data
	  if(testData())
	  {
	    computeCellCenter();
		if(computeValue())
		{
		  ok = true;
		}
		else
		{
		  ok = false;
		}
	  }
	  else
	  {
	    ok = false;
	  }
	  // ok is settled before done is raised. Dropping computeThread leaves no reference to the
	  // finished thread.
	  done = true;
	  computeThread = null;
	}


/**
* Tests the array of tensors, forcing the
* <b>(i,j,k)-th</b> value of the array to have <b>non</b> <b>null</b>
* entries.
* <p>
* @return A boolean indicating whether the array is ok.
*/

	public boolean testData()
	{

	  // Walks every block in storage order. index is the 0-based form of i + (j-1)nx + (k-1)nx*ny;
	  // for example, block (2,3,1) of a 4x4 layer is row 9.
	  for(int k=1 ; k<=nzhet ; k++)
	  {
	    int kterm = (k-1)*nxnyhet;
	    for(int j=1 ; j<=nyhet ; j++)
	    {
	      int jterm = (j-1)*nxhet + kterm;
          for(int i=1 ; i<=nxhet ; i++)
          {
	        int index = i + jterm - 1;
			for(int m = 0 ; m<9 ; m++)
			{
	          // Every row must hold at least nine entries. Any null must be caught here, because
	          // readTensor unboxes each component and would throw on it.
	          if(data[index][m] == null)
			  {
	            System.out.println("PeriodicWaveletAverage2D: data test failure:\n   "+
		                       "x index =       " + i + "\n   " +
                               "y index =       " + j + "\n   " +
                               "z index =       " + k + "\n   " +
                               "spatial index = " + index + "\n   " +
							   "component index = " + m);

		        // Stops at the first null, so only one failure is reported.
		        return false;
			  }
            }
		  }
		}
	  }
      return true;
	}


/**
* Computes the average value of the data.
* <p>
* @return A boolean indicating whether the calculation was ok.
*/

	public boolean computeValue()
	{

	  // make sure we have an appropriate array size
	  if(!testNumberOfBlocks()) return false;

	  // apply the 2D wavelet average algorithm
	  // each of the powOfTwo steps combines 2x2 groups of blocks
	  int nx = nxhet/2;
	  // ndx is the side of a group in blocks, so the four partners of a group lie half a group
	  // apart.
	  int ndx = 2;
	  for(int m=0; m<powOfTwo ; m++)
	  {
	    for(int jloop = 0 ; jloop < nx ; jloop++)
		{
		  int jterm = ndx*jloop*nxhet;
          for(int iloop=0 ; iloop < nx ; iloop++)
		  {
	        // For nxhet=4 the first pass (ndx=2) visits icnt 0, 2, 8 and 10 and pairs each with
	        // icnt+1, icnt+4 and icnt+5. The second pass (ndx=4) visits only icnt 0 and pairs it
	        // with 2, 8 and 10, the corners written in the first pass.
	        int icnt = iloop*ndx + jterm;
			// alpha is the lower corner of the group and beta its x partner ndx/2 blocks along.
			// gamma is its y partner ndx/2 rows up, and delta is the diagonal one.
			double[][] alpha = readTensor(icnt);
			double[][] beta = readTensor(icnt + (ndx/2));
			double[][] gamma = readTensor(icnt+(ndx*nxhet)/2);
			double[][] delta = readTensor(icnt+(ndx/2) + (ndx*nxhet)/2);

			// compute the sums and differences of the four tensors
			double a11 = (alpha[0][0] +
				          beta[0][0] +
						  gamma[0][0] +
						  delta[0][0]);
			double a12 = (alpha[0][1] +
				          beta[0][1] +
						  gamma[0][1] +
						  delta[0][1]);
			double a13 = (alpha[0][1] +
				          beta[0][1] +
						  gamma[0][1] +
						  delta[0][1]);
			double a22 = (alpha[1][1] +
				          beta[1][1] +
						  gamma[1][1] +
						  delta[1][1]);
			// b terms are the diagonal contrast: alpha and delta minus beta and gamma.
			double b11 = (alpha[0][0] -
				          beta[0][0] -
						  gamma[0][0] +
						  delta[0][0]);
			double b12 = (alpha[0][1] -
				          beta[0][1] -
						  gamma[0][1] +
						  delta[0][1]);
			double b13 = (alpha[0][1] -
				          beta[0][1] -
						  gamma[0][1] +
						  delta[0][1]);
			double b22 = (alpha[1][1] -
				          beta[1][1] -
						  gamma[1][1] +
						  delta[1][1]);
			// c terms are the contrast along x: alpha and gamma minus beta and delta.
			double c11 = (alpha[0][0] -
				          beta[0][0] +
						  gamma[0][0] -
						  delta[0][0]);
			double c12 = (alpha[0][1] -
				          beta[0][1] +
						  gamma[0][1] -
						  delta[0][1]);
			double c13 = (alpha[0][1] -
				          beta[0][1] +
						  gamma[0][1] -
						  delta[0][1]);
			double c22 = (alpha[1][1] -
				          beta[1][1] +
						  gamma[1][1] -
						  delta[1][1]);
			// d terms are the contrast along y: alpha and beta minus gamma and delta.
			double d11 = (alpha[0][0] +
				          beta[0][0] -
						  gamma[0][0] -
						  delta[0][0]);
			double d12 = (alpha[0][1] +
				          beta[0][1] -
						  gamma[0][1] -
						  delta[0][1]);
			double d13 = (alpha[0][1] +
				          beta[0][1] -
						  gamma[0][1] -
						  delta[0][1]);
			double d22 = (alpha[1][1] +
				          beta[1][1] -
						  gamma[1][1] -
						  delta[1][1]);
			// Shared denominator of the correction terms. Doubles give infinity or NaN instead of
			// an exception when it is zero. For a uniform unit tensor a11=a22=4 and every b, c and
			// d term is 0, so denom is -64 and the corrections vanish.
			double denom = 4.0*(b12*b13 - a11*a22);

			// set the new values of the tensors
			double[][] newT = new double[3][3];
			// The plain mean 0.25*a11 is corrected by the differences between the four blocks. For
			// x-stratified blocks 2, 1, 2, 1 (alpha to delta) a11=6, c11=2 and denom=-144, which
			// gives 1.5 - 24/144 = 1.33333, the harmonic mean of 2 and 1.
			newT[0][0] = 0.25*a11 - (b12*d13 - c11*a22)*c11/denom
			                    - (c11*b12 - a11*d12)*d12/denom;
			newT[0][1] = 0.25*a12 + (c12*a22 - b12*d22)*c11/denom
			                    - (c12*b12 - a11*d22)*d12/denom;
			newT[0][2] = 0.0;
			// The result is kept symmetric by copying, so the input [1][0] entries never reach it.
			newT[1][0] = newT[0][1];
			// For the same x-stratified blocks c12 and d22 are 0, so ayy stays at the arithmetic
			// mean 1.5. For y-stratified blocks 1, 1, 2, 2 the roles swap: axx is 1.5 and ayy
			// becomes 1.33333.
			newT[1][1] = 0.25*a22 + (c12*a22 - b12*d22)*c13/denom
			                    - (c12*b12 - a11*d22)*d22/denom;
			newT[1][2] = 0.0;
			newT[2][0] = 0.0;
			newT[2][1] = 0.0;
			// The result is always kept in the x-y plane. The z row and column are zeroed, and azz
			// is set to 1.0 whatever the input azz was.
			newT[2][2] = 1.0;
	        // Writes the combined tensor over the alpha block at icnt. That corner is where the
	        // next, coarser pass reads one of its four tensors. The caller's array is changed in
	        // place.
	        writeTensor(icnt,newT);

		  }
		}
	    // Each pass halves the groups per side and doubles the group side. After powOfTwo passes
	    // one group covers the whole layer and data[0] holds the result.
	    nx = nx/2;
		ndx = 2*ndx;
	  }

	  // process the results and return
	  for(int i=0 ; i<9 ; i++)
	  {
	    // Only data[0] is read. For nxhet=1 powOfTwo is 0, no pass runs and the single input
	    // tensor comes back unchanged. value shares the Double objects of data[0].
	    value[i] = data[0][i];
	  }
	  // Observers are told only after value has been filled.
	  notifyObservers();
      return true;
	}


/**
* Gets a tensor data from the line of <b>Double</b> data in the
* detail table.
* <p>
* @param  icnt    The base index number.
*
* @return A tensor read from the data table, or <b>null</b> if the
*         index is out of range.
*/

    private double[][] readTensor(int icnt)
	{
	  // Reads a row into a 3x3 tensor, with component m going to [m/3][m%3]
	  // (rows x, y, z). It returns null for an index outside 0 to nnhet-1.
	  if((icnt < 0) || (icnt>=nnhet)) return null;
	  double[][] tensor = new double[3][3];
	  tensor[0][0] = data[icnt][0];
	  tensor[0][1] = data[icnt][1];
	  tensor[0][2] = data[icnt][2];
	  tensor[1][0] = data[icnt][3];
	  tensor[1][1] = data[icnt][4];
	  tensor[1][2] = data[icnt][5];
	  tensor[2][0] = data[icnt][6];
	  tensor[2][1] = data[icnt][7];
	  tensor[2][2] = data[icnt][8];

      return tensor;
	}

/**
* Puts tensor data into the line of <b>Double</b> data in the
* detail table.
* <p>
* @param  icnt    The base index number.
*
* @param  tensor  The tensor to write to the data table.
*
*/

    private void writeTensor(int icnt, double[][] tensor)
	{
	  // Writes back in the same row-major order that readTensor reads. An out-of-range index is
	  // ignored without notice.
	  if((icnt >= 0) && (icnt<nnhet))
	  {
	    data[icnt][0] = new Double(tensor[0][0]);
	    data[icnt][1] = new Double(tensor[0][1]);
	    data[icnt][2] = new Double(tensor[0][2]);
	    data[icnt][3] = new Double(tensor[1][0]);
	    data[icnt][4] = new Double(tensor[1][1]);
	    data[icnt][5] = new Double(tensor[1][2]);
	    data[icnt][6] = new Double(tensor[2][0]);
	    data[icnt][7] = new Double(tensor[2][1]);
	    data[icnt][8] = new Double(tensor[2][2]);
	  }
	}


/**
* Tests whether the blocks form a single square layer whose side is a
* power of two and computes the number of halving steps of the <b>x</b> blocks.
* <p>
* @return A boolean indicating whether the number of blocks is ok.
*/

	public boolean testNumberOfBlocks()
	{

	  // currently can only use in 2D
	  if(nzhet>1) return false;

	  // can only be a perfect square
      if(nxhet != nyhet) return false;

	  // count how often the number of blocks can be halved
	  int nx = nxhet;
	  int ndx = 1;
      // Reset on every call so a repeated call does not accumulate. computeValue depends on this
      // method having set it.
      powOfTwo = 0;
	  // Integer halving: 16 gives 4 passes, 4 gives 2 and 1 gives none.
	  while(nx > 1)
	  {
	    nx = nx/2;
		ndx = 2*ndx;
		powOfTwo++;
	  }
      // Several z layers, unequal x and y counts and a side that is not a power of two (which the
      // halving passes would cover only in part) are rejected.
      return ndx == nxhet;
	}


/**
* Computes a grid of block values from a specification of the left
* and right boundaries for that grid and the number of blocks
* being used.
* <p>
* @param  left   The left boundary of the block.
* @param  right  The right boundary of the block.
* @param  qhet   The number of blocks in this direction.
*
* @return An array of the block values along the direction.
*/

	public Double[] computeGrid(Double left, Double right, int qhet)
	{
	  Double[] grid = null;
	  grid = new Double[qhet+1];
	  // Step between grid points. For left 0, right 1 and qhet 4 it is 0.25, giving 0, 0.25, 0.5,
	  // 0.75, 1. With qhet 0 the step is infinite or NaN and the grid holds only right.
	  double dq = (right - left)/qhet;
      grid[0] = left;
      for(int i = 1 ; i<qhet ; i++)
	  {
	    grid[i] = new Double((grid[i-1].doubleValue() + dq));
	  }
      // The last point is set to right itself rather than summed, so rounding in the repeated
      // additions never moves the endpoint. For qhet 1 the loop is skipped and the grid is left,
      // right.
      grid[qhet] = right;
      return grid;
	}


/**
* Computes the value for the center of the block.
*/

	public void computeCellCenter()
	{
	  // Midpoints of the boundaries; 0 and 1 give 0.5.
	  xcenter = new Double(0.5*(xleft.doubleValue() + xright.doubleValue()));
	  ycenter = new Double(0.5*(yleft.doubleValue() + yright.doubleValue()));
	  zcenter = new Double(0.5*(zleft.doubleValue() + zright.doubleValue()));
	}


/**
* Returns the <b>Double</b> tensor value of the function at the
* specified <b>(x,y,z)</b> point.
* This method is provided to allow the storage of data in an
* <b>AverageObject</b>. This method returns the data for the entire
* block.
* <p>
* @param  x   The <b>Double</b> <b>x</b> value.
* @param  y   The <b>Double</b> <b>y</b> value.
* @param  z   The <b>Double</b> <b>z</b> value.
*
* @return The <b>Double</b> value of the tensor at this point (in this block)
*/

	public Double[] getFunctionValue(Double x, Double y, Double z)
	{
      // Unboxes each coordinate, so a null one throws.
      return getFunctionValue(x.doubleValue(),
	                          y.doubleValue(),
							  z.doubleValue());
	}


/**
* Returns the <b>Double</b> tensor value of the function at the
* specified <b>(x,y,z)</b> point.
* This method is provided to allow the storage of data in an
* <b>AverageObject</b>. This method returns the data for the entire
* block.
* <p>
* @param  x   The <b>double</b> <b>x</b> value.
* @param  y   The <b>double</b> <b>y</b> value.
* @param  z   The <b>double</b> <b>z</b> value.
*
* @return The <b>Double</b> value of the tensor at this point (in this block)
*/

	public Double[] getFunctionValue(double x, double y, double z)
	{
      // The coordinates are ignored because the whole block has one tensor. This returns the
      // internal array itself, whose entries are all null until a successful run.
      return value;
	}


/**
* Returns the <b>double</b> tensor value of the function at the
* specified <b>(x,y,z)</b> point.
* This method is provided to allow the storage of data in an
* <b>AverageObject</b>. This method returns the data for the entire
* block.
* <p>
* @param  x   The <b>Double</b> <b>x</b> value.
* @param  y   The <b>Double</b> <b>y</b> value.
* @param  z   The <b>Double</b> <b>z</b> value.
*
* @return The <b>double</b> value of the tensor at this point (in this block)
*/


	public double[] getfunctionValue(Double x, Double y, Double z)
	{
      return getfunctionValue(x.doubleValue(),
	                          y.doubleValue(),
							  z.doubleValue());
	}


/**
* Returns the <b>double</b> tensor value of the function at the
* specified <b>(x,y,z)</b> point.
* This method is provided to allow the storage of data in an
* <b>AverageObject</b>. This method returns the data for the entire
* block.
* <p>
* @param  x   The <b>double</b> <b>x</b> value.
* @param  y   The <b>double</b> <b>y</b> value.
* @param  z   The <b>double</b> <b>z</b> value.
*
* @return The <b>double</b> value of the tensor at this point (in this block)
*/

	public double[] getfunctionValue(double x, double y, double z)
	{
	  double[] result = new double[9];
	  for(int i=0 ; i<9 ; i++)
	  {
	    // Unboxing throws while value is still unset, that is before a successful run. The result
	    // is a fresh copy.
	    result[i] = value[i];
	  }
      return result;
	}


/**
* Returns the <b>Double</b> tensor average.
* <p>
* @return The <b>Double[]</b> tensor value of this calculation.
*/

	public Double[] getDoubleValue()
	{
      return value;
	}


/**
* Returns the <b>double</b> (unwrapped) tensor average.
* <p>
* @return The <b>double[]</b> tensor value of this calculation.
*/

	public double[] getdoubleValue()
	{
	  double[] result = new double[9];
	  for(int i=0 ; i<9 ; i++)
	  {
	    // Same rule as getfunctionValue: call only after isValueOK is true; the caller gets a
	    // copy.
	    result[i] = value[i];
	  }
      return result;
	}


/**
* Returns the <b>Double</b> array used in this computation.
* <p>
* @return The <b>Double</b> data used in this computation.
*/

	public Double[][] getData()
	{
      return data;
	}

/**
* Gets the number of <b>x</b> blocks being used in the form of an
* <b>int</b>.
* <p>
* @return The number of <b>x</b> blocks in this calculation.
*/

	public int getNumberOfXBlocks()
	{
      return nxhet;
	}


/**
* Gets the number of <b>y</b> blocks being used in the form of an
* <b>int</b>.
* <p>
* @return The number of <b>y</b> blocks in this calculation.
*/

	public int getNumberOfYBlocks()
	{
      return nyhet;
	}


/**
* Gets the number of <b>z</b> blocks being used in the form of an
* <b>int</b>.
* <p>
* @return The number of <b>z</b> blocks in this calculation.
*/

	public int getNumberOfZBlocks()
	{
      return nzhet;
	}


/**
* Gets the total number of blocks being used in the form of an
* <b>int</b>.
* <p>
* @return The total number of blocks in this calculation.
*/

	public int getTotalBlocks()
	{
      return nnhet;
	}


/**
* Gets the <b>x</b> value of the block center.
* <p>
* @return The <b>x</b> value of the block center, <b>Double</b>.
*/

	public Double getXCenter()
	{
      return xcenter;
	}


/**
* Gets the <b>y</b> value of the block center.
* <p>
* @return The <b>y</b> value of the block center, <b>Double</b>.
*/

	public Double getYCenter()
	{
      return ycenter;
	}


/**
* Gets the <b>z</b> value of the block center.
* <p>
* @return The <b>z</b> value of the block center, <b>Double</b>.
*/

	public Double getZCenter()
	{
      return zcenter;
	}


/**
* Gets the <b>x</b> value of the block center.
* <p>
* @return The <b>x</b> value of the block center, <b>double</b>.
*/

	public double getxCenter()
	{
      return xcenter.doubleValue();
	}


/**
* Gets the <b>y</b> value of the block center.
* <p>
* @return The <b>y</b> value of the block center, <b>double</b>.
*/

	public double getyCenter()
	{
      return ycenter.doubleValue();
	}


/**
* Gets the <b>z</b> value of the block center.
* <p>
* @return The <b>z</b> value of the block center, <b>double</b>.
*/

	public double getzCenter()
	{
      return zcenter.doubleValue();
	}


/**
* Gets the left boundary, <b>xleft</b>, of the block.
* <p>
* @return The <b>Double</b> left boundary value.
*/

	public Double getXLeft()
	{
      return xleft;
	}


/**
* Gets the left boundary, <b>xleft</b>, of the block.
* <p>
* @return The <b>double</b> left boundary value.
*/

	public double getxLeft()
	{
      return xleft.doubleValue();
	}


/**
* Gets the right boundary, <b>xright</b>, of the block.
* <p>
* @return The <b>Double</b> right boundary value.
*/

	public Double getXRight()
	{
      return xright;
	}


/**
* Gets the right boundary, <b>xright</b>, of the block.
* <p>
* @return The <b>double</b> right boundary value.
*/

	public double getxRight()
	{
      return xright.doubleValue();
	}


/**
* Gets the left boundary, <b>yleft</b>, of the block.
* <p>
* @return The <b>Double</b> left boundary value.
*/

	public Double getYLeft()
	{
      return yleft;
	}


/**
* Gets the left boundary, <b>yleft</b>, of the block.
* <p>
* @return The <b>double</b> left boundary value.
*/

	public double getyLeft()
	{
      return yleft.doubleValue();
	}


/**
* Gets the right boundary, <b>yright</b>, of the block.
* <p>
* @return The <b>Double</b> right boundary value.
*/

	public Double getYRight()
	{
      return yright;
	}


/**
* Gets the right boundary, <b>yright</b>, of the block.
* <p>
* @return The <b>double</b> right boundary value.
*/

	public double getyRight()
	{
      return yright.doubleValue();
	}


/**
* Gets the left boundary, <b>zleft</b>, of the block.
* <p>
* @return The <b>Double</b> left boundary value.
*/

	public Double getZLeft()
	{
      return zleft;
	}


/**
* Gets the left boundary, <b>zleft</b>, of the block.
* <p>
* @return The <b>double</b> left boundary value.
*/

	public double getzLeft()
	{
      return zleft.doubleValue();
	}


/**
* Gets the right boundary, <b>zright</b>, of the block.
* <p>
* @return The <b>Double</b> right boundary value.
*/

	public Double getZRight()
	{
      return zright;
	}


/**
* Gets the right boundary, <b>zright</b>, of the block.
* <p>
* @return The <b>double</b> right boundary value.
*/

	public double getzRight()
	{
      return zright.doubleValue();
	}


/**
* Gets the value of the tag for this average.
* @return The <b>int</b> tag value.
*/

	public int getTag()
	{
      return tag;
	}


/**
* Determines if the average was calculated successfully.
* @return A <b>boolean</b> indicating whether the calculation succeeded.
*/

	public boolean isValueOK()
	{
      return ok;
	}


/**
* Determines if the average calculation is finished.
* @return A <b>boolean</b> indicating the status of the calculation.
*/

	public boolean getStatus()
	{
      return done;
	}


///////////////////////////////////////////////////////////////////////////////
//
//                   class methods
//
///////////////////////////////////////////////////////////////////////////////

/**
* Applies a filter to a <b>Double</b> number for display and returns a string
* representing that number.
* <p>
* @param  input   The <b>Double</b> input.
* @param  n       A requested number of <b>digits</b>.
*
* @return The <b>String</b> version of <b>input</b>.
*/

  public static String digitFilter(Double input, int n)
   {
     // Unboxes the input, so null throws.
     return digitFilter(input.doubleValue(),n);
   }


/**
* Applies a filter to a <b>double</b> number for display and returns a string
* representing that number. This method tokenizes the inputs and is invoked
* to assure the absence of strange characters in the display of a value.
* <p>
* @param  input    The <b>double</b> input.
* @param  n        A requested number of <b>digits</b>.
*
* @return The <b>String</b> version of <b>input</b>.
*/

  public static String digitFilter(double input, int n)
  {

    // Create tokens containing the integer part, the digits after the
	// decimal point and the exponent

	  String mantissa = "0";
	  String exponent = "";
	  String digitsAfterDecimal = "0";
	  String dot = ".";
	  String token;
      String rawString = Double.toString(input);
	  // Splits the Double.toString form at the dot and the exponent letter. For 1.234567E-5 with
	  // n=5 the tokens are 1, 234567 and -5, and the result is 1.23456E-5. Digits are truncated,
	  // not rounded.
	  StringTokenizer tok = new StringTokenizer(rawString," .eE");
	  if(tok.hasMoreTokens())
	  {
	    // A negative number keeps its sign in this token, so -2.5 gives -2 and 5. NaN and Infinity
	    // have no dot and come back as NaN.0 and Infinity.0.
	    mantissa = tok.nextToken();
	  }
	  if(tok.hasMoreTokens())
	  {
        token = tok.nextToken();
	    digitsAfterDecimal = token;

		// truncate to the requested number of digits

		if(token.length() > n)
		{
		  // n must not be negative, or substring throws. n=0 turns 3.14 into "3.".
		  digitsAfterDecimal = token.substring(0,n);
		}
	  }

	  // deal with the case of an exponent

	  if(tok.hasMoreTokens())
	  {
        token = tok.nextToken();
	    exponent = token;
	  }
	  if(exponent.length()>0)
	  {
        exponent = "E" + exponent;
	  }

	  return (mantissa + dot + digitsAfterDecimal + exponent);
  }


/**
* Returns a string based on the tensor stored in the
* <b>AverageObject</b>, assumes that a tensor solution
* has been stored in the <b>Double</b> array of this object.
* <p>
* @return The <b>String</b> to be displayed.
*/

	public String toString()
	{
	  // prepare the indentation and the string
	  String indent = "\t";
	  String result = "";
	  result += "\nString output for the PeriodicWavelet2D Average Object\n\n";

	  // process the tensors one by one
	  result += "  |  ";

	  // axx component
      if(value[0] != null)
	  {
	    // Entries 0 to 8 of value are the tensor in row-major order: axx, axy, axz, then the y and
	    // z rows. An unset entry prints as null, and each number shows at most five decimals.
	    String sxx = digitFilter(value[0],5);
	    result += indent + "axx= " + sxx;
	  }
	  else
	  {
	    String sxx = "null";
	    result += indent + sxx;
	  }

      // axy component
      if(value[1] != null)
	  {
	    String sxy = digitFilter(value[1],5);
	    result += indent + "axy= " + sxy;
	  }
	  else
	  {
	    String sxy = "null";
	    result += indent + sxy;
	  }

      // axz component
      if(value[2] != null)
	  {
	    String sxz = digitFilter(value[2],5);
	    result += indent + "axz= " + sxz;
	  }
	  else
	  {
	    String sxz = "null";
	    result += indent + sxz;
	  }
	  result += "  |\n";

	  result += "  |  ";

	  // ayx component
      if(value[3] != null)
	  {
	    String syx = digitFilter(value[3],5);
	    result += indent + "ayx= " + syx;
	  }
	  else
	  {
	    String syx = "null";
	    result += indent + syx;
	  }
	  // ayy component
      if(value[4] != null)
	  {
	    String syy = digitFilter(value[4],5);
	    result += indent + "ayy= " + syy;
	  }
	  else
	  {
	    String syy = "null";
	    result += indent + syy;
	  }
	  // ayz component
      if(value[5] != null)
	  {
	    String syz = digitFilter(value[5],5);
	    result += indent + "ayz= " + syz;
	  }
	  else
	  {
	    String syz = "null";
	    result += indent + syz;
	  }
	  result += "  |\n";

	  result += "  |  ";

	  // azx component
      if(value[6] != null)
	  {
	    String szx = digitFilter(value[6],5);
	    result += indent + "azx= " + szx;
	  }
	  else
	  {
	    String szx = "null";
	    result += indent + szx;
	  }
	  // azy component
      if(value[7] != null)
	  {
	    String szy = digitFilter(value[7],5);
	    result += indent + "azy= " + szy;
	  }
	  else
	  {
	    String szy = "null";
	    result += indent + szy;
	  }
	  // azz component
      if(value[8] != null)
	  {
	    String szz = digitFilter(value[8],5);
	    result += indent + "azz= " + szz;
	  }
	  else
	  {
	    String szz = "null";
	    result += indent + szz;
	  }
	  result += "  |\n";

	  return result;
	}


/**
* Produces a <b>String</b> output of a <b>double[][]</b>
* containing a tensor.
* <p>
* @param tensor   The input <b>double[][]</b> to be output.
*
* @return The <b>String</b> to be displayed.
*/

    private String tensorString(double[][] tensor)
	{
	  // prepare the indentation and the string
	  String indent = "\t";
	  String result = "";
	  result += "\nString version of a tensor in an Average Object\n\n";

	  // process the tensors one by one
	  result += "  |  ";

	  // axx component
	  String sxx = digitFilter(tensor[0][0],5);
	  result += indent + "axx= " + sxx;

      // axy component
	  String sxy = digitFilter(tensor[0][1],5);
	  result += indent + "axy= " + sxy;

      // axz component
	  String sxz = digitFilter(tensor[0][2],5);
	  result += indent + "axz= " + sxz;
	  result += "  |\n";

	  result += "  |  ";

	  // ayx component
	  String syx = digitFilter(tensor[1][0],5);
	  result += indent + "ayx= " + syx;

	  // ayy component
	  String syy = digitFilter(tensor[1][1],5);
	  result += indent + "ayy= " + syy;

	  // ayz component
	  String syz = digitFilter(tensor[1][2],5);
	  result += indent + "ayz= " + syz;
	  result += "  |\n";

	  result += "  |  ";

	  // azx component
	  String szx = digitFilter(tensor[2][0],5);
	  result += indent + "azx= " + szx;

	  // azy component
	  String szy = digitFilter(tensor[2][1],5);
	  result += indent + "azy= " + szy;

	  // azz component
	  String szz = digitFilter(tensor[2][2],5);
	  result += indent + "azz= " + szz;

	  result += "  |\n";

	  return result;
	}


/**
* Prints the results of the accessor methods of this
* <b>PeriodicWaveletAverage2D</b> for testing.
*/

     public void testOutput()
	{
	   // tests of interface

	   System.out.println("isValueOK() test:   " + this.isValueOK());
	   System.out.println("getStatus() test:   " + this.getStatus());
	   System.out.println("   ");
	   System.out.println("double Output: " + this.getdoubleValue());
	   System.out.println("isValueOK() test:   " + this.isValueOK());
	   System.out.println("getStatus() test:   " + this.getStatus());
	   System.out.println("getNumberOfXBlocks() test:   " + this.getNumberOfXBlocks());
	   System.out.println("getNumberOfYBlocks() test:   " + this.getNumberOfYBlocks());
	   System.out.println("getNumberOfZBlocks() test:   " + this.getNumberOfZBlocks());
	   System.out.println("getXLeft() test:             " + this.getXLeft());
	   System.out.println("getxLeft() test:             " + this.getxLeft());
	   System.out.println("getXRight() test:            " + this.getXRight());
	   System.out.println("getxRight() test:            " + this.getxRight());
	   System.out.println("getYLeft() test:             " + this.getYLeft());
	   System.out.println("getyLeft() test:             " + this.getyLeft());
	   System.out.println("getYRight() test:            " + this.getYRight());
	   System.out.println("getyRight() test:            " + this.getyRight());
	   System.out.println("getZLeft() test:             " + this.getZLeft());
	   System.out.println("getzLeft() test:             " + this.getzLeft());
	   System.out.println("getZRight() test:            " + this.getZRight());
	   System.out.println("getzRight() test:            " + this.getzRight());
	   System.out.println("getXCenter() test:           " + this.getXCenter());
	   System.out.println("getYCenter() test:           " + this.getYCenter());
	   System.out.println("getZCenter() test:           " + this.getZCenter());
	   System.out.println("getxCenter() test:           " + this.getxCenter());
	   System.out.println("getyCenter() test:           " + this.getyCenter());
	   System.out.println("getzCenter() test:           " + this.getzCenter());
	   System.out.println("getTotalBlocks() test:       " + this.getTotalBlocks());
	   System.out.println("getTag() test:               " + this.getTag());
	}


	public static void main(String[] args)
	{
	  System.out.println("\n****** Stratified Test #1 Started **************\n");
      int nx = 2;
      int ny = 2;
	  int nz = 1;
      int n = nx*ny*nz;
   	  Double[][] array = null;
	  array = new Double[n][9];

	  // initialize the array of double tensors to zero
      for(int i =0; i<n ; i++)
	  {
        for(int j=0 ; j<9 ; j++)
		{
		   // Every component is filled, since testData rejects any null entry.
		   array[i][j] = new Double(0.0);
		}
	  }

	  // set the three principal components to one, every other block to two
	  for(int i=0 ; i<n ; i++)
	  {
	    array[i][0] = new Double(1.0);
		array[i][4] = new Double(1.0);
		array[i][8] = new Double(1.0);
	  }
   	  // With nx=2, rows 0 and 2 are x index 1 in both y rows, so the layer is stratified along x.
   	  // Expect axx near 1.33333, ayy 1.5 and azz 1.0.
   	  for(int i=0; i<n ; i+=2)
	  {
	    array[i][0] = new Double(2.0);
		array[i][4] = new Double(2.0);
		array[i][8] = new Double(2.0);
	  }
      try
	  {
		  PeriodicWaveletAverage2D myTest =
			new PeriodicWaveletAverage2D(array,nx,ny,nz,1);

		  // test the results
		  while(!myTest.getStatus())
		  {
	    	// Waits until the compute thread raises done; an interrupt ends the wait early.
	    	try
		    {
		      Thread.sleep(100);
		    }
	    	catch (InterruptedException e){ break;}
		  }
		  System.out.println("Double Output: " +
                                 myTest.toString());
	  }
      catch (BadArraySizeException e)
	  {
	     System.out.println("Bad Array Size Exception");
	  }
	  System.out.println("\n************** End of Test #1 *******************\n");

	  System.out.println("\n****** Stratified Test #2 Started **************\n");
      nx = 2;
      ny = 2;
	  nz = 1;
      n = nx*ny*nz;
      // The previous run overwrote array in place, so every component is reset before reuse.
      for(int i =0; i<n ; i++)
	  {
        for(int j=0 ; j<9 ; j++)
		{
		   array[i][j] = new Double(0.0);
		}
	  }

	  // set the three principal components
	  array[0][0] = new Double(1.0);
	  array[0][4] = new Double(1.0);
	  array[0][8] = new Double(1.0);
	  array[1][0] = new Double(1.0);
	  array[1][4] = new Double(1.0);
	  array[1][8] = new Double(1.0);
	  // Rows 0 and 1 form y index 1 and rows 2 and 3 form y index 2, so this layer is stratified
	  // along y. Expect axx 1.5 and ayy near 1.33333.
	  array[2][0] = new Double(2.0);
	  array[2][4] = new Double(2.0);
	  array[2][8] = new Double(2.0);
	  array[3][0] = new Double(2.0);
	  array[3][4] = new Double(2.0);
	  array[3][8] = new Double(2.0);
      try
	  {
		  PeriodicWaveletAverage2D myTest =
			new PeriodicWaveletAverage2D(array,nx,ny,nz,1);

		  // test the results
		  while(!myTest.getStatus())
		  {
	    	try
		    {
		      Thread.sleep(100);
		    }
	    	catch (InterruptedException e){ break;}
		  }
		  System.out.println("Double Output: " +
                                 myTest.toString());
	  }
      catch (BadArraySizeException e)
	  {
	     System.out.println("Bad Array Size Exception");
	  }
	  System.out.println("\n************** End of Test #1 *******************\n");

	  System.out.println("\n************* 1-2-3-4 Test Started **************\n");
      nx = 2;
      ny = 2;
	  nz = 1;
      n = nx*ny*nz;
      for(int i =0; i<n ; i++)
	  {
        for(int j=0 ; j<9 ; j++)
		{
		   array[i][j] = new Double(0.0);
		}
	  }

	  // set the three principal components
	  array[0][0] = new Double(1.0);
	  // Blocks 1, 2, 3, 4 in storage order give a11=a22=10, c11=-2, d22=-4 and denom=-400, so
	  // expect axx near 2.4 and ayy near 2.1.
	  array[0][4] = new Double(1.0);
	  array[0][8] = new Double(1.0);
	  array[1][0] = new Double(2.0);
	  array[1][4] = new Double(2.0);
	  array[1][8] = new Double(2.0);
	  array[2][0] = new Double(3.0);
	  array[2][4] = new Double(3.0);
	  array[2][8] = new Double(3.0);
	  array[3][0] = new Double(4.0);
	  array[3][4] = new Double(4.0);
	  array[3][8] = new Double(4.0);
      try
	  {
		  PeriodicWaveletAverage2D myTest =
			new PeriodicWaveletAverage2D(array,nx,ny,nz,1);

		  // test the results
		  while(!myTest.getStatus())
		  {
	    	try
		    {
		      Thread.sleep(100);
		    }
	    	catch (InterruptedException e){ break;}
		  }
		  System.out.println("Double Output: " +
                                 myTest.toString());
	  }
      catch (BadArraySizeException e)
	  {
	     System.out.println("Bad Array Size Exception");
	  }
	  System.out.println("\n************** End 1-2-3-4 Test  ****************\n");

	  System.out.println("\n********** 4x4 Stratified Test Started **********\n");
      nx = 4;
      ny = 4;
	  nz = 1;
      n = nx*ny*nz;
      array = null;
	  array = new Double[n][9];
      for(int i =0; i<n ; i++)
	  {
        for(int j=0 ; j<9 ; j++)
		{
		   array[i][j] = new Double(0.0);
		}
	  }

	  // set the three principal components to one
	  for(int i=0 ; i<n ; i++)
      {
	    // A uniform layer must come out unchanged: two passes over 4x4 give axx=ayy=azz=1.
	    array[i][0] = new Double(1.0);
		array[i][4] = new Double(1.0);
		array[i][8] = new Double(1.0);
	  }
      try
	  {
		  PeriodicWaveletAverage2D myTest =
			new PeriodicWaveletAverage2D(array,nx,ny,nz,1);

		  // test the results
		  while(!myTest.getStatus())
		  {
	    	try
		    {
		      Thread.sleep(100);
		    }
	    	catch (InterruptedException e){ break;}
		  }
		  System.out.println("Double Output: " +
                                 myTest.toString());
	  }
      catch (BadArraySizeException e)
	  {
	     System.out.println("Bad Array Size Exception");
	  }
	  System.out.println("\n********** End 4x4 Stratified Test  *************\n");

	  System.out.println("\n********** 16x16 Random Test Started **********\n");
      nx = 16;
      ny = 16;
	  nz = 1;
      n = nx*ny*nz;
      array = null;
	  array = new Double[n][9];
      for(int i =0; i<n ; i++)
	  {
        for(int j=0 ; j<9 ; j++)
		{
		   array[i][j] = new Double(0.0);
		}
	  }

	  // set the three principal components to random values
	  for(int i=0 ; i<n ; i++)
      {
	    // Sixteen blocks per side give four passes. azz comes out 1.0 whatever its random input.
	    array[i][0] = new Double(10.0*Math.random());
		array[i][4] = new Double(10.0*Math.random());
		array[i][8] = new Double(10.0*Math.random());
	  }
      try
	  {
		  PeriodicWaveletAverage2D myTest =
			new PeriodicWaveletAverage2D(array,nx,ny,nz,1);

		  // test the results
		  while(!myTest.getStatus())
		  {
	    	try
		    {
		      Thread.sleep(100);
		    }
	    	catch (InterruptedException e){ break;}
		  }
		  System.out.println("Double Output: " +
                                 myTest.toString());
	  }
      catch (BadArraySizeException e)
	  {
	     System.out.println("Bad Array Size Exception");
	  }
	  System.out.println("\n********** End 16x16 Random Test  *************\n");
	}
}
