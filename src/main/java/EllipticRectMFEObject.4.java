/**
 * Assembles the velocity blocks of a mixed finite element system on a rectangular 3D grid. Each
 * block is tridiagonal along its own axis: ad* holds the diagonal and as*[i] holds the coupling
 * between faces i and i+1.
 */
public class EllipticRectMFEObject { 

    /**
     * Coefficient expressions as strings, indexed [row][col]. Only the diagonal entries a[0][0],
     * a[1][1] and a[2][2] are read here.
     */
    private String[][] a;
    /**
     * One coefficient per cell, with x varying fastest, then y, then z. The cell index is i + j*nx
     * + k*nx*ny, whichever velocity block is being built.
     */
    private double[] asampxx, asampyy, asampzz;
    private int nx, nxm1, nxp1, ny, nym1, nyp1, nz, nzm1, nzp1;
    private double[] xgr, ygr, zgr;
    private int nvelx, nvely, nvelz, nnp;
    private double[] dx, dy, dz; 
    private Mesh1D meshx, meshy, meshz;
    private TensorProduct3D[] xVelocityFunction, yVelocityFunction, zVelocityFunction;
    private double[] adx, asx, ady, asy, adz, asz, an;

    // build velocity submatrices from the symbolic coefficient expressions
    private void buildVelMatricesSymbolic() {

        // The grid lines must be fetched before any setDomain or inrprd call, because every
        // integration bound is read from them.
        xgr = meshx.getGridLines();
        ygr = meshy.getGridLines();
        zgr = meshz.getGridLines();

        // ********************************************************************
        // ******* Build the X-velocity Submatrix *****************************
        // ********************************************************************
        
        outputMessage("                      -> building x-velocity matrix");
        
        // allocate arrays 
        adx = new double[nvelx];
        asx = new double[nvelx];
        an = new double[nnp];
        
        // initialize arrays
        for (int i = 0; i < nvelx; i++) {
            adx[i] = 0.0;
            asx[i] = 0.0;
        }

        // basis functions intialized to area elements (interior)
        for (int kel = 0; kel < nz; kel++) {

            // X-velocity unknowns run x fastest, then y, then z, with nxp1 faces per row. For
            // example, nx=3, ny=2, jel=1, kel=1 gives shiftjp = 1*4 + 1*4*2 = 12, so that row owns
            // faces 12..15.
            int shiftka = kel * nx * ny;
            int shiftkp = kel * nxp1 * ny;

            for (int jel = 0; jel < ny; jel++) {

                int shiftj = jel * nx + shiftka;
                int shiftjp = jel * nxp1 + shiftkp;

                if (nx > 1) {
                    // With a single cell there is no neighbour past xgr[1], so the hat support is
                    // widened by dx[0] instead of reaching xgr[2].
                    xVelocityFunction[0].setDomain(xgr[0], xgr[2], ygr[jel], ygr[jel + 1], zgr[kel], zgr[kel+ 1]);
                } else {
                    xVelocityFunction[0].setDomain(xgr[0], xgr[0+1] + dx[0], ygr[jel], ygr[jel + 1], zgr[kel], zgr[kel+1]);
                }

                // The first cell adds only to face 1. When nx > 1 this method never writes face 0.
                adx[1 + 0 + shiftjp] = adx[1 + 0 + shiftjp] 
                    + inrprd ("1.0/(" + a[0][0] + ")", xVelocityFunction[0], xVelocityFunction[0], xgr[0], xgr[0+1], ygr[jel], ygr[jel + 1], zgr[kel], zgr[kel + 1]);

                // Each interior cell adds to both of its faces and to their coupling. A face
                // shared by two cells collects a term from each, which is why every entry is
                // accumulated rather than assigned.
                for (int i = 1; i < nxm1; i++) {

                    // Function 0 is the hat on face i and function 1 the hat on face i+1. Both are
                    // integrated only over cell [xgr[i], xgr[i+1]].
                    xVelocityFunction[0].setDomain(xgr[i] - dx[i], xgr[i+1], ygr[jel], ygr[jel+1], zgr[kel], zgr[kel+1]);
                    xVelocityFunction[1].setDomain(xgr[i], xgr[i+1] + dx[i+1], ygr[jel], ygr[jel+1], zgr[kel], zgr[kel+1]);

                    adx[i + shiftjp] = adx[i + shiftjp] + inrprd("1.0/(" + a[0][0] + ")", xVelocityFunction[0], xVelocityFunction[0], xgr[i], xgr[i+1], ygr[jel], ygr[jel+ 1], zgr[kel], zgr[kel+1]);
                    adx[i + 1 + shiftjp] = adx[i + 1 + shiftjp] + inrprd("1.0/(" + a[0][0] + ")", xVelocityFunction[1], xVelocityFunction[1], xgr[i], xgr[i+1], ygr[jel], ygr[jel+1], zgr[kel], zgr[kel+1]);
                    asx[i + shiftjp] = asx[i + shiftjp] + inrprd("1.0/(" + a[0][0] + ")", xVelocityFunction[0], xVelocityFunction[1], xgr[i], xgr[i+1], ygr[jel], ygr[jel+1], zgr[kel], zgr[kel+1]);
                    
                }

                if (nx > 1) {
                    xVelocityFunction[1].setDomain(xgr[nx-2], xgr[nx], ygr[jel], ygr[jel + 1], zgr[kel], zgr[kel + 1]);
                } else {
                    xVelocityFunction[1].setDomain(xgr[nxm1] - dx[nxm1], xgr[nx], ygr[jel], ygr[jel + 1], zgr[kel], zgr[kel + 1]);
                }

                // The last cell adds only to face nxm1. Face nx gets no entry when nx > 1.
                adx[nxm1 + shiftjp] = adx[nxm1 + shiftjp] 
                    + inrprd("1.0/(" + a[0][0] + ")", xVelocityFunction[1], xVelocityFunction[1], xgr[nxm1], xgr[nx], ygr[jel], ygr[jel+1], zgr[kel], zgr[kel+1]);
            
            }

        }

        // ********************************************************************
        // **************** Build the Y-velocity Submatrix ********************
        // ********************************************************************   

        outputMessage("                      -> building y-velocity matrix");
        
        // allocate arrays
        ady = new double[nvely];
        asy = new double[nvely];

        // initialize arrays
        for (int i = 0; i < nvely; i++) {
            ady[i] = 0.0;
            asy[i] = 0.0;
        }

        // basis functions for area elements interior
        for (int iel = 0; iel < nx; iel++) {

            // Y-velocity unknowns run y fastest, then z, then x. For example, ny=2, nz=2, iel=1,
            // kel=1 gives shiftkp = 1*3 + 1*3*2 = 9.
            int shiftia = iel;
            int shiftip = iel * nyp1 * nz;

            for (int kel = 0; kel < nz; kel++) {

                int shiftk = kel * nx * ny + shiftia;
                int shiftkp = kel * nyp1 + shiftip;

                if (ny > 1) {
                    // With ny == 1 the else branch widens the support by dy[0], the same way as in
                    // x.
                    yVelocityFunction[0].setDomain(xgr[iel], xgr[iel + 1], ygr[0], ygr[2], zgr[kel], zgr[kel + 1]);
                } else {
                    yVelocityFunction[0].setDomain(xgr[iel], xgr[iel + 1], ygr[0], ygr[1] + dy[0], zgr[kel], zgr[kel+1]);
                }

                ady[1 + 0 + shiftkp] = ady[1 + 0 + shiftkp] + inrprd("1.0/(" + a[1][1] + ")", yVelocityFunction[0], yVelocityFunction[0], xgr[iel], xgr[iel+1], ygr[0], ygr[1], zgr[kel], zgr[kel+1]);
                
                for (int j = 1; j < nym1; j++) {

                    yVelocityFunction[0].setDomain(xgr[iel], xgr[iel + 1], ygr[j] - dy[j], ygr[j + 1], zgr[kel], zgr[kel + 1]);
                    yVelocityFunction[1].setDomain(xgr[iel], xgr[iel + 1], ygr[j], ygr[j + 1] + dy[j + 1], zgr[kel], zgr[kel + 1]);

                    ady[j + shiftkp] = ady[j + shiftkp] + inrprd("1.0/(" + a[1][1] + ")", yVelocityFunction[0], yVelocityFunction[0], xgr[iel], xgr[iel + 1], ygr[j], ygr[j + 1], zgr[kel], zgr[kel + 1]);
                    ady[j + 1 + shiftkp] = ady[j + 1 + shiftkp] + inrprd("1.0/(" + a[1][1] + ")", yVelocityFunction[1], yVelocityFunction[1], xgr[iel], xgr[iel + 1], ygr[j], ygr[j + 1], zgr[kel], zgr[kel + 1]);
                    asy[j + shiftkp] = asy[j + shiftkp] + inrprd("1.0/(" + a[1][1] + ")", yVelocityFunction[0], yVelocityFunction[1], xgr[iel], xgr[iel+1], ygr[j], ygr[j + 1], zgr[kel], zgr[kel +  1]);
                
                }

                if (ny > 1) {
                    yVelocityFunction[1].setDomain(xgr[iel], xgr[iel + 1], ygr[ny-2], ygr[ny], zgr[kel], zgr[kel + 1]);
                } else {
                    yVelocityFunction[1].setDomain(xgr[iel], xgr[iel + 1], ygr[nym1] - dy[nym1], ygr[ny], zgr[kel], zgr[kel+1]);
                }

                ady[nym1 + shiftkp] = ady[nym1 + shiftkp] + inrprd("1.0/(" + a[1][1] + ")", yVelocityFunction[1], yVelocityFunction[1], xgr[iel], xgr[iel + 1], ygr[nym1], ygr[ny], zgr[kel], zgr[kel + 1]);
            
            }
        
        }

        // ********************************************************************
        // ******************* Build the Z-velocity Submatrix ******************
        // ********************************************************************    

        outputMessage("                      -> building z-velocity matrix");

        // allocate arrays
        adz = new double[nvelz];
        asz = new double[nvelz];

        // initialize
        for (int i = 0; i < nvelz; i++) {
            adz[i] = 0.0;
            asz[i] = 0.0;
        }

        // basis functions for interior area
        for (int jel = 0; jel < ny; jel++) {

            // Z-velocity unknowns run z fastest, then x, then y. For example, nx=3, nz=2, jel=1,
            // iel=2 gives shiftip = 2*3 + 1*3*3 = 15.
            int shiftja = jel * nx;
            int shiftjp = jel * nx * nzp1;

            for (int iel = 0; iel < nx; iel++) {

                int shifti = iel + shiftja;
                int shiftip = iel * nzp1 + shiftjp;

                if (nz > 1) {
                    zVelocityFunction[0].setDomain(xgr[iel], xgr[iel + 1], ygr[jel], ygr[jel + 1], zgr[0], zgr[2]);
                } else {
                    zVelocityFunction[0].setDomain(xgr[iel], xgr[iel + 1], ygr[jel], ygr[jel + 1], zgr[0], zgr[1] + dz[0]);
                }

                // The first cell feeds only face 1 and the last cell only face nzm1, matching the
                // x and y blocks.
                adz[1 + 0 + shiftip] = adz[1 + 0 + shiftip] + inrprd("1.0/(" + a[2][2] + ")", zVelocityFunction[0], zVelocityFunction[0], xgr[iel], xgr[iel+1], ygr[jel], ygr[jel+1], zgr[0], zgr[1]);
                
                for (int k = 1; k < nzm1; k++) {

                    zVelocityFunction[0].setDomain(xgr[iel], xgr[iel + 1], ygr[jel], ygr[jel + 1], zgr[k] - dz[k], zgr[k + 1]);
                    zVelocityFunction[1].setDomain(xgr[iel], xgr[iel + 1], ygr[jel], ygr[jel + 1], zgr[k], zgr[k + 1] + dz[k + 1]);

                    adz[k + shiftip] = adz[k + shiftip] + inrprd("1.0/(" + a[2][2] + ")", zVelocityFunction[0], zVelocityFunction[0], xgr[iel], xgr[iel+1], ygr[jel], ygr[jel+1], zgr[k], zgr[k+1]);
                    adz[k + 1 + shiftip] = adz[k + 1 + shiftip] + inrprd("1.0/(" + a[2][2] + ")", zVelocityFunction[1], zVelocityFunction[1], xgr[iel], xgr[iel+1], ygr[jel], ygr[jel+1], zgr[k], zgr[k+1]);
                    asz[k + shiftip] = asz[k + shiftip] + inrprd("1.0/(" + a[2][2] + ")", zVelocityFunction[0], zVelocityFunction[1], xgr[iel], xgr[iel+1], ygr[jel], ygr[jel+1], zgr[k], zgr[k+1]);
                
                }

                if (nz > 1) {
                    zVelocityFunction[1].setDomain(xgr[iel], xgr[iel + 1], ygr[jel], ygr[jel + 1], zgr[nz-2], zgr[nz]);
                } else {
                    zVelocityFunction[1].setDomain(xgr[iel], xgr[iel + 1], ygr[jel], ygr[jel + 1], zgr[nzm1] - dz[nzm1], zgr[nz]);
                }

                adz[nzm1 + shiftip] = adz[nzm1 + shiftip] + inrprd("1.0/(" + a[2][2] + ")", zVelocityFunction[1], zVelocityFunction[1],  xgr[iel], xgr[iel + 1], ygr[jel], ygr[jel + 1], zgr[nzm1], zgr[nz]);
            
            }
        
        }
    
    }

