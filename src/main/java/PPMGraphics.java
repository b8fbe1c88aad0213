/*
 * Turns a grid of double values into a raster, either an AWT Image drawn through a Component or a
 * binary P6 PPM file. Each constructor stores the values in flat arrays indexed i + j*data_nx,
 * along with one x and one y coordinate per point. init then checks that the lengths agree and
 * derives the cell edges, the value range and a 256-entry color table. When rendering, buildImage
 * and writePPM size the raster from the domain's aspect ratio and call setFilter. They then ask
 * getColorValue for each pixel center. getColorValue finds the nearest grid point with
 * evaluateFunction, which records ipod. It may replace that value with a linear or cubic fit at
 * ipod, blanks clipped points and maps the value to a table entry. Filter, clipping and border
 * settings are plain state that is read at render time.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

/**
*  PPMGraphics.java:
*
*  Note:  All arrays are one dimensional.  Access to two dimensions is gained
*  through:
*
*                   index = i + j*data_nx
*
*         where
*             1) i is the array index along the x  axis  with  range :
*
*                     0 <= i <= (data_nx - 1)
*
*             where data_nx  is  the  dimension  of  the  data  grid  along  the
*             x axis, and
*
*             2) j is the array index along the y  axis  with  range :
*
*                        0 <= j <= (data_ny - 1)
*
*             and data_ny is the dimension of the data grid along the y axis.
*
**/

public class PPMGraphics {

/**
*  constructors
**/

   public PPMGraphics (int data_nx, int data_ny, double[] data, int map_type) {
      // Sets data_nx, data_ny, data_nxny, and x and y at the cell centers of the unit square. If
      // data is null, or its length is not data_nx*data_ny, checkData in init fails and status
      // ends BAD.
      setUniformRectangularGrid(data_nx, data_ny);
      if (data != null) {
         // The values are copied element by element, so later changes to the caller's array do not
         // reach the grid.
         this.data = new double[data.length];
         for (int k = 0; k < data.length; k++) {
            this.data[k] = data[k];
         }
      }
      init(map_type);
   }

   /**
    * Takes data[i][j] with the first index along x; the grid size comes from data.length and
    * data[0].length, so every row is assumed to be as long as the first.
    */
   public PPMGraphics (double[][] data, int map_type) {
      if (data != null) {
         data_nx = data.length;
         data_ny = data[0].length;
      }
      else {
         // With -1 dimensions the grid setup returns BAD before allocating x, data_nxny becomes 1,
         // the copy loops run zero times and checkData in init finds x null, so status stays BAD.
         data_nx = -1;
         data_ny = -1;
         status = BAD;
      }
      setUniformRectangularGrid (data_nx, data_ny);
      data_nxny = data_nx*data_ny;
      this.data = new double[data_nxny];
      // Transposes the [i][j] array into the flat layout, where i runs fastest.
      for (int j = 0; j < data_ny; j++) {
         int jndex = j*data_nx;
         for (int i = 0; i < data_nx; i++) {
            this.data[i+jndex] = data[i][j];
         }
      }
      init(map_type);
   }

   /**
    * Accepts two coordinate shapes: one x and one y per data point (all three lengths equal), or a
    * tensor product where x_in holds data_nx columns and y_in holds data_ny rows with
    * data_nx*data_ny equal to data.length. Any other shape, or any null argument, returns with
    * status BAD before init, so the render methods stop at their status check.
    */
   public PPMGraphics (double[] x_in,  double[] y_in, double[] data, int map_type) {
      if (x_in == null) {
         data_nx = -1;
         status = BAD;
         return;
      }
      if (y_in == null) {
         data_ny = -1;
         status = BAD;
         return;
      }
      if (data == null) {
         data_nxny = -1;
         status = BAD;
         return;
      }
      data_nxny = data.length;
      this.data = new double[data_nxny];
      for (int k = 0; k < data_nxny; k++) {
         this.data[k] = data[k];
      }
      int x_nxny = x_in.length;
      int y_nxny = y_in.length;
      // When both shapes match, as with single-element arrays, the per-point branch is taken.
      if (x_nxny == data_nxny && y_nxny == data_nxny) {
         x = new double[data_nxny];
         y = new double[data_nxny];
         for (int k = 0; k < data_nxny; k++) {
            x[k] = x_in[k];
            y[k] = y_in[k];
         }
         // The points run along x first, so the first row is the run of points that share y[0].
         data_nx = 1;
         while ((data_nx < data_nxny) && (y[data_nx] == y[0])) data_nx++;
         // Example: y = {0,0,0,1,1,1} stops the scan at data_nx = 3, so data_ny = 6/3 = 2.
         data_ny = data_nxny/data_nx;
      }
      else if (x_nxny*y_nxny == data_nxny) {
         x = new double[data_nxny];
         y = new double[data_nxny];
         data_nx = x_nxny;
         data_ny = y_nxny;
         for (int j = 0; j < data_ny; j++) {
            int jndex = j*data_nx;
            for (int i = 0; i < data_nx; i++) {
               int index = i+jndex;
               // Each point of row j gets column coordinate x_in[i] and row coordinate y_in[j].
               x[index] = x_in[i];
               y[index] = y_in[j];
            }
         }
      }
      else {
         data_nxny = -1;
         status = BAD;
         return;
      }
      init(map_type);
   }

   /**
    * Here the grid size always comes from the 2-D data array. x_in and y_in only supply
    * coordinates, either one per point or one per column and one per row.
    */
   public PPMGraphics (double[] x_in,  double[] y_in, double[][] data, int map_type) {
      if (x_in == null) {
         data_nx = -1;
         status = BAD;
         return;
      }
      if (y_in == null) {
         data_ny = -1;
         status = BAD;
         return;
      }
      if (data == null) {
         data_nxny = -1;
         status = BAD;
         return;
      }
      if (data != null) {
         data_nx = data.length;
         data_ny = data[0].length;
      }
      else {
         data_nx = -1;
         data_ny = -1;
         status = BAD;
      }
      data_nxny = data_nx*data_ny;
      this.data = new double[data_nxny];
      for (int j = 0; j < data_ny; j++) {
         int jndex = j*data_nx;
         for (int i = 0; i < data_nx; i++) {
            this.data[i+jndex] = data[i][j];
         }
      }
      int x_nxny = x_in.length;
      int y_nxny = y_in.length;
      // Unlike the constructor that takes flat data, this branch keeps data_nx from data.length
      // instead of inferring it from repeats in y.
      if (x_nxny == data_nxny && y_nxny == data_nxny) {
         x = new double[data_nxny];
         y = new double[data_nxny];
         for (int k = 0; k < data_nxny; k++) {
            x[k] = x_in[k];
            y[k] = y_in[k];
         }
      }
      else if (x_nxny*y_nxny == data_nxny) {
         x = new double[data_nxny];
         y = new double[data_nxny];
         for (int j = 0; j < data_ny; j++) {
            int jndex = j*data_nx;
            for (int i = 0; i < data_nx; i++) {
               int index = i+jndex;
               x[index] = x_in[i];
               y[index] = y_in[j];
            }
         }
      }
      else {
         data_nxny = -1;
         status = BAD;
         return;
      }
      init(map_type);
   }

/**
*  setUniformRectangularGrid -- set the data grid coordinates for a uniform
*        and rectangular grid in the unit square domain.  This is the default
*        grid.
**/

