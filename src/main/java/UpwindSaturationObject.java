import java.awt.Frame;
import java.awt.Image;
import java.awt.TextArea;
import java.io.File;
import java.io.IOException;

/**
 * Approximate the solution of
 * du/dt + grad(u(x) \cdot v(x) ) = s(x) on a rectangular grid with no flow
 * boundary conditions. Here s(x) is represented by a collection of
 * point sources.
 * <p>
 * Here we use a time split algorithm to advance u over a time step.
 * Ignoring the point sources, we solve the sequence
 * u_t + (u(x)v_1(x))_{x_1} = 0
 * u_t + (u(x)v_2(x))_{x_2} = 0
 * u_t + (u(x)v_3(x))_{x_3} = 0  (for 3D)
 * using first order upwinding in space and time. Cells containing a point
 * source are then set to the source value.
 * <p>
 * Cell data is numbered with x varying fastest, then y, then z; ie the
 * cell (ix, iy, iz) has index ix + iy*nx + iz*nx*ny.
 * <p>
 * The grid lines are taken from the calling program; here only the cell
 * widths and midpoints are computed.
 * <p>The velocity fields velx, vely and velz are given on the grid lines and
 * have (nx+1)*ny*nz, nx*(ny+1)*nz and nx*ny*(nz+1) entries respectively.
 * <p>
 * The class supports an output TextArea for messages.
 */

public class UpwindSaturationObject {

    /* nx for cell variables,  nx+1 for x-grid, ny for cell variables, ny+1 for y-grid */
    private int nxm1;
    private int nym1;
    private int nzm1;
    private int nx;
    private int ny;
    private int nz;
    private int nxp1;
    private int nyp1;
    private int nzp1;
    private int nnp;

    private int nxny;  // # of unkns in each Z slice

    private int nvelx;
    private int nvely;
    private int nvelz;
    
    private double[] xgr, ygr, zgr;                                            // coordinates of grid lines
    private double[] x, y, z;                                                  // 1D cell midpoint coordinates
    private double[] dx, dy, dz;                                               // cell thicknesses

