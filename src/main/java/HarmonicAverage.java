import java.util.Arrays;

/**
 * Volume-weighted harmonic average of nine-component block data on a rectilinear 3-D grid. The
 * constructor starts a worker thread that does the computation, so callers poll getStatus() and
 * then read isValueOK() before using the result.
 */
public class HarmonicAverage extends AverageObject
{
   /**
    * Creates a new <code>HarmonicAverage</code> instance.
    *
    * @param inData the input <code>{\it double~data}[\,]</code> matrix
    * @param nxHet an <code>int</code> value
    * @param nyHet an <code>int</code> value
    * @param nzHet an <code>int</code> value
    * @exception BadArraySizeException if an error occurs
    */

   public HarmonicAverage( Double[][] inData, int nxHet, int nyHet, int nzHet, int tag )
	throws BadArraySizeException
   {
      // All limits and grids are null, so the box defaults to 0..1 on every axis and each axis is
      // split into equal blocks.
      this( inData, nxHet, nyHet, nzHet, tag, null, null, null, null, null, null,
	    null, null, null );
   }

   /**
    * Creates a new <code>HarmonicAverage</code> instance.
    *
    * @param inData the input <code>{\it double~data}[\,]</code> matrix
    * @param nxHet an <code>int</code> value
    * @param nyHet an <code>int</code> value
    * @param nzHet an <code>int</code> value
    * @param xLeft a <code>Double</code> value
    * @param xRight a <code>Double</code> value
    * @param yLeft a <code>Double</code> value
    * @param yRight a <code>Double</code> value
    * @param zLeft a <code>Double</code> value
    * @param zRight a <code>Double</code> value
    * @exception BadArraySizeException if an error occurs
    */

   public HarmonicAverage( Double[][] inData, int nxHet, int nyHet, int nzHet,
			   int tag, Double xLeft, Double xRight, Double yLeft, Double yRight,
			   Double zLeft, Double zRight ) throws BadArraySizeException
   {
      this( inData, nxHet, nyHet, nzHet, tag,
	    xLeft, xRight, yLeft, yRight, zLeft, zRight, null, null, null );
   }

   /**
    * Creates a new <code>HarmonicAverage</code> instance.
    *
    * @param inData the input <code>{\it double~data}[\,]</code> matrix
    * @param nxHet an <code>int</code> value
    * @param nyHet an <code>int</code> value
    * @param nzHet an <code>int</code> value
    * @param xGrid a <code>Double[]</code> array holding the
    *        x-values of the grid
    * @param yGrid a <code>Double[]</code> array holding the
    *        y-values of the grid
    * @param zGrid a <code>Double[]</code> array holding the
    *        z-values of the grid
    * @exception BadArraySizeException if an error occurs
    */

   public HarmonicAverage( Double[][] inData, int nxHet, int nyHet, int nzHet,
			   int tag, Double[] xGrid, Double[] yGrid,
			   Double[] zGrid ) throws BadArraySizeException
   {
      this( inData, nxHet, nyHet, nzHet, tag, null, null, null, null, null, null,
	    xGrid, yGrid, zGrid );
   }


   /**
    * Creates a new <code>HarmonicAverage</code> instance.
    *
    * @param inData the input <code>{\it double~data}[\,]</code> matrix
    * @param nxHet an <code>int</code> value
    * @param nyHet an <code>int</code> value
    * @param nzHet an <code>int</code> value
    * @param xLeft a <code>Double</code> value
    * @param xRight a <code>Double</code> value
    * @param yLeft a <code>Double</code> value
    * @param yRight a <code>Double</code> value
    * @param zLeft a <code>Double</code> value
    * @param zRight a <code>Double</code> value
    * @param xGrid a <code>Double[]</code> array holding the
    *        x-values of the grid
    * @param yGrid a <code>Double[]</code> array holding the
    *        y-values of the grid
    * @param zGrid a <code>Double[]</code> array holding the
    *        z-values of the grid
    * @exception BadArraySizeException if an error occurs
    */

