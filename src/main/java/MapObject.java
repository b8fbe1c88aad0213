/*
 * Holds a three-dimensional block map: a data array indexed [block][component] over nmapx by nmapy
 * by nmapz blocks, a bounded and sorted grid for each axis, and a tree of associated maps. Every
 * constructor funnels into the full constructor, which checks the array size and then calls
 * initialize to settle bounds and grids. Load and write methods mirror the tree onto directories,
 * keeping each map in <path>/<name>/<name>.map with its associated maps in subdirectories, and
 * every recursive walk builds paths the same way. Reading goes through loadMap(String), which
 * fills data through getNumbers using the shared cursor fields componentIndex and
 * nextMapInputIndex. The modified and saved flags belong to each map, but isModified and isSaved
 * combine them across the whole subtree.
 */
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Instances are mutable and unsynchronized, and the parse cursor lives in fields, so two loads
 * running at once on the same object would overwrite each other's position.
 */
public
class MapObject {

    /********************************************************************************* 
     *  The MapObject class stores three-dimensional block data together with the
     *    coordinate bounds and grids it is defined on.  A MapObject may also have
     *    associated MapObjects, stored as a list of MapObjects that "belong" to a
     *    given MapObject.
     *********************************************************************************/

    /**************************  Constructors for the MapObject ********************************/
    /*******************  With only a name, a size 0,0,0 map is defined *******************/

    public MapObject() throws BadArraySizeException { 

        // With a null name and zero blocks, computeGrid makes a one-element grid per axis.
        // initialize sets that element first to the left bound and then to the right bound, so
        // each grid ends as {1.0}.
        this(null, null, 0, 0, 0, null, null, null, null, null, null, null, null, null, null); 

    }   


    
    /*********************  Constructors for the MapObject *****************************************/
    /**********  Every MapObject has a name, an optional data array of [blocks][components],
        the number of blocks in the x, y, z directions, optional coordinate bounds and grids,
        and an optional parent map.
       *****************************************************************************************/

    public MapObject(String mapName) throws BadArraySizeException { 

        // Data stays null while nComp is 1, so writeMap and equals must not be called on such a
        // map until setData or loadMap supplies rows.
        this(mapName, null, 0, 0, 0, null, null, null, null, null, null, null, null, null, null); 

    }  

    public MapObject(String mapName, MapObject parentMapObject) throws BadArraySizeException { 

        // Only the parent link and a copy of the parent's current name are stored. The parent's
        // list of associated maps is not changed, and renaming the parent later does not update
        // parentMapObjectName.
        this(mapName, null, 0, 0, 0, null, null, null, null, null, null, null, null, null, parentMapObject); 

    }  

    /**
     * data must have exactly nmapx*nmapy*nmapz rows. For example, 10, 10, 1 requires 100 rows, or
     * BadArraySizeException is thrown.
     */
    public MapObject(String mapName, Double[][] data, int nmapx, int nmapy, int nmapz) throws BadArraySizeException { 

        this(mapName, data, nmapx, nmapy, nmapz, null, null, null, null, null, null, null, null, null, null); 

    }  

    public MapObject(String mapName, Double[][] data,
                     int nmapx, int nmapy, int nmapz, MapObject parentMapObject) throws BadArraySizeException {

        this(mapName, data, nmapx, nmapy, nmapz, null, null, null, null, null, null, null, null, null, parentMapObject);

    }  

    public MapObject(String mapName, Double[][] data, 
                     int nmapx, int nmapy, int nmapz, 
                     Double xleft, Double xright, 
                     Double yleft, Double yright, 
                     Double zleft, Double zright, 
                     Double[] xgrid, Double[] ygrid, Double[] zgrid,
                     MapObject parentMapObject) throws BadArraySizeException {

        this.mapName = mapName;
        this.data = data;
        this.nmapx = nmapx;
        this.nmapy = nmapy;
        this.nmapz = nmapz;
  
        // nxny and nnmap come from the counts passed in here. They are not recomputed when
        // initialize takes the counts from supplied grids.
        this.nxny = this.nmapx * this.nmapy;
        this.nnmap = this.nxny * this.nmapz;

        if (this.data != null) {

            // The component count is taken from the first row alone. An empty outer array fails
            // here with ArrayIndexOutOfBoundsException before the size checks can run.
            this.nComp = this.data[0].length;

            /*********  Reject an array of the wrong size ********/
            if (this.nComp <= 0) 
                throw new BadArraySizeException("Number of Layers Nonpositive in MapObject");
            // Only the row count is checked against the block product. Rows after the first may
            // have a different length than the first row.
            if (this.data.length != this.nnmap) 
                throw new BadArraySizeException("Array the wrong size in MapObject");

            initialize(xleft, xright, yleft, yright, zleft, zright, xgrid, ygrid, zgrid);

        } else {

            /*******  Without a data array assume no coordinate transformation 
                   (i.e. xleft = yleft = zleft = 0 and xright = yright = zright = 1) 
              ********************************************************************************/
            this.nComp = 1;

            // In this branch any bounds and grids passed to the constructor are ignored. The grids
            // are built over [0, 1] from the constructor's block counts.
            initialize(new Double(0.0), new Double(1.0), 
                       new Double(0.0), new Double(1.0),
                       new Double(0.0), new Double(1.0),
                       null, null, null);

        }

        // A new map counts as saved and unmodified even though nothing has been written to disk
        // yet.
        modified = false;
        saved = true;

        this.parentMapObject = parentMapObject;

        // The parent's name is read once at construction, so a parent with a null name leaves this
        // field null.
        if (this.parentMapObject != null) 
            parentMapObjectName = this.parentMapObject.getMapName();

    }