    /**
     * All arrays are copied, so later changes by the caller have no effect. Throws if any array is
     * null, if its length does not match the grid sizes, or if ts is not positive. A ts larger
     * than the computed stable step is reduced to it.
     */
    public UpwindSaturationObject(double[] initialCondition,
                                  PointSources ps,
                                  int nxp, int nyp, int nzp,
                                  double[] xgrid,
                                  double[] ygrid,
                                  double[] zgrid,
                                  double[] velocityX,
                                  double[] velocityY,
                                  double[] velocityZ,
                                  double ts,
                                  TextArea output)
            throws WellPosedProblemException {

        setOutputArea( output );
        // This first message replaces any text already in the area; later ones append.
        outputMessage( "\nBeginning MFE Solution of the Elliptic Problem.....\n",
                       false );

        outputMessage( "\nStarting UpwindSaturationObject\n", false );

        if( initialCondition == null )
            throw new WellPosedProblemException(
                    "Null initial condition on the unknown");

        pointSources = ps;
        // An empty set lets update loop over zero sources instead of testing for null.
        if( pointSources == null ) pointSources = new PointSources();

        nx = nxp;
        ny = nyp;
        nz = nzp;

        nxny = nx*ny;
        nnp = nxny*nz;
        if( initialCondition.length != nnp )
            throw new WellPosedProblemException(
                    "Initial condition on the unknown has incompatible dimension");

        uold = new double[nnp];
        unew = new double[nnp];

        for( int i = 0; i < nnp; ++i )
            uold[i] = initialCondition[i];        // just copies the contents
                                       // of initialCondition to uold
                                       // no memory is shared

        nxm1 = nx - 1;        // just to be user friendly
        nym1 = ny - 1;
        nzm1 = nz - 1;
        nxp1 = nx + 1;
        nyp1 = ny + 1;
        nzp1 = nz + 1;

        if( xgrid == null )
            throw new WellPosedProblemException(
                    "Null x-grid" );

        if( xgrid.length != nxp1 )
            throw new WellPosedProblemException(
                    "x-grid has incompatible dimension" );

        xgr = new double[nxp1];
        for( int i = 0; i < nxp1; ++i ) xgr[i] = xgrid[i];      // copys data

        if( ygrid == null )
            throw new WellPosedProblemException(
                    "Null y-grid" );

        if( ygrid.length != nyp1 )
            throw new WellPosedProblemException(
                    "y-grid has incompatible dimension" );

        ygr = new double[nyp1];
        for( int i = 0; i < nyp1; ++i ) ygr[i] = ygrid[i];

        if( zgrid == null )
            throw new WellPosedProblemException(
                    "Null z-grid" );

        if( zgrid.length != nzp1 )
            throw new WellPosedProblemException(
                    "z-grid has incompatible dimension" );

        zgr = new double[nzp1];
        for( int i = 0; i < nzp1; ++i ) zgr[i] = zgrid[i];

        nvelx = nxp1*ny*nz;
        nvely = nx*nyp1*nz;
        nvelz = nx*ny*nzp1;

        if( velocityX == null )
            throw new WellPosedProblemException(
                    "Null x-velocity" );
        if( velocityX.length != nvelx )
            throw new WellPosedProblemException(
                    "x-velocity has incompatible dimension" );
        velx = new double[nvelx];
        for( int i = 0; i < nvelx; ++i ) velx[i] = velocityX[i];


        if( velocityY == null )
            throw new WellPosedProblemException(
                    "Null y-velocity" );
        if( velocityY.length != nvely )
            throw new WellPosedProblemException(
                    "y-velocity has incompatible dimension" );
        vely = new double[nvely];
        for( int i = 0; i < nvely; ++i ) vely[i] = velocityY[i];


        if( velocityZ == null )
            throw new WellPosedProblemException(
                    "Null z-velocity" );
        if( velocityZ.length != nvelz )
            throw new WellPosedProblemException(
                    "z-velocity has incompatible dimension" );
        velz = new double[nvelz];
        for( int i = 0; i < nvelz; ++i ) velz[i] = velocityZ[i];

        outputMessage("Computing the grid for the approximation" );
        // computeGrid must run before resetTimeStep, which reads the cell widths dx, dy and dz.
        computeGrid();

        outputMessage("Computing the time step for approximation" );
        /* we do allow them to set the time step */
        if( ts <= 0 )
            throw new WellPosedProblemException( "bad time step" );
            
        tstep = ts;
        // Caps ts at the stable step; with a 5x5x1 unit grid and speed 1 this gives 0.1.
        resetTimeStep( true );

        ugridx = new double[ nvelx ];
        ugridy = new double[ nvely ];
        ugridz = new double[ nvelz ];
    }

    private void setOutputArea( TextArea out ){
        outputArea = out;
    }

    private void outputMessage( String message ){
        outputMessage( message, true );
    }

    private void outputMessage( String message, boolean append ){
        if( outputArea == null ) return;
        if( append )
            outputArea.append( message );
        else
            outputArea.setText( message );
        outputArea.append("\n");
        // A position past the end puts the caret at the end, keeping the latest message in view.
        outputArea.setCaretPosition(10000000);
    }

    /**
     * This only lowers tstep to the stable step and never raises it. A fixed step set by
     * setFixedTimeStep then overrides either value, even if it is larger.
     */
    public void resetTimeStep( boolean computeNewTimeStep ){
        double tsCalc;
        if( computeNewTimeStep ){
            tsCalc = computeTimeStep();
            if( tstep > tsCalc ) tstep = tsCalc;
        }

        if( useFixedTimeStep == true ){
            tstep = fixedTimeStep;
        }

    }