   public HarmonicAverage( Double[][] inData, int nxHet, int nyHet, int nzHet,
			   int tag,
			   Double xLeft, Double xRight, Double yLeft, Double yRight,
			   Double zLeft, Double zRight,
			   Double[] xGrid, Double[] yGrid, Double[] zGrid )
   throws BadArraySizeException
   {
      // The array is stored by reference, not copied. Each row is one block and must hold at least
      // nine components, which testData reads at indices 0 through 8.
      data=inData;
      this.nxhet=nxHet;
      this.nyhet=nyHet;
      this.nzhet=nzHet;
      this.tag=tag;
      Double swap;	// Double holding swap value

      // Default limits

      if(xLeft!=null) this.xleft=xLeft;
      else this.xleft=new Double(0.);
      if(xRight!=null) this.xright=xRight;
      else this.xright=new Double(1.);
      if(yLeft!=null) this.yleft=yLeft;
      else this.yleft=new Double(0.);
      if(yRight!=null) this.yright=yRight;
      else this.yright=new Double(1.);
      if(zLeft!=null) this.zleft=zLeft;
      else this.zleft=new Double(0.);
      if(zRight!=null) this.zright=zRight;
      else this.zright=new Double(1.);

      // Swap if reversed

      if(this.xleft>this.xright) {
	 // Left must not exceed right, so block widths come out non-negative and computeGrid yields
	 // ascending points.
	 swap=this.xleft;
	 this.xleft=this.xright;
	 this.xright=swap;
      }
      if(this.yleft>this.yright) {
	 swap=this.yleft;
	 this.yleft=this.yright;
	 this.yright=swap;
      }
      if(this.zleft>this.zright) {
	 swap=this.zleft;
	 this.zleft=this.zright;
	 this.zright=swap;
      }

      // Store X grid (n blocks have n+1 grid points)

      if(xGrid!=null) {
	 // A supplied grid sets the block count from its length (n+1 points give n blocks). The
	 // caller's array is kept, so the sort and end-point fixes below change it in place.
	 // Arrays.sort throws if any element is null.
	 this.xgrid=xGrid;
	 this.nxhet=this.xgrid.length-1;
      } else {
	 // Only reached without a supplied grid, so the passed count decides the spacing.
	 this.xgrid=computeGrid(this.xleft,this.xright,this.nxhet);
      }
      // Sorting lets a supplied grid arrive in any order. A computed grid is already ascending
      // because of the swaps above.
      Arrays.sort(this.xgrid);

      // Store Y grid

      if(yGrid!=null) {
	 this.ygrid=yGrid;
	 this.nyhet=this.ygrid.length-1;
      } else {
	 this.ygrid=computeGrid(this.yleft,this.yright,this.nyhet);
      }
      Arrays.sort(this.ygrid);

      // Store Z grid

      if(zGrid!=null) {
	 this.zgrid=zGrid;
	 this.nzhet=this.zgrid.length-1;
      } else {
	 this.zgrid=computeGrid(this.zleft,this.zright,this.nzhet);
      }
      Arrays.sort(this.zgrid);

      // nxnyhet is the row stride between z layers and nnhet is the expected row count. Both come
      // from the counts as a supplied grid has set them above.
      nxnyhet=this.nxhet*this.nyhet;
      nnhet=nxnyhet*this.nzhet;

      // For example, 10 x 10 x 1 blocks need exactly 100 rows.
      if(data.length!=nnhet) throw new BadArraySizeException(
 					   "Array the wrong size in HarmonicAverage" );

      // A supplied grid without limits keeps its own end points as limits

      if(xGrid!=null && xLeft==null) this.xleft=this.xgrid[0];
      if(xGrid!=null && xRight==null) this.xright=this.xgrid[this.nxhet];
      if(yGrid!=null && yLeft==null) this.yleft=this.ygrid[0];
      if(yGrid!=null && yRight==null) this.yright=this.ygrid[this.nyhet];
      if(zGrid!=null && zLeft==null) this.zleft=this.zgrid[0];
      if(zGrid!=null && zRight==null) this.zright=this.zgrid[this.nzhet];

      // Fix left and right grid points as necessary

      if(this.xleft.doubleValue()!=this.xgrid[0].doubleValue())
	 this.xgrid[0]=this.xleft;
      // Only the two end points are forced onto the limits; interior points are kept. With a
      // supplied grid and no limits, the limits are the grid's own ends and nothing changes.
      if(this.xright.doubleValue()!=this.xgrid[this.nxhet].doubleValue())
	 this.xgrid[this.nxhet]=this.xright;
      if(this.yleft.doubleValue()!=this.ygrid[0].doubleValue())
	 this.ygrid[0]=this.yleft;
      if(this.yright.doubleValue()!=this.ygrid[this.nyhet].doubleValue())
	 this.ygrid[this.nyhet]=this.yright;
      if(this.zleft.doubleValue()!=this.zgrid[0].doubleValue())
	 this.zgrid[0]=this.zleft;
      if(this.zright.doubleValue()!=this.zgrid[this.nzhet].doubleValue())
	 this.zgrid[this.nzhet]=this.zright;

      done=false;
      ok=false;
      // Nine slots in the order axx, axy, axz, ayx, ayy, ayz, azx, azy, azz. They stay null until
      // computeValue runs.
      value=new Double[ 9 ];
      fac=new double[ 9 ];

      // fac starts at 1 for every component. computeValue sets it to 0 for any component that has
      // a zero in some block.
      for(int i=0;i<9;i++) fac[i]=1.;

      // Every field run() reads must be assigned before this start.
      computeThread=new Thread( this );
      computeThread.start();
   }

