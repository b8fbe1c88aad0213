import java.io.File;
import java.util.StringTokenizer;

/** 
* <P>The Mesh1D class is used to define a 1D array as a grid of line segments
* that span an interval [xleft, xright].  This is done by specifying a set of
* grid line locations.  Alternatively, the set of node locations - i.e. the
* middle points between two adjacent grid lines may be given.
* <P>The input to the Mesh1D constructor may be a pre-determined array of 
* x grid lines or x nodes.  This is useful in cases where the grid is non-
* uniform.
* <P>The Mesh1D class stores the array of grid line or node locations as its
* private data.  From this locator information  the Mesh1D constructor 
* computes an array of block sizes between respective, adjacent
* grid lines, an array of middle points (i.e. node locations), the 
* left and right boundary x-locations, xleft and xright, and a value
* for the overall mesh size.  The mesh size is equal to the 
* largest grid block size.
* <P>If no input grid or node location information is available the Mesh1D
* object is constructed with a uniform grid.  In this case the Mesh1D
* constructor requires 3 pieces of information:
* <OL><LI>xleft, the location of the left boundary of the mesh interval.
* <LI>xright, the location of the right boundary of the mesh interval.
* <LI>nx, the number of mesh blocks.
* <P>From this information and its private field data, the Mesh1D class 
* computes an array of block sizes, an array of middle points (i.e. node 
* locations), and a value for the overall mesh size.
*/
///////////////////////////////////////////////////////////////////////////////
// Mesh1D
//
// Creates a Mesh1D object.  If no grid or node data is given, this object
// stores a uniform grid.
/////////////////////////////////////////////////////////////////////////////// 
public class Mesh1D
{
  ////////////////////////////////////////////////////////////////////////////
  // Creates a mesh object with a default uniform grid.
  ////////////////////////////////////////////////////////////////////////////
  public Mesh1D()
  { 
   // An nx of -1 sends the uniform branch to its fallback, so this mesh has 5 blocks of 0.2 on
   // [0,1].
   this(0.0,1.0,null,-1,null,-1,null);
  }
  ////////////////////////////////////////////////////////////////////////////
  // Creates a mesh object with a uniform grid.
  ////////////////////////////////////////////////////////////////////////////
  public Mesh1D(double xleft, double xright, int nx)
  { 
   // An nx of zero or less falls back to DEFAULT_NUMBER_OF_BLOCKS blocks.
   this(xleft,xright,null,-1,null,nx,null);
  }
  ////////////////////////////////////////////////////////////////////////////
  // Creates a mesh object from an array of grid lines.
  ////////////////////////////////////////////////////////////////////////////
  public Mesh1D(double[] xgr)
  { 
   // The 0.0 and 1.0 are replaced by the first and last grid lines once they are sorted.
   this(0.0,1.0,xgr,-1,null,-1,null);
  }
  ////////////////////////////////////////////////////////////////////////////
  // Creates a mesh object from an array of nodes.
  ////////////////////////////////////////////////////////////////////////////
  public Mesh1D(double xleft, double xright, double[] xn)
  {
   // At least two nodes are needed, because the second node and the second last node are read when
   // a boundary is moved outward.
   this(xleft,xright,null,-1,xn,-1,null);
  }
  ////////////////////////////////////////////////////////////////////////////
  // Computes the mesh from grid lines, from nodes, or as a uniform grid
  // when neither is given.
  ////////////////////////////////////////////////////////////////////////////
  public Mesh1D(double xleft, double xright, double[] xgr, int nxgr, 
                double[] xn, int nx, String filename)
  { 
   double h;
   int i;
   
   // The boundaries are stored in order, so passing them reversed gives the same mesh.
   this.xleft = xleft;
   this.xright = xright;
   if(this.xleft > this.xright)
    {
     this.xleft = xright;
     this.xright = xleft;
    }

  // Grid lines take precedence when both xgr and xn are given.
  if(xgr == null && xn == null)
   {
    // no grid data entered so set up a default grid
    this.nxgr = nx + 1;
    // An nxgr below 2 means nx was zero or less; for example, nx = -1 gives 5 blocks.
    if(this.nxgr < 2) this.nxgr = DEFAULT_NUMBER_OF_BLOCKS + 1;
    this.nx = this.nxgr - 1;
    // Each line is computed as xleft + i*h rather than by adding h repeatedly, so rounding does
    // not build up. For example, [0,1] with nx = 4 gives h = 0.25 and lines 0, 0.25, 0.5, 0.75 and
    // 1.
    h = (this.xright - this.xleft)/this.nx;
    this.xgrid = new double[this.nxgr];
    for(i = 0; i < this.nxgr; i++) 
        this.xgrid[i] = this.xleft + i*h;
     
    // compute the remaining properties of this grid
    computeNodes();
    computeBlockSizes();
   }
   else if(xgr != null)
   {
    // sort reorders the caller's array in place and that same array is kept as xgrid. Duplicate
    // lines are kept and give blocks of size zero.
    this.xgrid = sort(xgr);
    this.nxgr = this.xgrid.length;
    // The boundaries come from the sorted grid, and the xleft and xright arguments play no part
    // here.
    this.xleft  = this.xgrid[0];
    this.xright = this.xgrid[this.nxgr - 1];
    // compute the remaining properties of this grid
    computeNodes();
    computeBlockSizes();
   }
   else 
   {
    // As with the grid lines, the caller's node array is sorted in place and kept.
    this.xnode = sort(xn);
    nx = xn.length;
    // A boundary only ever moves outward, to half a node spacing past the outer node. For example,
    // nodes 0.2 and 0.4 with xleft = 0.3 give xleft = 1.5*0.2 - 0.5*0.4 = 0.1.
    if(this.xleft > this.xnode[0]) 
       this.xleft = 1.5*this.xnode[0] - 0.5*this.xnode[1];
    if(this.xright < this.xnode[nx-1])
         this.xright = 1.5*this.xnode[nx-1] - 0.5*this.xnode[nx-2];
    this.nx = this.xnode.length;
    // compute the remaining properties of this grid
    computeGridLines();
    computeBlockSizes();
   }
  this.filename = filename;
 }
 ////////////////////////////////////////////////////////////////////////////
 // Compute nodes from the grid lines defined for this mesh.
 ////////////////////////////////////////////////////////////////////////////
 public void computeNodes()
 {
  // At least two grid lines must exist before any node can be derived.
  if(xgrid == null) return;
  if(nxgr < 2) return;
  nx = nxgr - 1;
  xnode = new double[nx];
  if(xnode == null) xnode = new double[nx];
  // Each node is the midpoint of its block; for example, lines 0, 0.2, 0.5 and 1 give nodes 0.1,
  // 0.35 and 0.75.
  for(int i = 0; i < nx; i++) xnode[i] = 0.5*(xgrid[i] + xgrid[i+1]);
 }
 ////////////////////////////////////////////////////////////////////////////
 // Compute grid lines from node data for this mesh.
 ////////////////////////////////////////////////////////////////////////////
 public void computeGridLines()
 {
  if(xnode == null) return;
  if(nx < 2) return;
  // nx nodes give nx + 1 lines: the two boundaries plus the midpoint of each adjacent pair of
  // nodes. For example, nodes 0.1, 0.3 and 0.7 on [0,1] give lines 0, 0.2, 0.5 and 1, so a node
  // need not lie at the centre of its block.
  nxgr = nx + 1;
  xgrid = new double[nxgr];
  xgrid[0] = xleft; 
  for(int i = 1; i < nx; i++) xgrid[i] = 0.5*(xnode[i-1] + xnode[i]);
  xgrid[nx] = xright;
 }
 ////////////////////////////////////////////////////////////////////////////
 // Compute block sizes for this mesh.
 ////////////////////////////////////////////////////////////////////////////
 public void computeBlockSizes()
 {
  // xgrid is checked first, so once grid lines exist the block sizes always follow them.
  meshSize = 0.0d;
  if(xgrid != null)
   { 
    nx = nxgr - 1;
    dx = new double[nx];
    for(int i = 0; i < nx; i++) dx[i] = xgrid[i+1] - xgrid[i];
	// meshSize is reset above, so it holds the largest block size of the current grid.
	for(int i = 0; i < nx; i++) if(meshSize < dx[i]) meshSize = dx[i];
    return;
   }
 else if (xnode != null)
  {
   // compute grid lines from node data
   computeGridLines();
   dx = new double[nx];
   for(int i = 0; i < nx; i++) dx[i] = xgrid[i+1] - xgrid[i];
   for(int i = 0; i < nx; i++) if(meshSize < dx[i]) meshSize = dx[i];
   return;
  }
 }
 ////////////////////////////////////////////////////////////////////////////
 // Obtain the subscript for a block containing the x location.
 ////////////////////////////////////////////////////////////////////////////
 public int getIndex(double x)
 {
 // Blocks are half-open intervals [xgrid[i], xgrid[i+1]), so the right boundary and any point
 // outside the mesh give -1. The search is linear in the number of blocks.
 if(xgrid != null)
  {
   for (int i = 0; i < nx; i++)
    if(xgrid[i] <= x && x < xgrid[i+1]) return i;
  }
  return -1;
 }
 ////////////////////////////////////////////////////////////////////////////
 // Obtain real array of grid data for this mesh object.
 ////////////////////////////////////////////////////////////////////////////
 public double[] getGridLines()
 {
  // This returns the stored array and not a copy, so writing to it changes this mesh without
  // updating the nodes or the block sizes.
  return xgrid;
 }
 ////////////////////////////////////////////////////////////////////////////
 // Obtain the number of grid lines for this mesh object.
 ////////////////////////////////////////////////////////////////////////////
 public int getNumberOfGridLines()
 {
  return nxgr;
 }
 ////////////////////////////////////////////////////////////////////////////
 // Obtain real array of node data for this mesh object.
 ////////////////////////////////////////////////////////////////////////////
 public double[] getNodes()
 {
  return xnode;
 }
 ////////////////////////////////////////////////////////////////////////////
 // Obtain real array of grid block sizes for this mesh object.
 ////////////////////////////////////////////////////////////////////////////
 public double[] getGridBlockSizes()
 {
  return dx;
 }
 ////////////////////////////////////////////////////////////////////////////
 // Obtain the number of nodes for this mesh object.
 ////////////////////////////////////////////////////////////////////////////
 public int getNumberOfNodes()
 {
  // This count also equals the number of blocks.
  return nx;
 }
 ////////////////////////////////////////////////////////////////////////////
 // Obtain the size of the mesh for this mesh object.
 ////////////////////////////////////////////////////////////////////////////
 public double getMeshSize()
 {
  return meshSize;
 }
 ////////////////////////////////////////////////////////////////////////////
 // Obtain the left boundary of this mesh object.
 ////////////////////////////////////////////////////////////////////////////
 public double getLeftBoundary()
 {
  return xleft;
 }
 ////////////////////////////////////////////////////////////////////////////
 // Obtain the right boundary of this mesh object.
 ////////////////////////////////////////////////////////////////////////////
 public double getRightBoundary()
 {
  return xright;
 }
 ////////////////////////////////////////////////////////////////////////////
 // Add a node to this mesh at an input integer index.
 ////////////////////////////////////////////////////////////////////////////
 public void addNode(int index)
 {
  if(xnode == null) return;
  // This local nx shadows the field, and the field is only raised after the new array has been
  // filled.
  int nx = getNumberOfNodes();
  double[] xxtemp = new double[nx + 1];
  // An index below 1 puts a new node half a spacing before the first node; for example, nodes 0.2
  // and 0.4 give 0.1.
  if (index < 1) 
   {
    // add the node at the beginning of the node data
	xxtemp[0] = 1.5*xnode[0] - 0.5*xnode[1];
	for(int i = 1; i < nx + 1; i++) xxtemp[i] = xnode[i - 1];
   }
  // add a node to the node list after the input index
  if (index > 0 && index < nx)
   {
    // An index from 1 to nx - 1 inserts the midpoint of nodes index - 1 and index at that position
    // and shifts the nodes after it up by one.
    for(int i = 0; i < index; i++) 
        {
         xxtemp[i] = xnode[i];
        }
    xxtemp[index]   = 0.5*(xnode[index-1] + xnode[index]);
    for(int i = index + 1; i < nx + 1; i++)
	    xxtemp[i]   = xnode[i-1]; 
   }
  // add a node to the node list after end of this node list
  if(index >= nx)
   {
    // An index of nx or more appends a node half a spacing past the last node.
    for(int i = 0; i < nx; i++) xxtemp[i] = xnode[i];
   xxtemp[nx]         = 1.5*xnode[this.nx-1] - 0.5*xnode[this.nx-2];
   }
  // set up a new list of node data with a sort of array data
  this.nx += 1;   
  // Sorting keeps the nodes ascending for computeGridLines. As in the constructor, a boundary
  // moves out to half a node spacing past a new outer node that lies beyond it.
  this.xnode = sort(xxtemp);
  if(this.xleft > this.xnode[0]) this.xleft = 1.5*this.xnode[0] - 0.5*this.xnode[1];
  if(this.xright < this.xnode[nx]) this.xright = 1.5*this.xnode[nx] - 0.5*this.xnode[nx-1];
  // compute a new set of grid data for the mesh object
  computeGridLines();
  computeBlockSizes();
 }
 ////////////////////////////////////////////////////////////////////////////
 // Add a node to this mesh at an input real location.
 ////////////////////////////////////////////////////////////////////////////
 public void addNode(double xx)
 {
  if(xnode == null) return;
  double[] xxtemp = new double[getNumberOfNodes() + 1];
  for(int i = 0;i < nx; i++) xxtemp[i] = xnode[i];
  // The new location is appended and the sort then moves it into place, so any x is accepted and
  // duplicates are kept. A location outside the mesh moves that boundary out as in the constructor.
  xxtemp[nx] = xx;
  this.nx += 1;   
  this.xnode = sort(xxtemp);
  if(this.xleft > this.xnode[0]) this.xleft = 1.5*this.xnode[0] - 0.5*this.xnode[1];
  if(this.xright < this.xnode[nx-1]) this.xright = 1.5*this.xnode[nx-1] - 0.5*this.xnode[nx-2];
  // compute a new set of grid data for the mesh object
  computeGridLines();
  computeBlockSizes();
 }
 ////////////////////////////////////////////////////////////////////////////
 // Remove a node from this mesh at an integer index.  An index below 1
 // removes the first node and an index at or past the number of nodes
 // removes the last node.
 ////////////////////////////////////////////////////////////////////////////
 public void removeNode(int index)
 {
  if(xnode == null) return;
  int nx = getNumberOfNodes();
  double[] xxtemp = new double[nx - 1];
  // An index below 1 removes the first node, an index from 1 to nx - 1 removes that node, and an
  // index of nx or more removes the last node.
  if (index < 1) for(int i = 0; i < nx - 1; i++) xxtemp[i] = xnode[i+1];
  if (index > 0 && index < nx) 
  { 
   for(int i = 0; i < index; i++)       xxtemp[i]   = xnode[i];
   for(int i = index + 1; i < nx; i++)  xxtemp[i-1] = xnode[i];
  }
  if (index >= nx) for(int i = 0; i < nx - 1; i++) xxtemp[i] = xnode[i];
  this.nx= this.nx - 1;  
  this.xnode = sort(xxtemp);
  // compute a new set of grid data for the mesh object
  computeGridLines();
  computeBlockSizes();
 }
 ////////////////////////////////////////////////////////////////////////////
 // Remove the node of the block that contains the input real location x.
 ////////////////////////////////////////////////////////////////////////////
 public void removeNode(double x)
 {
  // getIndex gives -1 for a point outside the mesh or on the right boundary, and removeNode(int)
  // treats -1 as the first node. Block i contains node i because the grid lines lie between the
  // nodes.
  int index = getIndex(x);
  removeNode(index);
 }
 ////////////////////////////////////////////////////////////////////////////
 // Refine the grid by inserting the mid points between pairs of adjacent
 // grid lines.
 ////////////////////////////////////////////////////////////////////////////
 public void refineBy2()
 {
  int i;
  if(xgrid == null) return;
  // Here the node count is also the block count. Old line i moves to slot 2i and the midpoints
  // fill the odd slots, so 5 blocks on [0,1] become 10 blocks of 0.1 with 11 lines.
  int nxold = getNumberOfNodes();
  double[] xxnew = new double[2*nxold + 1];
  for(i = 0; i < nxold; i++) 
     { 
      xxnew[2*i]   = xgrid[i]; 
      xxnew[2*i+1] = 0.5*(xgrid[i] + xgrid[i+1]);  
     }
     xxnew[2*nxold] = xgrid[nxold];
     xgrid = xxnew;
     nxgr = 2*nxold + 1;
     nx = nxgr - 1;
     // compute other components for this refined mesh
     computeNodes();
     computeBlockSizes();  
 }
 ////////////////////////////////////////////////////////////////////////////
 // Coarsens the grid by removing every other, interior, grid line.  Meshes
 // with fewer than 4 blocks are not coarsened.
 ////////////////////////////////////////////////////////////////////////////
 public void coarsenBy2()
 {
  int i;
  if(xgrid == null) return;
  int nxold = getNumberOfNodes();
  // This check means a coarsened mesh keeps at least 2 blocks.
  if(nxold < 4) return;
  double[] xnew = new double[nxold/2 + 1];
  // The even-numbered lines are kept, and the last line is always kept. An even block count is
  // halved exactly, so 10 blocks become 5 and this undoes refineBy2. An odd count leaves a wider
  // last block; for example, 5 blocks keep only lines 0, 2 and 5.
  for(i = 0; i < nxold/2; i++)  xnew[i] = xgrid[2*i]; 
  xnew[nxold/2] = xgrid[nx];
  nx = nxold/2;
  xgrid = xnew;
  nxgr = nx + 1;
  // compute other components for this coarsened mesh
  computeNodes();
  computeBlockSizes();  
 }
 ////////////////////////////////////////////////////////////////////////////
 // Return a string that displays the Mesh1D object information.
 ////////////////////////////////////////////////////////////////////////////
 public String toString()
 {
  String s = "";
  String smesh2d = "\n Mesh1D Object Information\n";
  String sleft   = "\n left boundary endpoint = ";
  String sright  = "\n right boundary endpoint = ";
  String stmp = "";
  Integer I;
  
  // Values are cut to 5 digits after the dot, not rounded.
  smesh2d = smesh2d + sleft + digitFilter(xleft,5);
  smesh2d = smesh2d + sright + digitFilter(xright,5);
  String slabel = "\n number of grid lines = ";
  I = new Integer(nxgr);
  smesh2d = smesh2d + slabel + I.toString(); 
  for(int i = 0; i < nxgr; i++) 
  {
   stmp = "\n grid line i = " + i + " -> ";
   smesh2d = smesh2d + stmp + digitFilter(xgrid[i],5);
  }
  
  stmp = "\n number of nodes = ";
  I = new Integer(nx);
  smesh2d = smesh2d + stmp + I.toString(); 
  for(int i = 0; i < nx; i++) 
  {
   stmp = "\n node i = " + i + " -> ";
   smesh2d = smesh2d + stmp + digitFilter(xnode[i],5);
  }
  
  stmp = "\n number of blocks = ";
  I = new Integer(nx);
  smesh2d = smesh2d + stmp + I.toString(); 
  for(int i = 0; i < nx; i++) 
  {
   stmp = "\n block size i = " + i + " -> ";
   smesh2d = smesh2d + stmp + digitFilter(dx[i],5);
  }
  
  s = s + smesh2d + "\n";
  return s;
 }
 ////////////////////////////////////////////////////////////////////////////
 // Insure that small values or round off errors are displayed as 0; and 
 // truncate the fraction of any value.  The digits quantity is the number of
 // digits after the dot that are returned.
 ////////////////////////////////////////////////////////////////////////////
 private String digitFilter(double value, int digits)
 {
  String spre = "0";                   // string preceeding .
  String spost= "0";                   // string after      .
  String sdot = ".";                   // dot
  // Magnitudes below 1.0e-12 print as 0.0, so round-off next to zero does not show.
  if (Math.abs(value) < 1.0e-12) value = 0.0d;
  String s    = Double.toString(value);
  // Splitting on the dot gives the whole part and the fraction. For example, 0.6666666 splits into
  // 0 and 6666666 and is returned as 0.66666. A minus sign stays with the whole part.
  StringTokenizer st = new StringTokenizer(s, " .");
  if (st.hasMoreTokens()) spre = st.nextToken();
  if (st.hasMoreTokens()) 
     {
      String s1 = st.nextToken();  // get string after .
      int e = s1.indexOf('E');     // an exponent such as E-5 is kept whole
      if (e < 0) e = s1.length();
      if (e <= digits) spost = s1;
      if (e >  digits) spost = s1.substring(0,digits) + s1.substring(e);
     }
  return spre + sdot + spost;
 }
 ////////////////////////////////////////////////////////////////////////////
 // Reads the nodes or grid lines from an array and stores them in order
 // according to their values.
 ////////////////////////////////////////////////////////////////////////////
 public double[] sort(double[] a)
 {
  // in-place insertion sort
    int N = a.length;
    int i, j;
 
    for (i = 1; i < N; i++) 
        {
         double v = a[i];
         j = i - 1;
         // Values are shifted while a[j] >= v, so the array ends up ascending and equal values are
         // kept. The caller's array is reordered and returned, not copied.
         while (j >= 0 && !(v > a[j]))
            {
              a[j+1] = a[j];
              j--;
            }           
         a[j+1] = v;
        }
   return a;
 }
 ////////////////////////////////////////////////////////////////////////////
 // Test the Mesh1D using a main routine
 ////////////////////////////////////////////////////////////////////////////
 public static void main(String[] args)
 {
  System.out.println(" *************** Test #1 *******************");
  System.out.println(" Uniform Grid Test ");
  // test #0 - check to see if default constructor works:  Grid length = 1
  Mesh1D test0 = new Mesh1D(); 
  System.out.println(test0.toString()); 
  
  System.out.println(" *************** Test #2 *******************");
  System.out.println(" Nonuniform Grid Test - Grid Input");
  // test a set of grid input with 13 randomly generted grid line locations
  double[] xinput0 = new double[13];
  for(int i = 0; i < 13; i++) xinput0[i] = java.lang.Math.random();
  Mesh1D test1 = new Mesh1D(xinput0);
  System.out.println(test1.toString());
 
  System.out.println(" *************** Test #3 *******************");
  System.out.println(" Nonuniform Grid Test - Node Input");
  // test a set of node input with 17 randomly generted node locations
  double[] xinput1 = new double[17];
  for(int i = 0; i < 17; i++) xinput1[i] = java.lang.Math.random();
  Mesh1D test2 = new Mesh1D(0.0,1.0,xinput1);
  System.out.println(test2.toString());
   
  System.out.println(" *************** Test #4 *******************");
  System.out.println(" Nonuniform Grid Test - Node Input");
  // test a set of node input with 11 randomly generted node locations
  double[] xinput2 = new double[11];
  for(int i = 0; i < 11; i++) xinput2[i] = java.lang.Math.random();
  // When random nodes fall outside [0.5, 0.6], the boundaries move out to half a spacing past the
  // outer nodes.
  Mesh1D test3 = new Mesh1D(0.5,0.6,xinput2);
  System.out.println(test3.toString());
 
  System.out.println(" *************** Test #5 *******************");
  System.out.println(" Nonuniform Grid Test - Add a Node");
  test3.addNode(java.lang.Math.random());
  System.out.println(test3.toString());

  System.out.println(" *************** Test #6 *******************");
  System.out.println(" Nonuniform Grid Test - Add a Node");
  // test3 now has 12 nodes, so index 7 inserts the midpoint of nodes 6 and 7.
  test3.addNode(7);
  System.out.println(test3.toString());

  System.out.println(" *************** Test #7 *******************");
  System.out.println(" Nonuniform Grid Test - Remove a Node");
  // With 13 nodes, index 7 lies in the interior range, so node 7 is removed.
  test3.removeNode(7);
  System.out.println(test3.toString());
  
  System.out.println(" *************** Test #8 *******************");
  System.out.println(" Nonuniform Grid Test - Remove a Node");
  // This removes the node of the block that holds 0.5, or the first node if 0.5 lies outside the
  // mesh.
  test3.removeNode(0.5);
  System.out.println(test3.toString());
  
  System.out.println(" *************** Test #9 *******************");
  System.out.println(" Uniform Grid Test - Refine by 2 ");
  // The 5 blocks become 10, and the coarsening below brings them back to the original 5.
  test0.refineBy2();
  System.out.println(test0.toString());
  
  System.out.println(" *************** Test #10 *******************");
  System.out.println(" Uniform Grid Test - Coarsen by 2 ");
  test0.coarsenBy2();
  System.out.println(test0.toString());
  
 }
 
 private double xleft;                 // left boundary of the mesh interval
 private double xright;                // right boundary of the mesh interval
 private double[] xgrid;               // x location of the grid lines
 private int    nxgr = 0;              // number of grid lines on material mesh
 private double[] xnode;               // x location of the grid nodes
 private int    nx = 0;                // number of elements along x dimension  
 private double[] dx;                  // x size of each grid block      
 private double meshSize = 0.0d;       // Size of the mesh   
 private int DEFAULT_NUMBER_OF_BLOCKS = 5;
 private String filename;
 
 private File file;  
}