    /**
     * Stable step for the explicit upwind sweeps is factor*min cell width/max |velocity|. For
     * example, 5x5x1 cells of width 0.2 with max speed 1 give a factor of 2*0.5*0.5=0.5 and a step
     * of 0.1. If every velocity is zero the division gives infinity, and resetTimeStep then leaves
     * tstep unchanged.
     */
    public double computeTimeStep(){
      double vmax;
      double val;
      vmax = 0.0;
      for( int i = 0; i < nvelx; ++i ){
        val = Math.abs( velx[i] );
        if( val > vmax ) vmax = val;
      }
      for( int i = 0; i < nvely; ++i ){
        val = Math.abs( vely[i] );
        if( val > vmax ) vmax = val;
      }
      for( int i = 0; i < nvelz; ++i ){
        val = Math.abs( velz[i] );
        if( val > vmax ) vmax = val;
      }

      // now find the minimum "size" of the cells
      double cellSize = dx[0];
      for( int i = 0; i < nx; ++i ){
          val = Math.abs( dx[i] );
          if( val < cellSize ) cellSize = val;
      }
      for( int i = 0; i < ny; ++i ){
          val = Math.abs( dy[i] );
          if( val < cellSize ) cellSize = val;
      }
      for( int i = 0; i < nz; ++i ){
          val = Math.abs( dz[i] );
          if( val < cellSize ) cellSize = val;
      }

      // now compute the time step and return it;
      // the factor is halved for each direction with more than one cell
      double rval = 2.0;
      // A direction with a single cell does not count, so a grid with nz=1 uses 0.5, a 1D grid
      // uses 1.0 and a full 3D grid uses 0.25.
      if( nx > 1 ) rval *= 0.5;
      if( ny > 1 ) rval *= 0.5;
      if( nz > 1 ) rval *= 0.5;
      return rval*cellSize/vmax;
    }

    /**
     * This turns fixed mode on even when tsl is not positive, and in that case the previous
     * fixedTimeStep is kept.
     */
    public void setFixedTimeStep( double tsl ){
        useFixedTimeStep = true;
        if( tsl > 0 ){
            fixedTimeStep = tsl;
        }
    }

    public void setPointSource( PointSources ps ){
        pointSources = ps;    // sets the member point sources
    }                         // equal to the object ps

    /**
     * Expects x, y, z and value in that order; null or any other length is ignored without error.
     */
    public void addPointSource( double[] psData ){
      if( psData == null ) return;
      if( psData.length != 4 ) return;

      pointSources.addSource( psData[0], psData[1], psData[2], psData[3] );
    }

    public void addPointSource( double xCoord, double yCoord, double zCoord,
                                double value ){
      double[] data = new double[4];
      data[0] = xCoord;
      data[1] = yCoord;
      data[2] = zCoord;
      data[3] = value;
      addPointSource(data);
    }

    // computes the cell widths dx, dy, dz and the cell midpoints x, y, z
    // from the grid lines
    public void computeGrid(){
        // dx just next x minus this x
        dx = new double[nx];
        // With xgr = 0, 0.2, ..., 1 each dx is 0.2, and x runs 0.1, 0.3, ..., 0.9.
        for( int i = 0; i < nx; ++i ) dx[i] = xgr[i+1] - xgr[i];
        // same for dy
        dy = new double[ny];
        for( int i = 0; i < ny; ++i ) dy[i] = ygr[i+1] - ygr[i];
        // same for dz
        dz = new double[nz];
        for( int i = 0; i < nz; ++i ) dz[i] = zgr[i+1] - zgr[i];

        // x is just average
        x = new double[nx];
        for( int i = 0; i < nx; ++i ) x[i] = 0.5*(xgr[i+1] + xgr[i]);
        // same for y
        y = new double[ny];
        for( int i = 0; i < ny; ++i ) y[i] = 0.5*(ygr[i+1] + ygr[i]);
        // same for z
        z = new double[nz];
        for( int i = 0; i < nz; ++i ) z[i] = 0.5*(zgr[i+1] + zgr[i]);

    }

    /**
     * Always returns true. The first call advances from the initial condition, and each later call
     * first moves the previous unew into uold.
     */
    public boolean takeAStep( boolean computeNewTimeStep ){

        outputMessage( "Taking a Step in UpwindSaturationObject", false );
        if( stepTaken ){  // a step was taken before, so start from its new solution
            for( int i = 0; i < nnp; ++i ) uold[i] = unew[i];
            stepTaken = false;
        }

        outputMessage( "Computing Grid Line Flux in UpwindSaturationObject" );
        computeGridFlux();

        outputMessage( "Computing Update in UpwindSaturationObject" );
        update( computeNewTimeStep );

        return true;
    }