    /*****************  Set up the coordinate bounds and grids ***************/
    /******* Missing bounds default to [0, 1]; bounds given in reverse order are swapped.
          All grid lines are parallel to a coordinate axis.
      ********************************************************************************************/
    public void initialize(Double xleft, Double xright, 
                            Double yleft, Double yright,  
                            Double zleft, Double zright,
                            Double[] xgrid, Double[] ygrid, Double[] zgrid)  throws BadArraySizeException {

            
        // Each missing bound defaults on its own, the left one to 0 and the right one to 1, before
        // any swap takes place.
        if (xleft != null) 
            this.xleft = xleft;
        else 
            this.xleft = new Double(0.0);

        if (xright != null)
            this.xright = xright;
        else 
            this.xright = new Double(1.0);

        if (yleft != null) 
            this.yleft = yleft;
        else 
            this.yleft = new Double(0.0);

        if(yright != null)
            this.yright = yright;
        else 
            this.yright = new Double(1.0);

        if (zleft != null) 
            this.zleft = zleft;
        else 
            this.zleft = new Double(0.0);

        if (zright != null) 
            this.zright = zright;
        else 
            this.zright = new Double(1.0);

        // Bounds given in reverse order are exchanged. For example, xleft null and xright -2
        // become 0 and -2, and then xleft -2 and xright 0.
        if (this.xleft.doubleValue() > this.xright.doubleValue()) {

            Double xtemp = this.xleft;
            this.xleft = this.xright;
            this.xright = xtemp;

        }

        if (this.yleft.doubleValue() > this.yright.doubleValue()) {

            Double ytemp = this.yleft;
            this.yleft = this.yright;
            this.yright = ytemp;

        }

        if (this.zleft.doubleValue() > this.zright.doubleValue()) {

            Double ztemp = this.zleft;
            this.zleft = this.zright;
            this.zright = ztemp;

        }

        /*****************  explicitly check that we have grids for x, y, z directions *****************/
        /*******  if not, use linear progressions from computeGrid  *****************/
        /*******  a grid of n blocks has n+1 points  *****************/

        if (xgrid != null) {

            // The caller's array is kept by reference and is sorted and end-patched in place
            // below, so the caller sees those changes.
            this.xgrid = xgrid;

            // A grid of n+1 points defines n blocks, so a six-point grid gives five x blocks. An
            // empty grid gives -1 and then fails with ArrayIndexOutOfBoundsException at the
            // end-point checks.
            this.nmapx = this.xgrid.length - 1;

        } else {

            // Uses the current nmapx, which is either the constructor's count or the count loadMap
            // has just read.
            this.xgrid = computeGrid(this.xleft, this.xright, this.nmapx);

        }

        // Arrays.sort on Double[] compares elements with compareTo, so a grid containing a null
        // element throws NullPointerException.
        Arrays.sort(this.xgrid);

        if (ygrid != null) {

            this.ygrid = ygrid;

            this.nmapy = this.ygrid.length - 1;

        } else {

            this.ygrid = computeGrid(this.yleft, this.yright, this.nmapy);

        }

        Arrays.sort(this.ygrid);

        if (zgrid != null) {

            this.zgrid = zgrid;

            this.nmapz = this.zgrid.length - 1;

        } else {

            this.zgrid = computeGrid(this.zleft, this.zright, this.nmapz);

        }

        Arrays.sort(this.zgrid);
  
        // The end points are forced onto the bounds after sorting and are not sorted again. For
        // example, grid {0.5, 1, 2} with bounds [0, 1] becomes {0, 1, 1}.
        if (this.xleft.doubleValue() != this.xgrid[0].doubleValue()) 
            this.xgrid[0] = this.xleft;

        if (this.xright.doubleValue() != this.xgrid[this.nmapx].doubleValue()) 
            this.xgrid[this.nmapx] = this.xright;

        if (this.yleft.doubleValue() != this.ygrid[0].doubleValue())
            this.ygrid[0] = this.yleft;

        if (this.yright.doubleValue() != this.ygrid[this.nmapy].doubleValue())
            this.ygrid[this.nmapy] = this.yright;

        if (this.zleft.doubleValue() != this.zgrid[0].doubleValue())
            this.zgrid[0] = this.zleft;

        if (this.zright.doubleValue() != this.zgrid[this.nmapz].doubleValue())
            this.zgrid[this.nmapz] = this.zright;
        
    }

    /**
     * Builds intervals+1 evenly spaced points by repeatedly adding the step, then sets the last
     * point to endd exactly so accumulated rounding cannot shift it. For example, 0 to 1 with 4
     * intervals gives 0, 0.25, 0.5, 0.75, 1. With 0 intervals the single slot is written first
     * with startd and then with endd. A negative count throws an exception at allocation or at
     * g[0].
     */
    public Double[] computeGrid(Double startd, Double endd, int intervals) {

        int i = 0;
        Double gdf;
        Double[] g = null;

        g = new Double[intervals+1];

        // Both bounds are unboxed here. initialize never passes null, but a direct caller passing
        // null gets a NullPointerException. Zero intervals gives an infinite step, and that step
        // goes unused.
        gdf = endd - startd;
        gdf /= intervals;

        g[0] = startd;

        for (i = 1; i < intervals; i++) 
            g[i] = new Double(g[i-1].doubleValue() + gdf.doubleValue());

        g[intervals] = endd;

        return g;       

    }

    /************************  Simple access methods **********************************/

    public String getMapName() { return this.mapName; }

    /**
     * The internal array is returned, not a copy, so edits through it change the map without
     * setting the modified flag.
     */
    public Double[][] getData() { return this.data; }

    public int getNumberOfComponents() { return nComp; }

    public int getNumberOfXBlocks() { return this.nmapx; }
    public int getNumberOfYBlocks() { return this.nmapy; }
    public int getNumberOfZBlocks() { return this.nmapz; }

    /**
     * This is the block product fixed by the constructor or by loadMap, and it is also the number
     * of rows every reader and writer walks.
     */
    public int getTotalBlocks() { return this.nnmap; }

    /**
     * Each bound has a boxed getter and a primitive getter, and the two differ only in the case of
     * the axis letter.
     */
    public Double getXLeft() { return this.xleft; }
    public double getxLeft() { return this.xleft.doubleValue(); }

    public Double getXRight() { return this.xright; }
    public double getxRight() { return this.xright.doubleValue(); }

    public Double getYLeft() { return this.yleft; }
    public double getyLeft() { return this.yleft.doubleValue(); }

    public Double getYRight() { return this.yright; }
    public double getyRight() { return this.yright.doubleValue(); }

    public Double getZLeft() { return this.zleft; }
    public double getzLeft() { return this.zleft.doubleValue(); }

    public Double getZRight() { return this.zright; }
    public double getzRight() { return this.zright.doubleValue(); }

    /**
     * These return the live grid arrays. Changing them changes the map.
     */
    public Double[] getXGrid() { return this.xgrid; }
    public Double[] getYGrid() { return this.ygrid; }
    public Double[] getZGrid() { return this.zgrid; }

    /**
     * Copies into a new primitive array of nmapx+1 values. initialize keeps the grid length equal
     * to nmapx+1, so the loop stays in range.
     */
    public double[] getxGrid() { 

        int i = 0;
        double[] x = new double[nmapx+1];
        
        for(i = 0; i <= nmapx; i++) 
            x[i] = xgrid[i].doubleValue();

        return x;

    }

    public double[] getyGrid() {

        int i = 0;
        double[] y = new double[nmapy+1];
        
        for(i = 0; i <= nmapy; i++) 
            y[i] = ygrid[i].doubleValue();

        return y;

    }
    
    public double[] getzGrid() {

        int i = 0;
        double[] z = new double[nmapz+1];
        
        for(i = 0; i <= nmapz; i++) 
            z[i] = zgrid[i].doubleValue();

        return z;

    }
      
    /**
     * Sets only this map's own flag. Associated maps and the modified flag are left untouched.
     */
    public void setSaved(boolean savestate) {

        if (savestate)
            saved = true;
        else 
            saved = false;

    }

