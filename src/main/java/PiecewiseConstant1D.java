/**
* <P> The PiecewiseConstant1D class creates a basis function to
* use in the continuous Lagrange polynomial FEM application.  
* PiecewiseConstant1D object is created as an anonymous object
* and is used as is of a data structure.  Input to and derivative 
* output from the object is provided through method calls that 
* have real arguments.  The output of the evaluate methods are real.
* <P>The 1D piecewise constant basis function is defined by the overlay
* of all the elements with which the basis function is associated.
* <P>For example, at an interior node (xgr < x < xgr+1) the basis function 
* can be evaluate as =
* <OL><LI>phi(x) = 1.0            if x is on the interval [xgr, xgr+1]
* <P>To calculate the first derivative of the basis function the derivative's
* value is 
* <OL><LI>phi'(x) = 0d     if x is on the interval (xgr, xgr+1)
*/
///////////////////////////////////////////////////////////////////////////////
// PiecewiseConstant1D
//
// Creates a PiecewiseConstant1D basis function object.  The input defines the
// support of this basis.
/////////////////////////////////////////////////////////////////////////////// 
public class PiecewiseConstant1D extends Basis1DObject 
{ 
  ////////////////////////////////////////////////////////////////////////////
  // Creates a piecewise constant basis function with default support [0,1].
  ////////////////////////////////////////////////////////////////////////////
  public PiecewiseConstant1D()
  { 
   this(0.0d, 1.0d);
  }
  ////////////////////////////////////////////////////////////////////////////
  // Creates a piecewise constant basis function with arbitrary support.
  ////////////////////////////////////////////////////////////////////////////
  public PiecewiseConstant1D(double xleft, double xright) 
  {
   computeParameters(xleft, xright);
  }
  ////////////////////////////////////////////////////////////////////////////
  // Method to compute value one of these piecewise constant basis functions
  // at an input x location using the stored xleft, xright locations.
  ////////////////////////////////////////////////////////////////////////////
  public double evaluate(double x) 
  { 
   // Both ends are closed, so at a point shared by two adjacent supports both functions return 1.
   if(x >= xleft && x <= xright) return 1d;
   return 0d;
  }
  ////////////////////////////////////////////////////////////////////////////
  // Method to compute value one of these piecewise constant basis functions
  // at an input x location using the input xleft, xright locations.
  ////////////////////////////////////////////////////////////////////////////
  public double evaluate(double x, double xleft, double xright) 
  { 
   // Only the arguments are used and the stored support is left unchanged. The arguments are not
   // reordered, so an xleft greater than xright gives 0 everywhere.
   if(x >= xleft && x <= xright) return 1d;
   return 0d;
  }
  ////////////////////////////////////////////////////////////////////////////
  // Method to compute the value of the derivative of one of these piecewise 
  // constant basis function objects at an input x location.
  ////////////////////////////////////////////////////////////////////////////
  public double derivative(double x)
  { 
   // The function is constant on its support, so 0 is returned everywhere, including at the jumps
   // at the ends.
   return 0d;
  }
  ////////////////////////////////////////////////////////////////////////////
  // Method to compute the value of the derivative of one of these piecewise 
  // constant basis function objects at an input x location using the input 
  // xleft and xright locations.
  ////////////////////////////////////////////////////////////////////////////
  public double derivative(double x, double xleft, double xright)  
  {
   return 0d;
  }
  ////////////////////////////////////////////////////////////////////////////
  // Order the two endpoints and compute the size of the support.
  ////////////////////////////////////////////////////////////////////////////
  public void computeParameters(double xleft, double xright)
  {
   // The comparison puts the smaller value in xleft, so the result does not depend on argument
   // order. Equal endpoints give dx = 0.
   if(xleft > xright) { this.xleft = xright; this.xright = xleft; }
    else              { this.xleft = xleft; this.xright = xright; }                 
   dx     = this.xright - this.xleft;
  }
  ////////////////////////////////////////////////////////////////////////////
  // Set the domain for the piecewise constant basis function.
  ////////////////////////////////////////////////////////////////////////////
  public void setDomain(double xleft, double xright)
  {
   computeParameters(xleft, xright);
  }
  ////////////////////////////////////////////////////////////////////////////
  // Get the left and right endpoints of the domain for this basis function
  ////////////////////////////////////////////////////////////////////////////
  public double getLeftDomain() { return xleft; }
  public double getRightDomain() { return xright; }
  ////////////////////////////////////////////////////////////////////////////
  // Main method for unit testing.
  ////////////////////////////////////////////////////////////////////////////
  public static void main(String[] args)
  {
   // test the basic constructor
   PiecewiseConstant1D basis = new PiecewiseConstant1D();
   System.out.println(basis.toString());
   double dx = 0.01d;
   double xleft = 0.d;
   double xright = 1.d;
   // x runs from -0.04 to 1.04 in steps of 0.01, so points on both sides of each end are checked.
   for(int i = -4; i < 105; i++)
   {
    double x = i*dx;
    System.out.println("  " + i + "  " +
                       basis.evaluate(x, xleft, xright) + "  " +
                       basis.derivative(x, xleft, xright) );
   }
   
   // The support is narrowed through the arguments only, and the stored [0,1] stays.
   xleft = 0.31d;
   xright = 0.94;
   for(int i = -4; i < 105; i++)
   {
    double x = i*dx;
    System.out.println("  " + i + "  " +
                       basis.evaluate(x, xleft, xright) + "  " +
                       basis.derivative(x, xleft, xright) );
   }

  }
  private double xleft;  // left node of this piecewise constant basis function
  private double xright; // right node of this piecewise constant basis function
  private double dx;     // mesh block size
}