   /**
    * Thread run method.  Tests the data and computes the harmonic
    * average value.
    *
    */

   public void run()
   {
      // Centers depend only on the limits, so they are available even when the data test fails.
      // The second call below gives the same values.
      computeCellCenter();

      if(testData()) {
	 computeCellCenter();
	 // computeValue always returns true, so ok ends up mirroring testData. An exception in either
	 // step ends the thread before done is set, and getStatus then stays false.
	 if(computeValue()) ok=true;
	 else ok=false;
      } else ok=false;
      // done is written after ok, so ok is final once getStatus() returns true.
      done=true;
      computeThread=null;
   }

   /**
    * <code>testData</code> - tests to see if any of the data values are
    * <code>null</code>.
    *
    * @return a <code>boolean</code> - true if all values are OK, false
    *         if at least one is <code>null</code>.
    */

   public boolean testData()
   {
      // Do bounds checking

      int i,j,k,it,jt,kt;

      // Blocks are visited x fastest, then y, then z. The initial kt and jt values are overwritten
      // on the first pass.
      for(k=1,kt=0;k<=nzhet;k++) {
	 kt=(k-1)*nxnyhet;
	 for(j=1,jt=kt;j<=nyhet;j++) {
	    jt=(j-1)*nxhet+kt;
	    for(i=1;i<=nxhet;i++) {
	       // Row index is (i-1)+(j-1)*nx+(k-1)*nx*ny. With nx=ny=10, block i=3, j=2, k=1 maps to
	       // row 12.
	       it=i+jt-1;
	       for(int l=0;l<9;l++) {
		  // The test stops at the first null and reports 1-based block indices with the 0-based
		  // row and component.
		  if(data[it][l]==null) {
		     System.out.println( "HarmonicAverage: data test failure:\n"
			  + "   x index =       " + i + '\n'
			  + "   y index =       " + j + '\n'
			  + "   z index =       " + k + '\n'
			  + "   spatial index = " + it + '\n'
			  + "   component index = " + l );
		     // On failure, computeValue is never called, so value keeps its null entries.
		     return false;
		  }
	       }
	    }
	 }
      }
      return true;
   }

   /**
    * <code>computeValue</code> - method to actually compute a
    * harmonic average from the data.
    *
    */