    // build velocity submatrices when samples are provided
    private void buildVelMatricesSamples() {

        // Same stencil and unknown ordering as buildVelMatricesSymbolic. The only difference is
        // that each cell's weight is the reciprocal of its own sample instead of an expression.
        xgr = meshx.getGridLines();
        ygr = meshy.getGridLines();
        zgr = meshz.getGridLines();

        // ********************************************************************
        // ******* Build X-velocity Submatrix *********************************
        // ********************************************************************

        outputMessage("                      -> building x-velocity matrix");

        // allocate arrays
        adx = new double[nvelx];
        asx = new double[nvelx];
        an = new double[nnp];
        
        // initialize arrays
        for (int i = 0; i < nvelx; i++) {
            adx[i] = 0.0;
            asx[i] = 0.0;
        }

        // basis functions intialized to area elements (interior)
        for (int kel = 0; kel < nz; kel++) {

            int shiftka = kel * nx * ny;
            int shiftkp = kel * nxp1 * ny;

            for (int jel = 0; jel < ny; jel++) {

                int shiftj = jel * nx + shiftka;
                int shiftjp = jel * nxp1 + shiftkp;

                if (nx > 1) {
                    xVelocityFunction[0].setDomain(xgr[0], xgr[2], ygr[jel], ygr[jel + 1], zgr[kel], zgr[kel + 1]);
                } else {
                    xVelocityFunction[0].setDomain(xgr[0], xgr[0+1] + dx[0], ygr[jel], ygr[jel + 1], zgr[kel], zgr[kel + 1]);
                }

                // Cell 0 of this row has index shiftj. A zero sample gives an infinite weight
                // under double division rather than an exception.
                adx[1 + 0 + shiftjp] = adx[1 + 0 + shiftjp] + inrprd(1.0/asampxx[shiftj], xVelocityFunction[0], xVelocityFunction[0], xgr[0], xgr[1], ygr[jel], ygr[jel + 1], zgr[kel], zgr[kel + 1]);

                for (int i = 1; i < nxm1; i++) {

                    // The sample is constant over cell i, so one reciprocal weights all three
                    // integrals of this cell.
                    double a11 = asampxx[i + shiftj];

                    xVelocityFunction[0].setDomain(xgr[i] - dx[i], xgr[i+1], ygr[jel], ygr[jel+1], zgr[kel], zgr[kel+1]);
                    xVelocityFunction[1].setDomain(xgr[i], xgr[i+1] + dx[i + 1], ygr[jel], ygr[jel+1], zgr[kel], zgr[kel+1]);

                    adx[i + shiftjp] = adx[i + shiftjp] + inrprd(1.0/a11, xVelocityFunction[0], xVelocityFunction[0], xgr[i], xgr[i+1], ygr[jel], ygr[jel+ 1], zgr[kel], zgr[kel+1]);
                    // a11 is a double, so 1/a11 is floating-point division, the same as 1.0/a11.
                    adx[i + 1 + shiftjp] = adx[i + 1 + shiftjp] + inrprd(1/a11, xVelocityFunction[1], xVelocityFunction[1], xgr[i], xgr[i+1], ygr[jel], ygr[jel+1], zgr[kel], zgr[kel+1]);
                    asx[i + shiftjp] = asx[i + shiftjp] + inrprd(1/a11, xVelocityFunction[0], xVelocityFunction[1], xgr[i], xgr[i+1], ygr[jel], ygr[jel+1], zgr[kel], zgr[kel+1]);
                    
                }

                if (nx > 1) {
                    xVelocityFunction[1].setDomain(xgr[nx-2], xgr[nx], ygr[jel], ygr[jel + 1], zgr[kel], zgr[kel + 1]);
                } else {
                    xVelocityFunction[1].setDomain(xgr[nxm1] - dx[nxm1], xgr[nx], ygr[jel], ygr[jel + 1], zgr[kel], zgr[kel + 1]);
                }

                // This uses the sample of the last cell in the row, at nxm1 + shiftj.
                adx[nxm1 + shiftjp] = adx[nxm1 + shiftjp] + inrprd((1.0/asampxx[nxm1 + shiftj]), xVelocityFunction[1], xVelocityFunction[1], xgr[nxm1], xgr[nx], ygr[jel], ygr[jel+1], zgr[kel], zgr[kel+1]);
            
            }

        }

        // ********************************************************************
        // ***************** Build Y-velocity Submatrix ***********************
        // ********************************************************************

        outputMessage("                      -> building y-velocity matrix");

        // allocate arrays
        ady = new double[nvely];
        asy = new double[nvely];
        
        // initialize arrays
        for (int i = 0; i < nvely; i++) {
            ady[i] = 0.0;
            asy[i] = 0.0;
        }

        // basis functions intialized to area elements (interior)
        for (int iel = 0; iel < nx; iel++) {

            int shiftia = iel;
            int shiftip = iel * nyp1 * nz;

            for (int kel = 0; kel < nz; kel++) {

                // shiftk is the cell index of (iel, 0, kel). Moving one cell in y adds nx.
                int shiftk = kel * nx * ny + shiftia;
                int shiftkp = kel * nyp1 + shiftip;

                if (ny > 1) {
                    yVelocityFunction[0].setDomain(xgr[iel], xgr[iel+1], ygr[0], ygr[2], zgr[kel], zgr[kel + 1]);
                } else {
                    yVelocityFunction[0].setDomain(xgr[iel], xgr[iel+1], ygr[0], ygr[1] + dy[0], zgr[kel], zgr[kel + 1]);
                }

                // Cell (iel, 0, kel) sits at shiftk in the x-fastest cell layout.
                ady[1 + 0 + shiftkp] = ady[1 + 0 + shiftkp] + inrprd(1.0/asampyy[0 + shiftk], yVelocityFunction[0], yVelocityFunction[0], xgr[iel], xgr[iel+1], ygr[0], ygr[1], zgr[kel], zgr[kel+1]);
                
                for (int j = 1; j < nym1; j++) {

                    // The sample index steps by nx per y cell, because samples keep the x-fastest
                    // layout while y-velocity unknowns are y-fastest.
                    double a22 = asampyy[j*nx + shiftk];

                    yVelocityFunction[0].setDomain(xgr[iel], xgr[iel + 1], ygr[j] - dy[j], ygr[j + 1], zgr[kel], zgr[kel + 1]);
                    yVelocityFunction[1].setDomain(xgr[iel], xgr[iel + 1], ygr[j], ygr[j + 1] + dy[j+1], zgr[kel], zgr[kel + 1]);

                    ady[j + shiftkp] = ady[j + shiftkp] + inrprd(1.0/a22, yVelocityFunction[0], yVelocityFunction[0], xgr[iel], xgr[iel + 1], ygr[j], ygr[j + 1], zgr[kel], zgr[kel + 1]);
                    ady[j + 1 + shiftkp] = ady[j + 1 + shiftkp] + inrprd(1.0/a22, yVelocityFunction[1], yVelocityFunction[1], xgr[iel], xgr[iel + 1], ygr[j], ygr[j + 1], zgr[kel], zgr[kel + 1]);
                    asy[j + shiftkp] = asy[j + shiftkp] + inrprd(1.0/a22, yVelocityFunction[0], yVelocityFunction[1], xgr[iel], xgr[iel+1], ygr[j], ygr[j + 1], zgr[kel], zgr[kel +  1]);
                
                }

                if (ny > 1) {
                    // Here function 0 is redefined as the hat on face nym1. The integral below
                    // reads function 0, so both must name the same function.
                    yVelocityFunction[0].setDomain(xgr[iel], xgr[iel + 1], ygr[ny-2], ygr[ny], zgr[kel], zgr[kel + 1]);
                } else {
                    yVelocityFunction[0].setDomain(xgr[iel], xgr[iel + 1], ygr[nym1] - dy[nym1], ygr[ny], zgr[kel], zgr[kel + 1]);
                }

                ady[nym1 + shiftkp] = ady[nym1 + shiftkp] + inrprd((1.0/asampyy[nym1*nx + shiftk]), yVelocityFunction[0], yVelocityFunction[0], xgr[iel], xgr[iel + 1], ygr[nym1], ygr[ny], zgr[kel], zgr[kel + 1]);
            
            }

        }

        // ********************************************************************
        // ****************** Build Z-velocity Submatrix **********************
        // ********************************************************************

        outputMessage("                      -> building z-velocity matrix");

        // allocate arrays
        adz = new double[nvelz];
        asz = new double[nvelz];
        
        // initialize arrays
        for (int i = 0; i < nvelz; i++) {
            adz[i] = 0.0;
            asz[i] = 0.0;
        }

        // basis functions intialized to area elements (interior)
        for (int jel = 0; jel < ny; jel++) {

            int shiftja = jel * nx;
            int shiftjp = jel * nx * nzp1;

            for (int iel = 0; iel < nx; iel++) {

                // shifti is the cell index of (iel, jel, 0). Moving one cell in z adds nx*ny.
                int shifti = iel + shiftja;
                int shiftip = iel * nzp1 + shiftjp;

                if (nz > 1) {
                    zVelocityFunction[0].setDomain(xgr[iel], xgr[iel+1], ygr[jel], ygr[jel+1], zgr[0], zgr[2]);
                } else {
                    zVelocityFunction[0].setDomain(xgr[iel], xgr[iel+1], ygr[jel], ygr[jel+1], zgr[0], zgr[1] + dz[0]);
                }

                adz[1 + 0 + shiftip] = adz[1 + 0 + shiftip] + inrprd(1.0/asampzz[0+shifti], zVelocityFunction[0], zVelocityFunction[0], xgr[iel], xgr[iel+1], ygr[jel], ygr[jel+1], zgr[0], zgr[1]);
                
                for (int k = 1; k < nzm1; k++) {

                    // The sample index steps by nx*ny per z cell, because samples keep the
                    // x-fastest layout while z-velocity unknowns are z-fastest.
                    double a33 = asampzz[k*nx*ny + shifti];

                    zVelocityFunction[0].setDomain(xgr[iel], xgr[iel+1], ygr[jel], ygr[jel+1], zgr[k] - dz[k], zgr[k+1]);
                    zVelocityFunction[1].setDomain(xgr[iel], xgr[iel+1], ygr[jel], ygr[jel+1], zgr[k], zgr[k+1] + dz[k+1]);

                    adz[k + shiftip] = adz[k + shiftip] + inrprd((1.0/a33), zVelocityFunction[0], zVelocityFunction[0], xgr[iel], xgr[iel+1], ygr[jel], ygr[jel+1], zgr[k], zgr[k+1]);
                    adz[k + 1 + shiftip] = adz[k + 1 + shiftip] + inrprd((1.0/a33), zVelocityFunction[1], zVelocityFunction[1], xgr[iel], xgr[iel+1], ygr[jel], ygr[jel+1], zgr[k], zgr[k+1]);
                    asz[k + shiftip] = asz[k + shiftip] + inrprd(1/a33, zVelocityFunction[0], zVelocityFunction[1], xgr[iel], xgr[iel+1], ygr[jel], ygr[jel+1], zgr[k], zgr[k+1]);
                
                }

                if (nz > 1) {
                    // Function 0 is redefined for the last cell. The integral below reads the same
                    // function.
                    zVelocityFunction[0].setDomain(xgr[iel], xgr[iel + 1], ygr[jel], ygr[jel + 1], zgr[nz-2], zgr[nz]);
                } else {
                    zVelocityFunction[0].setDomain(xgr[iel], xgr[iel + 1], ygr[jel], ygr[jel + 1], zgr[nzm1] - dz[nzm1], zgr[nz]);
                }

                // This uses the sample of the top cell of the column, at nzm1*nx*ny + shifti.
                adz[nzm1 + shiftip] = adz[nzm1 + shiftip] + inrprd((1.0/asampzz[nzm1*nx*ny + shifti]), zVelocityFunction[0], zVelocityFunction[0], xgr[iel], xgr[iel + 1], ygr[jel], ygr[jel + 1], zgr[nzm1], zgr[nz]);
            
            }

        }

    }



}