   public void setUniformRectangularGrid (int data_nx_in, int data_ny_in) {
      // A size below 1 sets BAD and returns before x and y are allocated, so the following
      // checkData fails.
      if (data_nx_in < 1) {
         status = BAD;
         return;
      }
      else {
         data_nx = data_nx_in;
      }
      if (data_ny_in < 1) {
         status = BAD;
         return;
      }
      else {
         data_ny = data_ny_in;
      }
      data_nxny = data_nx*data_ny;
      x = new double[data_nxny];
      y = new double[data_nxny];
      double deltaX = 1.0/data_nx;
      double deltaY = 1.0/data_ny;
      for (int j = 0; j < data_ny; j++) {
         int jndex = j*data_nx;
         // Points sit at cell centers. Example: data_nx = 4 gives deltaX = 0.25 and x values
         // 0.125, 0.375, 0.625 and 0.875 in every row.
         double yy = (0.5+j)*deltaY;
         for (int i = 0; i < data_nx; i++) {
            int index = i+jndex;
            double xx = (0.5+i)*deltaX;
            x[index] = xx;
            y[index] = yy;
         }
      }
   }

/**
*  init
**/

   public void init (int map_type) {
      // Any filter chosen earlier is dropped, so a setter call has to follow construction.
      filterMethod = NO_FILTER;
      // A map_type other than 0 or 1 leaves mapType unchanged, and it starts as COLOR_MAP.
      if (map_type == GREYSCALE_MAP) this.mapType = map_type;
      if (map_type == COLOR_MAP) this.mapType = map_type;
      if (this.mapType < GREYSCALE_MAP) this.mapType = GREYSCALE_MAP;
      if (this.mapType > COLOR_MAP) this.mapType = COLOR_MAP;
      // The derived arrays are built only when the lengths agree. Otherwise status stays BAD, xgr,
      // ygr and the color table stay unset, and buildImage and writePPM return early.
      if (checkData()) {
         computeDomain();
         computeVicinity();
         computeMaxMinValues();
         fillColorMap();
      }
   }

/**
*  checkData
**/

   public boolean checkData () {
      // status is reset first, so a successful check clears a BAD left by an earlier step.
      status = OK;
      if (x == null) {
         status = BAD;
         return BAD;
      }
      if (y == null) {
         status = BAD;
         return BAD;
      }
      if (data == null) {
         status = BAD;
         return BAD;
      }
      if (x.length != data_nxny) {
         status = BAD;
         return BAD;
      }
      if (y.length != data_nxny) {
         status = BAD;
         return BAD;
      }
      if (data.length != data_nxny) {
         status = BAD;
         return BAD;
      }
      return status;
   }

/**
*  computeDomain
**/

   public void computeDomain () {
      // The minimum and maximum over all points give the bounds that the screen-coordinate
      // getColorValue maps pixels into.
      if (x != null) {
         xmin = x[0];
         xmax = xmin;
         for (int i = 1; i < data_nxny; i++) {
            if (xmin > x[i]) xmin = x[i];
            if (xmax < x[i]) xmax = x[i];
         }
      }
      else {
         xmin = 0.0;
         xmax = 1.0;
      }
      if (y != null) {
         ymin = y[0];
         ymax = ymin;
         for (int i = 1; i < data_nxny; i++) {
            if (ymin > y[i]) ymin = y[i];
            if (ymax < y[i]) ymax = y[i];
         }
      }
      else {
         ymin = 0.0;
         ymax = 1.0;
      }
      // Cell edges lie midway between neighbouring x values of the first row, and the two outer
      // edges are pushed out by half the nearest spacing. Example: x = 0.125, 0.375, 0.625, 0.875
      // gives xgr = 0, 0.25, 0.5, 0.75, 1 and every dx = 0.25.
      xgr = new double[data_nx+1];
      dx = new double[data_nx];
      if (data_nx > 1) {
         xgr[0] = x[0] - 0.5*(x[1] - x[0]);
         for (int i = 1; i < data_nx; i++) {
            xgr[i] = 0.5*(x[i-1] + x[i]);
         }
         xgr[data_nx] = x[data_nx-1] + 0.5*(x[data_nx-1] - x[data_nx-2]);
      }
      else {
         // A single column gets a cell of width 1 centered on its point.
         xgr[0] = x[0] - 0.5;
         xgr[data_nx] = x[0] + 0.5;
      }
      for (int i = 0; i < data_nx; i++) {
         dx[i] = xgr[i+1] - xgr[i];
      }
      ygr = new double[data_ny+1];
      dy = new double[data_ny];
      if (data_ny > 1) {
         // Row coordinates are read down the first column, y[j*data_nx], so every row is assumed
         // to share one y.
         ygr[0] = y[0] - 0.5*(y[data_nx] - y[0]);
         for (int i = 1; i < data_ny; i++) {
            ygr[i] = 0.5*(y[(i-1)*data_nx] + y[i*data_nx]);
         }
         // y[data_nxny-1] and y[data_nxny-data_nx-1] are the last two rows of the last column, and
         // their spacing sets the top edge's overhang.
         ygr[data_ny] = y[data_nxny-1] + 0.5*(y[data_nxny-1] - y[data_nxny-data_nx-1]);
      }
      else {
         ygr[0] = y[0] - 0.5;
         ygr[data_ny] = y[0] + 0.5;
      }
      for (int j = 0; j < data_ny; j++) {
         dy[j] = ygr[j+1] - ygr[j];
      }
   }

/**
*  computeVicinity
**/

   public void computeVicinity () {
      double tmp[] = new double[data_nxny];
      for (int i = 0; i < data_nx; i++) {
         tmp[i] = x[i];
      }
      Arrays.sort(tmp);
      double vicinityx = Math.abs(tmp[data_nxny-1] - tmp[0]);
      for (int i = 2; i < data_nxny; i++) {
         double deltax = Math.abs(tmp[i]-tmp[i-1]);
         if (deltax != 0.0) {
            if (deltax < vicinityx) vicinityx = deltax;
         }
      }
      tmp = new double[data_nxny];
      for (int i = 0; i < data_nxny; i++) {
         tmp[i] = y[i];
      }
      // Sorting the y values puts equal values next to each other, so zero gaps between repeated
      // rows are skipped below.
      Arrays.sort(tmp);
      // The full range is the starting bound, so it is kept when every scanned gap is zero.
      double vicinityy = Math.abs(tmp[data_nxny-1] - tmp[0]);
      for (int i = 2; i < data_nxny; i++) {
         double deltay = Math.abs(tmp[i]-tmp[i-1]);
         if (deltay != 0.0) {
            if (deltay < vicinityy) vicinityy = deltay;
         }
      }
      // Only the y-direction spacing is stored.
      vicinity = vicinityy;
   }

/**
*  computeMaxMinValues
**/