   public boolean computeValue()
   {
      double volume;	// Total volume
      double dx,dy,dz;	// Elements of area
      double va;	// Volume of the cell
      double kk;	// Intermediate

      int i,j,k,it,jt,kt;
      int n;

      double hh[]=new double[ 9 ];	// Harmonic mean sums

      // Total box volume. After the constructor's end-point fix, this equals the extent set by the
      // limits.
      volume=(xgrid[nxhet]-xgrid[0])
	 *(ygrid[nyhet]-ygrid[0])
	 *(zgrid[nzhet]-zgrid[0]);

      for(i=0;i<9;i++) hh[i]=0.;

      // Uses the same row ordering as testData.
      for(k=1,kt=0;k<=nzhet;k++) {
	 kt=(k-1)*nxnyhet;
	 dz=(zgrid[k]-zgrid[k-1]);
	 for(j=1,jt=kt;j<=nyhet;j++) {
	    jt=(j-1)*nxhet+kt;
	    dy=(ygrid[j]-ygrid[j-1]);
	    for(i=1;i<=nxhet;i++) {
	       it=i+jt-1;
	       dx=(xgrid[i]-xgrid[i-1]);
	       // Cell volume is the weight of this block in the harmonic sum.
	       va=dx*dy*dz;
	       for(n=0;n<9;n++) {
		  kk=data[it][n].doubleValue();
		  // The sum accumulates volume/k per component. A zero component is left out of the sum
		  // and flags fac, so that component's result is the zero limit rather than a division by
		  // zero.
		  if(kk!=0.) hh[n]+=va/kk;
		  else fac[n]=0.;
	       }
	    }
	 }
      }
      for(n=0;n<9;n++) {
	 // Result is V / sum(v_i/k_i). For two half-volume cells with k=1 and k=3:
	 // hh=0.5+0.1667=0.6667 and value=1/0.6667=1.5.
	 if(fac[n]!=0.) value[n]=new Double(volume/hh[n]);
	 else value[n]=new Double(0.);
      }
      // Runs on the compute thread, so any observer is called from that thread.
      notifyObservers();
      return true;
   }

   /**
    * Method to compute the <code>Double[]</code> values for a
    * given line axis.
    *
    * @param xMin a <code>Double</code> - the minimum value of the axis of interest
    * @param xMax a <code>Double</code> - the maximum value of the axis of interest
    * @param np an <code>int</code> value holding the number of grid intervals
    * @return a <code>Double[]</code> array of axis values
    *         NOTE - There will be (np+1) elements in this array
    */

   public Double[] computeGrid( Double xMin, Double xMax, int np )
   {
      Double xp[]=null;	// The Double [] array we wish to return
      double d;	// Incremental distance

      // np must be at least 1. For 0..1 with np=4, d=0.25 and the points are 0, 0.25, 0.5, 0.75,
      // 1.
      d=(xMax-xMin)/np;
      xp=new Double[ np+1 ];
      xp[0]=xMin;
      // Interior points are built by repeated addition. The loop stops before np so the last point
      // is not computed this way.
      for(int i=1;i<np;i++) xp[i]=new Double(xp[i-1].doubleValue()+d);
      // The last point is set exactly to xMax, so round-off from the additions never moves the
      // right edge.
      xp[np]=xMax;
      return xp;
   }

   /**
    * <code>computeCellCenter</code> - method to compute the cell centers
    *
    */

   public void computeCellCenter()
   {
      xcenter=new Double( .5*(xleft.doubleValue()+xright.doubleValue()) );
      ycenter=new Double( .5*(yleft.doubleValue()+yright.doubleValue()) );
      zcenter=new Double( .5*(zleft.doubleValue()+zright.doubleValue()) );
   }

   /**
    * <code>getFunctionValue</code> - method to return the specified value of
    * the averaged data.  Not used in here, but returns the value of the
    * computed effective matrix for this mode.
    * NOTE:  The resulting matrix is in the order
    * axx, axy, axz, ayx, ayy, ayz, azx, azy, azz.  For blocked matricies,
    * these represent the effective material properties for B_x and H_x,
    * B_y & H_y, etc. in the blocked geometry.  Xcomp. is position 0, Ycomp.
    * is position =1, Zcomp. is position 2.
    *
    * @param xx a <code>Double</code> value
    * @param yy a <code>Double</code> value
    * @param zz a <code>Double</code> value
    * @return a <code>Double[]</code> array
    */

   public Double[] getFunctionValue( Double xx, Double yy, Double zz )
   {
      // Position is ignored; every point gets the same averaged matrix.
      return getFunctionValue( xx.doubleValue(), yy.doubleValue(),
			       zz.doubleValue() );
   }

   /**
    * <code>getFunctionValue</code> - method to return the specified value of
    * the averaged data.  Not used in here, but returns the value of the
    * computed effective matrix for this mode.
    * NOTE:  The resulting matrix is in the order
    * axx, axy, axz, ayx, ayy, ayz, azx, azy, azz.  For blocked matricies,
    * these represent the effective material properties for B_x and H_x,
    * B_y & H_y, etc. in the blocked geometry.  Xcomp. is position 0, Ycomp.
    * is position =1, Zcomp. is position 2.
    *
    * @param xx a <code>{\it double}</code> value
    * @param yy a <code>{\it double}</code> value
    * @param zz a <code>{\it double}</code> value
    * @return a <code>Double[]</code> array
    */