    /**
     * True only when this map's flag is set and every associated map, checked recursively and
     * depth first, also reports saved. The search stops at the first unsaved map it finds.
     */
    public boolean isSaved() {

        if (saved) {

            if(associatedMapObjects != null) {

                int i, nMaps;

                nMaps = associatedMapObjects.size();

                if (nMaps <= 0) {

                    return true;  /** The Object was saved and had no associated maps */

                } else {

                    for (i = 0; i < nMaps; i++) {

                        if (!(((MapObject) associatedMapObjects.get(i)).isSaved()))
                            return false;

                    }

                    return true;

                }

            } else { /*** The object had been saved and did not have associated maps ***/

                return true;

            }

        }

        return false;

    }

    /**
     * The mirror of isSaved: true when this map or any descendant is flagged modified. The two
     * flags are separate, so setSaved(false) alone does not make this return true.
     */
    public boolean isModified() {

        if (!modified) {

            if(associatedMapObjects != null) {

                int i, nMaps;

                nMaps = associatedMapObjects.size();

                if (nMaps <= 0) {

                    return false;  /** The Object was not modified and had no associated maps */

                } else {

                    for (i = 0; i < nMaps; i++) {

                        if (((MapObject) associatedMapObjects.get(i)).isModified())
                            return true;

                    }

                    return false;

                }

            } else { /*** The object had not been modified and did not have associated maps ***/

                return false;

            }

        }

        return true;

    }

    /***********************  Access to the parent map, and setters for name and data ***********************/

    public MapObject getParentMap() { return this.parentMapObject; }
                          
    /**
     * The name cached at construction. It is null when no parent was given.
     */
    public String getParentMapName() { return this.parentMapObjectName; }
                          
    /**
     * A null name is ignored. Paths are rebuilt from getMapName on every load and write, so
     * renaming a map moves where it is read from and written to.
     */
    public void setMapName (String mapName) { 

        if (mapName == null) return;

        this.mapName = mapName; 

        this.modified = true;
        this.saved = false;

    }

    /**
     * A null array is ignored. Block counts and nComp are not changed, and writeMap and equals
     * still walk nnmap rows and nComp columns of whatever array is stored here.
     */
    public void setData(Double[][] data) {

        if (data == null) return;

        if (data.length != data.length) return;
 
        if (data[0].length != data[0].length) return;

        this.data = data;
        this.modified = true;
        this.saved = false;

    }

    /************************  Methods for adding an associated Map to this object *******************/
    /************************  Each MapObject stores a single parent (null for "root") and a list of
           associated maps *************************************************************************************/

    public void addAssociatedMap(MapObject map) {

        // The list is created only when first needed. Before that, getAssociatedMaps returns null
        // and the name list methods return null.
        if (this.associatedMapObjects == null) 
            this.associatedMapObjects = new Vector();
        
        // Nothing checks for duplicates or nulls, so the same map added twice appears twice, and a
        // null element makes later recursive walks throw NullPointerException. The added map's
        // parent field is not set.
        this.associatedMapObjects.addElement(map); 

        this.modified = true;
        this.saved = false;

    }

    /**
     * On a size mismatch this prints a message and adds nothing, and the flags stay as they were.
     * The list is still created, so anyAssociatedMaps returns false while getAssociatedMaps
     * returns an empty vector.
     */
    public void addAssociatedMap(String name, Double[][] data, int nx, int ny, int nz) {

        if (this.associatedMapObjects == null) 
            this.associatedMapObjects = new Vector();

        MapObject thismap;

        try {

            thismap = new MapObject(name, data, nx, ny, nz);

            this.associatedMapObjects.addElement(thismap); 

            this.modified = true;
            this.saved = false;

        } catch (BadArraySizeException e) {

            System.out.println("Bad Array Size in Adding an Associated Map");

        }

    }

    /**
     * Searches only direct children, in insertion order, comparing trimmed names on both sides. "
     * a " therefore matches "a", and the first match wins. A child with a null name throws
     * NullPointerException at trim.
     */
    public MapObject getAssociatedMap(String mapName) {

        int i, assize;

        if (mapName == null) return null;

        if (this.associatedMapObjects == null) return null;

        String trimmedName = mapName.trim();

        assize = associatedMapObjects.size();

        for (i=0; i < assize; i++) {

            MapObject thismap =  (MapObject) associatedMapObjects.get(i);

            if (trimmedName.equals(thismap.getMapName().trim())) 
                return thismap;

        }

        return null;

    }

    /**
     * An index outside 0 to size-1, or a list that was never created, gives null instead of an
     * exception.
     */
    public MapObject getAssociatedMap(int i) {

        int assize;

        if (this.associatedMapObjects == null) return null;

        assize = associatedMapObjects.size();

        if(i < 0 || i >= assize) return null;

        return (MapObject) associatedMapObjects.get(i);

    }

    /**
     * Returns the live vector, or null if no map has been added yet.
     */
    public Vector getAssociatedMaps() { return this.associatedMapObjects; }

    public boolean anyAssociatedMaps() {

        if (this.associatedMapObjects == null) return false;

        if (this.associatedMapObjects.size() <= 0) return false;

        else return true;

    }

    public int getNumberOfAssociatedMapObjects() {

        if (this.associatedMapObjects == null) return 0;

        else return this.associatedMapObjects.size();

    }

    /**
     * Returns null, not an empty array, when no list exists. Names come back in insertion order.
     */
    public String[] getAssociatedMapNames() {

        int i, assize;
        String[] associatedNames = null;

        if (this.associatedMapObjects != null) {

            assize = this.associatedMapObjects.size();

            associatedNames = new String[assize];

            for (i = 0; i < assize; i++) {

                associatedNames[i] = ((MapObject) associatedMapObjects.get(i)).getMapName();

            }

        }

        return associatedNames;

    }

    /**********************  Methods to track associated MapObjects **********************/
    /************  The hierarchy is built as a vector on the fly ***********/

    public int depth() {

        // Returns 0 with no children, 1 when every child is a leaf, and 2 when any child has
        // children of its own. The result never exceeds 2, so a root with four nested levels still
        // reports 2.
        int i, assize, depth = 0;
        boolean child = false;
        MapObject thismap;

        if (associatedMapObjects == null) return 0;

        assize = associatedMapObjects.size();

        if (assize <= 0) return 0;

        else depth = 1;

        for (i = 0; i < assize; i++) {

            thismap = (MapObject) associatedMapObjects.get(i);

            if (thismap.depth() > 0)
                child = true;

        }

        if (child) depth += 1;

        return depth;

    }

    public int getTotalNumberOfMapObjects() {

        return 1 + getTotalNumberOfAssociatedMaps();

    }

    /**
     * Counts all descendants recursively. In main, main_map has one child, which has two children,
     * giving 3 here and 4 from getTotalNumberOfMapObjects.
     */
    public int getTotalNumberOfAssociatedMaps() {

        int i, assize, total = 0;

        if (this.associatedMapObjects != null) {

            assize = this.associatedMapObjects.size();

            total += assize;
  
            for (i = 0; i < assize; i++) {

                total += ((MapObject) associatedMapObjects.get(i)).getTotalNumberOfAssociatedMaps();

            }

        }

        return total;

    }