    // compute the fluxes on the grid line; these are seperated for
    // each direction
    public void computeGridFlux(){

        // Face arrays use a different layout for each direction, each with its own direction
        // varying fastest. x faces are iz*nxp1*ny + iy*nxp1 + ix, y faces are ix*nyp1*nz + iz*nyp1
        // + iy, and z faces are iy*nx*nzp1 + ix*nzp1 + iz. The velocities passed in must follow
        // the same layouts, while cells stay at ix + iy*nx + iz*nxny.
        int a, ag;
        int b, bg;
        int c, cg;

        // X gets computed first
        // loops over the z slices
        for( int tall = 0; tall < nz; ++tall ){
            // now loop over the width of nodes
            a = tall*nxp1*ny;    // so x-grid line flux to the correct "level"
            ag = tall*nxny;      // gets at correct level for adjacent cell centered u
            for( int wide = 0; wide < ny; ++wide ){
                b = wide*nxp1 + a;   // b goes 0 to nxp1 for a grid line's vel index
                bg = wide*nx + ag;   // goes 0 to nx for cell centered u index
                // the left end is just given by x -direction advection
                ugridx[b] = uold[bg]*velx[b];       // gets left end point conditions
                for( int i = 1; i < nx; ++i ){
                    // b and bg are like a whiteboard or counter and these
                    // just interleave us between the cell and grid line
                    // layouts; c and cg are chasing b and bg
                    c = i + b;
                    // Face i lies between cells i-1 and i. For velocity >= 0 the left cell is
                    // upwind, otherwise the right one. Zero velocity takes the left cell but gives
                    // zero flux either way.
                    cg = i + bg;
                    // choose the value uold from the upwind direction; ie left
                    if( velx[c] >= 0 )
                        ugridx[c] = uold[cg-1]*velx[c];
                    else
                        ugridx[c] = uold[cg]*velx[c];
                }
                // here we just advect the end point
                ugridx[b+nx] = uold[bg+nxm1]*velx[b+nx];    // right end conditions

            }
        }

        // Y gets computed second
        // loops over x positions
        for( int tall = 0; tall < nx; ++tall ){
            // now loop over the depth of nodes
            a = tall*nyp1*nz;   // goes to the correct level (ie, nx subblocks)
            ag = tall;              // x position of the cell centered u
            for( int depth = 0; depth < nz; ++depth ){  // depth is now our z position
                b = depth*nyp1 + a;  // b goes nyp1 times for each subinterval of
                                    // y
                bg = depth*nxny + ag;  // for unkn multiply depth by nxny = nx*ny
                // the left end is just given by y -direction advection
                ugridy[b] = uold[bg]*vely[b];
                for( int i = 1; i < ny; ++i ){
                    c = i + b;
                    // Neighbouring cells in y are nx apart, so the lower cell of face i is cg-nx.
                    cg = i*nx + bg;
                    // still choosing from which cell to do upwind from
                    if( vely[c] >= 0 )
                        ugridy[c] = uold[cg-nx]*vely[c];
                    else
                        ugridy[c] = uold[cg]*vely[c];
                }
                // so here we just advect the end point
                ugridy[b+ny] = uold[bg+nym1*nx]*vely[b+ny];    // right end conditions
            }
        }

        // Z gets computed third
        for( int tall = 0; tall < ny; ++tall ){
            // now loop over the width of nodes
            a = tall*nx*nzp1;    // so z-grid line flux to the correct "level"
            ag = tall*nx;      // gets at correct level for adjacent cell centered u
            for( int wide = 0; wide < nx; ++wide ){
                b = wide*nzp1 + a;   // b goes 0 to nzp1 for a grid line's vel index
                bg = wide + ag;      // goes 0 to nx for cell centered u index
                // the bottom end is just given by z -direction advection
                ugridz[b] = uold[bg]*velz[b];       // gets bottom end point conditions
                for( int i = 1; i < nz; ++i ){
                    // b and bg are like a whiteboard or counter and these
                    // just interleave us between the cell and grid line
                    // layouts; c and cg are chasing b and bg
                    c = i + b;
                    // Neighbouring cells in z are nxny apart, so the lower cell of face i is
                    // cg-nxny.
                    cg = i*nxny + bg;
                    // choose the value uold from the upwind direction
                    if( velz[c] >= 0 )
                        ugridz[c] = uold[cg-nxny]*velz[c];
                    else
                        ugridz[c] = uold[cg]*velz[c];
                }
                ugridz[b+nz] = uold[bg+nzm1*nxny]*velz[b+nz];
            }
        }

    }

