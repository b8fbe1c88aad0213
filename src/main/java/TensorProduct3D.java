/** A three dimensional basis object for use in defining vector elements
  * that represent the interpolation of a function of three variables.
  * In this class a tensor (outer) product of 1D objects is used to create
  * all nessessary members of the set.
  *
  * @see     Basis1DObject
  */

public class TensorProduct3D extends Basis3DObject {

    /**
     * All three bases are dereferenced by every method below, so none may be null when those
     * methods are called.
     */
    private Basis1DObject basisx;
    private Basis1DObject basisy;
    private Basis1DObject basisz;

    /** Default constructor.  Creates a TensorProduct3D object with all
      * 1D bases set to null.
      */
    public TensorProduct3D(){
	// An object built here throws NullPointerException on any evaluate, derivative or domain call.
	this(null, null, null);
    }

    /** Constructs a new TensorProduct3D object
      *
      * @param basis1Dx  A basis object to be multipled with components of
      *                  the x-coordinate
      * @param basis1Dy  A basis object to be multipled with components of
      *                  the y-coordinate
      * @param basis1Dz  A basis object to be multipled with components of
      *                  the z-coordinate
      */
    public TensorProduct3D(Basis1DObject basis1Dx,
	    Basis1DObject basis1Dy,
	    Basis1DObject basis1Dz){
	basisx = basis1Dx;
	basisy = basis1Dy;
	basisz = basis1Dz;
    }

    /** Returns the value of the tensor product basis functions at x,y and z.
      *
      *
      * @param x   , y   , z   A point where the value of the basis function
      *                              is desired
      */
    @Override
    public double evaluate(double x, double y, double z){
	// The product of the three 1D values, for example 0.5 * 2.0 * 1.0 = 1.0.
	return basisx.evaluate(x) * basisy.evaluate(y) * basisz.evaluate(z);
    }

    /** Returns the value of the tensor product basis functions.
      *
      * @param x  , y  , z   Values to pass to the basis for x
      * @param x1 , y1 , z1  Values to pass to the basis for y
      * @param x2 , y2 , z2  Values to pass to the basis for z
      */
    @Override
    public double evaluate(double x , double y ,double z,
	    double x1, double y1,double z1,
	    double x2, double y2,double z2){
	// Each triple is forwarded unchanged to one axis's three-argument method: the first to x, the
	// second to y, the third to z.
	return basisx.evaluate(x, y, z) * basisy.evaluate(x1, y1, z1) *
	    basisz.evaluate(x2, y2, z2);
    }

    /** Returns the derivative of the tensor product basis function with
      * respect to x evaluated at x,y and z.
      *
      *
      * @param x  , y  , z   A point where the value of the basis function
      *                              is desired
      * @param x1 , y1 , z1  Values to pass to the basis for x
      * @param x2 , y2 , z2  Values to pass to the basis for y
      * @param x3 , y3 , z3  Values to pass to the basis for z
      */
    @Override
    public double dbydx(double x, double y, double z){
	// Only the x factor is differentiated, because the y and z factors do not depend on x; this is
	// the partial derivative of the product.
	return basisx.derivative(x) * basisy.evaluate(y) * basisz.evaluate(z);
    }

    @Override
    public double dbydx(double x1, double y1, double z1,
	    double x2, double y2, double z2,
	    double x3, double y3, double z3){
	// Same partial as above, with the first triple going to the x derivative and the other two to
	// plain evaluation.
	return basisx.derivative(x1, y1, z1) * basisy.evaluate(x2, y2, z2) *
	    basisz.evaluate(x3, y3, z3);
    }

    /** Returns the derivative of the tensor product basis function with
      * respect to y evaluated at x,y and z.
      *
      *
      * @param x  , y  , z   A point where the value of the basis function
      *                              is desired
      * @param x1 , y1 , z1  Values to pass to the basis for x
      * @param x2 , y2 , z2  Values to pass to the basis for y
      * @param x3 , y3 , z3  Values to pass to the basis for z
      */
    @Override
    public double dbydy(double x, double y, double z){
	return basisx.evaluate(x) * basisy.derivative(y) * basisz.evaluate(z);
    }

    @Override
    public double dbydy(double x1, double y1, double z1,
	    double x2, double y2, double z2,
	    double x3, double y3, double z3){
	return basisx.evaluate(x1, y1, z1) * basisy.derivative(x2, y2, z2) *
	    basisz.evaluate(x3, y3, z3);
    }

