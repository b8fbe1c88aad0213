/**
 * Abstract class for 3D basis functions.
 */

abstract class Basis3DObject
{
  // evaluate the basis function at (x,y,z)
  // neighbors are x0,y0,z0; x1,y1,z1; x2, y2, z2;
  // returns the value of the function of NaN if an error occurred
  abstract double evaluate(double x, double y, double z);
  /**
   * This form also takes two neighbour points, (x0,y0,z0) and (x1,y1,z1), after the evaluation
   * point.
   */
  abstract double evaluate(double x, double y, double z, double x0,
                           double y0, double z0, double x1, double y1,
                           double z1);

  // evaluate the partial derivative of the basis function in
  // the given direction returns NaN if and error
  abstract double dbydx(double x, double y, double z);
  /**
   * Each derivative has a plain form and a neighbour form, with the same argument order as
   * evaluate.
   */
  abstract double dbydx(double x, double y, double z, double x0, double y0,
                        double z0, double x1, double y1, double z1);
  abstract double dbydy(double x, double y, double z);
  abstract double dbydy(double x, double y, double z, double x0, double y0,
                        double z0, double x1, double y1, double z1);
  abstract double dbydz(double x, double y, double z);
  abstract double dbydz(double x, double y, double z, double x0, double y0,
                        double z0, double x1, double y1, double z1);

  // set the domain over which the function is defined
  abstract void setDomain(double xleft, double xright, double yleft, double yright, double zleft, double zright);

  // get the domain
  abstract double getXLeftDomain();
  /**
   * The six getters match the six setDomain arguments, in the same order.
   */
  abstract double getXRightDomain();
  abstract double getYLeftDomain();
  abstract double getYRightDomain();
  abstract double getZLeftDomain();
  abstract double getZRightDomain();
}