    /**
     * Paths start from ".". In main this gives ./main_map, ./main_map/first_level_map, and then
     * its two children, using the platform separator.
     */
    public String[] getMapObjectHierarchy() {

        Vector mapNames;
        int i, assize;
        String[] associatedNames = null;

        mapNames = getMapObjectHierarchy(".");

        if (mapNames != null) {

            assize = mapNames.size();

            associatedNames = new String[assize];

            for (i = 0; i < assize; i++) {

                associatedNames[i] = (String) mapNames.get(i);

            }

        }

        return associatedNames;

    }

    /**
     * Builds a preorder list: this map's path first, then each child's whole subtree in insertion
     * order, with every child path extending its parent's path.
     */
    public Vector getMapObjectHierarchy(String path)  {
        
        int i, j, nsize, nhsize;
        Vector mapHierarchy = new Vector();
        Vector childHierarchies;
        String localPath;

        localPath = path + File.separator + this.getMapName();

        mapHierarchy.addElement(localPath);


        if (this.associatedMapObjects != null) {

            nsize = this.associatedMapObjects.size();

            for (i = 0; i < nsize; i++) {

                childHierarchies = ((MapObject) associatedMapObjects.get(i)).getMapObjectHierarchy(localPath);

                nhsize = childHierarchies.size();

                for (j = 0; j < nhsize; j++)
                    mapHierarchy.addElement(childHierarchies.get(j));

            }

        }

        return mapHierarchy;

    }

    /**
     * Creates a directory named after the map under the working directory. The result of mkdirs is
     * ignored, so this returns true even when creation fails and returns false only for a null
     * name.
     */
    public boolean buildMapFile() {

        File makeFile;

        String mapName = getMapName();

        if (mapName == null) return false;

        makeFile = new File(mapName);

        if (!makeFile.exists())
            makeFile.mkdirs();

        return true;

    }

    /**
     * Creates every directory in the hierarchy. mkdirs creates missing parents, and its failures
     * are ignored, as in buildMapFile.
     */
    public boolean buildDirectoryStructure() {

        String[] mapHierarchy;
        File makeFile;
        int nsize, i;

        mapHierarchy = getMapObjectHierarchy();

        if (mapHierarchy == null) return false;

        nsize = mapHierarchy.length;

        for (i = 0; i < nsize; i++) {

            makeFile = new File(mapHierarchy[i]);

            if (!makeFile.exists()) 
                makeFile.mkdirs();

        }

        return true;

    }

    /**
     * Writes the hierarchy to map_hierarchy.dat in this map's directory, overwriting any existing
     * file, and returns the paths. Each path is written exactly as it is, with nothing added
     * between entries, unlike writeMapHierarchy.
     */
    public String[] loadMapHierarchy() {

        File mapFile;
        int nsize;
        FileWriter outputWriter;
        String[] mapHierarchy = getMapObjectHierarchy();

        if (mapHierarchy == null) return null;

        nsize = mapHierarchy.length;

        if (nsize <= 0) return null;

        String mapFName = getMapName();

        if (mapFName == null) return null;

        mapFile = new File(mapFName);

        if (!mapFile.exists())
            mapFile.mkdirs();  /*** This subdirectory may not exist at this level ***/

        // The directory is just the map name relative to the working directory, not the nested
        // hierarchy path, so a child map writes into a top-level directory of its own name.
        mapFile = new File(mapFile, "map_hierarchy.dat");
         
        try { 

            /*******  Write the hierarchy list into map_hierarchy.dat in the map's directory ********/

            outputWriter = new FileWriter(mapFile);

            try {

                String tmpstr;

                for (String str : mapHierarchy) {

                    tmpstr = str;

                    outputWriter.write(tmpstr, 0, tmpstr.length());

                }

            } catch (IOException e) {

                return null;

            }

            outputWriter.close();

        } catch (IOException e) { 

           return null;

        }  

        return mapHierarchy;        

    }


    /****************************** Load and Save Operations ***********************************/

    public boolean loadMap() { 

        /*********** Load this map's data from <name>/<name>.map ***********/

        if (!loadMap(getMapName() + File.separator + getMapName() + ".map")) return false;

        // Components past those read would be zero-filled. The flags are reset only after the file
        // loads successfully.
        checkInputMap();

        modified = false;
        saved = true;

        return true;

    }

    public boolean loadMaps() {

        /*********  We load the root Map Object and "grow" a data structure
                      that reflects the Maps present
             ********************************************************************************************/

        if (!loadMaps(".")) return false;

        checkInputMap();

        return true;

    }

    public boolean loadMaps(String pathName)  {

        int i, nMaps = 0;
        String localPath;
        String[] dirList;
        File subFile;
        
        // Each level appends its own name, so a grandchild is read from
        // ./root/child/grandchild/grandchild.map.
        localPath = pathName + File.separator + getMapName();
    
        // If this map's own file fails, the subtree is skipped and the caller leaves this
        // directory out of its associated maps.
        if (!loadMap(localPath + File.separator + getMapName() + ".map")) 
            return false;  /*** Assume some kind of very fatal error and return the immediate caller ***/
    
        /**************  Find all directories below this one;
             a MapObject is "grown" for every subdirectory that loads **************************/

        subFile = new File(localPath);

        // list() returns null when the path is not a directory or cannot be read. The order of
        // entries is not specified, so the order of children may vary between runs.
        dirList = subFile.list();

        if (dirList != null) {

            nMaps = dirList.length;

            for (i = 0; i < nMaps; i++) {

                // Every subdirectory becomes a candidate child named after that directory.
                // Existing associated maps are not cleared, so loading the same object twice adds
                // the children a second time.
                subFile = new File(localPath, dirList[i]);

                if (subFile.isDirectory()) {

                   try {

                      // The child is created without a parent link, and it is attached only when
                      // its own subtree loads.
                      MapObject map = new MapObject(dirList[i]);

                      if (map.loadMaps(localPath))
                          addAssociatedMap(map);

                  } catch (BadArraySizeException e) {}

                }

            }

        }
     
        // addAssociatedMap marks this map modified and unsaved, so the flags must be reset after
        // the children are attached, not before.
        modified = false;
        saved = true;

        return true;

    }

    public boolean reloadMaps() {

        /*********  Reload the root Map Object and every associated map already present ********/

        if (!reloadMaps(".")) return false;

        checkInputMap();

        return true;

    }