    // using the upwind flux fluxes we approximate the differences in
    // the x-then y-then z-directions, rather than do it all at once
    public void update( boolean computeNewTimeStep ){
        // first reset the time step in case we computing a new time step
        resetTimeStep( computeNewTimeStep );

        int xa, xag, xb, xbg, xc, xcg;
        int ya, yag, yb, ybg, yc, ycg;
        int za, zag, zb, zbg, zc, zcg;

        // stepTaken is set at the end of this method and cleared only by takeAStep, so repeated
        // calls do not advance twice. tstep has already been reset above even when this returns.
        if( stepTaken == true ) return;    // just return if nothing to do

        // advect over the time step in the x-direction
        // first loop over cells

        // loops over the z slices
        for( int tall = 0; tall < nz; ++tall ){
            // now loop over the width of nodes
            xa = tall*nxp1*ny;    // so x-grid line flux to the correct "level"
            xag = tall*nxny;      // gets at correct level for adjacent cell centered u
            for( int wide = 0; wide < ny; ++wide ){
                xb = wide*nxp1 + xa;   // b goes 0 to nxp1 for a grid line's vel index
                xbg = wide*nx + xag;   // goes 0 to nx for cell centered u index
                for( int i = 0; i < nx; ++i ){
                    xc = i + xb;
                    xcg = i + xbg;
                    // The x sweep reads uold, and the y and z sweeps below add onto unew in place.
                    // All three sweeps use fluxes that computeGridFlux built from uold before this
                    // update.
                    unew[xcg] = uold[xcg] - tstep*(ugridx[xc+1]-ugridx[xc])/dx[i];
                }
            }
        }

        // now do Y direction
        // loop over x positions
        for( int tall = 0; tall < nx; ++tall ){
            // now loop over the depth of nodes
            ya = tall*nyp1*nz;   // goes to the correct level (ie, nx subblocks)
            yag = tall;              // x position of the cell centered u
            for( int depth = 0; depth < nz; ++depth ){  // depth is now our z position
                yb = depth*nyp1 + ya;  // b goes nyp1 times for each subinterval of
                                    // y
                ybg = depth*nxny + yag;  // for unkn multiply depth by nxny = nx*ny
                for( int i = 0; i < ny; ++i ){
                    yc = i + yb;
                    ycg = i*nx + ybg;
                    unew[ycg] = unew[ycg] - tstep*(ugridy[yc+1]-ugridy[yc])/dy[i];
                }
            }
        }

        // now Z, loops over y slices
        for( int tall = 0; tall < ny; ++tall ){
            // now loop over the width of nodes
            za = tall*nx*nzp1;    // so z-grid line flux to the correct "level"
            zag = tall*nx;      // gets at correct level for adjacent cell centered u
            for( int wide = 0; wide < nx; ++wide ){
                zb = wide*nzp1 + za;   // b goes 0 to nzp1 for a grid line's vel index
                zbg = wide + zag;      // goes 0 to nx for cell centered u index
                for( int i = 0; i < nz; ++i ){
                    zc = i + zb;
                    zcg = i*nxny + zbg;
                    unew[zcg] = unew[zcg] - tstep*(ugridz[zc+1]-ugridz[zc])/dz[i];
                }
            }
        }

        // now set unew in the cells containing the source
        // points to the source values
        int numberOfSourcePoints = pointSources.getNumberOfSources();
        double[] sourceData;
        for( int i = 0; i < numberOfSourcePoints; ++i ){
            sourceData = pointSources.getSource(i);
            // change all the pertinent elements of unew to the source value
            for( int tall = 0; tall < nz; ++tall ){
                // Bounds are closed, so a source lying on a shared grid line sets the cells on
                // both sides, and a source outside the grid sets none.
                if( sourceData[2] >= zgr[tall] && sourceData[2] <= zgr[tall+1] ){
                    // we have found the appropriate level, we must scan thru
                    // the active slices and set the sourced element of unew
                    za = tall*nxny;
                    for( int wide = 0; wide < ny; ++wide ){
                        if( sourceData[1] >= ygr[wide] &&
                            sourceData[1] <= ygr[wide+1] )
                        {
                            // have found the appropriate row, so get its
                            // row number
                            zb = wide*nx + za;     // za was the level offset
                                                  // zb is the row offset
                            // now just find out which column to take
                            for( int r = 0; r < nx; ++r ){
                                if( sourceData[0] >= xgr[r] && sourceData[0] <= xgr[r+1] )
                                {
                                   zc = r + zb;
                                   // This overwrites the advected value. Sources are applied after
                                   // all three sweeps, so each step ends with those cells at the
                                   // source value.
                                   unew[zc] = sourceData[3];
                                }
                            }
                        } // end if find appropriate row - +row number
                    }
                } // end if found the appropriate "level"
            }
        }  // loops over value in source, ie next sources
        stepTaken = true;
    }