   public Double[] getFunctionValue( double xx, double yy, double zz )
   {
      // Returns the live internal array, so changes by the caller alter this object's result.
      // Entries are null until computation succeeds.
      return value;
   }

   /**
    * <code>getfunctionValue</code> - method to return the specified value of
    * the averaged data.  Not used in here, but returns the value of the
    * computed effective matrix for this mode.
    * NOTE:  The resulting matrix is in the order
    * axx, axy, axz, ayx, ayy, ayz, azx, azy, azz.  For blocked matricies,
    * these represent the effective material properties for B_x and H_x,
    * B_y & H_y, etc. in the blocked geometry.  Xcomp. is position 0, Ycomp.
    * is position =1, Zcomp. is position 2.
    *
    * @param xx a <code>Double</code> value
    * @param yy a <code>Double</code> value
    * @param zz a <code>Double</code> value
    * @return a <code>{\it double}[\,]</code> array
    */

   public double[] getfunctionValue( Double xx, Double yy, Double zz )
   {
      return getfunctionValue( xx.doubleValue(), yy.doubleValue(), zz.doubleValue() );
   }

   /**
    * <code>getfunctionValue</code> - method to return the specified value of
    * the averaged data.  Not used in here, but returns the value of the
    * computed effective matrix for this mode.
    * NOTE:  The resulting matrix is in the order
    * axx, axy, axz, ayx, ayy, ayz, azx, azy, azz.  For blocked matricies,
    * these represent the effective material properties for B_x and H_x,
    * B_y & H_y, etc. in the blocked geometry.  Xcomp. is position 0, Ycomp.
    * is position =1, Zcomp. is position 2.
    *
    * @param xx a <code>{\it double}</code> value
    * @param yy a <code>{\it double}</code> value
    * @param zz a <code>{\it double}</code> value
    * @return a <code>{\it double}[\,]</code> array
    */

   public double[] getfunctionValue( double xx, double yy, double zz )
   {
      double result[]=new double[ 9 ];

      // Unboxing throws if a slot is still null, that is, before done or after a failed data test.
      for(int i=0;i<9;i++) result[i]=value[i];
      return result;
   }

   /**
    * <code>getDoubleValue</code> - method to return the computed value of
    * the averaged data.
    * NOTE:  The resulting matrix is in the order
    * axx, axy, axz, ayx, ayy, ayz, azx, azy, azz.  For blocked matrices,
    * these represent the effective material properties for B_x and H_x,
    * B_y & H_y, etc. in the blocked geometry.  Xcomp. is position 0, Ycomp.
    * is position =1, Zcomp. is position 2.
    *
    * @return a <code>Double[]</code> array
    */

   public Double[] getDoubleValue()
   {
      // Same live array as getFunctionValue, with the same null rule.
      return value;
   }

   /**
    * <code>getdoubleValue</code> - method to return the computed value of
    * the averaged data.
    * NOTE:  The resulting matrix is in the order
    * axx, axy, axz, ayx, ayy, ayz, azx, azy, azz.  For blocked matrices,
    * these represent the effective material properties for B_x and H_x,
    * B_y & H_y, etc. in the blocked geometry.  Xcomp. is position 0, Ycomp.
    * is position =1, Zcomp. is position 2.
    *
    * @return a <code>{\it double}[\,]</code> array
    */

   public double[] getdoubleValue()
   {
      double result[]=new double[ 9 ];

      // Throws on a null slot, as getfunctionValue does.
      for(int i=0;i<9;i++) result[i]=value[i];
      return result;
   }

   /**
    * <code>getData</code> - returns the stored <code>Double[][]</code> data.
    *
    * @return a <code>Double[][]</code> value
    */

   public Double[][] getData()
   {
      return data;
   }

   /**
    * <code>getNumberOfXBlocks</code> - gets the number of the X blocks.
    *
    * @return an <code>int</code>
    */

