import java.util.Observable;

/**
 * Abstract class for average classes.
 */

abstract class AverageObject extends Observable implements Runnable
{
  // test data, to make sure there is something to compute with
  // returns true is data is acceptable
  abstract boolean testData();

  // compute the average using the data
  // returns true if computation successful
  abstract boolean computeValue();

  // return the value of the function in the given block, F(x,y,z) --> Double[]
  // N.B. input coordinates are ignored (because its V/C average)
  // Input: x,y,z
  // Output: []
  abstract Double[] getFunctionValue(Double x, Double y, Double z);

  // same method signature as above but x,y,z are real numbers, not Doubles
  abstract Double[] getFunctionValue(double x, double y, double z);

  // return the value of the function in the given block, F(x,y,z) --> double[]
  // N.B. input coordinates are ignored (because its V/C average)
  // Input: x,y,z
  // Output: [] N.B. Doubles are converted to doubles
  abstract double[] getfunctionValue(Double x, Double y, Double z);

  // same method signature as above but x,y,z are real numbers, not Doubles
  // N.B. Doubles are converted to doubles
  abstract double[] getfunctionValue(double x, double y, double z);

  // return the computed average value
  abstract Double[] getDoubleValue();

  //return the a double representation (of the computed average value)
  abstract double[] getdoubleValue();

  // return a reference to the data
  abstract Double[][] getData();

  // return the number of x blocks in the discretization
  abstract int getNumberOfXBlocks();

  // return the number of y blocks in the discretization
  abstract int getNumberOfYBlocks();

  // return the number of z blocks in the discretization
  abstract int getNumberOfZBlocks();

  // get the total number of blocks in the discretization
  abstract int getTotalBlocks();

  // get the tag associated with the average object
  abstract int getTag();

  // return true is value computed
  abstract boolean isValueOK();

  // return status, true if finished
  abstract boolean getStatus();
}