    /**
     * Walks only the associated maps already present, so new directories on disk are not picked
     * up. A map whose file does not load fails the reload; the maps that load are marked saved.
     */
    public boolean reloadMaps(String pathName) {

        /******************   We reload all the maps below the present level  ***********************************/

        int i, nMaps = 0;
        String localPath;
        MapObject submap;
        
        localPath = pathName + File.separator + getMapName();
    
        // A failure here does not stop the walk: every existing child is still reloaded, and only
        // the combined result reports the failure.
        boolean loaded = loadMap(localPath + File.separator + getMapName() + ".map");
    
        /**************  Reload every associated MapObject below this level **************************/

        if (associatedMapObjects != null) {

            nMaps = associatedMapObjects.size();

            for (i = 0; i < nMaps; i++) {

                submap = (MapObject) associatedMapObjects.get(i);

                // Each child resets its own flags when its subtree reloads, even if a sibling or
                // this map fails.
                if (!submap.reloadMaps(localPath)) loaded = false;

            } 

        }

        if (!loaded) return false;

        modified = false;
        saved = true;

        return true;

    }

    /**
     * Zero-fills components nCompRead through nComp-1 in all nnmap rows. This requires data to
     * have at least nComp columns.
     */
    public void checkInputMap()  {

        /**********  If fewer components were read than this map holds,
                set the missing components to zero.
       *****************************************************************************************/

        if (nCompRead < nComp)  {

            int i, j;

            for (i = nCompRead; i < nComp; i++)
                for (j = 0; j < nnmap; j++) 
                    data[j][i] = new Double(0.0);

            return;

        } 
      
    }

    public boolean loadMap(String mapFName)  {

        /***************  Read the block counts of the three coordinates and then up to
         nine components of block data from the given file.
        ******************************************************************************************/

        String tmpstr;
        int nx, ny, nz;

        File mapFile = new File(mapFName);

        // A new File object is never null. A missing file surfaces below as FileNotFoundException,
        // and this method returns false.
        if (mapFile == null) return false;

        try {

            FileReader inputReader = new FileReader(mapFile);

            try {

                LineNumberReader inIn = new LineNumberReader(inputReader);

                tmpstr = inIn.readLine();

                if (tmpstr == null) return false;

                // getFirstInteger returns -1 when a line has no integer token, so a missing count
                // is rejected by the check against 1.
                nx = getFirstInteger(tmpstr);

                if (nx < 1) return false;

                tmpstr = inIn.readLine();

                if (tmpstr == null) return false;

                ny = getFirstInteger(tmpstr);

                if (ny < 1) return false;

                tmpstr = inIn.readLine();

                if (tmpstr == null) return false;

                nz = getFirstInteger(tmpstr);

                if (nz < 1) return false;

                // The counts and the data array are replaced before any values are read. A failure
                // after this point leaves the map with the new counts and partly filled data.
                nmapx = nx;
                nmapy = ny;
                nmapz = nz;

                // Each count is at least 1, so the product is zero only if it overflows. A product
                // that wraps negative makes the allocation below throw NegativeArraySizeException,
                // which is not caught here.
                nnmap = nmapx * nmapy * nmapz;

                if (nnmap == 0) return false;

                // Nine columns are always allocated. Components that are not read stay null, and
                // nComp is set below to the number actually read.
                data = new Double[nnmap][9];

                nCompRead = 0;

                /*******  read the input file after checking that we have sizes that are positive *******/

                tmpstr = "start it up";
  
                // The non-null seed lets the first pass start. The labelled break leaves both
                // loops at once when the file ends inside a component.
                readLoop:
                for (componentIndex = 0; tmpstr != null && componentIndex < 9; componentIndex++) {

                    // No increment is written here because getNumbers advances nextMapInputIndex.
                    // A line with no usable numbers advances nothing. At five values per line, 100
                    // blocks take 20 lines per component.
                    for (nextMapInputIndex = 0; nextMapInputIndex < nnmap; ) {

                        tmpstr = inIn.readLine();

                        if(tmpstr != null) getNumbers(tmpstr);
                        else {

                            // At end of file inside a component, only fully read components count,
                            // so nComp becomes the number completed. If not even one was completed
                            // the load fails; otherwise reading stops and the grids are rebuilt below.
                            if (nCompRead < 1) return false;
        
                            else {

                                nComp = nCompRead;

                                break readLoop;

                            }

                        }

                    }

                    // Reached only when a component has all nnmap values. Reading stops after nine
                    // components, and any lines after that are never read.
                    nCompRead += 1;

                }

                inIn.close();

            } catch (IOException e) {                             

                return false;

            } 

        } catch (FileNotFoundException e) {

           return false;

        }

        try {

            // The bounds are not in the file, so the grids are rebuilt from the new counts over
            // the bounds the map already had.
            initialize(xleft, xright, yleft, yright, zleft, zright, null, null, null);

        } catch (BadArraySizeException e) {}

        // For example, a file with three complete components sets nComp to 3, while data stays
        // nine columns wide.
        nComp = nCompRead;

        return true;

    }

    public boolean writeMapHierarchy() {

        File mapFile;
        int i, nsize;
        FileWriter outputWriter;
        String[] mapHierarchy;

         // Creates the map's directory first so that FileWriter can create the file inside it.
         if (!buildMapFile()) return false;

        mapHierarchy = getMapObjectHierarchy();

        if (mapHierarchy == null) return false;

        nsize = mapHierarchy.length;

        if (nsize <= 0) return false;

        String mapFName = getMapName();

        if (mapFName == null) return false;

        mapFile = new File(mapFName);

        if (!mapFile.exists())
            mapFile.mkdirs();  /*** This subdirectory may not exist at this level ***/

        mapFile = new File(mapFile, "map_hierarchy.dat");
         
        try { 

            /*******  Write the hierarchy list, one path per line, into map_hierarchy.dat ********/

            outputWriter = new FileWriter(mapFile);

            try {

                String tmpstr;

                for (i = 0; i < nsize; i++) {

                    // One path per line, in the preorder of getMapObjectHierarchy. The file is
                    // overwritten on each call.
                    tmpstr = mapHierarchy[i] + "\n";

                    outputWriter.write(tmpstr, 0, tmpstr.length());

                }

            } catch (IOException e) {

                return false;

            }

            outputWriter.close();

        } catch (IOException e) { 

           return false;

        }  

        return true;        

    }

    public boolean writeMap() {

        /*****************  Write this map to ./<name>/<name>.map ****************************/

        if (!buildMapFile()) return false;

        // Writes only this map, to ./<name>/<name>.map. Associated maps are not written.
        if (!writeMap("." + File.separator + getMapName()
                            + File.separator + getMapName() + ".map")) return false;

        modified = false;
        saved = true;

        return true;

    }

    public boolean writeMaps() {

        /***********  Build the directory hierarchy of all maps, then write every map into it ***********/

         if (!buildDirectoryStructure()) return false;

        // Directories come first because FileWriter does not create missing parent directories,
        // and a write into a missing directory fails with an IOException.
        return writeMaps(".");

    }