    /** Returns the derivative of the tensor product basis function with
      * respect to z evaluated at x,y and z.
      *
      *
      * @param x  , y  , z   A point where the value of the basis function
      *                              is desired
      * @param x1 , y1 , z1  Values to pass to the basis for x
      * @param x2 , y2 , z2  Values to pass to the basis for y
      * @param x3 , y3 , z3  Values to pass to the basis for z
      */
    @Override
    public double dbydz(double x, double y, double z){
	return basisx.evaluate(x) * basisy.evaluate(y) * basisz.derivative(z);
    }

    @Override
    public double dbydz(double x1, double y1, double z1,
	    double x2, double y2, double z2,
	    double x3, double y3, double z3){
	return basisx.evaluate(x1, y1, z1) * basisy.evaluate(x2, y2, z2) *
	    basisz.derivative(x3, y3, z3);
    }

    /** Sets the domain of the coordinates that constitute the basis.
      *
      * @param xleft, xright  the end points of the basis domain in x
      * @param yleft, yright  the end points of the basis domain in y
      * @param zleft, zright  the end points of the basis domain in z
      */
    @Override
    public void setDomain(double xleft, double xright,
	    double yleft, double yright,
	    double zleft, double zright){
	// Each axis gets its own interval, with no check here that left is below right.
	basisx.setDomain(xleft,xright);
	basisy.setDomain(yleft,yright);
	basisz.setDomain(zleft,zright);
    }

    /** returns the left end point of the basis domain for x */
    @Override
    public double getXLeftDomain(){
	return basisx.getLeftDomain();
    }

    /** returns the right end point of the basis domain for x */
    @Override
    public double getXRightDomain(){
	return basisx.getRightDomain();
    }

    /** returns the left end point of the basis domain for y */
    @Override
    public double getYLeftDomain(){
	return basisy.getLeftDomain();
    }

    /** returns the right end point of the basis domain for y */
    @Override
    public double getYRightDomain(){
	return basisy.getRightDomain();
    }

    /** returns the left end point of the basis domain for z */
    @Override
    public double getZLeftDomain(){
	return basisz.getLeftDomain();
    }

    /** returns the right end point of the basis domain for z */
    @Override
    public double getZRightDomain(){
	return basisz.getRightDomain();
    }

    /**
     * Prints the value and three partials on a 14 x 14 x 14 grid. x runs from -0.04 to 0.09 in
     * steps of 0.01, and y and z run from -0.2 to 0.45 in steps of 0.05. Points with k < 0 lie
     * left of the x interval [0, 1].
     */
    public static void main(String[] args){

	// Domains are supplied per call through the triples below rather than through setDomain.
	PiecewiseConstant1D basisX = new PiecewiseConstant1D();
	PiecewiseConstant1D basisY = new PiecewiseConstant1D();
	PiecewiseConstant1D basisZ = new PiecewiseConstant1D();

	TensorProduct3D basis3D = new TensorProduct3D(basisX,basisY,basisZ);
	double dx = 0.01, dx1=.05, dx2 = .05;
	double xb = 0.0,xe = 1, x1b = -.5,x1e = 1, x2b = -.5,x2e = 1;
	double x1val=0, x2val=0, xval=0;
	for(int j = -4; j < 10; j++)
	{
	    x2val = j*dx2;
	    for(int i = -4; i < 10; i++)
	    {
		x1val = i*dx1;
		for(int k = -4;k < 10; k++)
		{
		    xval = k*dx;
		    // Each line shows k, the value, d/dx, d/dy and d/dz, giving 2744 lines in all.
		    System.out.println("  "+k+"  "+basis3D.evaluate(xval,xb,xe,x1val,
				x1b,x1e,x2val,x2b,x2e)+"  "+
				basis3D.dbydx(xval,xb,xe,x1val,
				    x1b,x1e,x2val,x2b,x2e)+"  "+
				basis3D.dbydy(xval,xb,xe,x1val,
				    x1b,x1e,x2val,x2b,x2e)+"  "+
				basis3D.dbydz(xval,xb,xe,x1val,
				    x1b,x1e,x2val,x2b,x2e));
		}
	    }	  
	}
    }
}