   public void computeMaxMinValues () {
      if (data != null) {
         dmin = data[0];
         dmax = dmin;
         for (int i = 1; i < data_nxny; i++) {
            if (dmin > data[i]) dmin = data[i];
            if (dmax < data[i]) dmax = data[i];
         }
      }
      else {
         dmin = 0.0;
         dmax = 1.0;
      }
      // The marker lies 100 below the smallest value, so no data value equals it while dmin is
      // small enough for the subtraction to change it. getColorValue tests for it by equality to
      // recognise clipped points.
      dbgValue = dmin - 100.0;
   }

/**
*  fillColorMap
**/

   public void fillColorMap () {
      // The greyscale ramp fills entries 0 to 254 with equal channels. Entry 255 is never read by
      // getColorValue, whose index is clamped to 0..254.
      if (mapType == GREYSCALE_MAP) {
         for (int i = 0; i < 255; i++) {
            color[i][0] = i;
            color[i][1] = i;
            color[i][2] = i;
         }
      }
      if (mapType == COLOR_MAP) {
         color[254][0] = 255;
         color[254][1] = 255;
         color[254][2] = 255;
         // Each channel comes from a curve scaled by mm = 256, which can reach 256, so the clamps
         // keep every channel within 0..255. Example: green(128,256) gives 256*exp(0) = 256, which
         // is clamped to 255.
         for (int i = 0; i < 255; i++) {
            color[i][0] = red(i,256);
            color[i][1] = green(i,256);
            color[i][2] = blue(i,256);
            if (color[i][0] < 0) color[i][0] = 0;
            if (color[i][0] > 255) color[i][0] = 255;
            if (color[i][1] < 0) color[i][1] = 0;
            if (color[i][1] > 255) color[i][1] = 255;
            if (color[i][2] < 0) color[i][2] = 0;
            if (color[i][2] > 255) color[i][2] = 255;
         }
         color[255][0] = 0;
         color[255][1] = 0;
         color[255][2] = 0;
      }
   }

   /**
    * A logistic curve mm*e^z/(1+e^z) with z = a + b*t rises with t and crosses mm/2 where z = 0.
    * That is t = 26.6403/39.467, about 0.675, or near entry 173 of 256.
    */
   public int blue(int value, int mm) {
      double t = (double)value/(double)mm;
      double a = -26.6403;
      double b =  39.467;
      return (int)(mm*(Math.exp(a + b*t)/(1.0 + Math.exp(a + b*t))));
   }
   /**
    * A Gaussian centered at t = 0.5: entry 128 gives 256, and entries 64 and 192 give about
    * 256*exp(-2.13), which is 30.
    */
   public int green(int value, int mm) {
      double t = (double)value/(double)mm - 0.5;
      double at = 34.1124;
      return (int)(mm*Math.exp(-at*(t*t)));
   }
   /**
    * A falling logistic curve that crosses mm/2 at t = 24.667/39.467, about 0.625, or entry 160.
    * Low entries come out near 255.
    */
   public int red(int value, int mm) {
      double t = (double)value/(double)mm;
      double a =  24.667;
      double b = -39.467;
      return (int)(mm*(Math.exp(a + b*t)/(1.0 + Math.exp(a + b*t))));
   }

/**
*  setLinearFilter -- instructs the class to generate a linear
*        filter for generating a color value for any given point (x,y) within
*        the data domain.
**/

   public void setLinearFilter () {
      // Only the mode is recorded. The coefficients are built by setFilter at the next buildImage
      // or writePPM call.
      filterMethod = LINEAR_FILTER;
   }

/**
*  setCubicFilter -- instructs the class to generate a cubic
*        filter for generating a color value for any given point (x,y) within
*        the data domain.
**/

   public void setCubicFilter () {
      filterMethod = CUBIC_FILTER;
   }

/**
*  setNoClipping -- instructs the class to use the data's
*        rectangular domain for the representation.
**/

   public void setNoClipping () {
      clippingMethod = NO_CLIPPING;
   }

/**
*  setRectangularClipping -- instructs the class to clip the data
*        in a rectangular domain and specify the rectangular domain's
*        left and right bottom and top coordinates.
**/

   public void setRectangularClipping (double x1, double y1, double x2, double y2) {
      // The bounds are inclusive, with (x1,y1) the lower-left corner and (x2,y2) the upper-right.
      // They are not reordered, so x1 > x2 clips every point.
      clippingMethod = RECTANGULAR_CLIPPING;
      xClipLeft = x1;
      yClipLeft = y1;
      xClipRight = x2;
      yClipRight = y2;
   }

/**
*  setUnitCircleClipping -- instructs the class to clip the data
*        to a circular domain of unit radius and centered at the origin.
**/

   public void setUnitCircleClipping () {
      clippingMethod = UNIT_CIRCLE_CLIPPING;
      xClipCenter = 0.0;
      yClipCenter = 0.0;
      clipRadius = 1.0;
   }

/**
*  setCircleClipping -- instructs the class to clip the data
*        to the specified circular domain.
**/

   public void setCircleClipping (double xx, double yy, double r) {
      clippingMethod = CIRCLE_CLIPPING;
      xClipCenter = xx;
      yClipCenter = yy;
      // A negative radius is treated as its magnitude.
      clipRadius = Math.abs(r);
   }

/**
*  rectangularClipping
**/

   public boolean rectangularClipping (double x, double y) {
      // Returns OK (true) when the point lies inside the rectangle, edges included.
      if (x < xClipLeft) return BAD;
      if (x > xClipRight) return BAD;
      if (y < yClipLeft) return BAD;
      if (y > yClipRight) return BAD;
      return OK;
   }

/**
*  unitCircleClipping
**/

   public boolean unitCircleClipping (double x, double y) {
      double r = Math.sqrt(x*x + y*y);
      // Points exactly on the unit circle count as inside.
      if (r <= 1.0) return OK;
      else return BAD;
   }

/**
*  circleClipping
**/

   public boolean circleClipping (double x, double y) {
      double xx = x - xClipCenter;
      double yy = y - yClipCenter;
      double rr = Math.sqrt(xx*xx + yy*yy);
      if (rr <= clipRadius) return OK;
      else return BAD;
   }

/**
*  setBorderColor
**/

