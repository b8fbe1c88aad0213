/**
* <P> The PiecewiseLinear1D class creates a basis function to
* use in the continuous Lagrange polynomial FEM application.  
* PiecewiseLinear1D object is created as an anonymous object
* and is used as is of a data structure.  Input to and derivative 
* output from the object is provided through method calls that 
* have real arguments.  The output of the evaluate methods are real.
* <P>The 1D piecewise linear basis function is defined by the overlay
* of all the elements with which the basis function is associated.
* <P>For example, at an interior node (xgr < x < xgr+1) the basis function 
* can be evaluate as =
* <OL><LI>phi(x) = (x              - xleft)/dxl  if x is on the interval [xleft, xmid]
* <LI>phi(x) = (xright - x)/dxr) if x is on the interval [xmid, xright]
* <P>To calculate the first derivative of the basis function the derivative's
* value is 
* <OL><LI>phi'(x) = 1/dxl     if x is on the interval (xleft, xmid)
* <LI>phi'(x) = -1/dxr    if x is on the interval (xmid, xright)
*/
///////////////////////////////////////////////////////////////////////////////
// PiecewiseLinear1D
//
// Creates a PiecewiseLinear1D basis function object.  The input defines the
// support of this basis.
/////////////////////////////////////////////////////////////////////////////// 
public class PiecewiseLinear1D extends Basis1DObject 
{ 
  ////////////////////////////////////////////////////////////////////////////
  // Creates a piecewise linear basis function with default support [0,1].
  ////////////////////////////////////////////////////////////////////////////
  public PiecewiseLinear1D()
  { 
   // The peak is at 0.5 with both halves 0.5 wide, so phi(0.25) = 0.5 and the slope there is 2.
   this(0.0d, 0.5d, 1.0d);
  }
  ////////////////////////////////////////////////////////////////////////////
  // Creates a piecewise linear basis function with arbitrary support and
  // its peak at the middle of the support.
  ////////////////////////////////////////////////////////////////////////////
  public PiecewiseLinear1D(double x0, double x2) 
  {
   // For example, (-0.3, 1.4) puts the peak at 0.55 with halves of 0.85, giving slopes of about
   // 1.176 and -1.176.
   this(x0, 0.5d*(x0 + x2), x2);
  }
  ////////////////////////////////////////////////////////////////////////////
  // Creates a piecewise linear basis function with arbitrary support and
  // peak location.
  ////////////////////////////////////////////////////////////////////////////
  public PiecewiseLinear1D(double x0, double x1, double x2) 
  {
   // xmid must be set first, because computeParameters derives dxl and dxr from it.
   xmid  = x1;
   computeParameters(x0, x2);
  }
  ////////////////////////////////////////////////////////////////////////////
  // Method to compute value one of these piecewise linear basis functions
  // at an input x location using the stored endpoints.
  ////////////////////////////////////////////////////////////////////////////
  public double evaluate(double x) 
  { 

   double phi = 0.d; 
   // The left half is [xleft, xmid) and the right half is [xmid, xright), so phi(xmid) = 1 and
   // phi(xright) = 0. When xmid equals an endpoint, that half is empty, so its zero width is never
   // divided by.
   if(x >= xleft && x < xmid) return (x    - xleft)/dxl;
   if(x >= xmid && x < xright) return (xright - x)/dxr;
   return phi;
  }
  ////////////////////////////////////////////////////////////////////////////
  // Method to compute value one of these piecewise linear basis functions
  // at an input x location after setting the input endpoints.
  ////////////////////////////////////////////////////////////////////////////
  public double evaluate(double x, double xleft, double xright) 
  { 
   // This call overwrites the stored endpoints but keeps xmid, so the peak does not move with the
   // new support, and later calls to evaluate(x) use these endpoints.
   computeParameters(xleft,xright);
   if(x >= this.xleft && x < xmid) return (x    - this.xleft)/dxl;
   if(x >= xmid && x < this.xright) return (this.xright - x)/dxr;
   return 0.0d;
  }
  ////////////////////////////////////////////////////////////////////////////
  // Method to compute the value of the derivative of one of these piecewise 
  // linear basis function objects at an input x location.
  ////////////////////////////////////////////////////////////////////////////
  public double derivative(double x)
  { 
   // A kink takes the slope of the part to its right, and xright itself gives 0.
   if(x >= xleft  && x < xmid)  return  1/dxl;
   if(x >= xmid   && x < xright)  return -1/dxr;
   return 0.d;
  }
  ////////////////////////////////////////////////////////////////////////////
  // Method to compute the value of the derivative of one of these piecewise 
  // linear basis function objects at an input x location.
  ////////////////////////////////////////////////////////////////////////////
  public double derivative(double x, double xleft, double xright)  
  {
   computeParameters(xleft, xright);
   if(x >= this.xleft  && x < xmid)  return  1/dxl;
   if(x >= xmid  && x < this.xright)  return -1/dxr;
   return 0.0d;
  }
  ////////////////////////////////////////////////////////////////////////////
  // Order the two endpoints and compute the sizes of the support and of its
  // left and right parts.
  ////////////////////////////////////////////////////////////////////////////
  public void computeParameters(double xleft, double xright)
  {
   // xmid is used as it was set, so it has to lie between the endpoints for dxl and dxr to be
   // positive.
   if(xleft < xright) { this.xleft = xleft; this.xright = xright; }
    else              { this.xleft = xright; this.xright = xleft; }
       
  dx  = this.xright     - this.xleft;             // mesh block size
  dxl = xmid  - this.xleft;    // parameters for basis support
  dxr = this.xright - xmid;    // parameters for basis support
  }
  ////////////////////////////////////////////////////////////////////////////
  // Set the domain for the piecewise linear basis function.
  ////////////////////////////////////////////////////////////////////////////
  public void setDomain(double xleft, double xright)
  {
   // Unlike evaluate(x, xleft, xright), this method recentres the peak before the sizes are
   // recomputed.
   xmid = 0.5d*(xleft + xright);
   computeParameters(xleft, xright);
  }
  ////////////////////////////////////////////////////////////////////////////
  // Get the left and right endpoints of the domain for this basis function
  ////////////////////////////////////////////////////////////////////////////
  public double getLeftDomain() { return xleft; }
  public double getRightDomain() { return xright; }
  //////////////////////////////////////////////////////////////////////////// 
  // Return a string that displays the left and right endpoints of this
  // basis function.
  ////////////////////////////////////////////////////////////////////////////
  public String toString()
  {
  String s = "";
  String smesh2d = "\n Piecewise Linear Basis Function\n";
  String sleft   = "\n left endpoint = ";
  String sright  = "\n right endpoint = ";
  
  smesh2d = smesh2d + sleft + new Double(xleft).toString();
  smesh2d = smesh2d + sright + new Double(xright).toString();
  s = s + smesh2d + "\n";
  return s;
 }
 ////////////////////////////////////////////////////////////////////////////
 // A main method to test the PiecewiseLinear1D basis function constructors
 // and evaluation methods.  
 ////////////////////////////////////////////////////////////////////////////
 public static void main(String[] args)
 { 
  // test the basic constructor
  PiecewiseLinear1D basis = new PiecewiseLinear1D();
  System.out.println(basis.toString());
  double dx = 0.01d;
  // x runs from -0.04 to 1.04, past both ends of [0, 1].
  for(int i = -4; i < 105; i++)
  {
   double x = i*dx;
   System.out.println("  " + i + "  " +
                      basis.evaluate(x) + "  " +
                      basis.derivative(x));
   }
// test the two endpoint constructor with its 0.5*(x0 + x2) peak
   basis = new PiecewiseLinear1D(-0.3d, 1.4d);
   System.out.println(basis.toString());
   double dx2 = 0.017d;
   // x runs from -0.368 to 1.468, past both ends of [-0.3, 1.4].
   for(int i = -4; i < 105; i++)
   {
   double x = -0.3d + i*dx2;
   System.out.println("  " + i + "  " +
                      basis.evaluate(x) + "  " +
                      basis.derivative(x));
   }
 }
 private double xleft;  // left node of this piecewise linear basis function
 private double xright; // right node of this piecewise linear basis function
 private double xmid;   // middle node of this piecewise linear basis function
 private double dx;     // mesh block size
 private double dxl;    // size of the left part of the support
 private double dxr;    // size of the right part of the support
}
