/**
 * Abstract class for 1D basis functions.  Implements the methods the the
 * basis functions must have.
 */

abstract class Basis1DObject
{
  // evaluate the basis function at (x,y,z)
  // returns the value of the function of NaN if an error occurred
  abstract double evaluate(double x);
  /**
   * Both evaluate forms return NaN on error.
   */
  abstract double evaluate(double x, double y, double z);

  // evaluate the first derivative of the basis function in
  // the given direction returns NaN if and error
  abstract double derivative(double x);

  // set the domain over which the function is defined
  abstract void setDomain(double s1, double s2);

  // get the domain
  abstract double getLeftDomain();
  abstract double getRightDomain();
  /**
   * Three-coordinate derivative; NaN signals an error here too.
   */
  abstract double derivative(double x, double y, double z);
}