    /**
     * Returns a copy; before any step it is all zeros.
     */
    public double[] getUnew(){
        double[] sol = new double[nnp];
        for( int i = 0; i < nnp; ++i ) sol[i] = unew[i];
        return sol;
    }

    public Image getSolPPMImageXY( Frame frame, int level ){
        if( level < 0 || level >= nz ) return null;
        // For increasing zgr the cell midpoint lies inside its own level, so the double overload
        // picks that level back.
        return getSolPPMImageXY( frame, z[level] );
    }

    public Image getSolPPMImageXY( Frame frame, double zVal ){
        outputMessage( "Building Image in UpwindSaturationObject", false );
        if( unew == null ) return null;

        if( zgr == null ) return null;
        int level = 0;
        // A value below the grid gives level 0, one at or above the top line gives nz-1, and
        // otherwise the cell with zgr[i] <= zVal < zgr[i+1] is chosen.
        if( zVal < zgr[0] ) level = 0;
        for( int i = 0; i < nz; ++i )
            if( zVal >= zgr[i] && zVal < zgr[i+1] ) level = i;
        if( zVal >= zgr[nz] ) level = nz-1;

        double[] pixelData = new double[nxny];

        int startPointPixelData;
        // Copies one z slice with x varying fastest, as in unew.
        startPointPixelData = level*nxny;       // select appropriate level
        for( int i = 0; i < ny; ++i ){
            int j = i*nx;
            for( int k = 0; k < nx; ++k ){
                pixelData[k + j] = unew[k + j + startPointPixelData];
            }
        }


        PPMGraphics image = new PPMGraphics( x, y, pixelData, 1 );
        image.setLinearFilter();
        image.setBorder(true);
        image.setBorderValue( 10 );
        uImage = image.buildImage( frame, imageWidth );

        return uImage;
    }

    public boolean writeSolPPMImageXY( Frame frame, int level, File saveFile ){
        if( level < 0 || level >= nz ) return false;
        return writeSolPPMImageXY( frame, z[level], saveFile );
    }

    public boolean writeSolPPMImageXY( Frame frame, double zVal, File saveFile ){
        outputMessage( "Writing Image in UpwindSaturationObject", false );
        if( unew == null ) return false;

        if( zgr == null ) return false;
        int level = 0;
        if( zVal < zgr[0] ) level = 0;
        for( int i = 0; i < nz; ++i )
            if( zVal >= zgr[i] && zVal < zgr[i+1] ) level = i;
        if( zVal >= zgr[nz] ) level = nz-1;

        double[] pixelData = new double[nxny];

        int startPointPixelData;
        startPointPixelData = level*nxny;       // select appropriate level
        for( int i = 0; i < ny; ++i ){
            int j = i*nx;
            for( int k = 0; k < nx; ++k ){
                pixelData[k + j] = unew[k + j + startPointPixelData];
            }
        }

        PPMGraphics image = new PPMGraphics( x, y, pixelData, 1 );
        image.setLinearFilter();
        image.setBorder(true);
        image.setBorderValue( 10 );

        image.writePPM( saveFile, imageWidth, imageHeight );

        return true;
    }