    public boolean writeMaps(String pathName) {

        /***************  Write the current map under the given path, then every
              associated map one directory further down.
              ************************************************************************************************/

        int i, nMaps = 0;
        String localPath;
        MapObject submap;
        
        localPath = pathName + File.separator + getMapName();
    
        // The walk continues into every child even after a failure, so as many files as possible
        // are written.
        boolean written = writeMap(localPath + File.separator + getMapName() + ".map");
    
        /**************  Write all associated MapObjects below this level **************************/

        if (associatedMapObjects != null) {

            nMaps = associatedMapObjects.size();

            for (i = 0; i < nMaps; i++) {

                submap = (MapObject) associatedMapObjects.get(i);

                if (!submap.writeMaps(localPath)) written = false;

            } 

        }

        if (!written) return false;

        // This map's flags are reset only when it and its whole subtree were written. Each child
        // updates its own flags.
        modified = false;
        saved = true;

        return true;

    }

    public boolean writeLevelMaps(int startLevel, int endLevel) {

        int slevel, elevel, tempLevel, i, assize, depth = 0;
        boolean child = false;

        /*******  Levels are taken in ascending order.  Only level 0 (this map) is written;
                 for deeper levels the associated maps are only checked.
                 *********************************************************************************/

        slevel = startLevel;
        elevel = endLevel;

        // Levels are put into ascending order, so (2, 0) is handled as 0 to 2.
        if (startLevel > endLevel) {

            tempLevel = endLevel;
            elevel = startLevel;
            slevel = tempLevel;

        }

        if (slevel < 0 && elevel < 0) return false;

        // Only level 0 writes a file. For example, (0, 2) writes this map and then continues to
        // the checks below.
        if (slevel == 0 && !writeMap()) return false;

        if (elevel == 0) return true;

        // Reaching here with a null list means elevel is positive, so this always returns false
        // and the size call below never sees null.
        if (associatedMapObjects == null) {

            if (slevel > 0 || elevel > 0) {

                return false;

            }

        }

        assize = associatedMapObjects.size();

        // From here the result is true whenever at least one associated map exists. No associated
        // map is written.
        if (assize <= 0) return false;

        else depth = 1;

        for (i = 0; i < assize; i++) {

            if (((MapObject) associatedMapObjects.get(i)).depth() > 0) 
                child = true;

        }

        if (child) depth += 1;

        return true;

    }

    /**
     * The output starts with three header lines, each beginning with a block count, which loadMap
     * reads back with getFirstInteger. Then nnmap values follow for each of the nComp components,
     * five per line, with each component starting on a new line.
     */
    public boolean writeMap(String fName) {

        /**********************  Write the block counts followed by every component,
                five values per line in a mantissa/exponent format.
                ********************************************************************************************/
     
        double absValue = 0.0, scaled;
        int i = 1, j = 1, k = 1, len;
        boolean linewritten = false;
        String mapExpString = null, mapString = null, outputLine = "", linecomponent, tmpstr;

        File mapFile = new File(fName);
                           
        try {

            FileWriter outFile = new FileWriter(mapFile);

            try {

                tmpstr = Integer.toString(nmapx);
        
                tmpstr = "  " + tmpstr + "           *** number of grid block in first coordinate\n";

                outFile.write(tmpstr, 0, tmpstr.length());

                tmpstr = Integer.toString(nmapy);
        
                tmpstr = "  " + tmpstr + "           *** number of grid block in second coordinate\n";

                outFile.write(tmpstr, 0, tmpstr.length());

                tmpstr = Integer.toString(nmapz);
        
                tmpstr = "  " + tmpstr + "           *** number of grid block in third coordinate\n";

                outFile.write(tmpstr, 0, tmpstr.length());

                for (i = 0; i < nComp; i++) {

                    j = 0;

                    outputLine = " ";

                    while (j < nnmap) {

                        // A null entry is written as zero.
                        if(data[j][i] != null) 
                            absValue = Math.abs(data[j][i].doubleValue());
                        else 
                            absValue = 0;

                        if (absValue != 0.0) {

                            k = 0;

                            // Values above 0.1 are divided down until the mantissa falls below 1.
                            // For 123.456, k reaches 3 with scaled 0.123456, and the output is "
                            // 0.123456E+03". A value in (0.1, 1), such as 0.5, keeps k at 0 and is
                            // written as "  0.500000E+00".
                            if (absValue > .1) {

                                /*** scale down until the mantissa is below 1 ***/
                                for (scaled = absValue; scaled >= 1.0; scaled = absValue/Math.pow(10,k)) {

                                    k += 1;

                                }

                                // Double.toString gives plain decimal notation for a mantissa in
                                // this range. The mantissa is rounded to six digits, so a scaled
                                // value a little below 0.123456 is not cut to 0.123455; padding to
                                // ten characters and cutting to eight keeps "0." plus six digits.
                                mapString = (new Double(Math.round(scaled*1e6)/1e6)).toString();

                                for (len = mapString.length(); len < 10; len++) 
                                    mapString += "0";

                                // The mantissa is padded with zeros to ten characters and then cut
                                // to eight. For example, "0.5" becomes "0.500000".
                                mapString = mapString.substring(0,8);

                                mapExpString = (new Integer(k)).toString();

                                if (mapExpString.length() == 0) mapExpString = "00";

                                if (mapExpString.length() == 1) mapExpString = "0" + mapExpString;

                                // An exponent of three or more digits is written as "**".
                                if (mapExpString.length() > 2) mapExpString = "**";

                                // The entry is unboxed for the sign test. It cannot be null here,
                                // because null entries go to the zero branch.
                                if (data[j][i] >= 0) {

                                    outputLine += "  " + mapString + "E+" + mapExpString;

                                } else { 

                                    outputLine += " -" + mapString + "E+" + mapExpString;

                                }

                            } else {

                                /*** scale up until the mantissa is above 0.1 ***/
                                for (scaled = absValue; scaled <= .1; scaled = absValue*Math.pow(10,k)) {
 
                                    k += 1;

                                }

                                mapString = (new Double(Math.round(scaled*1e6)/1e6)).toString();

                                for (len = mapString.length(); len < 10; len++) 
                                    mapString += "0";

                                mapString = mapString.substring(0,8);

                                mapExpString = (new Integer(k)).toString();

                                if (mapExpString.length() == 0) mapExpString = "00";

                                if (mapExpString.length() == 1) mapExpString = "0" + mapExpString;

                                if (mapExpString.length() > 2) mapExpString = "**";

                                if (data[j][i] >= 0) {

                                    outputLine += "  " + mapString + "E-" + mapExpString;

                                } else {

                                    outputLine += " -" + mapString + "E-" + mapExpString;

                                }

                            }

                        } else {

                            outputLine += "  0.000000E+00";

                        }
    
                        linewritten = true;

                        j++;

                        // After every fifth value the line is flushed. For 10 values this gives
                        // two full lines, and linewritten stays false so no empty line follows.
                        if (mod(j,5) == 0) {

                            linecomponent = outputLine + "\n";
                            outFile.write(linecomponent, 0, linecomponent.length());

                            outputLine = " ";
                            linewritten = false;

                        } 

                    }

                    // Writes the last partial line. For example, 4 values give one line of four.
                    if (linewritten) {

                        linecomponent = outputLine + "\n";
                        outFile.write(linecomponent, 0, linecomponent.length());

                    }

                }

            } catch (IOException e) {

                return false;

            }

            outFile.close();

        } catch (IOException e) { 

           return false;

        }

        return true;

    }