   public void setBorderColor (Color color) {
      // Only buildImage uses this color, as the background fill behind the pixels. writePPM paints
      // its border black.
      borderColor = color;
   }

/**
*  setBorderValue
**/

   public void setBorderValue (int value) {
      // Negative widths are ignored. writePPM pads by borderValue whether or not the border flag
      // is set, while buildImage only enlarges the image when border is true.
      if (value >= 0) {
         borderValue = value;
      }
   }

/**
*  setBorder
**/

   public void setBorder (boolean b) {
      if (b == true) border = true;
      else           border = b;
   }

/**
*  buildImage
**/

   public Image buildImage (Component component, int width) {
      // Passes the same value as both width and height.
      return buildImage(component, width, width);
   }

   public Image buildImage (Component component, int width, int height) {
      // A false status means construction or the last checkData failed, so the grid arrays may be
      // missing.
      if (!status) {
         System.out.println("Something Wrong with data in buildImage()");
         return null;
      }
      // The range is refreshed on each call, so values replaced through setData are scaled
      // correctly.
      computeMaxMinValues();
      double k = 0.0;
      if (dmin != dmax) { k = 256.0/(dmax - dmin); }
      double kmin = -k*dmin;
      // yx is the domain's height-to-width ratio from the cell edges. A tall domain fixes the
      // pixel width, at least data_nx so each column gets a pixel, and derives the height.
      // Otherwise the height is fixed, at least data_ny, and the width is derived. Example: a 1 by
      // 2 domain with width 100 gives 100 by 200, and a square domain with height 100 gives 100 by
      // 100.
      double yx = (ygr[data_ny] - ygr[0])/(xgr[data_nx] - xgr[0]);
      int n;
      int m;
      if ((yx > 1.0)) {
         n = width;
         if (data_nx > n) n = data_nx;
         m = (int)(yx*n);
      }
      else {
         m = height;
         if (data_ny > m) m = data_ny;
         n = (int)(m/yx);
      }
      // The image holds the n by m pixels drawn below, as the file of writePPM does.
      int componentWidth = n;
      int componentHeight = m;
      if (border) {
         componentWidth = n + 2*borderValue;
         componentHeight = m + 2*borderValue;
      }
      Image image = component.createImage(componentWidth, componentHeight);
      Graphics gr = image.getGraphics();
      gr.setColor(borderColor);
      // The whole image is first filled with borderColor, which stays visible around the drawn
      // pixels as the border.
      gr.fillRect(0, 0, componentWidth, componentHeight);
      // Pixel size in data units; these locals hide the dx and dy cell-width fields.
      double dx = (xgr[data_nx] - xgr[0])/n;
      double dy = (ygr[data_ny] - ygr[0])/m;
      // The coefficients must be rebuilt from the current data before any filtered getColorValue
      // call.
      setFilter();
      // Rows are scanned from the top edge down, because image rows grow downward while y grows
      // upward. Each sample is taken at a pixel center.
      double yy = ygr[data_ny] - 0.5*dy;
      for (int j = 0; j < m; j++) {
         double xx = xgr[0] + 0.5*dx;
         for (int i = 0; i < n; i++) {
            int[] iColor = getColorValue(xx, yy);
            Color jColor = new Color(iColor[0],iColor[1],iColor[2]);
            gr.setColor(jColor);
            gr.fillRect(i+borderValue,j+borderValue,1,1);
            xx += dx;
         }
         yy -= dy;
      }
      return image;
   }

/**
*  setFilter
**/

   public void setFilter () {
      // With NO_FILTER the old coefficients are left in place, and getColorValue does not read
      // them.
      if (filterMethod == LINEAR_FILTER) {
         filterCoeff = linearFilter();
      }
      if (filterMethod == CUBIC_FILTER) {
         filterCoeff = cubicFilter();
      }
   }

/**
*  linearFilter -- computes the coeffients of the linear filter.
*     For each data cell these are the four coefficients of
*        a + b*x + c*y + d*x*y.
**/

   public double[][] linearFilter () {
      // For each cell, fits a + b*x + c*y + d*x*y to four corner values placed at the cell's edges
      // xgr[i], xgr[i+1], ygr[j] and ygr[j+1]. Each corner value is the average from corneravg.
      // Row k of the result holds the coefficients for the cell of grid point k.
      double[][] coeff = new double[data_nxny][4];
      double[][] a = new double[4][4];
      double[] b = new double[4];
      double[] dTmp = new double[4];
      int[] iTmp = new int[4];
      double[] fTmp = new double[4];
      for (int j = 0; j < data_ny; j++) {
         int jndex = j*data_nx;
         for (int i = 0; i < data_nx; i++) {
            int index = i+jndex;
            // All sixteen entries of a are rewritten for every cell, because gsolve overwrites a
            // with its elimination factors. b is only read.
            a[0][0] = 1.0;
            a[0][1] = xgr[i];
            a[0][2] = ygr[j];
            a[0][3] = xgr[i]*ygr[j];
            b[0] = corneravg(i, j, -1, -1);
            a[1][0] = 1.0;
            a[1][1] = xgr[i+1];
            a[1][2] = ygr[j];
            a[1][3] = xgr[i+1]*ygr[j];;
            b[1] = corneravg(i, j, 1, -1);
            a[2][0] = 1.0;
            a[2][1] = xgr[i];
            a[2][2] = ygr[j+1];
            a[2][3] = xgr[i]*ygr[j+1];;
            b[2] = corneravg(i, j, -1, 1);
            a[3][0] = 1.0;
            a[3][1] = xgr[i+1];
            a[3][2] = ygr[j+1];
            a[3][3] = xgr[i+1]*ygr[j+1];
            b[3] = corneravg(i, j, 1, 1);
            double[] dTmpR = gsolve(a,b);
            for (int k = 0; k < 4; k++) {
               coeff[index][k] = dTmpR[k];
            }
         }
      }
      return coeff;
   }

/**
*  cubicFilter -- computes the coeffients of the cubic filter.
*     For each data point these are two sets of five coefficients
*     of the paraboloid
*        a + b*x + c*y + d*x*y + e*y^2.
**/

