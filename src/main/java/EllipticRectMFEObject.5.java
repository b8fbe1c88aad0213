import java.util.Vector;

/**
 * Assembles the right hand sides (rhsvx, rhsvy, rhsvz, rhsh) and the pressure diagonal on a
 * rectangular grid of nx by ny by nz cells. Cell arrays use the index i + j*nx + k*nx*ny, and each
 * grid line array holds one more entry than there are cells in its direction. Every build method
 * adds to or subtracts from these shared arrays. Each method must therefore run once per assembly,
 * after the arrays have been initialised.
 */
public class EllipticRectMFEObject
{
   // coefficient type (symbolic or sampled)
   private String coefType;

   // symbolic coefficient tensor
   private String[][] a;

   // holder for sampled diagonal coefficients
   private double[] asampxx;
   private double[] asampyy;
   private double[] asampzz;

   // forcing type (symbolic, point source or sampled)
   private String forcingType;

   // point sources
   private PointSources pointSources;

   // symbolic forcing function
   private String f;

   // sampled forcing values
   private double[] fsamp;

   // grid sizes
   private int nx;
   /**
    * The boundary loops use nxm1 as nx - 1 and nxp1 as nx + 1, the number of x faces in a row. The
    * y and z pairs are used the same way.
    */
   private int nxm1;
   private int nxp1;

   private int ny;
   private int nym1;
   private int nyp1;

   private int nz;
   private int nzm1;
   private int nzp1;

   // grid lines
   private double[] xgr;
   private double[] ygr;
   private double[] zgr;

   // number of x, y, and z velocities
   private int nvelx;
   private int nvely;
   private int nvelz;

   // number of pressure values
   private int nnp;

   // number of cells in one z - layer
   private int nxny;

   // grid heights
   private double[] dx;
   private double[] dy;
   private double[] dz;

   // discrete pressure and velocity functions used in inner products
   private TensorProduct3D[] pressureFunction;
   private TensorProduct3D[] xVelocityFunction;
   private TensorProduct3D[] yVelocityFunction;
   private TensorProduct3D[] zVelocityFunction;

   // matrix equation arrays
   private double[] adx;
   private double[] asx;
   private double[] ady;
   private double[] asy;
   private double[] adz;
   private double[] asz;
   private double[] rhsvx;
   private double[] rhsvy;
   private double[] rhsvz;
   private double[] rhsh;
   private double[] diagh;

   // time step and time coefficient
   private double tstep = 1.e-2;
   /**
    * Because tcoeff defaults to 0.0, buildDiagH subtracts nothing until it is set.
    */
   private double tcoeff = 0.0;

   // boundary velocities
   private double[] velx;
   private double[] vely;
   private double[] velz;

   /**
     * Subtract the time term from the diagonal (diagh) and the right hand side (rhsh).
     */
   public void buildDiagH()
   {
      // set up time step coefficient value
      double tcoef = 1.0;

      // only use if we have a non-steady state
      if(tstep != 0.0)
      {

         // set time step coefficient
         tcoef = 1.0 / tstep;
      }

      // cell center loop
      for(int k = 0; k < nz; k++)
      {
         // nxny must equal nx * ny, since the other loops in this class compute the same offset
         // directly.
         int kxy = k * nxny;
         double newtcoef = tcoef * dz[k];
         for(int j = 0; j < ny; j++)
         {
            int jkxy = (j * nx) + kxy;
            double tcoefxdz = newtcoef * dy[j];
            for(int i = 0; i < nx; i++)
            {
               // Example: with nx = 4 and ny = 3, cell (1, 2, 1) has index 1 + 8 + 12 = 21.
               int ijkxy = i + jkxy;

               // This is the cell volume times tcoeff / tstep, with a tstep of 0.0 leaving the
               // divisor at 1.0 instead of dividing by zero. Example: tstep 0.01, tcoeff 1 and dx
               // = dy = dz = 0.1 give 100 * 0.001 = 0.1, subtracted from both arrays.
               double temp = tcoeff * tcoefxdz * dx[i];

               diagh[ijkxy] -= temp;
               rhsh[ijkxy] -= temp;
            }
         }
      }
   }