    /**
     * Integer remainder; for positive arguments it equals value % number, e.g. mod(7, 5) = 2. A
     * zero number throws ArithmeticException.
     */
    public int mod(int value, int number) {

        /* Calculates the remainder of value divided by number. */

         return (value - number*(value/number));

    }

    /**
     * Tokens are split on whitespace, so "  10           *** number..." gives 10. Tokens that are
     * not integers, such as "abc" or "10.0", print a message and are skipped. The method returns
     * -1 when no token parses. A negative integer is returned as it is.
     */
    public int getFirstInteger(String tmpstr) {

        /*************  pull from a string the first integer (any reals afterwards will be ignored   ****/

        StringTokenizer mStr = new StringTokenizer(tmpstr," \t\r\n");

        while (mStr.hasMoreTokens())  {

            tmpstr = mStr.nextToken();

            try {

                 return Integer.valueOf(tmpstr).intValue();

            } catch (NumberFormatException e)  {

                System.out.println("Number Format Exception");

            }

 
        }

        return -1;

    }

    /**
     * Requires data to be allocated and the cursor fields to be set by loadMap. Each value is
     * stored at data[nextMapInputIndex][componentIndex], and the method returns once nnmap rows
     * are filled, so any later tokens on the line are dropped.
     */
    public void  getNumbers(String tmpstr)  {

        /**************  Parse a line of input into doubles (or double equivalents) and place in the correct
         container
         This Method accesses the instance variables directly to store data
         ****************************************************************************************/

        double a = 0.0;
        int b = 1, expSign;

        StringTokenizer mStr = new StringTokenizer(tmpstr," \t\r\n");

        while (mStr.hasMoreTokens()) {

            boolean inpnumexcep = false;

            tmpstr = mStr.nextToken();

            // Splitting on e or E separates a token such as "0.500000E-02" into the mantissa
            // "0.500000" and the exponent part "-02".
            StringTokenizer mNum = new StringTokenizer(tmpstr," eE");

            if (mNum.countTokens() > 1)  {

                String ts1 = mNum.nextToken();
                String ts3, ts2;
                int signfact = 1;

                // The leading minus is removed here and applied again as signfact when the value
                // is built.
                if (ts1.startsWith("-")) {

                    signfact = -1;

                    ts1.length();
                    ts1 = ts1.substring(1);

                }

                ts2 = mNum.nextToken();
                // The exponent part must start with a sign and have at least two more characters.
                // Exactly the two characters after the sign are read, so "E+123" reads 12. A
                // shorter part, such as "5" from "1E5", throws StringIndexOutOfBoundsException,
                // which loadMap does not catch.
                ts3 = ts2.substring(0, 1);

                ts2 = ts2.substring(1,3);

                try {

                    a = Double.valueOf(ts1).doubleValue();

                } catch (NumberFormatException e) {

                    inpnumexcep = true;

                    System.out.println("Number Format Exception");

                }

                expSign = 1;

                if (ts3.equalsIgnoreCase("-")) {

                    expSign = -1; 

                }

                try {

                    b = Integer.valueOf(ts2).intValue();

                } catch (NumberFormatException e) {

                    inpnumexcep = true;

                    System.out.println("Number Format Exception");

                }

                // A value is stored, and the cursor advanced, only when both the mantissa and the
                // exponent parsed. Otherwise the token is skipped after a printed message.
                if (!inpnumexcep) {

                    // The sign is stripped and applied again afterwards; mantissa and exponent
                    // are parsed together, so "0.000000E+00" reads back as 0.0 and
                    // "-0.123456E+03" gives -1 * 0.123456 * 10^3 = -123.456 exactly.
                    data[nextMapInputIndex][componentIndex] = 
                               new Double
                                   (signfact*Double.parseDouble(ts1 + "E" + (expSign*b)));

                    nextMapInputIndex += 1;

                    if (nextMapInputIndex >= nnmap) return;

                }

            } else {

                try {

                    // Plain tokens such as "3" or "-2.5" go through the Double(String)
                    // constructor. Unparsable tokens are skipped silently without moving the
                    // cursor.
                    data[nextMapInputIndex][componentIndex] = new Double(tmpstr); 

                    nextMapInputIndex += 1;

                    if (nextMapInputIndex >= nnmap) return;

                } catch (NumberFormatException e) { }

            } 

        }

    }

    public String toString() {

        return toString(0);

    }

    /**
     * Children are always formatted at level 1, whatever level this map is at. Each child also
     * prints its own hierarchy list, so deeper maps appear in several lists.
     */
    public String toString(int level) {

        int i, assize;
        String[] mapHierarchy;
        String returner = "";

        returner = returner + "\n" + getTabs(level)+ 
                   "String output for the MapObject" + "\n\n";

        returner = returner + getTabs(level) + 
                 "MapObject Name:  " + getMapName() + "\n\n";

        returner = returner + getTabs(level) + 
             "  Number of blocks in first coordinate:  " + 
                      (new Integer(getNumberOfXBlocks())).toString() + "\n";

        returner = returner + getTabs(level) + 
              "  Number of blocks in second coordinate:  " + 
                      (new Integer(getNumberOfYBlocks())).toString() + "\n";

        returner = returner + getTabs(level) + 
               "  Number of blocks in third coordinate:  " + 
                      (new Integer(getNumberOfZBlocks())).toString() + "\n";

        if (data != null) 
            returner = returner + getTabs(level) + 
                      "  Data is set?  Yes" + "\n";
        else 
            returner = returner + getTabs(level) + 
                      "  Data is set?  No" + "\n";

        returner = returner + getTabs(level) + 
                     "  Map Depth:  " + (new Integer(depth())).toString() + "\n";

         // A list that exists but is empty still takes this branch and prints the Associated Maps
         // heading with no entries.
         if (associatedMapObjects != null) {

            returner = returner + "\n" + getTabs(level) + 
                       "  Associated Maps:  " + "\n";

            assize = associatedMapObjects.size();

            for (i = 0; i < assize; i++) 
                returner = returner + getTabs(level) + 
                             ((MapObject) associatedMapObjects.get(i)).toString(1);

            // The list starts with this map's own path, followed by every descendant in preorder.
            mapHierarchy = getMapObjectHierarchy();

            if (mapHierarchy != null) {
       
                returner = returner + "\n\n" + getTabs(level) + 
                           "  Associated Map List:  " + "\n\n";

                assize = mapHierarchy.length;

                for (i = 0; i < assize; i++) 
                    returner = returner + getTabs(level+1) + mapHierarchy[i] + "\n";

            }

            return returner;

        } else {

            returner = returner + "\n" + getTabs(level) + 
                       "  No Associated Maps:  " + "\n";

            return returner;

        }

    }