   public double[][] cubicFilter () {
      // For each grid point, fits a + b*x + c*y + d*x*y + e*y^2 twice through the point and its
      // four diagonal neighbours. The coefficients go to columns 0..4 and 5..9, and
      // evalCubicFilter averages the two fits.
      double[][] coeff = new double[data_nxny][10];
      double[][] a = new double[5][5];
      double[] b = new double[5];
      double[] dTmp = new double[5];
      int[] iTmp = new int[5];
      double[] fTmp = new double[5];
      for (int j = 0; j < data_ny; j++) {
         int jndex = j*data_nx;
         for (int i = 0; i < data_nx; i++) {
            // xx is read from the first row and yy from the first column, so the grid is assumed
            // to be rectangular.
            double xx = x[i];
            double yy = y[jndex];
            int index = i+jndex;
            int kA = i;
            int kB = i;
            int mA = jndex;
            int mB = jndex;
            double x1 = xx;
            double x2 = xx;
            double y1 = yy;
            double y2 = yy;
            if (i > 0) {
               x1 = x[i-1];
               kA = i - 1;
            }
            else {
               // On the left edge the missing neighbour's coordinate is extrapolated one cell
               // width out. kA stays at i, so the point's own value is reused there.
               x1 = x[0] - dx[0];
            }
            if (i < data_nx - 1) {
               x2 = x[i+1];
               kB = i + 1;
            }
            else {
               x2 = x[data_nx-1] + dx[data_nx-1];
            }
            if (j > 0) {
               y1 = y[jndex-data_nx];
               mA = jndex - data_nx;
            }
            else {
               y1 = y[0] - dy[0];
            }
            if (j < data_ny - 1) {
               y2 = y[jndex+data_nx];
               mB = jndex + data_nx;
            }
            else {
               // On the top row the coordinate is extended by the last cell height. mB stays at
               // jndex, so the data index does not leave the row.
               y2 = y[jndex] + dy[data_ny-1];
            }
            a[0][0] = 1.0;
            a[0][1] = xx;
            a[0][2] = yy;
            a[0][3] = xx*yy;
            a[0][4] = yy*yy;
            b[0] = data[index];
            a[1][0] = 1.0;
            a[1][1] = x1;
            a[1][2] = y1;
            a[1][3] = x1*y1;
            a[1][4] = y1*y1;
            b[1] = data[kA+mA];
            a[2][0] = 1.0;
            a[2][1] = x2;
            a[2][2] = y1;
            a[2][3] = x2*y1;
            a[2][4] = y1*y1;
            b[2] = data[kB+mA];
            a[3][0] = 1.0;
            a[3][1] = x1;
            a[3][2] = y2;
            a[3][3] = x1*y2;
            a[3][4] = y2*y2;
            b[3] = data[kA+mB];
            a[4][0] = 1.0;
            a[4][1] = x2;
            a[4][2] = y2;
            a[4][3] = x2*y2;
            a[4][4] = y2*y2;
System.out.println("index:  " + (kB+mB));
System.out.println("index:  " + i + "  " + kB);
System.out.println("index:  " + j + "  " + mB);
System.out.println("data:  " + data[kB+mB]);
System.out.println("rhs:  " + b[4]);
            b[4] = data[kB+mB];
            double[] dTmpR = gsolve(a,b);
            for (int k = 0; k < 5; k++) {
               coeff[index][k] = dTmpR[k];
            }
            // The second fit differs from the first only on the left and bottom edges. There the
            // extrapolated coordinate starts from x[1] and y[1] instead of x[0] and y[0].
            xx = x[i];
            yy = y[jndex];
            index = i+jndex;
            kA = i;
            kB = i;
            mA = jndex;
            mB = jndex;
            x1 = xx;
            x2 = xx;
            y1 = yy;
            y2 = yy;
            if (i > 0) {
               x1 = x[i-1];
               kA = i - 1;
            }
            else {
               x1 = x[1] - dx[0];
            }
            if (i < data_nx - 1) {
               x2 = x[i+1];
               kB = i + 1;
            }
            else {
               x2 = x[data_nx-1] + dx[data_nx-1];
            }
            if (j > 0) {
               y1 = y[jndex-data_nx];
               mA = jndex - data_nx;
            }
            else {
               y1 = y[1] - dy[0];
            }
            if (j < data_ny - 1) {
               y2 = y[jndex+data_nx];
               mB = jndex + data_nx;
            }
            else {
               y2 = y[jndex] + dy[data_ny-1];
            }
            a[0][0] = 1.0;
            a[0][1] = xx;
            a[0][2] = yy;
            a[0][3] = xx*yy;
            a[0][4] = yy*yy;
            b[0] = data[index];
            a[1][0] = 1.0;
            a[1][1] = x1;
            a[1][2] = y1;
            a[1][3] = x1*y1;
            a[1][4] = y1*y1;
            b[1] = data[kA+mA];
            a[2][0] = 1.0;
            a[2][1] = x2;
            a[2][2] = y1;
            a[2][3] = x2*y1;
            a[2][4] = y1*y1;
            b[2] = data[kB+mA];
            a[3][0] = 1.0;
            a[3][1] = x1;
            a[3][2] = y2;
            a[3][3] = x1*y2;
            a[3][4] = y2*y2;
            b[3] = data[kA+mB];
            a[4][0] = 1.0;
            a[4][1] = x2;
            a[4][2] = y2;
            a[4][3] = x2*y2;
            a[4][4] = y2*y2;
            b[4] = data[kB+mB];
            double[] dTmpRx = gsolve(a,b);
            for (int k = 0; k < 5; k++) {
               coeff[index][k+5] = dTmpRx[k];
            }
         }
      }
      return coeff;
   }

/**
*  corneravg -- used to compute the cell corner values of the data grid
**/

   private double corneravg (int i, int j, int iIncrement, int jIncrement) {
      // Averages four values: the cell itself, its neighbour in the x direction, its neighbour in
      // the y direction and the diagonal one. At a grid edge the step in that direction is
      // dropped, so values repeat. Example: i = 0 with iIncrement = -1 and an interior j with
      // jIncrement = 1 averages (0,j) and (0,j+1), each counted twice. At a grid corner the result
      // is the cell's own value.
      int ii = i;
      int jj = j;
      if (iIncrement < 0) {
         if (i > 0) {
            ii = i + iIncrement;
         }
      }
      else {
         if (i < data_nx - 1) {
            ii = i + iIncrement;
         }
      }
      if (jIncrement < 0) {
         if (j > 0) {
            jj = j + jIncrement;
         }
      }
      else {
         if (j < data_ny - 1) {
            jj = j + jIncrement;
         }
      }
      int[] indexArray = new int[4];
      indexArray[0] = i + j*data_nx;
      indexArray[1] = i + jj*data_nx;
      indexArray[2] = ii + j*data_nx;
      indexArray[3] = ii + jj*data_nx;
      double avg = 0.0;
      for (int k = 0; k < 4; k++) {
         avg += data[indexArray[k]];
      }
      return 0.25*avg;
   }

/**
*  gsolve -- this method solves the system of linear equations
*        a*u = f of arbitrary dimensions.  this method uses 
*        partial pivoting to eliminate errors in the results from 
*        the divisions of the factorization steps. 
**/