   /**
     * Calculate and set right hand side vector (h),
     * initally set for forcing functions (third term of triple).
     */
    public void buildPRSRHS()
    {
       // The match is exact and case-sensitive. Any other value falls through to the sampled
       // forcing, and a null forcingType throws NullPointerException.
       if(forcingType.equals("SYMBOLIC"))
       {
          buildPRSRHSSymbolic();
       }
       else if(forcingType.equals("POINT_SOURCE"))
       {
          buildPRSRHSPointSource();
       }
       else
       {
          buildPRSRHSSamples();
       }
    }

    /**
     * Calculate and set right hand side vector (h),
     * initally set for forcing functions (third term of triple).
     * Symbolic case
     */
     public void buildPRSRHSSymbolic()

    {

      // cell center loop
      for(int k = 0; k < nz; k++)
      {
         int kxy = k * nx * ny;
         for(int j = 0; j < ny; j++)
         {
            int jkxy = (j * nx) + kxy;
            for(int i = 0; i < nx; i++)
            {
               int ijkxy = i + jkxy;

               // The domain is reset for each cell because the single shared pressureFunction[0]
               // keeps its domain between calls.
               pressureFunction[0].setDomain(xgr[i], xgr[i + 1], ygr[j], ygr[j + 1], zgr[k], zgr[k + 1]);

               rhsh[ijkxy] += inrprd(f, pressureFunction[0], pressureFunction[0],
                                        xgr[i], xgr[i + 1], ygr[j], ygr[j + 1], zgr[k], zgr[k + 1]);
            }
         }
      }
    }

    /**
     * Calculate and set right hand side vector (h),
     * initally set for forcing functions (third term of triple).
     * Samples case only
     */
     public void buildPRSRHSSamples()

    {

      // cell center loop
      for(int k = 0; k < nz; k++)
      {
         int kxy = k * nx * ny;
         for(int j = 0; j < ny; j++)
         {
            int jkxy = (j * nx) + kxy;
            for(int i = 0; i < nx; i++)
            {
               int ijkxy = i + jkxy;

               pressureFunction[0].setDomain(xgr[i], xgr[i + 1], ygr[j], ygr[j + 1], zgr[k], zgr[k + 1]);

               // fsamp holds one value per cell in the same cell order, so it needs nx*ny*nz
               // entries.
               rhsh[ijkxy] += inrprd(fsamp[ijkxy], pressureFunction[0], pressureFunction[0],
                                         xgr[i], xgr[i + 1], ygr[j], ygr[j + 1], zgr[k], zgr[k + 1]);
            }
         }
      }
    }

    /**
     * Calculate and set right hand side vector (h),
     * initally set for forcing functions (third term of triple).
     * Point Source case only
     */
    public void buildPRSRHSPointSource()
    {
       // With no PointSources object, or with an empty list, rhsh is left unchanged.
       if (pointSources == null)
       {
          return;
       }

       // get the number of point sources
       int ns = pointSources.getNumberOfSources();

       // return if no point sources
       if(ns < 1)
       {
          return;
       }

       // local variable to aid in readability
       Vector points = pointSources.getSources();

       // loop through each source
       for(int n = 0; n < ns; n++)
       {
          // get the nth source from the vector
          double[] src = (double[])points.get(n);

          // extract values
          double x0 = src[0];
          double y0 = src[1];
          double z0 = src[2];

          // Each source array holds x, y and z, followed by the strength at index 3.
          double pc = src[3];

          // halve the strength for each coordinate on or outside the grid boundary
          double xstrength = 1.;
          // Each coordinate lying on or outside its boundary halves the strength once. Example: x0
          // = xgr[0] and y0 = ygr[ny], with z0 inside, gives 0.5 * 0.5 * pc = 0.25 * pc. A source
          // on a domain corner keeps one eighth.
          if(x0 <= xgr[0]) xstrength = .5;
          if(x0 >= xgr[nx]) xstrength = .5;

          double ystrength = 1.;
          if(y0 <= ygr[0]) ystrength = .5;
          if(y0 >= ygr[ny]) ystrength = .5;

          double zstrength = 1.;
          if(z0 <= zgr[0]) zstrength = .5;
          if(z0 >= zgr[nz]) zstrength = .5;

          double strength = xstrength * ystrength * zstrength * pc;

          // locate the cell containing the source (the last matching cell wins)
          int xcell =0;
          // A source lying exactly on an interior line xgr[i] matches both cells i - 1 and i, and
          // cell i is used. The y and z searches below work the same way.
          for(int i = 0; i < nx; i++)
          {
             if(x0 >= xgr[i] && x0 <= xgr[i+1])
             {
                xcell = i;
             }
          }

          int ycell =0;
          for(int j = 0; j < ny; j++)
          {
             if(y0 >= ygr[j] && y0 <= ygr[j+1])
             {
                ycell = j;
             }
          }

          int zcell =0;
          for(int k = 0; k < nz; k++)
          {
             if(z0 >= zgr[k] && z0 <= zgr[k+1])
             {
                zcell = k;
             }
          }

          // prepare cell index
          int ijkxy = xcell+ycell*nx+zcell*nx*ny;

          // set pressure function for the cell including the point source
          pressureFunction[0].setDomain(xgr[xcell], xgr[xcell + 1], ygr[ycell], ygr[ycell + 1], zgr[zcell], zgr[zcell + 1]);

          // pressure function value at the source
          double psnodal = pressureFunction[0].evaluate(x0, xgr[xcell], xgr[xcell + 1], y0, ygr[ycell], ygr[ycell + 1], z0, zgr[zcell], zgr[zcell + 1]);

          // add contribution to appropriate rhsh array location
          rhsh[ijkxy] += strength * psnodal;
       }
    }