   public int getNumberOfXBlocks()
   {
      // When an x grid is supplied, this is its length minus one rather than the passed count.
      return nxhet;
   }

   /**
    * <code>getNumberOfYBlocks</code> - gets the number of the Y blocks.
    *
    * @return an <code>int</code>
    */

   public int getNumberOfYBlocks()
   {
      return nyhet;
   }

   /**
    * <code>getNumberOfZBlocks</code> - gets the number of the Z blocks.
    *
    * @return an <code>int</code>
    */

   public int getNumberOfZBlocks()
   {
      return nzhet;
   }

   /**
    * <code>getTotalBlocks</code> - gets the number of the total blocks.
    *
    * @return an <code>int</code>
    */

   public int getTotalBlocks()
   {
      // Product of the block counts, after a supplied grid has set its count.
      return nnhet;
   }

   /**
    * <code>getXCenter</code> gets the x-coordinate value of the cell center.
    *
    * @return a <code>Double</code> value
    */

   public Double getXCenter()
   {
      // Null until run() has started.
      return xcenter;
   }

   /**
    * <code>getYCenter</code> gets the y-coordinate value of the cell center.
    *
    * @return a <code>Double</code> value
    */

   public Double getYCenter()
   {
      return ycenter;
   }

   /**
    * <code>getZCenter</code> gets the z-coordinate value of the cell center.
    *
    * @return a <code>Double</code> value
    */

   public Double getZCenter()
   {
      return zcenter;
   }

   /**
    * <code>getxCenter</code> gets the x-coordinate value of the cell center.
    *
    * @return a <code>{\it double}</code> value
    */

   public double getxCenter()
   {
      return xcenter.doubleValue();
   }

   /**
    * <code>getyCenter</code> gets the y-coordinate value of the cell center.
    *
    * @return a <code>{\it double}</code> value
    */

   public double getyCenter()
   {
      return ycenter.doubleValue();
   }

   /**
    * <code>getzCenter</code> gets the z-coordinate value of the cell center.
    *
    * @return a <code>{\it double}</code> value
    */

   public double getzCenter()
   {
      return zcenter.doubleValue();
   }

   /**
    * <code>getXLeft</code> gets the x-coordinate value of the cell left edge.
    *
    * @return a <code>Double</code> value
    */

   public Double getXLeft()
   {
      return xleft;
   }

   /**
    * <code>getxLeft</code> gets the x-coordinate value of the cell left edge.
    *
    * @return a <code>{\it double}</code> value
    */

   public double getxLeft()
   {
      return xleft.doubleValue();
   }

   /**
    * <code>getXRight</code> gets the x-coordinate value of the cell right edge.
    *
    * @return a <code>Double</code> value
    */

   public Double getXRight()
   {
      return xright;
   }

   /**
    * <code>getxRight</code> gets the x-coordinate value of the cell right edge.
    *
    * @return a <code>{\it double}</code> value
    */

   public double getxRight()
   {
      return xright.doubleValue();
   }

   /**
    * <code>getYLeft</code> gets the y-coordinate value of the cell left edge.
    *
    * @return a <code>Double</code> value
    */

   public Double getYLeft()
   {
      return yleft;
   }

   /**
    * <code>getyLeft</code> gets the y-coordinate value of the cell left edge.
    *
    * @return a <code>{\it double}</code> value
    */

   public double getyLeft()
   {
      return yleft.doubleValue();
   }

   /**
    * <code>getYRight</code> gets the y-coordinate value of the cell right edge.
    *
    * @return a <code>Double</code> value
    */

   public Double getYRight()
   {
      return yright;
   }

   /**
    * <code>getyRight</code> gets the y-coordinate value of the cell right edge.
    *
    * @return a <code>{\it double}</code> value
    */

   public double getyRight()
   {
      return yright.doubleValue();
   }

   /**
    * <code>getZLeft</code> gets the z-coordinate value of the cell left edge.
    *
    * @return a <code>Double</code> value
    */

   public Double getZLeft()
   {
      return zleft;
   }

   /**
    * <code>getzLeft</code> gets the z-coordinate value of the cell left edge.
    *
    * @return a <code>{\it double}</code> value
    */

   public double getzLeft()
   {
      return zleft.doubleValue();
   }