   private double[] gsolve (double[][] a, double[] f) {
      // Gaussian elimination with scaled partial pivoting. s holds each row's largest magnitude,
      // and indx records the pivot order instead of moving rows. a is overwritten in place, with
      // the multipliers stored below the diagonal. f is copied into ff and left unchanged.
      int n = a.length;
      int m = a[0].length;
      int[] indx = new int[n];
      double[] s = new double[n];
      double[] ff = new double[n];
      double[] u = new double[n];
      for (int i = 0; i < n; i++) {
         indx[i] = i;
         double max = Math.abs(a[i][0]);
         for (int j = 1; j < m; j++) {
            double aIJ = Math.abs(a[i][j]);
            if (max < aIJ) max = aIJ;
         }
         s[i] = max;
         ff[i] = f[i];
      }
      for (int k = 0; k < m-1; k++) {
         int kk = k;
         double ratio = 0.0;
         // The pivot is the remaining row with the largest |a[row][k]| relative to its scale. If
         // every ratio is zero, kk stays at k.
         for (int i = k; i < m; i++) {
            int ik = indx[i];
            double aIK = Math.abs(a[ik][k])/s[ik];
            if (ratio < aIK) {
               ratio = aIK;
               kk = i;
            }
         }
         // Only the index entries are swapped, so later accesses go through indx.
         int indxSwap = indx[kk];
         indx[kk] = indx[k];
         indx[k] = indxSwap;
         for (int i = k+1; i < m; i++) {
            double eq = a[indx[i]][k]/a[indx[k]][k];
            for (int j = k+1; j < m; j++) {
               a[indx[i]][j] -= eq*a[indx[k]][j];
            }
            a[indx[i]][k] = eq;
         }
      }
      // Forward substitution replays the stored multipliers in pivot order on the right-hand side.
      for (int k = 0; k < m-1; k++) {
         for (int i = k+1; i < m; i++) {
            ff[indx[i]] -= a[indx[i]][k]*ff[indx[k]];
         }
      }
      double tolerance = 1.e-6;
      // Only the last pivot is compared with the tolerance. A smaller one gives u[n-1] = 0 instead
      // of a division.
      if (Math.abs(a[indx[n-1]][n-1]) > tolerance) {
         u[n-1] = ff[indx[n-1]]/a[indx[n-1]][n-1];
      }
      else {
         u[n-1] = 0.0;
      }
      for (int i = n - 2; i >= 0; i--) {
         double sum = ff[indx[i]];
         for (int j = i+1; j < m; j++) {
            sum -= a[indx[i]][j]*u[j];
         }
         u[i] = sum/a[indx[i]][i];
      }
      return u;
   }

/**
*  evalLinearFilter
*     uses the coefficients of the grid point found by the last
*     call to evaluateFunction
**/

   public double evalLinearFilter (double xx, double yy, double[][] filterCoeff) {
      // ipod selects the cell of the nearest grid point, so evaluateFunction must run for the same
      // point first.
      return  filterCoeff[ipod][0] + filterCoeff[ipod][1]*xx + filterCoeff[ipod][2]*yy + filterCoeff[ipod][3]*xx*yy;
   }

/**
*  evalCubicFilter
*     uses the coefficients of the grid point found by the last
*     call to evaluateFunction
**/

   public double evalCubicFilter (double xx, double yy, double[][] filterCoeff) {
      double xy = xx*yy;
      double yy2 = yy*yy;
      // The two five-term fits stored for the point are evaluated and averaged.
      return  0.5*(filterCoeff[ipod][0] + filterCoeff[ipod][1]*xx + filterCoeff[ipod][2]*yy + filterCoeff[ipod][3]*xy + filterCoeff[ipod][4]*yy2 +
                   (filterCoeff[ipod][5] + filterCoeff[ipod][6]*xx + filterCoeff[ipod][7]*yy + filterCoeff[ipod][8]*xy + filterCoeff[ipod][9]*yy2));
   }

/**
*  getColorValue
**/

   public int[] getColorValue (double x, double y) {
      int[] nn = new int[3];
      // This is the color returned for clipped points: (0, 1, 2) with the greyscale table and (0,
      // 255, 255) with the color table.
      nn[0] = color[0][1];
      nn[1] = color[1][0];
      nn[2] = color[2][0];
      // This runs even when a filter is active, because it sets ipod, which the filter evaluation
      // reads.
      double val = evaluateFunction(x, y);
      if (filterMethod == LINEAR_FILTER) {
         val = evalLinearFilter(x, y, filterCoeff);
      }
      if (filterMethod == CUBIC_FILTER) {
         val = evalCubicFilter(x, y, filterCoeff);
      }
      // Clipping tests the sample point itself and replaces the value with the marker when the
      // point lies outside.
      if (clippingMethod > NO_CLIPPING) {
         if ((clippingMethod == RECTANGULAR_CLIPPING) && (!rectangularClipping(x,y))) val = dbgValue;
         if ((clippingMethod == UNIT_CIRCLE_CLIPPING) && (!unitCircleClipping(x,y))) val = dbgValue;
         if ((clippingMethod == CIRCLE_CLIPPING) && (!circleClipping(x,y))) val = dbgValue;
      }
      if (val == dbgValue) return nn;
      double k = 0.0;
      // Value to table index: index = (int)(256*(val-dmin)/(dmax-dmin)) + 1, clamped to 1..255,
      // and entry index-1 is used. Example: dmin = 0, dmax = 100 and val = 50 give 129, so entry
      // 128. val = dmax gives 257, clamped to entry 254. Constant data makes k zero, so every
      // point uses entry 0. Filtered values outside the range are clamped the same way.
      if (dmin != dmax) { k = 256.0/(dmax - dmin); }
      double kmin = -k*dmin;
      int index = (int)(k*val + kmin)+1;
      if (index < 1)   index = 1;
      if (index > 255) index = 255;
      nn = new int[3];
      nn[0] = color[index-1][0];
      nn[1] = color[index-1][1];
      nn[2] = color[index-1][2];
      return nn;
   }

/**
*  getColorValue
*     returns the color value for the screen coordinates (ix, iy)
*     screen dimensions are width x height
**/

   public int[] getColorValue (int ix, int width, int iy, int height) {
      int[] nn = new int[3];
      nn[0] = color[0][1];
      nn[1] = color[1][0];
      nn[2] = color[2][0];
      // Pixels outside 0..width or 0..height get the clipped-point color. The bounds are
      // inclusive, so ix = width is still mapped.
      if (ix < 0) return nn;
      if (ix > width) return nn;
      if (iy < 0) return nn;
      if (iy > height) return nn;
      // The pixel is spread over the point bounds, xmin to xmax, plus half a pixel. Example: width
      // 101 and ix 50 give 50/100 + 0.5/101, about 0.505 of the range. iy grows with y here, with
      // no flip.
      double xx = xmin + ((double)ix/(double)(width-1) + 0.5*(1.0/width))*(xmax - xmin);
      double yy = ymin + ((double)iy/(double)(height-1) + 0.5*(1.0/height))*(ymax - ymin);
      return getColorValue(xx, yy);
   }

/**
*  evaluateFunction -- computes the index of the closest grid
*        point to the point (x,y) and returns the function
*        value associated with that grid point.
**/