    /**
     * Calculate the flux boundary condition contributions and subtract them
     * from the right hand side vectors (rhsvx, rhsvy, rhsvz, rhsh).
     */
    public void buildFluxBoundaryConditionRHS() throws WellPosedProblemException
    {
       // Any coefType other than SYMBOLIC uses the asampxx, asampyy and asampzz samples.
       if(coefType.equals("SYMBOLIC"))
       {
          buildFluxBoundaryConditionRHSSymbolic();
       }
       else
       {
          buildFluxBoundaryConditionRHSSamples();
       }
    }

    /**
     * Calculate the flux boundary condition contributions and subtract them
     * from the right hand side vectors (rhsvx, rhsvy, rhsvz, rhsh).  Symbolic case.
     */
    public void buildFluxBoundaryConditionRHSSymbolic() throws WellPosedProblemException
    {
         // boundary condition right hand side velocity vector array in the x - direction
         double bcrhsvx[] = new double[nvelx];

         // initialize right hand side boundary condition velocity vector array to zero
         for(int m1 = 0; m1 < nvelx; m1++)
         {
            bcrhsvx[m1] = 0.;
         }

         // boundary condition right hand side velocity vector array in the y - direction
         double bcrhsvy[] = new double[nvely];

         // initialize right hand side boundary condition velocity vector array to zero
         for(int m2 = 0; m2 < nvely; m2++)
         {
            bcrhsvy[m2] = 0.;
         }

         // boundary condition right hand side velocity vector array in the z - direction
         double bcrhsvz[] = new double[nvelz];

         // initialize right hand side boundary condition velocity vector array to zero
         for(int m3 = 0; m3 < nvelz; m3++)
         {
            bcrhsvz[m3] = 0.;
         }

         // only if there is enough side room to attempt to set neumann boundary conditions
         // in the x - direction
         if(nx > 1)
         {

            // give a status update
            outputMessage("                      -> building x-neumann rhs");

            // number of x velocities in one z - layer
            int nxyl = nxp1 * ny;

            // boundary condition loop for side normal
            for(int k = 0; k < nz; k++)
            {
               // x velocities run face i (0..nx) fastest, then j, then k: i + j*nxp1 + k*nxp1*ny.
               // Example: with nx = 4 and ny = 3, face (0, 2, 1) is 0 + 10 + 15 = 25.
               int k1dm1 = k * nxyl;
               int kkxy = k * nx * ny;
               for(int j = 0; j < ny; j++)
               {
                  int j1dm1 = j * nxp1 + k1dm1;
                  int jkxy = j * (nx) + kkxy;

                  // low side coordinate direction

                  // central x-velocity array location control set
                  int iu0 = 0 + j1dm1;

                  // domains of the two neighbouring x-velocity functions
                  xVelocityFunction[0].setDomain(xgr[0] - dx[0], xgr[1], ygr[j], ygr[j + 1], zgr[k], zgr[k + 1]);
                  // xgr[2] here and xgr[nx - 2] below exist only because nx > 1. Function 0 spans
                  // one cell on each side of face 0, using a ghost width of dx[0] outside the
                  // grid. Function 1 spans the cells on each side of face 1. Their product is
                  // integrated over the first cell only, so the known boundary velocity velx[iu0]
                  // feeds the unknown at face 1.
                  xVelocityFunction[1].setDomain(xgr[0], xgr[2], ygr[j], ygr[j + 1], zgr[k], zgr[k + 1]);

                  // The coefficient is built as text. The parentheses make the reciprocal apply to
                  // the whole expression, so a[0][0] = "2+x" gives "1.0/(2+x)".
                  bcrhsvx[1 + iu0] += velx[iu0] *
                                     inrprd("1.0/(" + a[0][0] +")", xVelocityFunction[0], xVelocityFunction[1],
                                            xgr[0], xgr[1], ygr[j], ygr[j + 1], zgr[k], zgr[k + 1]);

                  // high side coordinate direction

                  // central x-velocity array location control set
                  int iuu = nx + j1dm1;

                  // domains of the two neighbouring x-velocity functions
                  xVelocityFunction[0].setDomain(xgr[nx - 2], xgr[nx], ygr[j], ygr[j + 1], zgr[k], zgr[k + 1]);
                  // This mirrors the low side. Boundary face nx supplies velx[iuu], and the result
                  // goes to face nx - 1 of the same row (nxm1 + iu0), integrated over the last
                  // cell only.
                  xVelocityFunction[1].setDomain(xgr[nxm1], xgr[nx] + dx[nxm1], ygr[j], ygr[j + 1], zgr[k], zgr[k + 1]);

                  bcrhsvx[nxm1 + iu0] += velx[iuu] *
                                     inrprd("1.0/(" + a[0][0] +")", xVelocityFunction[0], xVelocityFunction[1],
                                            xgr[nxm1], xgr[nx], ygr[j], ygr[j + 1], zgr[k], zgr[k + 1]);
               }
            }
         }


         // only if there is enough side room to attempt to set neumann boundary conditions
         // in the y - direction
         if(ny > 1)
         {

                 // give a status update
                 outputMessage("                      -> building y-neumann rhs");

            // number of y-velocities in one x - layer
            int nxzl = nyp1 * nz;

            // boundary condition loop for side normal
            for(int i = 0; i < nx; i++)
            {
               // y velocities run face j fastest, then k, then i: j + k*nyp1 + i*nyp1*nz. Example:
               // with ny = 3 and nz = 2, face (i = 1, j = 0, k = 1) is 0 + 4 + 8 = 12.
               int i1dm1 = i * nxzl;
               int i1dm2 = i;
               for(int k = 0; k < nz; k++)
               {
                  int k1dm1 = k * nyp1 + i1dm1;
                  int k1dm2 = k * nx * ny + i1dm2;

                  // low side coordinate direction

                  // central y-velocity array location control set
                  int iu0 = 0 + k1dm1;

                  // domains of the two neighbouring y-velocity functions
                  yVelocityFunction[0].setDomain(xgr[i], xgr[i + 1], ygr[0] - dy[0], ygr[1], zgr[k], zgr[k + 1]);
                  // ygr[2] here and ygr[ny - 2] below need ny > 1. Otherwise this follows the same
                  // pattern as the x direction, using a[1][1].
                  yVelocityFunction[1].setDomain(xgr[i], xgr[i + 1], ygr[0], ygr[2], zgr[k], zgr[k + 1]);

                  bcrhsvy[1 + iu0] += vely[iu0] *
                                     inrprd("1.0/(" + a[1][1] +")", yVelocityFunction[0], yVelocityFunction[1],
                                            xgr[i], xgr[i + 1], ygr[0], ygr[1], zgr[k], zgr[k + 1]);

                  // high side coordinate direction

                  // central y-velocity array location control set
                  int iuu = ny + k1dm1;

                  // domains of the two neighbouring y-velocity functions
                  yVelocityFunction[0].setDomain(xgr[i], xgr[i + 1], ygr[ny - 2], ygr[ny], zgr[k], zgr[k + 1]);
                  yVelocityFunction[1].setDomain(xgr[i], xgr[i + 1], ygr[nym1], ygr[ny] + dy[nym1], zgr[k], zgr[k + 1]);

                  bcrhsvy[nym1 + iu0] += vely[iuu] *
                                     inrprd("1.0/(" + a[1][1] +")", yVelocityFunction[0], yVelocityFunction[1],
                                            xgr[i], xgr[i + 1], ygr[nym1], ygr[ny], zgr[k], zgr[k + 1]);
               }
            }
         }


         // only if there is enough side room to attempt to set neumann boundary conditions
         // in the z - direction
         if(nz > 1)
         {

                 // give a status update
                 outputMessage("                      -> building z-neumann rhs");

            // number of z-velocities in one y - layer
            int nzl = nzp1 * nx;


            // boundary condition loop for side normal
            for(int j = 0; j < ny; j++)
            {
               // z velocities run face k fastest, then i, then j: k + i*nzp1 + j*nzp1*nx.
               int j1dm1 = j * nzl;
               int j1dm2 = j * nx;
               for(int i = 0; i < nx; i++)
               {
                  int i1dm1 = i * nzp1 + j1dm1;
                  int i1dm2 = i + j1dm2;

                  // low side coordinate direction

                  // central z-velocity array location control set
                  int iu0 = 0 + i1dm1;

                  // domains of the two neighbouring z-velocity functions
                  zVelocityFunction[0].setDomain(xgr[i], xgr[i + 1], ygr[j], ygr[j + 1], zgr[0] - dz[0], zgr[1]);
                  zVelocityFunction[1].setDomain(xgr[i], xgr[i + 1], ygr[j], ygr[j + 1], zgr[0], zgr[2]);

                  bcrhsvz[1 + iu0] += velz[iu0] *
                                     inrprd("1.0/(" + a[2][2] +")", zVelocityFunction[0], zVelocityFunction[1],
                                            xgr[i], xgr[i + 1], ygr[j], ygr[j + 1], zgr[0], zgr[1]);

                  // high side coordinate direction

                  // central z-velocity array location control set
                  int iuu = nz + i1dm1;

                  // domains of the two neighbouring z-velocity functions
                  zVelocityFunction[0].setDomain(xgr[i], xgr[i + 1], ygr[j], ygr[j + 1], zgr[nz - 2], zgr[nz]);
                  zVelocityFunction[1].setDomain(xgr[i], xgr[i + 1], ygr[j], ygr[j + 1], zgr[nzm1], zgr[nz] + dz[nzm1]);

                  bcrhsvz[nzm1 + iu0] += velz[iuu] *
                                     inrprd("1.0/(" + a[2][2] +")", zVelocityFunction[0], zVelocityFunction[1],
                                            xgr[i], xgr[i + 1], ygr[j], ygr[j + 1], zgr[nzm1], zgr[nz]);
               }
            }
         }

         // Each solve gets the sizes in the order its velocity index runs: x with (nx, ny, nz), y
         // with (ny, nz, nx), z with (nz, nx, ny). This matches the layouts built in the loops
         // above.
         double[] xbothat = lusol(adx, asx, nx, ny, nz, bcrhsvx);

         double[] ybothat = lusol(ady, asy, ny, nz, nx, bcrhsvy);

         double[] zbothat = lusol(adz, asz, nz, nx, ny, bcrhsvz);

         // subtract the x, y, and z - boundary correction vectors
         // from the corresponding right hand side velocity vectors

         // corrections in x - direction
         for(int i = 0; i < nvelx; i++)
         {
            rhsvx[i] -= xbothat[i];
         }

         // corrections in y - direction
         for(int j = 0; j < nvely; j++)
         {
            rhsvy[j] -= ybothat[j];
         }

         // corrections in z - direction
         for(int k = 0; k < nvelz; k++)
         {
            rhsvz[k] -= zbothat[k];
         }

           // form the boundary condition coupling term for the pressure equation
           double[] bcrhsh = ntmlt(rhsvx, rhsvy, rhsvz);

           // subtract the boundary condition coupling term from each rhsh term
           for(int i = 0; i < nnp; i++)
           {
              // ntmlt is given the whole corrected rhsvx, rhsvy and rhsvz, not only their boundary
              // parts. So this step must come after the three subtraction loops, and bcrhsh must
              // hold at least nnp entries.
              rhsh[i] -= bcrhsh[i];
           }

    }