    /**
     * Returns level tab characters. Zero or a negative level gives an empty string.
     */
    public String getTabs(int level) {

        int i;
        String returner = "";
        String tab = "\t";

        for (i = 0; i < level; i++) {

            returner += tab;

        }

        return returner;

    }

    /**
     * Takes a MapObject, so it overloads Object.equals instead of overriding it, and collection
     * lookups that call equals(Object) use identity instead. It compares the name, the three block
     * counts and every value in this map's nnmap rows and nComp columns. Bounds, grids and
     * children are not compared. A null name or null data throws NullPointerException.
     */
    public boolean equals(MapObject X) {

        int i, j;
        Double[][] xdata;

        if (!getMapName().equals(X.getMapName())) return false;

        if (getNumberOfXBlocks() != X.getNumberOfXBlocks())
            return false;

        if (getNumberOfYBlocks() != X.getNumberOfYBlocks())
            return false;

        if (getNumberOfZBlocks() != X.getNumberOfZBlocks())
            return false;

        xdata = X.getData();

        // Values are compared with Double.equals, so NaN matches NaN while 0.0 and -0.0 differ.
        // X's data must have at least as many rows and columns as this map's.
        for (i = 0; i < nnmap; i++)
            for (j = 0; j < nComp; j++) 
                if (!data[i][j].equals(xdata[i][j])) 
                    return false;

        return true;

    }

    /**
     * Builds a 10 by 10 by 1 map with one 2 by 2 by 1 child and two grandchildren. It writes the
     * hierarchy file and every map file under the working directory, then reloads the root from
     * ./main_map/main_map.map.
     */
    public static void main(String[] args) {

        int indexi, indexj;
        int nmapx = 10, nmapy = 10, nmapz = 1;
        int nxny = nmapx*nmapy, nnmap = nxny*nmapz;
        Double[][] data;
        MapObject map1 = null;

        /***** Test the MapObject  ******************/

        System.out.println("************* next test output ******************\n\n");

        // 100 rows of nine components, where every component of block i holds i.
        data = new Double[nnmap][9];

        for (indexi = 0; indexi < nnmap; indexi++) {

            for (indexj = 0; indexj < 9; indexj++) {

                data[indexi][indexj] = new Double(indexi);

            }
 
        }

        try {

            // The empty catch leaves map1 null on a size error, and the later calls on map1 would
            // then throw NullPointerException.
            map1 = new MapObject("main_map", data, nmapx, nmapy, nmapz);

            System.out.println(map1.toString());

        } catch (BadArraySizeException e) { }

        System.out.println("************* end test output ******************\n\n");

        /****** Make an associated Map Object **********************/

        System.out.println("************* next test output ******************\n\n");

        MapObject amap1 = null;

        data = new Double[4][9];

        for (indexi = 0; indexi < 4; indexi++) {

            for (indexj = 0; indexj < 9; indexj++) {

                data[indexi][indexj] = new Double(indexi);

            }

        }

        try {

            amap1 = new MapObject("first_level_map", data, 2, 2, 1);

            if (map1 != null)
                map1.addAssociatedMap(amap1);


            System.out.println(map1.toString());

        } catch (BadArraySizeException e) { }

        System.out.println("************* end test output ******************\n\n");

        /***** add an associated Map Object ***********************/

        System.out.println("************* next test output ******************\n\n");

        MapObject amap11 = null, amap12 = null;
        Double[][] data11, data12;

        data11 = new Double[4][9];
        data12 = new Double[4][9];

        for (indexi = 0; indexi < 4; indexi++) {

            for (indexj = 0; indexj < 9; indexj++) {

                data11[indexi][indexj] = new Double(indexi);
                // In data12 each value depends on the component index instead, so every row holds
                // 0 through 8.
                data12[indexi][indexj] = new Double(indexj);

            }

        }

        try {

            amap11 = new MapObject("second_level_map_11", data11, 2, 2, 1);
            amap12 = new MapObject("second_level_map_12", data12, 2, 2, 1);

            if (amap1 != null)
                amap1.addAssociatedMap(amap11);

            if (amap1 != null)
                amap1.addAssociatedMap(amap12);

            System.out.println(map1.toString());

        } catch (BadArraySizeException e) { }

        /****** Try saving the hierarchy***************************/

        map1.writeMapHierarchy();

        /****** Try building directory structure  ***************/

        map1.buildDirectoryStructure();

        // writeMaps builds the directories again before writing, so the separate
        // buildDirectoryStructure call above is not required for it.
        map1.writeMaps();

        System.out.println("load the map  " + map1.loadMap());

        System.out.println("************* end test output ******************\n\n");

    }


    /*****************************  Instance variables for the MapObject ***************************/
    /*************  The array data is stored with a name that identifies the MapObject
            ****************************************************************************************/

    private String mapName = null;
                          

    /**
     * Rows are blocks and columns are components. After loadMap there are nine columns, of which
     * only the first nComp are used.
     */
    private Double[][] data;
                          
 
    /**
     * The number of components that writeMap writes and equals compares.
     */
    private int nComp = 1;
  
    /*****************  Number of components read from the last loaded map file ****/

 
    private int nCompRead = 0;

    /**
     * Parse cursor shared by loadMap and getNumbers. It is the column being filled.
     */
    private int componentIndex;

    /**
     * Parse cursor shared by loadMap and getNumbers. It is the next row to fill, advanced only by
     * getNumbers.
     */
    private int nextMapInputIndex;

  
    /**
     * Block counts per axis, which initialize may reset from the length of a supplied grid.
     */
    private int nmapx;

  
    private int nmapy;

  
    private int nmapz;

  
    /**
     * Set only by the constructor. loadMap does not update it.
     */
    private int nxny;

 
    /**
     * The row count that every reader and writer walks. It is set by the constructor and by
     * loadMap.
     */
    private int nnmap;

    /* the coordinate bounds of the rectangular patch this map covers */

  

    private Double xleft;

    /**
     * After initialize, each left bound is no greater than its right bound.
     */
    private Double xright;

 

    private Double yleft;

    private Double yright;

  

    private Double zleft;

    private Double zright;

 
    /**
     * After initialize, each grid is sorted, holds one point more than its block count, and has
     * end points equal to the bounds.
     */
    private Double[] xgrid;

   
    private Double[] ygrid;

    
    private Double[] zgrid;

 
    /**
     * Set only through the constructor. addAssociatedMap does not set it.
     */
    private MapObject parentMapObject = null;

 
    private String parentMapObjectName = null;

   
    /**
     * Raw vector of MapObject children in insertion order, created lazily.
     */
    private Vector associatedMapObjects = null;

 
    /**
     * Set by setters and by adding maps, and cleared only by successful loads and writes.
     */
    private boolean modified = false;

 
    private boolean saved = true;


    private boolean debug = false;

}