   public double evaluateFunction (double xx, double yy) {
      // A linear scan over every point per call. The <= comparison resolves ties to the highest
      // index, so a point midway between two grid points takes the later one.
      double minDistance = (xx-x[0])*(xx-x[0]) + (yy-y[0])*(yy-y[0]);
      int index = 0;
      for (int i = 0; i < data_nxny; i++) {
         double tempVal = (x[i]-xx)*(x[i]-xx) + (y[i]-yy)*(y[i]-yy);
         if (tempVal <= minDistance) {
            minDistance = tempVal;
            index = i;
         }
      }
      // Stores the chosen point for evalLinearFilter and evalCubicFilter.
      ipod = index;
      return data[index];
   }

/**
*  writePPM
**/

   public boolean writePPM (File ppmFile, int width) {
      // Passes the same value as both width and height.
      return writePPM (ppmFile, width, width);
   }

   public boolean writePPM (File ppmFile, int width, int height) {
      if (!status) {
         System.out.println("Something Wrong with data in writePPM()");
         return BAD;
      }
      if (ppmFile == null) {
         return BAD;
      }
      // A null or directory target returns BAD before anything is opened.
      if (ppmFile.isDirectory()) {
         return BAD;
      }
      computeMaxMinValues();
      double k = 0.0;
      if (dmin != dmax) { k = 256.0/(dmax - dmin); }
      double kmin = -k*dmin;
      // Pixel counts follow the same aspect-ratio rule as buildImage.
      double yx = (ygr[data_ny] - ygr[0])/(xgr[data_nx] - xgr[0]);
      int n;
      int m;
      if ((yx > 1.0)) {
         n = width;
         if (data_nx > n) n = data_nx;
         m = (int)(yx*n);
      }
      else {
         m = height;
         if (data_ny > m) m = data_ny;
         n = (int)(m/yx);
      }
      double dx = (xgr[data_nx] - xgr[0])/n;
      double dy = (ygr[data_ny] - ygr[0])/m;
      setFilter();
      // The header sizes include a border of borderValue pixels on each side. Example: 128 by 128
      // with borderValue 10 gives 148 by 148.
      int iPPM = n + 2*borderValue;
      int jPPM = m + 2*borderValue;
      setPPMLine (iPPM, jPPM);
      BufferedOutputStream bos = null;
      try {
         // A target that cannot be opened raises FileNotFoundException, an IOException, so false
         // is returned.
         bos = new BufferedOutputStream(new FileOutputStream(ppmFile));
      } catch (IOException e) {
         System.out.println(e.toString());
         return BAD;
      }
      try {
         bos.write(ppmLine, 0, ppmLine.length);
      } catch (IOException e) {
         return BAD;
      }
      System.out.println("writing PPM file:");
      // From here n and m count the bordered raster.
      n = n + 2*borderValue;
      m = m + 2*borderValue;
      // The border pixels come first, so the scan starts borderValue pixels outside the domain and
      // the first pixel inside the border samples the first cell.
      double yy = ygr[data_ny] - 0.5*dy + borderValue*dy;
      for (int j = 0; j < m; j++) {
         double xx = xgr[0] + 0.5*dx - borderValue*dx;
         for (int i = 0; i < n; i++) {
            int[] iColor = getColorValue(xx, yy);
            // Border pixels are still sampled but overwritten with black. Example: borderValue 10
            // and n = 148 blacken columns 0..9 and 138..147.
            if ((i < borderValue) || (i >= n-borderValue)) {
               iColor[0] = 0;
               iColor[1] = 0;
               iColor[2] = 0;
            }
            if ((j < borderValue) || (j >= m-borderValue)) {
               iColor[0] = 0;
               iColor[1] = 0;
               iColor[2] = 0;
            }
            char tmpR = (char)iColor[0];
            char tmpG = (char)iColor[1];
            char tmpB = (char)iColor[2];
            try {
               // Each channel is written as one byte, red, green and blue in turn, which is the
               // binary P6 pixel layout.
               bos.write(iColor[0]);
               bos.write(iColor[1]);
               bos.write(iColor[2]);
            } catch (IOException e) {
               return BAD;
            }
            xx += dx;
         }
         yy -= dy;
      }
      try {
         // The flush pushes the buffered bytes out, so a failure here is reported. A failing close
         // is ignored because the data is already written.
         bos.flush();
      } catch (IOException e) {
         return BAD;
      }
      try {
         bos.close();
      } catch (IOException e) {
      }
      System.out.println("done writing PPM file:");
      return OK;
   }

/**
*  setPPMLine -- PPM file header
**/

   private void setPPMLine (int width, int height) {
      // Builds the header, for example "P6 148 148 255\n". The single newline after the maxval is
      // the one whitespace byte that P6 allows before the binary data.
      String sPixel = new String("255");
      String sMagic = "P6 ";
      String sNx = new Integer(width).toString().trim();
      String sNy = new Integer(height).toString().trim();
      String s = sMagic + sNx + " " + sNy + " " + sPixel + "\n";
      ppmLine = s.getBytes();
   }

/**
*  setData -- replaces the old data values with the new ones.
*        values is a vector.
**/

   public void setData (double[] values) {
      // Input that is null or of the wrong length is ignored. The coordinates stay as they are,
      // and filter coefficients are only rebuilt when setFilter runs inside the render methods.
      if (values == null) return;
      if (values.length != data_nxny) return;
      data = new double[data_nxny];
      for (int i = 0; i < data_nxny; i++) {
         data[i] = values[i];
      }
      computeMaxMinValues();
   }

/**
*  setData -- replaces the old data values with the new ones.
*        values is a two-dimensional vector [nx][ny] where
*        nx is the dimension in the x-coordinate and ny is
*        the dimension in the y-coordinate.
**/

   public void setData (double[][] values) {
      if (values == null) return;
      // The length check runs first, and data_nx is at least 1 here, so values[0] exists when it
      // is read.
      if (values.length  != data_nx) return;
      if (values[0].length != data_ny) return;
      data = new double[data_nxny];
      for (int j = 0; j < data_ny; j++) {
         int index = j*data_nx;
         for (int i = 0; i < data_nx; i++) {
            data[i+index] = values[i][j];
         }
      }
      computeMaxMinValues();
   }