    /**
     * Calculate the flux boundary condition contributions and subtract them
     * from the right hand side vectors (rhsvx, rhsvy, rhsvz, rhsh).  Samples case only
     */
    public void buildFluxBoundaryConditionRHSSamples() throws WellPosedProblemException
    {
         // boundary condition right hand side velocity vector array in the x - direction
         double bcrhsvx[] = new double[nvelx];

         // initialize right hand side boundary condition velocity vector array to zero
         for(int m1 = 0; m1 < nvelx; m1++)
         {
            bcrhsvx[m1] = 0.;
         }

         // boundary condition right hand side velocity vector array in the y - direction
         double bcrhsvy[] = new double[nvely];

         // initialize right hand side boundary condition velocity vector array to zero
         for(int m2 = 0; m2 < nvely; m2++)
         {
            bcrhsvy[m2] = 0.;
         }

         // boundary condition right hand side velocity vector array in the z - direction
         double bcrhsvz[] = new double[nvelz];

         // initialize right hand side boundary condition velocity vector array to zero
         for(int m3 = 0; m3 < nvelz; m3++)
         {
            bcrhsvz[m3] = 0.;
         }

         // only if there is enough side room to attempt to set neumann boundary conditions
         // in the x - direction
         if(nx > 1)
         {

            // give a status update
            outputMessage("                      -> building x-neumann rhs");

            // number of x velocities in one z - layer
            int nxyl = nxp1 * ny;

            // boundary condition loop for side normal
            for(int k = 0; k < nz; k++)
            {
               int k1dm1 = k * nxyl;
               int kkxy = k * nx * ny;
               for(int j = 0; j < ny; j++)
               {
                  int j1dm1 = j * nxp1 + k1dm1;
                  int jkxy = j * (nx) + kkxy;

                  // low side coordinate direction

                  // central x-velocity array location control set
                  int iu0 = 0 + j1dm1;

                  // domains of the two neighbouring x-velocity functions
                  xVelocityFunction[0].setDomain(xgr[0] - dx[0], xgr[1], ygr[j], ygr[j + 1], zgr[k], zgr[k + 1]);
                  xVelocityFunction[1].setDomain(xgr[0], xgr[2], ygr[j], ygr[j + 1], zgr[k], zgr[k + 1]);

                  // A zero sample would cause a division by zero below. The exception is thrown
                  // before rhsvx, rhsvy, rhsvz or rhsh change, because those arrays are updated
                  // only after all three boundary loops.
                  if( asampxx[jkxy] == 0.0)
                  {
                     throw new WellPosedProblemException(
                        "The coeff. is zero in buildFluxBoundaryRHS - asampxx");
                  }

                  // Unlike the symbolic case, the velocity is divided by the sample of the first
                  // cell in the row (cell index jkxy) and passed to inrprd as a number.
                  bcrhsvx[1 + iu0] += inrprd(velx[iu0]/asampxx[jkxy], xVelocityFunction[0],
                                            xVelocityFunction[1], xgr[0], xgr[1], ygr[j], ygr[j + 1], zgr[k], zgr[k + 1]);

                  // high side coordinate direction

                  // central x-velocity array location control set
                  int iuu = nx + j1dm1;

                  // domains of the two neighbouring x-velocity functions
                  xVelocityFunction[0].setDomain(xgr[nx - 2], xgr[nx], ygr[j], ygr[j + 1], zgr[k], zgr[k + 1]);
                  xVelocityFunction[1].setDomain(xgr[nxm1], xgr[nx] + dx[nxm1], ygr[j], ygr[j + 1], zgr[k], zgr[k + 1]);

                  if( asampxx[nxm1 + jkxy] == 0.0)
                  {
                     throw new WellPosedProblemException(
                        "The coeff. is zero in buildFluxBoundaryRHS - asampxx");
                  }

                  bcrhsvx[nxm1 + iu0] += inrprd(velx[iuu]/asampxx[nxm1 + jkxy], xVelocityFunction[0],
                                            xVelocityFunction[1], xgr[nxm1], xgr[nx], ygr[j], ygr[j + 1], zgr[k], zgr[k + 1]);
               }
            }
         }


         // only if there is enough side room to attempt to set neumann boundary conditions
         // in the y - direction
         if(ny > 1)
         {

                 // give a status update
                 outputMessage("                      -> building y-neumann rhs");

            // number of y-velocities in one x - layer
            int nxzl = nyp1 * nz;

            // boundary condition loop for side normal
            for(int i = 0; i < nx; i++)
            {
               int i1dm1 = i * nxzl;
               int i1dm2 = i;
               for(int k = 0; k < nz; k++)
               {
                  int k1dm1 = k * nyp1 + i1dm1;
                  int k1dm2 = k * nx * ny + i1dm2;

                  // low side coordinate direction

                  // central y-velocity array location control set
                  int iu0 = 0 + k1dm1;

                  // domains of the two neighbouring y-velocity functions
                  yVelocityFunction[0].setDomain(xgr[i], xgr[i + 1], ygr[0] - dy[0], ygr[1], zgr[k], zgr[k + 1]);
                  yVelocityFunction[1].setDomain(xgr[i], xgr[i + 1], ygr[0], ygr[2], zgr[k], zgr[k + 1]);

                  // asampyy[k1dm2] is cell (i, 0, k), the first cell of the y column.
                  if( asampyy[k1dm2] == 0.0)
                  {
                     throw new WellPosedProblemException(
                        "The coeff. is zero in buildFluxBoundaryRHS - asampyy");
                  }

                  bcrhsvy[1 + iu0] += inrprd(vely[iu0]/asampyy[k1dm2], yVelocityFunction[0],
                                            yVelocityFunction[1], xgr[i], xgr[i + 1], ygr[0], ygr[1], zgr[k], zgr[k + 1]);

                  // high side coordinate direction

                  // central y-velocity array location control set
                  int iuu = ny + k1dm1;

                  // domains of the two neighbouring y-velocity functions
                  yVelocityFunction[0].setDomain(xgr[i], xgr[i + 1], ygr[ny - 2], ygr[ny], zgr[k], zgr[k + 1]);
                  yVelocityFunction[1].setDomain(xgr[i], xgr[i + 1], ygr[nym1], ygr[ny] + dy[nym1], zgr[k], zgr[k + 1]);

                  if( asampyy[nym1 + k1dm2] == 0.0)
                  {
                     throw new WellPosedProblemException(
                        "The coeff. is zero in buildFluxBoundaryRHS - asampyy");
                  }

                  bcrhsvy[nym1 + iu0] += inrprd(vely[iuu]/asampyy[nym1 + k1dm2], yVelocityFunction[0],
                                            yVelocityFunction[1], xgr[i], xgr[i + 1], ygr[nym1], ygr[ny], zgr[k], zgr[k + 1]);
               }
            }
         }


         // only if there is enough side room to attempt to set neumann boundary conditions
         // in the z - direction
         if(nz > 1)
         {

                 // give a status update
                 outputMessage("                      -> building z-neumann rhs");

            // number of z-velocities in one y - layer
            int nzl = nzp1 * nx;


            // boundary condition loop for side normal
            for(int j = 0; j < ny; j++)
            {
               int j1dm1 = j * nzl;
               int j1dm2 = j * nx;
               for(int i = 0; i < nx; i++)
               {
                  int i1dm1 = i * nzp1 + j1dm1;
                  int i1dm2 = i + j1dm2;

                  // low side coordinate direction

                  // central z-velocity array location control set
                  int iu0 = 0 + i1dm1;

                  // domains of the two neighbouring z-velocity functions
                  zVelocityFunction[0].setDomain(xgr[i], xgr[i + 1], ygr[j], ygr[j + 1], zgr[0] - dz[0], zgr[1]);
                  zVelocityFunction[1].setDomain(xgr[i], xgr[i + 1], ygr[j], ygr[j + 1], zgr[0], zgr[2]);

                  // asampzz[i1dm2] is cell (i, j, 0), the first cell of the z column.
                  if( asampzz[i1dm2] == 0.0)
                  {
                     throw new WellPosedProblemException(
                        "The coeff. is zero in buildFluxBoundaryRHS - asampzz");
                  }

                  bcrhsvz[1 + iu0] += inrprd(velz[iu0]/asampzz[i1dm2], zVelocityFunction[0],
                                             zVelocityFunction[1], xgr[i], xgr[i + 1], ygr[j], ygr[j + 1], zgr[0], zgr[1]);

                  // high side coordinate direction

                  // central z-velocity array location control set
                  int iuu = nz + i1dm1;

                  // domains of the two neighbouring z-velocity functions
                  zVelocityFunction[0].setDomain(xgr[i], xgr[i + 1], ygr[j], ygr[j + 1], zgr[nz - 2], zgr[nz]);
                  zVelocityFunction[1].setDomain(xgr[i], xgr[i + 1], ygr[j], ygr[j + 1], zgr[nzm1], zgr[nz] + dz[nzm1]);

                  if( asampzz[nzm1 + i1dm2] == 0.0)
                  {
                     throw new WellPosedProblemException(
                        "The coeff. is zero in buildFluxBoundaryRHS - asampzz");
                  }

                  bcrhsvz[nzm1 + iu0] += inrprd(velz[iuu]/asampzz[nzm1 + i1dm2], zVelocityFunction[0],
                                            zVelocityFunction[1], xgr[i], xgr[i + 1], ygr[j], ygr[j + 1], zgr[nzm1], zgr[nz]);
               }
            }
         }

         // Same size order as in the symbolic case, matching the velocity layouts.
         double[] xbothat = lusol(adx, asx, nx, ny, nz, bcrhsvx);

         double[] ybothat = lusol(ady, asy, ny, nz, nx, bcrhsvy);

         double[] zbothat = lusol(adz, asz, nz, nx, ny, bcrhsvz);

         // subtract the x, y, and z - boundary correction vectors
         // from the corresponding right hand side velocity vectors

         // corrections in x - direction
         for(int i = 0; i < nvelx; i++)
         {
            rhsvx[i] -= xbothat[i];
         }

         // corrections in y - direction
         for(int j = 0; j < nvely; j++)
         {
            rhsvy[j] -= ybothat[j];
         }

         // corrections in z - direction
         for(int k = 0; k < nvelz; k++)
         {
            rhsvz[k] -= zbothat[k];
         }

           // form the boundary condition coupling term for the pressure equation
           double[] bcrhsh = ntmlt(rhsvx, rhsvy, rhsvz);

           // subtract the boundary condition coupling term from each rhsh term
           for(int i = 0; i < nnp; i++)
           {
              // As in the symbolic case, this must follow the three subtraction loops.
              rhsh[i] -= bcrhsh[i];
           }

    }

