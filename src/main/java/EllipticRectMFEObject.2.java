/**
 * Holds the grid, the sampled coefficients, the forcing and the boundary fluxes on a rectangular
 * box, and refines them by an integer factor in each direction.
 */
public class EllipticRectMFEObject{
private String coefType;
// sampled coefficients A11..A33 at the cell centers
private double[] asampxx;
private double[] asampxy;
private double[] asampxz;
private double[] asampyx;
private double[] asampyy;
private double[] asampyz;
private double[] asampzx;
private double[] asampzy;
private double[] asampzz;

private String forcingType;
private double[] fsamp; // sample of the forcing function at the cell ctr

private String boundaryEvaluationType;
private double xBoundaryFlux[][];
private double yBoundaryFlux[][];
private double zBoundaryFlux[][];

private double   xl, xr, yl, yr, zl, zr; // x,y,z space coordinates

// data size
private int nx, nxm1, nxp1, nxref;
private int ny, nym1, nyp1, nyref;
private int nz, nzm1, nzp1, nzref;

// cell center nodes
private double x[];
private double y[];
private double z[];
private String fnodex;
private String fnodey;
private String fnodez;

// grid (cell interface) points
private double xgr[];
private double ygr[];
private double zgr[];
private String fgridx;
private String fgridy;
private String fgridz;

/**
 * Cells per z-plane; the refine methods use it as the coarse nx*ny when indexing the sampled
 * arrays.
 */
private int nxny;

private int gridtypex, gridtypey, gridtypez; // type of grid
//  0  -- Uniform given by number of points
//  1  -- Input Array Nodes
//  2  -- Function of Nodes
//  3  -- Input Array Grid
//  4  -- Function of Grids

public void setUpComputationalGrid 
                 (double xl, double xr,
                  double yl, double yr,
                  double zl, double zr,
                  int nx, int ny, int nz, 
                  String xnodeType, String ynodeType, String znodeType,
                  double xarray[], double yarray[], double zarray[],
                  String fnodex, String fnodey, String fnodez,
                  double xarray_grid[],double yarray_grid[],double zarray_grid[],
                  String fgridx, String fgridy, String fgridz){
// If no usable array or function is given for a direction, the grid
// in that direction falls back to the uniform type 0.
gridtypex=0;
       // Type names are compared by calling equals on the argument, so each of the three type
       // strings must be non-null; an unrecognised name leaves the uniform type 0.
       if(xnodeType.equals("INPUT ARRAY NODE")){
            gridtypex=1;
            if(xarray==null) {gridtypex=0;} else
                        {x=sort(xarray); this.nx=x.length; }
       }
       if(xnodeType.equals("FUNCTION NODE")){
            gridtypex=2;
            if(fnodex!=null) {
// Nodes are the function values at the midpoints of nx equal parts of [0,1].
         this.fnodex=fnodex;
         this.nx=nx;
         x=new double[this.nx];          
         // For example, nx=4 gives step 0.25 and nodes f(0.125), f(0.375), f(0.625), f(0.875); xl
         // and xr are f(0) and f(1), so f maps [0,1] onto the domain.
         double step= 1/(double)(this.nx);
         for(int i=0; i<this.nx; i++)
            x[i]=getValueFromString(this.fnodex,(i+0.5)*step,"x");
         this.xl = getValueFromString(this.fnodex,0.0,"x");
         this.xr = getValueFromString(this.fnodex,1.0,"x");
            } else {gridtypex=0;}
     }
     if(xnodeType.equals("INPUT ARRAY GRID")){
          gridtypex=3;
          // Fewer than two grid points define no cell, so such input falls back to the uniform
          // grid; n points give n-1 cells.
          if(xarray_grid==null) {gridtypex=0;} else
           if(xarray_grid.length<2) {gridtypex=0;} else {
              double xs[] = sort(xarray_grid);
              xgr=xs;
              this.nx=xgr.length-1;
           }
     }
     if(xnodeType.equals("FUNCTION GRID")){
         gridtypex=4;
         if(fgridx!=null) {
              this.fgridx=fgridx;
              this.nx=nx;
              xgr= new double[this.nx+1];          
              double step= 1/(double)(this.nx);
              // The loop fills only interior points, e.g. f at 0.25, 0.5, 0.75 for nx=4; the end
              // points are f(0) and f(1).
              for(int i=1; i<this.nx; i++)
                xgr[i]=getValueFromString(this.fgridx,i*step,"x");
                this.xl = getValueFromString(this.fgridx,0.0,"x");
                this.xr = getValueFromString(this.fgridx,1.0,"x");
                xgr[0]=this.xl; 
                xgr[this.nx]=this.xr;
           } else {gridtypex=0;}
     }
gridtypey=0;
       if(ynodeType.equals("INPUT ARRAY NODE")){
            gridtypey=1;
            if(yarray==null) {gridtypey=0;} else
                        {y=sort(yarray); this.ny=y.length; }
       }
       if(ynodeType.equals("FUNCTION NODE")){
            gridtypey=2;
            if(fnodey!=null) {
         this.fnodey=fnodey;
         this.ny=ny;
         y=new double[this.ny];          
         double step= 1/(double)(this.ny);
         for(int i=0; i<this.ny; i++)
            y[i]=getValueFromString(this.fnodey,(i+0.5)*step,"y");
         this.yl = getValueFromString(this.fnodey,0.0,"y");
         this.yr = getValueFromString(this.fnodey,1.0,"y");
            } else {gridtypey=0;}
     }
     if(ynodeType.equals("INPUT ARRAY GRID")){
          gridtypey=3;
          if(yarray_grid==null) {gridtypey=0;} else
           if(yarray_grid.length<2) {gridtypey=0;} else {
              double xs[] = sort(yarray_grid);
              ygr=xs;
              this.ny=ygr.length-1;
           }
     }
     if(ynodeType.equals("FUNCTION GRID")){
         gridtypey=4;
         if(fgridy!=null) {
              this.fgridy=fgridy;
              this.ny=ny;
              ygr= new double[this.ny+1];          
              double step= 1/(double)(this.ny);
              for(int i=1; i<this.ny; i++)
                ygr[i]=getValueFromString(this.fgridy,i*step,"y");
                this.yl = getValueFromString(this.fgridy,0.0,"y");
                this.yr = getValueFromString(this.fgridy,1.0,"y");
                ygr[0]=this.yl;
                ygr[this.ny]=this.yr;
              } else {gridtypey=0; }
      }
gridtypez=0;
       if(znodeType.equals("INPUT ARRAY NODE")){
            gridtypez=1;
            if(zarray==null) {gridtypez=0;} else
                        {z=sort(zarray); this.nz=z.length; }
       }
       if(znodeType.equals("FUNCTION NODE")){
            gridtypez=2;
            if(fnodez!=null) {
         this.fnodez=fnodez;
         this.nz=nz;
         z=new double[this.nz];          
         double step= 1/(double)(this.nz);
         for(int i=0; i<this.nz; i++)
            z[i]=getValueFromString(this.fnodez,(i+0.5)*step,"z");
         this.zl = getValueFromString(this.fnodez,0.0,"z");
         this.zr = getValueFromString(this.fnodez,1.0,"z");
            } else {gridtypez=0;}
     }
     if(znodeType.equals("INPUT ARRAY GRID")){
          gridtypez=3;
          if(zarray_grid==null) {gridtypez=0;} else
           if(zarray_grid.length<2) {gridtypez=0;} else {
              double xs[] = sort(zarray_grid);
              zgr=xs;
              this.nz=zgr.length-1;
           }
     }
     if(znodeType.equals("FUNCTION GRID")){
         gridtypez=4;
         if(fgridz!=null) {
              this.fgridz=fgridz;
              this.nz=nz;
              zgr= new double[this.nz+1];          
              double step= 1/(double)(this.nz);
              for(int i=1; i<this.nz; i++)
                zgr[i]=getValueFromString(this.fgridz,i*step,"z");
                this.zl = getValueFromString(this.fgridz,0.0,"z");
                this.zr = getValueFromString(this.fgridz,1.0,"z");
                zgr[0]=this.zl;
                zgr[this.nz]=this.zr;
              } else {gridtypez=0; }
      }
//----------------------------------------------------------------
// If gridtypex = 0 nx, ny, nz must be known
// if a grid array is used, the size will be updated according to the
//  array used.
       if(gridtypex==0){
		this.nx=nx;
		if (xl < xr){ this.xl=xl; this.xr=xr;}
          else {  this.xl=xr; this.xr=xl;
		 }                     
       }
       if(gridtypey==0){
		this.ny=ny;
		if (yl < yr){ this.yl=yl; this.yr=yr;}
         else {  this.yl=yr; this.yr=yl;
		}                     
        }
       if(gridtypez==0){
		this.nz=nz;
		if (zl < zr){ this.zl=zl; this.zr=zr;}
          else {  this.zl=zr; this.zr=zl;
		}                      
       }       
       // For example, x = {1, 2, 4} gives xl = 0.5*(3-2) = 0.5 and xr = 0.5*(12-2) = 5, half the
       // end spacing outside the end nodes.
       if(gridtypex==1){ // ARRAY NODE: boundaries half a cell beyond the end nodes
	if(this.nx>1) {
                  this.xl=0.5*(3.0*x[0]-x[1]);
                  this.xr=0.5*(3.0*x[this.nx-1]-x[this.nx-2]);
            } else {
		  // With a single node the interval is [0, 2*x[0]], so the node sits at its center; e.g.
		  // x[0]=3 gives [0, 6].
		  this.xr=2.0*x[0];
		  this.xl=2.0*x[0]-this.xr; }
      	 }              		
       if(gridtypey==1){
	if(this.ny>1) {
                  this.yl=0.5*(3.0*y[0]-y[1]);
                  this.yr=0.5*(3.0*y[this.ny-1]-y[this.ny-2]);
            } else {
		  this.yr=2.0*y[0];
		  this.yl=2.0*y[0]-this.yr; }
     	}              		
       if(gridtypez==1){
	if(this.nz>1) {
                  this.zl=0.5*(3.0*z[0]-z[1]);
                  this.zr=0.5*(3.0*z[this.nz-1]-z[this.nz-2]);
            } else {
		  this.zr=2.0*z[0];
		  this.zl=2.0*z[0]-this.zr; }
    	}              		
      if(gridtypex==3){ // ARRAY GRID non-uniform
               this.xl = xgr[0];
               this.xr = xgr[this.nx];
     }              		
      if(gridtypey==3){ // ARRAY GRID non-uniform
               this.yl = ygr[0];
               this.yr = ygr[this.ny];
     }              		
      if(gridtypez==3){ // ARRAY GRID non-uniform
               this.zl = zgr[0];
               this.zr = zgr[this.nz];
     }              		
      if(gridtypex==4){ // GRID FUNCTION
              // xl and xr have been set already
     }              		
      if(gridtypey==4){ // GRID FUNCTION
              // yl and yr have been set already
     }              		
      if(gridtypez==4){ // GRID FUNCTION
              // zl and zr have been set already
     } 

     // These derived sizes must be recomputed whenever nx, ny or nz change; refineGrid does the
     // same.
     nxp1=this.nx+1; nxm1 = this.nx-1;
     nyp1=this.ny+1; nym1 = this.ny-1;
     nzp1=this.nz+1; nzm1 = this.nz-1;
} // End Method setUpComputationalGrid
/**
 * The nx, ny, nz arguments are the coarse cell counts the sampled arrays were built for.
 */
private void  setComputationalRefinement  ( int nxref, int nyref, int nzref,
                                      int nx, int ny, int nz){
// Refinement factors below 1 are taken as 1 (no refinement).
       if(nxref > 0) this.nxref=nxref; else this.nxref=1;
       if(nyref > 0) this.nyref=nyref; else this.nyref=1;
       if(nzref > 0) this.nzref=nzref; else this.nzref=1;
       // Nothing is refined unless at least one factor exceeds 1. refineGrid runs last because it
       // rescales this.nx, this.ny, this.nz, which the other refine methods still use as coarse
       // sizes when indexing.
       if(this.nxref*this.nyref*this.nzref > 1) {
           refineCoefficient (nx, ny, nz); 
           refineForcingFunction (nx, ny, nz); 
           refineBoundaryConditions (nx, ny, nz);
           refineGrid (nx, ny, nz); 
       }
} // Method setComputationalRefinement
public void refineCoefficient (int nx, int ny, int nz){
// Every coarse cell value is copied to its nxref x nyref x nzref fine cells.
     if(coefType.equals("SYMBOLIC")) return; // Symbolic case is evaluated directly
     int nxn = nxref*nx;
     int size = nxn*(nyref*ny)*(nzref*nz);
     int nxnyn = nxref*nx*nyref*ny; // fine cells in one z-plane
     double[] refxx = new double[size];
     double[] refxy = new double[size];
     double[] refxz = new double[size];
     double[] refyx = new double[size];
     double[] refyy = new double[size];
     double[] refyz = new double[size];
     double[] refzx = new double[size];
     double[] refzy = new double[size];
     double[] refzz = new double[size];
     // The coarse index is ic + jc*this.nx + kc*nxny, so this.nx and nxny must still hold the
     // coarse sizes here. The fine index is ir + ic*nxref + (jr + jc*nyref)*nxn + (kr +
     // kc*nzref)*nxnyn. For example, with nx=ny=nz=2 and every factor 2, coarse cell 1 goes to
     // fine cells 2, 3, 6, 7, 18, 19, 22, 23.
     for(int kc=0; kc < nz; kc++){ int indk=kc*nxny;
       for(int kr=0; kr<nzref; kr++){ int indkr=kr*nxnyn+kc*nzref*nxnyn;
         for(int jc=0; jc < ny; jc++){ int indj=jc*this.nx+indk;
           for(int jr=0; jr<nyref; jr++){ int indjr=jr*nxn+jc*nyref*nxn+indkr;
             for(int ic=0; ic<nx; ic++) { int ind=ic+indj;
               for(int ir=0; ir<nxref; ir++) { int indr=ir+ic*nxref+indjr;
                      refxx[indr]=asampxx[ind];
                      refxy[indr]=asampxy[ind];
                      refxz[indr]=asampxz[ind];
                      refyx[indr]=asampyx[ind];
                      refyy[indr]=asampyy[ind];
                      refyz[indr]=asampyz[ind];
                      refzx[indr]=asampzx[ind];
                      refzy[indr]=asampzy[ind];
                      refzz[indr]=asampzz[ind];
                  } // ir
                }  // ic
              }  // jr
            } // jc
          }  // kr
        }  // kc
    asampxx=refxx;
    asampxy=refxy;
    asampxz=refxz;
    asampyx=refyx;
    asampyy=refyy;
    asampyz=refyz;
    asampzx=refzx;
    asampzy=refzy;
    asampzz=refzz;
} // Method refineCoefficient
public void refineForcingFunction (int nx, int ny, int nz){
     // Symbolic and point-source forcing is left as it is; only sampled cell values are copied to
     // the fine cells.
     if(forcingType.equals("SYMBOLIC")) return;
     if(forcingType.equals("POINT_SOURCE")) return;
     int nxn = nxref*nx;
     int size = nxn*(nyref*ny)*(nzref*nz);
     int nxnyn = nxref*nx*nyref*ny; // fine cells in one z-plane
     double[] fsampbis = new double[size];
     for(int kc=0; kc < nz; kc++){ int indk=kc*nxny;
       for(int kr=0; kr<nzref; kr++){ int indkr=kr*nxnyn+kc*nzref*nxnyn;
         for(int jc=0; jc < ny; jc++){ int indj=jc*this.nx+indk;
           for(int jr=0; jr<nyref; jr++){ int indjr=jr*nxn+jc*nyref*nxn+indkr;
             for(int ic=0; ic<nx; ic++) { int ind=ic+indj;
               for(int ir=0; ir<nxref; ir++) {
                      fsampbis[ir+ic*nxref+indjr]=fsamp[ind];
                  } // ir
                } // ic
              }  // jr
            }  // jc
          }  // kr
        }  // kc
     fsamp=fsampbis;
} // .........................................................
public void refineBoundaryConditions(int nx, int ny, int nz){
     // Each flux array keeps its two rows and is reallocated to the fine face count of its
     // direction, e.g. ny=nz=2 with nyref=nzref=2 gives 16 entries per x row.
     if(boundaryEvaluationType.equals("SYMBOLIC")) return;
     int nxn = nxref*nx;
     int nyn = nyref*ny;
     int nzn = nzref*nz;
     int nxyzn = nxn*nyn*nzn;
     int nxnymin = nx*ny;
     int nxymin = nxref*nx*nyref*ny;
     int nynzmin = ny*nz;
     int nyzmin = nyref*ny*nzref*nz;
     int nznxmin = nz*nx;
     int nzxmin = nzref*nz*nxref*nx;
     double[][] xFluxbis = new double[2][nyzmin];
     double[][] yFluxbis = new double[2][nzxmin];
     double[][] zFluxbis = new double[2][nxymin];
     for(int kc=0; kc < nz; kc++){ int indk = kc*nxnymin;
       for(int kr=0; kr < nzref; kr++){ int indkr = kr*nxymin;
         for(int jc=0; jc < ny; jc++){ int ind = jc*this.nx+indk;
           for(int jr=0; jr < nyref; jr++){ int indr = jr*nxn+indkr;
                     xFluxbis[0][indr] = xBoundaryFlux[0][ind];
                     xFluxbis[1][indr] = xBoundaryFlux[1][ind];
              } // jr
           }  // jc
         }  // kr
       }  // kc
     for(int ic=0; ic < nx; ic++){ int indi = ic*nynzmin;
       for(int ir=0; ir < nxref; ir++){ int indir = ir*nyzmin;
         for(int kc=0; kc < nz; kc++){ int ind = kc*this.ny+indi;
           for(int kr=0; kr < nzref; kr++){ int indr = kr*nyn+indir;
                     yFluxbis[0][indr] = yBoundaryFlux[0][ind];
                     yFluxbis[1][indr] = yBoundaryFlux[1][ind];
              } // kr
           }  // kc
         }  // ir
       }  // ic
     for(int jc=0; jc < ny; jc++){ int indj = jc*nznxmin;
       for(int jr=0; jr < nyref; jr++){ int indjr = jr*nzxmin;
         for(int ic=0; ic < nx; ic++){ int ind = ic*this.nz+indj;
           for(int ir=0; ir < nxref; ir++){ int indr = ir*nzn+indjr;
                     zFluxbis[0][indr] = zBoundaryFlux[0][ind];
                     zFluxbis[1][indr] = zBoundaryFlux[1][ind];
              } // ir
           }  // ic
         }  // jr
       }  // jc
     xBoundaryFlux = xFluxbis;
     yBoundaryFlux = yFluxbis;
     zBoundaryFlux = zFluxbis;
} // Finish...............
public void refineGrid(int nx, int ny, int nz){
    if(gridtypex==1){
     /* The node array is extended by one mirrored node at each end; every
        cell between neighbouring midpoints is split into nxref equal parts
        whose centers become the new nodes.
    */
        double xgb[] = new double[nxref*nx];
	// This needs at least two nodes, because the mirrored end nodes read x[1] and x[nx-2]. For
	// example, x = {0, 1, 3} with nxref=2 gives Xd = {-1, 0, 1, 3, 5}. The first cell [-0.5, 0.5]
	// gives nodes -0.25 and 0.25, and the second cell [0.5, 2] gives 0.875 and 1.625.
	double Xd[] = new double[nx+2];
	Xd[0]=x[0]-(x[1]-x[0]);
        for(int k=1; k<=nx; k++) { Xd[k]=x[k-1];}
	Xd[nx+1]=x[nx-1]+(x[nx-1]-x[nx-2]);
         for(int k=1; k<=nx; k++) {   
   	   double XGd=0.5*(Xd[k]+Xd[k-1]);
   	   double delta=(0.5*(Xd[k+1]+Xd[k])-XGd)/nxref; 
         for (int ml=0; ml<nxref; ml++){
                     xgb[(k-1)*nxref+ml]=XGd+(ml+0.5)*delta;
                 }  // end for ml
                } // end for k
	   x=xgb;
	   this.nx=x.length; 
     } // end node array
    if(gridtypex==3){
           // Each cell is split into nxref equal parts and the original points are kept; e.g. xgr
           // = {0, 1, 3} with nxref=2 becomes {0, 0.5, 1, 2, 3}.
           double xgb[] = new double[nxref*nx+1]; // n+1 points xgr are already ordered
          	  int nx0=0;
                  xgb[nx0]=xgr[0];
          	   for(int i=0; i<nx; i++){
			double ds=(xgr[i+1]-xgr[i])/nxref;
              	    for (int np=1; np <= nxref; np++){
			nx0=nx0+1;
                     	xgb[nx0]=xgr[i]+np*ds;
            		} // np 
             } // i
           xgr=xgb;
           this.nx=xgr.length-1;
     } // end non-uniform grid
    if(gridtypey==1){
        double ygb[] = new double[nyref*ny];
	// Same node refinement as in x; it needs at least two y nodes.
	double Xd[] = new double[ny+2];
	Xd[0]=y[0]-(y[1]-y[0]);
        for(int k=1; k<=ny; k++) { Xd[k]=y[k-1];}
	Xd[ny+1]=y[ny-1]+(y[ny-1]-y[ny-2]);
         for(int k=1; k<=ny; k++) {   
   	   double XGd=0.5*(Xd[k]+Xd[k-1]);
   	   double delta=(0.5*(Xd[k+1]+Xd[k])-XGd)/nyref; 
         for (int ml=0; ml<nyref; ml++){
                     ygb[(k-1)*nyref+ml]=XGd+(ml+0.5)*delta;
                 }  // end for ml
                } // end for k
	   y=ygb;
	   this.ny=y.length; 
     } // end node array
    if(gridtypey==3){
           // Same grid splitting as in x, keeping the original y points.
           double ygb[] = new double[nyref*ny+1]; // n+1 points ygr are already ordered
          	  int nx0=0;
                  ygb[0]=ygr[0];
          	   for(int i=0; i<ny; i++){
			double ds=(ygr[i+1]-ygr[i])/nyref;
              	    for (int np=1; np <= nyref; np++){
			nx0=nx0+1;
                     	ygb[nx0]=ygr[i]+np*ds;
            		} // np 
             } // i
           ygr=ygb;
           this.ny=ygr.length-1;
     } // end non-uniform grid
    if(gridtypez==1){
        double zgb[] = new double[nzref*nz];
	// Same node refinement as in x; it needs at least two z nodes.
	double Xd[] = new double[nz+2];
	Xd[0]=z[0]-(z[1]-z[0]);
        for(int k=1; k<=nz; k++) { Xd[k]=z[k-1];}
	Xd[nz+1]=z[nz-1]+(z[nz-1]-z[nz-2]);
         for(int k=1; k<=nz; k++) {   
   	   double XGd=0.5*(Xd[k]+Xd[k-1]);
   	   double delta=(0.5*(Xd[k+1]+Xd[k])-XGd)/nzref; 
         for (int ml=0; ml<nzref; ml++){
                     zgb[(k-1)*nzref+ml]=XGd+(ml+0.5)*delta;
                 }  // end for ml
                } // end for k
	   z=zgb;
	   this.nz=z.length; 
     } // end node array
    if(gridtypez==3){
           // Same grid splitting as in x, keeping the original z points.
           double zgb[] = new double[nzref*nz+1]; // n+1 points zgr are already ordered
          	  int nx0=0;
                  zgb[0]=zgr[0];
          	   for(int i=0; i<nz; i++){
			double ds=(zgr[i+1]-zgr[i])/nzref;
              	    for (int np=1; np <= nzref; np++){
			nx0=nx0+1;
                     	zgb[nx0]=zgr[i]+np*ds;
            		} // np 
             } // i
           zgr=zgb;
           this.nz=zgr.length-1;
     } // end non-uniform grid
     this.nx = nxref*this.nx;
     this.ny = nyref*this.ny;
     this.nz = nzref*this.nz;
     nxp1 = this.nx+1; nxm1 = this.nx-1;
     nyp1 = this.ny+1; nym1 = this.ny-1;
     nzp1 = this.nz+1; nzm1 = this.nz-1;
} // Finished Method for Grid Function Update............................
} // End Class EllipticRectMFEObject