   /**
    * Blocks until two bytes arrive on standard input, for example a key and its line ending. Read
    * errors are ignored.
    */
   private void stopHere () {
      System.out.println("Stop Here");
      try {
         System.in.read();
         System.in.read();
      } catch (IOException e) {
      }
   }

/**
*  main : test driver; the map type argument of the constructors
*         is 0 for a greyscale map and 1 for a color map
**/

   public static void main (String arg[]) {

      Random random = new Random();

      // Coordinates are the 16 cell centers of the unit square, x[i] = (i + 0.5)/16, and the same
      // for y.
      int data_nx = 16;
      double[] x = new double[data_nx];
      double deltax = 1.0 / data_nx;
      x[0] = 0.5 * deltax;
      for (int i = 1; i < data_nx; i++) {
         x[i] = x[i-1] + deltax;
      }

      int data_ny = 16;
      double deltay  = 1.0 / data_ny;
      double[] y = new double[data_ny];
      y[0] = 0.5 * deltay;
      for (int j = 1; j < data_ny; j++) {
         y[j] = y[j-1] + deltay;
      }

      double[][] phi = new double[data_nx][data_ny];
      double[]  u = new double[data_nx*data_ny];
      for (int j = 0; j < data_ny; j++) {
         int index = j*data_nx;
         for (int i = 0; i < data_nx; i++) {
            // Random values in [0, 100) fill phi, and u holds the same values flattened to i +
            // j*16.
            phi[i][j] = 100.0 * random.nextDouble();
            u[i+index] = phi[i][j];
         }
      }

      System.out.println("----> test a");
      PPMGraphics p0a = new PPMGraphics(data_nx, data_ny, u, GREYSCALE_MAP);
      File ppmFile0a = new File("testa.ppm");

      System.out.println("----> test b");
      PPMGraphics p0b = new PPMGraphics(phi, GREYSCALE_MAP);
      File ppmFile0b = new File("testb.ppm");

      System.out.println("----> test 1");
      PPMGraphics p1 = new PPMGraphics(x, y, phi, GREYSCALE_MAP);
      File ppmFile1 = new File("test1.ppm");

      System.out.println("----> test 2");
      for (int j = 0; j < data_ny; j++) {
         for (int i = 0; i < data_nx; i++) {
            phi[i][j] = i + 1;
         }
      }
      // setData keeps p1's grid and reuses phi. Clipping set in one case stays active on p1 until
      // setNoClipping.
      p1.setData(phi);
      File ppmFile2 = new File("test2.ppm");

      System.out.println("----> test 3");
      for (int j = 0; j < data_ny; j++) {
         for (int i = 0; i < data_nx; i++) {
            phi[i][j] = j + 1;
         }
      }
      p1.setData(phi);
      File ppmFile3 = new File("test3.ppm");

      System.out.println("----> test 4");
      for (int j = 0; j < data_ny; j++) {
         for (int i = 0; i < data_nx; i++) {
            phi[i][j] = i+j + 1;
         }
      }
      p1.setData(phi);
      File ppmFile4 = new File("test4.ppm");

      System.out.println("----> test 5");
      for (int j = 0; j < data_ny; j++) {
         for (int i = 0; i < data_nx; i++) {
            phi[i][j] = i+j + 1;
         }
      }
      p1.setData(phi);
      p1.setUnitCircleClipping();
      File ppmFile5 = new File("test5.ppm");

      System.out.println("----> test 6");
      for (int j = 0; j < data_ny; j++) {
         for (int i = 0; i < data_nx; i++) {
            phi[i][j] = i+j + 1;
         }
      }
      p1.setData(phi);
      p1.setCircleClipping (0.25, 0.25, 0.5);
      File ppmFile6 = new File("test6.ppm");

      System.out.println("----> test 7");
      for (int j = 0; j < data_ny; j++) {
         for (int i = 0; i < data_nx; i++) {
            phi[i][j] = i+j + 1;
         }
      }
      p1.setData(phi);
      p1.setRectangularClipping (0.33, 0.33, 0.57, 0.75);
      File ppmFile7 = new File("test7.ppm");

      System.out.println("----> test 8");
      for (int j = 0; j < data_ny; j++) {
         for (int i = 0; i < data_nx; i++) {
            phi[i][j] = i + 1;
         }
      }
      p1.setData(phi);
      p1.setNoClipping();
      p1.setLinearFilter();
      p1.setBorder (true);
      p1.setBorderValue (10);
      File ppmFile8 = new File("test8.ppm");
      // With a square domain, writePPM takes the height branch: m = 128 and n = 128, so test8.ppm
      // holds 148 by 148 pixels including the 10-pixel black border.
      p1.writePPM (ppmFile8, 128);
      System.out.println("----> test 9");

   }

/**
*  class variables
**/

   private boolean status = OK;
   /**
    * One coordinate per point, with data_nxny entries in the same flat layout as data.
    */
   private double[] x;
   private double[] y;
   /**
    * Cell edges, data_nx + 1 and data_ny + 1 long. dx and dy hold the cell widths between them.
    */
   private double[] xgr;
   private double[] ygr;
   private double[] dx;
   private double[] dy;
   private int data_nx;
   private int data_ny;
   private int data_nxny;
   private double[] data;
   private double[][] filterCoeff = null;
   /**
    * Index of the grid point found by the latest evaluateFunction call.
    */
   private int ipod;
   private double xmin;
   private double xmax;
   private double ymin;
   private double ymax;
   private File ppmFile;
   private byte[] ppmLine;
   /**
    * Color table of 256 RGB entries, each channel within 0..255.
    */
   private int[][] color = new int[256][3];
   private double vicinity;
   private double dmin;
   private double dmax;
   /**
    * Marker value meaning "clipped", set by computeMaxMinValues.
    */
   private double dbgValue;
   private int mapType = COLOR_MAP;
   public  static final int GREYSCALE_MAP = 0;
   public  static final int COLOR_MAP = 1;
   /**
    * The check and clipping methods return these booleans, with OK meaning valid or inside.
    */
   private static final boolean OK  = true;
   private static final boolean BAD = false;
   private int filterMethod = NO_FILTER;
   private static final int NO_FILTER     = 0;
   private static final int LINEAR_FILTER = 1;
   private static final int CUBIC_FILTER  = 2;
   private int clippingMethod = NO_CLIPPING;
   private static final int NO_CLIPPING = 0;
   private static final int RECTANGULAR_CLIPPING = 1;
   private double xClipLeft;
   private double yClipLeft;
   private double xClipRight;
   private double yClipRight;
   private static final int UNIT_CIRCLE_CLIPPING = 2;
   private static final int CIRCLE_CLIPPING = 3;
   private double clipRadius;
   private double xClipCenter;
   private double yClipCenter;
   private boolean border = false;
   private Color borderColor = Color.black;
   /**
    * Border width in pixels on each side, used by both render methods.
    */
   private int borderValue = 0;

}