    /**
     * Calculate the boundary flux contribution and subtract it
     * from the pressure right hand side vector (rhsh).
     */
    public void buildPRSBoundaryConditionRHS()
    {
         // boundary condition right hand side velocity vector array in the x - direction
         double bcrhsvx[] = new double[nvelx];

         // initialize right hand side boundary condition velocity vector array to zero
         for(int m1 = 0; m1 < nvelx; m1++)
         {
            bcrhsvx[m1] = 0.;
         }

         // boundary condition right hand side velocity vector array in the y - direction
         double bcrhsvy[] = new double[nvely];

         // initialize right hand side boundary condition velocity vector array to zero
         for(int m2 = 0; m2 < nvely; m2++)
         {
            bcrhsvy[m2] = 0.;
         }

         // boundary condition right hand side velocity vector array in the z - direction
         double bcrhsvz[] = new double[nvelz];

         // initialize right hand side boundary condition velocity vector array to zero
         for(int m3 = 0; m3 < nvelz; m3++)
         {
            bcrhsvz[m3] = 0.;
         }

         // set the boundary values
         setBoundaryFluxValues(bcrhsvx, bcrhsvy, bcrhsvz);

           // form the boundary condition coupling term for the pressure equation
           double[] bcrhsh = ntmlt(bcrhsvx, bcrhsvy, bcrhsvz);

           // subtract the boundary condition coupling term from each rhsh term
           for(int i = 0; i < nnp; i++)
           {
              // Here only the boundary flux arrays enter ntmlt. No solve is done, and rhsvx, rhsvy
              // and rhsvz stay unchanged, unlike in buildFluxBoundaryConditionRHS.
              rhsh[i] -= bcrhsh[i];
           }
    }

}