   /**
    * <code>getZRight</code> gets the z-coordinate value of the cell right edge.
    *
    * @return a <code>Double</code> value
    */

   public Double getZRight()
   {
      return zright;
   }

   /**
    * <code>getzRight</code> gets the z-coordinate value of the cell right edge.
    *
    * @return a <code>{\it double}</code> value
    */

   public double getzRight()
   {
      return zright.doubleValue();
   }

   /**
    * <code>getTag</code> - gets the tag value of the average object.
    *
    * @return an <code>int</code>
    */

   public int getTag()
   {
      return tag;
   }

   /**
    * <code>isValueOK</code> - method to indicate whether or not data is good
    *
    * @return a <code>boolean</code> value - true if data is good,
    *         false if data is not good
    */

   public boolean isValueOK()
   {
      return ok;
   }

   /**
    * <code>getStatus</code> - method to indicate whether or not data is ready.
    * A necessity for multithreaded functionality.
    *
    * @return a <code>boolean</code> value - true if ready, false if not ready
    */

   public boolean getStatus()
   {
      return done;
   }

   /**
    * If the value of the computed effective material is <code>null</code>
    * this method will return a string stating this.  If not, then the
    * matrix is in the order
    * axx, axy, axz, ayx, ayy, ayz, azx, azy, azz.  For blocked matricies,
    * these represent the effective material properties for B_x and H_x,
    * B_y & H_y, etc. in the blocked geometry.  Xcomp. is position 0, Ycomp.
    * is position =1, Zcomp. is position 2.
    *
    * @return a <code>String</code> value listing the average value information.
    */

   public String toString()
   {
      String text="";

      // Null slots print as "null", which is the state before completion or after a failed data
      // test.
      text="\nString output for the Harmonic Average Object\n";
      text+="\n |  ";
      if(value[0]!=null) text+=("axx= "+value[0].toString());
      else text+="null";
      text+="   ";
      if(value[1]!=null) text+=("axy= "+value[1].toString());
      else text+="null";
      text+="   ";
      if(value[2]!=null) text+=("axz= "+value[2].toString());
      else text+="null";
      text+="  |\n";
      text+=" |  ";
      if(value[3]!=null) text+=("ayx= "+value[3].toString());
      else text+="null";
      text+="   ";
      if(value[4]!=null) text+=("ayy= "+value[4].toString());
      else text+="null";
      text+="   ";
      if(value[5]!=null) text+=("ayz= "+value[5].toString());
      else text+="null";
      text+="  |\n";
      text+=" |  ";
      if(value[6]!=null) text+=("azx= "+value[6].toString());
      else text+="null";
      text+="   ";
      if(value[7]!=null) text+=("azy= "+value[7].toString());
      else text+="null";
      text+="   ";
      if(value[8]!=null) text+=("azz= "+value[8].toString());
      else text+="null";
      text+="  |\n";
      return text;
   }

   /** 
    * <code>main</code> test method for this class.  It should be called
    * as
    * java HarmonicAverage
    * it will fill an input array with data and then attempt to compute the
    * harmonic average.
    *
    * @param args a {\it String\[\]}
    */

