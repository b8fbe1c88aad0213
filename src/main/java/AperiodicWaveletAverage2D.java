import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * This class creates and stores an (object-oriented wrapper ) for a rectangular array of 
 * tensors. Furthermore, this class provides the means to compute the 2D Aperiodic Wavelet 
 * average of the tensor array and to manage the center point values of the work space.
 *
 */
public class AperiodicWaveletAverage2D extends AverageObject {
	/**
	 * the result of averaging
	 */
	private Double[] value;
	/**
	 * the input data upon which it is based
	 */
	private Double[][] data;
	/**
	 * the number of cells in the x direction
	 */
	private int nxhet;
	/**
	 *  the number of cells in the y direction
	 */
	private int nyhet;
	/**
	 *  the number of cells in the z direction
	 */
	private int nzhet;
	/**
	 *  the product of the number of cells in the x and y directions
	 */
	private int nxnyhet;
	/**
	 * product of the number of cells in the x, y, and z directions ( product of above variables)
	 */
	private int nnhet;
	/**
	 * the number of times nxhet can be halved before reaching 1 (the number of averaging levels)
	 */
	private int powOfTwo = 0;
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
	private volatile boolean done = false;
	private volatile boolean ok = false;
	private int tag;

	/**
	 * basic constructor
	 */
	public AperiodicWaveletAverage2D(Double[][] data, int nxhet, int nyhet, int nzhet, int tag) throws BadArraySizeException {
		this(data, nxhet, nyhet, nzhet, tag, null, null, null, null, null, null, null, null, null);
	}

	/**
	 * constructor
	 */
	public AperiodicWaveletAverage2D(Double[][] data, int nxhet, int nyhet, int nzhet, int tag, Double xleft, Double xright, Double yleft,
			Double yright, Double zleft, Double zright) throws BadArraySizeException {

		this(data, nxhet, nyhet, nzhet, tag, xleft, xright, yleft, yright, zleft, zright, null, null, null);

	}

	/**
	 * constructor
	 */
	public AperiodicWaveletAverage2D(Double[][] data, int nxhet, int nyhet, int nzhet, int tag, Double[] xgrid, Double[] ygrid, Double[] zgrid)
			throws BadArraySizeException {
		this(data, nxhet, nyhet, nzhet, tag, null, null, null, null, null, null, xgrid, ygrid, zgrid);

	}

