import java.util.Vector;

/**
* <P>PointSources is a storage class that allows a list of points
* to be set forth as source terms for Laplace's equation.  Each
* point has an x, y, z location and a source value.
**/
public class PointSources
{
 ////////////////////////////////////////////////////////////////////////////
 // Creates an empty PointSources object.
 ////////////////////////////////////////////////////////////////////////////
 public PointSources()
 { 
  sources = new Vector();
  noOfSources = 0;
 }
 ////////////////////////////////////////////////////////////////////////////
 // Creates a PointSources object at an arbitrary x, y, z location with an 
 // arbitrary source value.
 ////////////////////////////////////////////////////////////////////////////
 public PointSources(double x, double y, double z, double strength)
 {
  // Each source is a double[4] holding x, y, z and strength, which is the layout getSource and
  // toString read.
  double[] data = new double[4];
  data[0] = x;
  data[1] = y;
  data[2] = z;
  data[3] = strength;
  sources = new Vector();
  sources.add(data);
  // This is called only to refresh noOfSources from the list size.
  getNumberOfSources();
 }
 ////////////////////////////////////////////////////////////////////////////
 // Add a source to this PointSources object.
 ////////////////////////////////////////////////////////////////////////////
 public void addSource(double x, double y, double z, double strength)
 {
  double[] data = new double[4];
  data[0] = x;
  data[1] = y;
  data[2] = z;
  data[3] = strength;
  sources.add(data);
  getNumberOfSources();
 }
 ////////////////////////////////////////////////////////////////////////////
 // Remove the source at an index from this PointSources object.
 ////////////////////////////////////////////////////////////////////////////
 public void removeSource(int where)
 {
  if(where < 0)         return;
  // Indexes outside the list are ignored.
  if(where >= noOfSources) return;
  sources.remove(where);
  getNumberOfSources();
 }
 ////////////////////////////////////////////////////////////////////////////
 // Remove source from this PointSource object.  Removes the source closest
 // to coord, ie. coord must already be a source.
 ////////////////////////////////////////////////////////////////////////////
 public void removeSource(double x, double y, double z)
 {
  int index = -1;
  // Only sources closer than 1.0e6 can be chosen, and on a tie the lowest index is kept.
  double min = 1.0e6d;
  for(int i = 0; i < noOfSources; i++)
  {
   double[] temp = (double[])sources.get(i);
   double r = Math.sqrt((x - temp[0])*(x - temp[0]) + 
                        (y - temp[1])*(y - temp[1]) + 
                        (z - temp[2])*(z - temp[2]));
   if(r < min) { index = i; min = r; }
  }
  // The list must hold a source within that distance; otherwise index is still -1 here and
  // Vector.remove throws.
  sources.remove(index);
  getNumberOfSources();
 }
 ////////////////////////////////////////////////////////////////////////////
 // Get the number of sources on this PointSources object.
 ////////////////////////////////////////////////////////////////////////////
 public int getNumberOfSources()
 { 
  // noOfSources caches the list size and is refreshed after every change made through this class.
  // The bounds checks and toString rely on it.
  noOfSources = 0;
  if(sources != null) noOfSources = sources.size();
  return noOfSources; 
 }
 ////////////////////////////////////////////////////////////////////////////
 // Get the sources on this PointSources object.
 ////////////////////////////////////////////////////////////////////////////
 public Vector getSources()
 { 
  // This returns the stored Vector, so changes made through it are not counted in noOfSources
  // until this class next refreshes the count.
  return sources; 
 }
 ////////////////////////////////////////////////////////////////////////////
 // Get a double[4] array from the source list.  The array has the x, y, z
 // and source values for a point source.
 ////////////////////////////////////////////////////////////////////////////
 public double[] getSource(int index)
 { 
  if(index < 0)  return null;
  if(index >= noOfSources) return null;
  // This returns the stored array, so editing it changes the source.
  return (double[])sources.get(index); 
 }
 ////////////////////////////////////////////////////////////////////////////
 // Return the values of these point sources as a string.
 ////////////////////////////////////////////////////////////////////////////
 public String toString()
 {
  String ls = "\n PointSources Information:\n";
  for(int i = 0; i < noOfSources; i++)
  { 
   double[] temp = (double[])sources.get(i);
   ls = ls + "\n Source " + i + "\n";
   ls = ls + "\n     x location: " + temp[0];
   ls = ls + "\n     y location: " + temp[1];
   ls = ls + "\n     z location: " + temp[2] + "\n";
   ls = ls + "\n     source value: " + temp[3] + "\n";
  }
  return ls;
 }
 ////////////////////////////////////////////////////////////////////////////
 // A test driver for the PointSources class.
 ////////////////////////////////////////////////////////////////////////////
 public static void main(String[] args)
 {
  PointSources ps = new PointSources(0.0d,0.0d,0.0d,1.0d);
  System.out.println(ps.toString());
  ps.addSource(0.5d,0.5d,0.5d,2.0d);
  System.out.println(ps.toString());
 }

  private int        noOfSources = 0;   // number of sources
  private java.util.Vector sources;          // store for this set of sources
}