   public static void main( String args[] )
   {
      int i,j;
      int nx,ny,nz;
      int nnx,nny,nnz;
      int total;
      int totalBlocks;
      int tagValue;

      nx=10;
      ny=10;
      nz=1;
      total=nx*ny*nz;

      // Size must equal nx*ny*nz or the constructor throws.
      Double input[][]=new Double[ total ][ 9 ];	// Data array

      // Fill

      for(i=0;i<nx*ny*nz;i++) for(j=0;j<9;j++) input[i][j]=new Double(i+1);

      try {
	 // Default box 0..1 gives 100 cells of 0.1 x 0.1 x 1. With values 1 to 100, each component
	 // should come out near 100/H(100), about 19.28.
	 HarmonicAverage ha=new HarmonicAverage( input, nx, ny, nz, 1 );

	 System.out.println( "getData() test:   " );
	 Double da[][]=ha.getData();
	 for(j=0;j<9;j++) {
	    for(i=0;i<total;i++) {
	       System.out.println( "Data Value: "+i+" "+da[i][j] );
	    }
	 }

	 // Keep checking data as long as not ready

	 for(;;) {
	    // Polls once a second until the worker sets done. An interrupt ends the wait early.
	    if(ha.getStatus()) break;

	    System.out.println( "isValueOK() test:   " + ha.isValueOK() );
	    System.out.println( "getStatus() test:   " + ha.getStatus() );
	    System.out.println( "   " );
	    try {
	       Thread.sleep( 1000 );
	    } catch( InterruptedException ex ) {
	       break;
	    }
	 }

	 System.out.println( "Double Output: "+ha.toString() );
	 System.out.println( "double Output: "+ha.getdoubleValue() );
	 System.out.println( "isValueOK() test:   " + ha.isValueOK() );
	 System.out.println( "getStatus() test:   " + ha.getStatus() );

	 nnx=ha.getNumberOfXBlocks();
	 System.out.println( "getNumberOfXBlocks() test:   " + nnx );
	 nny=ha.getNumberOfYBlocks();
	 System.out.println( "getNumberOfYBlocks() test:   " + nny );
	 nnz=ha.getNumberOfZBlocks();
	 System.out.println( "getNumberOfZBlocks() test:   " + nnz );

	 System.out.println( "getXLeft() test:             " + ha.getXLeft() );
	 System.out.println( "getxLeft() test:             " + ha.getxLeft() );
	 System.out.println( "getXRight() test:            " + ha.getXRight() );
	 System.out.println( "getxRight() test:            " + ha.getxRight() );
	 System.out.println( "getYLeft() test:             " + ha.getYLeft() );
	 System.out.println( "getyLeft() test:             " + ha.getyLeft() );
	 System.out.println( "getYRight() test:            " + ha.getYRight() );
	 System.out.println( "getyRight() test:            " + ha.getyRight() );
	 System.out.println( "getZLeft() test:             " + ha.getZLeft() );
	 System.out.println( "getzLeft() test:             " + ha.getzLeft() );
	 System.out.println( "getZRight() test:            " + ha.getZRight() );
	 System.out.println( "getzRight() test:            " + ha.getzRight() );

	 System.out.println( "getXCenter() test:           " + ha.getXCenter() );
	 System.out.println( "getYCenter() test:           " + ha.getYCenter() );
	 System.out.println( "getZCenter() test:           " + ha.getZCenter() );
	 System.out.println( "getxCenter() test:           " + ha.getxCenter() );
	 System.out.println( "getyCenter() test:           " + ha.getyCenter() );
	 System.out.println( "getzCenter() test:           " + ha.getzCenter() );

	 totalBlocks=ha.getTotalBlocks();
	 System.out.println( "getTotalBlocks() test:   " + totalBlocks );

	 tagValue=ha.getTag();
	 System.out.println( "getTag() test:   " + tagValue );
      } catch( BadArraySizeException ex ) {
	 System.out.println( "Bad Array Size Exception" );
      }
   }

   /**
    * Holds the nine averaged components. It is shared with callers by the Double[] getters.
    */
   private Double[] value;	// double value
   private Double[][] data;	// The stored array
   private Thread computeThread;
   private double fac[];	// If 0's are in the model, resolve
				// as lim (fac) as fac goes to 0.

   private int nxhet;		// Number of Grid Blocks
   private int nyhet;
   private int nzhet;
   private int tag;		// integer tag for this object
   /**
    * Row stride between consecutive z layers.
    */
   private int nxnyhet;
   private int nnhet;		// Total Grid Blocks

   private Double xleft;	// Left Boundary Value
   private Double xright;	// Right Boundary Value
   private Double yleft;
   private Double yright;
   private Double zleft;
   private Double zright;

   private Double[] xgrid;	// X values of a fully computed grid
				// (grid points in memory)
   private Double[] ygrid;	// Y values of a fully computed grid
				// (grid points in memory)
   private Double[] zgrid;	// Z values of a fully computed grid
				// (grid points in memory)

				// Small pieces of data that have to persist
   private Double xcenter;	// X value of cell center
   private Double ycenter;	// Y values of cell center
   private Double zcenter;	// Z values of cell center

   /**
    * These flags are only written by the worker thread; done turns true once and stays true.
    */
   private volatile boolean done=false;
   private volatile boolean ok=false;
}
/* HarmonicAverage.java ends here  */