    /**
     * Blocks until two bytes are read from standard input, such as a key and the line end; read
     * errors are ignored.
     */
    private void stopHere(){
      System.out.println("Stop Here");
      try{
        System.in.read();   /* used for troubleshooting/debugging */
        System.in.read();
      }catch(IOException ioe){}
    }

    // for development; create a small testing piece
    public static void main( String args[] ){
        // The test uses a 5x5x1 unit-square grid, velocity 1 in x and y and 0 in z, ones in the
        // 2x2 block at the origin corner and zeros elsewhere.
        int nxp = 5;
        int nyp = 5;
        int nzp = 1;

        int nxpp1 = nxp+1;
        int nypp1 = nyp+1;
        int nzpp1 = nzp+1;

        int nvelxl = nxpp1*nyp*nzp;
        int nvelyl = nxp*nypp1*nzp;
        int nvelzl = nxp*nyp*nzpp1;
        int nnpl = nxp*nyp*nzp;

        double[] xgr = new double[nxp + 1];
        double xt = 1./(nxp);
        xgr[0] = 0;
        for( int i = 1; i < nxp + 1; ++i )
            xgr[i] = xgr[i-1] + xt;

        double[] ygr = new double[nyp + 1];
        xt = 1./(nyp);
        ygr[0] = 0;
        for( int i = 1; i < nyp + 1; ++i )
            ygr[i] = ygr[i-1] + xt;

        double[] zgr = new double[nzp + 1];
        xt = 1./(nzp);
        zgr[0] = 0;
        for( int i = 1; i < nzp + 1; ++i )
            zgr[i] = zgr[i-1] + xt;

        double[] velocityX = new double[nvelxl];
        for( int i = 0; i < nvelxl; ++i ) velocityX[i] = 1.;
        double[] velocityY = new double[nvelyl];
        for( int i = 0; i < nvelyl; ++i ) velocityY[i] = 1.;
        double[] velocityZ = new double[nvelzl];
        for( int i = 0; i < nvelzl; ++i ) velocityZ[i] = 0.;
        double[] initialCondition = new double[nnpl];
        int a,b;
        for( int tall = 0; tall < nzp; ++tall ){
            a = tall*nxp*nyp;
            for( int wide = 0; wide < nyp; ++wide ){
                b = wide*nxp + a;
                for( int i = 0; i < nxp; ++i ){
                    if( i < 2 && wide < 2 ) 
                        initialCondition[i+b] = 1.;
                    else
                        initialCondition[i+b] = 0.;
                }
            }
        }
        double ts = 100000.01;          // larger than the computed stable step

        System.out.println( "****************** Upwind Test Case *****************" );
        UpwindSaturationObject eq = null;
        try{
          eq = new UpwindSaturationObject( initialCondition, null,
                                     nxp, nyp, nzp,
                                     xgr, ygr, zgr,
                                     velocityX, velocityY, velocityZ,
                                     ts, null );

        } catch(WellPosedProblemException e){
                System.out.println("Well Posed Problem Exception Thrown");
                System.exit(0);
        }

        // Each step uses the 0.1 computed in the constructor, and false keeps it.
        for( int i = 0; i < 100; ++i )
          eq.takeAStep( false );

        double[] usol = eq.getUnew();

        for( int i = 0; i < nnpl; ++i ){
            System.out.println( "input/output:  " + i + "  " + initialCondition[i] +
                                               "  " + usol[i] );
        }


        System.out.println( "********************* End Test ********************" );
    }

    /**
     * This is only a starting value; the constructor replaces it with ts, capped by the stable
     * step.
     */
    private double tstep = .01;   // for now just set the time step
    private  boolean useFixedTimeStep = false;
    private double fixedTimeStep;

    // u(x) is represented by uold and unew, with point sources
    // through pointSources
    private double[] uold, unew;
    private PointSources pointSources = null;

    private double[] ugridx, ugridy, ugridz;  // uhat*n on the grid lines

    // store these vectors in gridwize formatting
    private double[] velx, vely, velz;

    /**
     * True once update has filled unew, until takeAStep copies it to uold.
     */
    private boolean stepTaken = false;

    private Image uImage = null;
    private int imageWidth = 256;
    private int imageHeight = 256;

    private TextArea outputArea = null;      // if null, messages are simply ignored

    public boolean debug = false;
}