	/**
	 * constructor
	 */
	public AperiodicWaveletAverage2D(Double[][] data, int nxhet, int nyhet, int nzhet, int tag, Double xleft, Double xright, Double yleft,
			Double yright, Double zleft, Double zright, Double[] xgrid, Double[] ygrid, Double[] zgrid) throws BadArraySizeException {
		this.data = data;
		this.nxhet = nxhet;
		this.nyhet = nyhet;
		this.nzhet = nzhet;
		this.tag = tag;

		// assign the boundaries based upon the given values
		if (xleft != null) {
			// A missing bound defaults to 0 on the left and 1 on the right, or to a supplied
			// grid's end below.
			this.xleft = xleft;
		} else {
			this.xleft = new Double(0.0);
		}

		if (xright != null) {
			this.xright = xright;
		} else {
			this.xright = new Double(1.0);
		}

		if (yleft != null) {
			this.yleft = yleft;
		} else {
			this.yleft = new Double(0.0);
		}

		if (yright != null) {
			this.yright = yright;
		} else {
			this.yright = new Double(1.0);
		}

		if (zleft != null) {
			this.zleft = zleft;
		} else {
			this.zleft = new Double(0.0);
		}

		if (zright != null) {
			this.zright = zright;
		} else {
			this.zright = new Double(1.0);
		}

		// make boundary points consistent if need be
		if (this.xleft > this.xright) {
			// Reversed bounds are swapped so that left <= right, which keeps computeGrid's step
			// non-negative.
			Double temp = this.xleft;
			this.xleft = this.xright;
			this.xright = temp;
		}

		if (this.yleft > this.yright) {
			Double temp = this.yleft;
			this.yleft = this.yright;
			this.yright = temp;
		}

		if (this.zleft > this.zright) {
			Double temp = this.zleft;
			this.zleft = this.zright;
			this.zright = temp;
		}

		// compute the underlying grid
		if (xgrid != null) {
			this.xgrid = xgrid;
			this.nxhet = this.xgrid.length - 1;
		} else {
			this.xgrid = computeGrid(this.xleft, this.xright, this.nxhet);
		}
		// Sorting comes before the endpoint checks so that index 0 holds the smallest point before
		// it is compared with the left bound.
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

		// The counts are final here, after a supplied grid has set its own.
		nxnyhet = this.nxhet * this.nyhet;
		nnhet = nxnyhet * this.nzhet;

		// Every cell needs one row of data: a 4 x 4 x 1 grid needs exactly 16 rows. Row lengths
		// are not checked here; testData reads nine components from each.
		if (this.data.length != nnhet) {
			throw new BadArraySizeException("Array the wrong size in AperiodicWaveletAverage2D");
		}

		// A supplied grid without bounds keeps its own first and last points as the bounds.
		if (xgrid != null && xleft == null) this.xleft = this.xgrid[0];
		if (xgrid != null && xright == null) this.xright = this.xgrid[this.nxhet];
		if (ygrid != null && yleft == null) this.yleft = this.ygrid[0];
		if (ygrid != null && yright == null) this.yright = this.ygrid[this.nyhet];
		if (zgrid != null && zleft == null) this.zleft = this.zgrid[0];
		if (zgrid != null && zright == null) this.zright = this.zgrid[this.nzhet];

		// The first and last grid points are forced to equal the bounds.
		if (this.xleft.doubleValue() != this.xgrid[0].doubleValue()) {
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

		// reset some values and run the main computation thread
		done = false;
		ok = false;
		// The nine result slots stay null until computeValue succeeds, and remain null if it
		// fails.
		value = new Double[9];
		// The computation starts as soon as the object is built. Callers wait for getStatus() to
		// return true, then check isValueOK() before reading results.
		computeThread = new Thread(this);
		computeThread.start();
	}

	/**
	 *  main computation thread -- runs the compute Value
	 */
	public void run() {
		computeCellCenter();
		if (testData()) {
			computeCellCenter();
			if (computeValue()) {
				ok = true;
			} else {
				ok = false;
			}
		} else {
			ok = false;
		}
		// done becomes true on success and failure alike; only ok tells them apart.
		done = true;
		computeThread = null;

	}

	/**
	 * tests the data to see if it is capable of being averaged.
	 *
	 */
	public boolean testData() {
		int xval, yval, zval;
		int zoffset, yoffset, index, component;

		for (zval = 1; zval <= nzhet; zval++) {
			zoffset = (zval - 1) * nxnyhet;
			for (yval = 1; yval <= nyhet; yval++) {
				yoffset = zoffset + ((yval - 1) * nxhet);
				for (xval = 1; xval <= nxhet; xval++) {
					// Cells are stored x-fastest: index = (z-1)*nxhet*nyhet + (y-1)*nxhet + (x-1).
					// For nxhet = nyhet = 4, x = 3, y = 2, z = 1 gives index 6.
					index = xval + yoffset - 1;
					// Each cell needs all nine components non-null, since readTensor unboxes them
					// without a check.
					for (component = 0; component < 9; component++) {
						if (data[index][component] == null) {
							System.out
									.println("AperiodicWaveletAverage2D: data test failure:\n" + "   x index =       " + xval + "\n"
											+ "   y index =       " + yval + "\n" + "   z index =       " + zval + "\n"
											+ "   spatial index = " + index + "\n" + "   component index = " + component);
							return false;

						}
					}
				}
			}

		}
		return true;
	}

	/**
	 *  Combines the tensors of each 2x2 block into the first cell of the block, level by level, 
	 *  until the whole square grid is reduced into the first cell. Then, the result is stored locally 
	 *  and the observers are notified that the computation is complete. If true is returned then the 
	 *  calculation was successful.
	 */
	public boolean computeValue() {

		// Returns false before any cell is touched when the grid has more than one z layer, is
		// not square or its side is not a power of two. testNumberOfBlocks also sets powOfTwo,
		// which the loop below depends on.
		if (!testNumberOfBlocks()) {
			return false;
		}

		int i, ii, j, jj, l;
		double a00, a01, a11;
		double a00a, a01a, a11a;
		double a00b, a01b, a11b;
		double a00c, a01c, a11c;
		double[][] d, b, f, r;

		int deltaI, deltaJ;
		int tempGap = 2;
		int divider = nxhet / 2;
		for (l = 0; l < powOfTwo; l++) {
			for (j = 0; j < divider; j++) {
				// Level l works on blocks of tempGap x tempGap cells, with tempGap = 2^(l+1). Each
				// block's result is written back into its lower-left cell ii, so the next level
				// reads the earlier results from those corner cells. For nxhet = 4, level 0 visits
				// ii = 0, 2, 8, 10 with deltaI = 1 and deltaJ = 4. Level 1 visits ii = 0 with
				// deltaI = 2 and deltaJ = 8, reading cells 0, 2, 8 and 10.
				jj = tempGap * j * nxhet;
				for (i = 0; i < divider; i++) {
					ii = tempGap * i + jj;
					deltaI = tempGap / 2;
					deltaJ = tempGap * nxhet / 2;
					// d is the block corner, b its neighbour deltaI cells along x, f its neighbour
					// half a block of rows along y, and r the diagonal one. Only the 00, 01 and 11
					// entries of each tensor are read.
					d = readTensor(ii);
					b = readTensor(ii + deltaI);
					f = readTensor(ii + deltaJ);
					r = readTensor(ii + deltaI + deltaJ);

					// computation of the sums
					a00 = d[0][0] + b[0][0] + f[0][0] + r[0][0];
					a01 = d[0][1] + b[0][1] + f[0][1] + r[0][1];
					a11 = d[1][1] + b[1][1] + f[1][1] + r[1][1];
					// computation of the differences: a along x, b along y, c along the diagonal
					a00a = d[0][0] - b[0][0] + f[0][0] - r[0][0];
					a01a = d[0][1] - b[0][1] + f[0][1] - r[0][1];
					a11a = d[1][1] - b[1][1] + f[1][1] - r[1][1];

					a00b = d[0][0] + b[0][0] - f[0][0] - r[0][0];
					a01b = d[0][1] + b[0][1] - f[0][1] - r[0][1];
					a11b = d[1][1] + b[1][1] - f[1][1] - r[1][1];

					a00c = d[0][0] - b[0][0] - f[0][0] + r[0][0];
					a01c = d[0][1] - b[0][1] - f[0][1] + r[0][1];
					a11c = d[1][1] - b[1][1] - f[1][1] + r[1][1];

					double t1 = 0.25 * (a00a + a01b);
					double t2 = 0.25 * (a01a + a11b);
					// When denom is zero, alpha and beta become infinite or NaN in double
					// arithmetic. No exception is raised, and the non-finite values are written
					// into the block's corner cell.
					double denom = (a00 + a11) / 3.0 + 0.5 * a01c;
					double alpha = -t1 / denom;
					double beta = -t2 / denom;

					double[][] result = new double[3][3];
					result[0][0] = 0.25 * a00 + 0.5 * alpha * (a00a + a01b)
							+ alpha * alpha * (a00 / 3.0 + a11 / 3.0 + 0.5 * a01c);
					System.out.println("value ----> " + (0.25 * a00));
					System.out.println("value ----> " + (0.5 * alpha * (a00a + a01b)));
					System.out.println("value ----> " + (alpha * alpha * (a00 / 3.0 + a11 / 3.0 + 0.5 * a01c)));
					result[0][1] = 0.25 * a01 + 0.25 * alpha * (a01a + a11b) + 0.25 * beta * (a00a + a01b)
							+ alpha * beta * (a00 / 3.0 + a11 / 3.0 + 0.5 * a01c);
					// The combined tensor is kept symmetric, and its third row and column are
					// fixed to those of the identity because only the x-y plane is averaged.
					result[0][2] = 0.0;
					result[1][0] = result[0][1];
					result[1][1] = 0.25 * a11 + 0.5 * beta * (a01a + a11b)
							+ beta * beta * (a00 / 3.0 + a11 / 3.0 + 0.5 * a01c);
					// 2D
					result[1][2] = 0.0;
					result[2][0] = 0.0;
					result[2][1] = 0.0;
					result[2][2] = 1.0;
					// End 2D
					writeTensor(ii, result);
				}
			}
			divider = divider / 2;
			tempGap = 2 * tempGap;
		}

		// data has been overwritten in place cell by cell, so cell 0 now holds the full average;
		// the caller's array passed to the constructor is changed too.
		for (int index = 0; index < 9; index++) {
			value[index] = data[0][index];
		}
		// Observers are notified on the compute thread, and only after a successful computation.
		notifyObservers();
		return true;
	}

	/**
	 *  returns the tensor stored at the given index of the data array, or null if the index is out of range
	 */
	private double[][] readTensor(int index) {
		// Components are read row-major: indices 0..2 form the first row, 3..5 the second, 6..8
		// the third. An index outside 0..nnhet-1 yields null rather than an exception.
		if ((index >= 0) && (index < nnhet)) {
			double[][] t = new double[3][3];
			t[0][0] = data[index][0].doubleValue();
			t[0][1] = data[index][1].doubleValue();
			t[0][2] = data[index][2].doubleValue();
			t[1][0] = data[index][3].doubleValue();
			t[1][1] = data[index][4].doubleValue();
			t[1][2] = data[index][5].doubleValue();
			t[2][0] = data[index][6].doubleValue();
			t[2][1] = data[index][7].doubleValue();
			t[2][2] = data[index][8].doubleValue();
			return t;
		}
		return null;
	}

	/**
	 *  stores the given tensor into the data array at the given index
	 */
	private void writeTensor(int index, double[][] ten) {
		// Writes the tensor back in the same row-major order that readTensor reads it; an
		// out-of-range index is silently ignored.
		if ((index >= 0) && (index < nnhet)) {
			data[index][0] = new Double(ten[0][0]);
			data[index][1] = new Double(ten[0][1]);
			data[index][2] = new Double(ten[0][2]);
			data[index][3] = new Double(ten[1][0]);
			data[index][4] = new Double(ten[1][1]);
			data[index][5] = new Double(ten[1][2]);
			data[index][6] = new Double(ten[2][0]);
			data[index][7] = new Double(ten[2][1]);
			data[index][8] = new Double(ten[2][2]);
		}
	}

	public boolean testNumberOfBlocks() {
		// Only a single layer in z with equal x and y counts, a power of two, is accepted.
		if (nzhet > 1) {
			return false;
		}

		if (nxhet != nyhet) {
			return false;
		}

		// powOfTwo becomes the floor of log2(nxhet): 8 gives 3, 6 gives 2, and 1 gives 0. With 0,
		// computeValue combines nothing and returns cell 0 unchanged.
		int posnum = nxhet;
		int two = 1;
		powOfTwo = 0;
		while (posnum > 1) {
			posnum = posnum / 2;
			two = 2 * two;
			powOfTwo++;
		}

		// Only a side that is a power of two halves down to cell 0; 6 would leave cells uncombined.
		return two == nxhet;
	}

	/**
	 * computes the actual vector points delimiting the boundaries between individual blocks of the computation space. This is 
	 * done given the left boundary point of the entire space, the right boundary point of the entire space, and the total number of blocks 
	 * in the given direction. 
	 *  
	 */
	public Double[] computeGrid(Double left, Double right, int total) {
		Double[] t = null;
		// The grid has total + 1 points, one per cell boundary. The last point is set to right
		// directly instead of accumulating e, so rounding cannot shift it. For left 0, right 1,
		// total 4 the grid is 0, 0.25, 0.5, 0.75, 1. With total 0 the single point ends up as
		// right.
		t = new Double[total + 1];
		double e = (right - left) / total;
		t[0] = left;
		for (int i = 1; i < total; i++) {
			t[i] = new Double(t[i - 1].doubleValue() + e);
		}
		t[total] = right;
		return t;
	}

	/**
	 *  compute the location of the centers of the cells in the computation space
	 */
	public void computeCellCenter() {
		// These are the centre of the whole domain, not of individual cells; with the default
		// bounds each is 0.5.
		xcenter = new Double(0.5 * (xleft.doubleValue() + xright.doubleValue()));
		ycenter = new Double(0.5 * (yleft.doubleValue() + yright.doubleValue()));
		zcenter = new Double(0.5 * (zleft.doubleValue() + zright.doubleValue()));
	}

	/**
	 * return the function value (the Aperiodic Wavelet Tensor) at the given location 
	 */
	public Double[] getFunctionValue(Double x, Double y, Double z) {
		return getFunctionValue(x.doubleValue(), y.doubleValue(), z.doubleValue());
	}

	/**
	 * return the function value (the Aperiodic Wavelet Tensor) at the given location 
	 */
	public Double[] getFunctionValue(double x, double y, double z) {
		// The coordinates are ignored: the same averaged tensor is returned for every point, as
		// the stored array itself rather than a copy.
		return value;
	}

	/**
	 * return the function value (the Aperiodic Wavelet Tensor) at the given location as an array
	 */
	public double[] getfunctionValue(Double x, Double y, Double z) {
		return getfunctionValue(x.doubleValue(), y.doubleValue(), z.doubleValue());
	}

	/**
	 * return the function value (the Aperiodic Wavelet Tensor) at the given location as an array
	 */
	public double[] getfunctionValue(double x, double y, double z) {
		double[] val = new double[9];
		for (int index = 0; index < 9; index++) {
			// Unboxing throws NullPointerException if the result has not been computed.
			val[index] = value[index].doubleValue();
		}
		return val;
	}

	/**
	 *  return the value
	 */
	public Double[] getDoubleValue() {
		// Returns the stored array itself, so changes made by the caller alter this object's
		// result.
		return value;
	}

	/**
	 * return the value
	 */
	public double[] getdoubleValue() {
		double[] val = new double[9];
		for (int index = 0; index < 9; index++) {
			val[index] = value[index].doubleValue();
		}
		return val;
	}

	/**
	 * returns the 2D data array from which the Aperiodic Wavelet tensor is computed 
	 */
	public Double[][] getData() {
		// Returns the caller's array, which computeValue overwrites in place; while the
		// computation runs it may hold partially combined cells.
		return data;
	}

	/**
	 *  returns the number of blocks in the x direction
	 */
	public int getNumberOfXBlocks() {
		return nxhet;
	}

	/**
	 *  returns the number of blocks in the y direction
	 */
	public int getNumberOfYBlocks() {
		return nyhet;
	}

	/**
	 *  returns the number of blocks in the z direction
	 */
	public int getNumberOfZBlocks() {
		return nzhet;
	}

	/**
	 *  returns the total number of blocks 
	 */
	public int getTotalBlocks() {
		return nnhet;
	}

	/**
	 *  returns the x coordinate of the cell center 
	 */
	public Double getXCenter() {
		return xcenter;
	}

	/**
	 *  returns the y coordinate of the cell center 
	 */
	public Double getYCenter() {
		return ycenter;
	}

	/**
	 *  returns the z coordinate of the cell center 
	 */
	public Double getZCenter() {
		return zcenter;
	}

	/**
	 * returns the x coordinate of the cell center 
	 */
	public double getxCenter() {
		return xcenter.doubleValue();
	}

	/**
	 * returns the y coordinate of the cell center 
	 */
	public double getyCenter() {
		return ycenter.doubleValue();
	}

	/**
	 * returns the z coordinate of the cell center 
	 */
	public double getzCenter() {
		return zcenter.doubleValue();
	}

	/**
	 * get the bounds of the work space 
	 */
	public Double getXLeft() {
		return xleft;
	}

	/**
	 * get the bounds of the work space 
	 */
	public double getxLeft() {
		return xleft.doubleValue();
	}

	/**
	 * get the bounds of the work space 
	 */
	public Double getXRight() {
		return xright;
	}

	/**
	 * get the bounds of the work space 
	 */
	public double getxRight() {
		return xright.doubleValue();
	}

	/**
	 * get the bounds of the work space 
	 */
	public Double getYLeft() {
		return yleft;
	}

	/**
	 * get the bounds of the work space 
	 */
	public double getyLeft() {
		return yleft.doubleValue();
	}

	/**
	 * get the bounds of the work space 
	 */
	public Double getYRight() {
		return yright;
	}

	/**
	 * get the bounds of the work space 
	 */
	public double getyRight() {
		return yright.doubleValue();
	}

	/**
	 * get the bounds of the work space 
	 */
	public Double getZLeft() {
		return zleft;
	}

	/**
	 * get the bounds of the work space 
	 */
	public double getzLeft() {
		return zleft.doubleValue();
	}

	/**
	 * get the bounds of the work space 
	 */
	public Double getZRight() {
		return zright;
	}

	/**
	 * get the bounds of the work space 
	 */
	public double getzRight() {
		return zright.doubleValue();
	}

	/**
	 *  returns the integer tag identifying this average object
	 */
	public int getTag() {
		return tag;
	}

	/**
	 *  returns true only if the function value has been computed successfully 
	 */
	public boolean isValueOK() {
		return ok;
	}

	/**
	 *  returns the status of the computation true -> complete, false -> incomplete 
	 */
	public boolean getStatus() {
		return done;
	}

	/**
	 *  simple digit filter -- eliminates excess digits in a floating point number represented 
	 *  here as a string type 
	 */
	public static String digitFilter(Double value, int digits) {
		return digitFilter(value.doubleValue(), digits);
	}

	/**
	 *  simple digit filter -- eliminates excess digits in a floating point number represented 
	 *  here as a string type 
	 */
	public static String digitFilter(double value, int digits) {

		String integer = "0";
		String dec = ".";
		String decimal = "0";
		String exponent = "";

		String string = Double.toString(value);
		String tempDec = null;
		// Double.toString output is split on '.', 'e', 'E' and space, and the fraction is
		// truncated, not rounded. 1.23456789 with 5 digits gives "1.23456". 1.0E-5 gives "1.0E-5"
		// because '-' is not a delimiter and stays in the exponent token.
		StringTokenizer st = new StringTokenizer(string, " .eE");
		if (st.hasMoreTokens()) {
			integer = st.nextToken();
		}

		if (st.hasMoreTokens()) {
			tempDec = st.nextToken();
		}

		if (tempDec != null) {
			decimal = tempDec;
			if (tempDec.length() > digits) {
				decimal = tempDec.substring(0, digits);
			}
		}

		if (st.hasMoreTokens()) {
			exponent = st.nextToken();
		}

		if (exponent.length() > 0) {
			exponent = "E" + exponent;
		}

		return (integer + dec + decimal + exponent);
	}

	/**
	 * return a string descriptive of this object and its current state
	 */
	public String toString() {
		String tab = "\t";
		String retval = "";
		retval += "\nString output for the AperiodicWavelet2D Average Object\n\n";
		retval += "  |  ";

		// Components that are still null, before completion or after a failed computation, print
		// as "null".
		if (value[0] != null) {
			retval += tab + "axx= " + digitFilter(value[0].doubleValue(), 5);
		} else {
			retval += tab + "null";
		}

		if (value[1] != null) {
			retval += tab + "axy= " + digitFilter(value[1].doubleValue(), 5);
		} else {
			retval += tab + "null";
		}

		if (value[2] != null) {
			retval += tab + "axz= " + digitFilter(value[2].doubleValue(), 5);
		} else {
			retval += tab + "null";
		}
		retval += "  |\n";

		retval += "  |  ";
		if (value[3] != null) {
			retval += tab + "ayx= " + digitFilter(value[3].doubleValue(), 5);
		} else {
			retval += tab + "null";
		}

		if (value[4] != null) {
			retval += tab + "ayy= " + digitFilter(value[4].doubleValue(), 5);
		} else {
			retval += tab + "null";
		}

		if (value[5] != null) {
			retval += tab + "ayz= " + digitFilter(value[5].doubleValue(), 5);
		} else {
			retval += tab + "null";
		}
		retval += "  |\n";

		retval += "  |  ";
		if (value[6] != null) {
			retval += tab + "azx= " + digitFilter(value[6].doubleValue(), 5);
		} else {
			retval += tab + "null";
		}

		if (value[7] != null) {
			retval += tab + "azy= " + digitFilter(value[7].doubleValue(), 5);
		} else {
			retval += tab + "null";
		}

		if (value[8] != null) {
			retval += tab + "azz= " + digitFilter(value[8].doubleValue(), 5);
		} else {
			retval += tab + "null";
		}
		retval += "  |\n";
		return retval;
	}

	/**
	 *  returns string representation of a local tensor
	 */
	private String tensorString(double[][] t) {
		String tab = "\t";
		String retval = "";
		retval += "\nString version of a tensor in an Average Object\n\n";
		retval += "  |  ";

		retval += tab + "axx= " + digitFilter(t[0][0], 5);
		retval += tab + "axy= " + digitFilter(t[0][1], 5);
		retval += tab + "axz= " + digitFilter(t[0][2], 5);
		retval += "  |\n";

		retval += "  |  ";
		retval += tab + "ayx= " + digitFilter(t[1][0], 5);
		retval += tab + "ayy= " + digitFilter(t[1][1], 5);
		retval += tab + "ayz= " + digitFilter(t[1][2], 5);
		retval += "  |\n";

		retval += "  |  ";
		retval += tab + "azx= " + digitFilter(t[2][0], 5);
		retval += tab + "azy= " + digitFilter(t[2][1], 5);
		retval += tab + "azz= " + digitFilter(t[2][2], 5);
		retval += "  |\n";
		return retval;
	}

	/**
	 * test object-Action
	 */

	public static void main(String argv[]) {
		int x = 2;
		int y = 2;
		int z = 1;
		int w = x * y * z;
		Double[][] t = new Double[w][9];

		for (int j = 0; j < w; j++) {
			for (int k = 0; k < 9; k++) {
				t[j][k] = new Double(0.0);
			}
		}

		// Test data is a 2 x 2 grid of diagonal tensors with 1 on the diagonal. Cells 0 and 2 are
		// raised to 2, which with nxhet = 2 is the x = 1 column.
		for (int j = 0; j < w; j++) {
			t[j][0] = new Double(1.0);
			t[j][4] = new Double(1.0);
			t[j][8] = new Double(1.0);
		}

		for (int j = 0; j < w; j = j + 2) {
			t[j][0] = new Double(2.0);
			t[j][4] = new Double(2.0);
			t[j][8] = new Double(2.0);
		}

		try {

			AperiodicWaveletAverage2D a = new AperiodicWaveletAverage2D(t, x, y, z, 1);

			System.out.println("getData() test:   ");
			Double[][] data = a.getData();
			for (int k = 0; k < w; k++) {
				System.out.println("Data Value: " + k + " " + data[k][0]);
			}

			// Polls every 100 ms until the compute thread reports completion.
			while (!a.getStatus()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					break;
				}
			}
			System.out.println("Double Output: " + a.toString());

		} catch (BadArraySizeException e) {
			System.out.println("Bad Array Size Exception");
		}
	}

}
