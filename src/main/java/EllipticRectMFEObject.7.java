/** Implement a mixed finite element method for solving the 
 *  elliptic equation on a rectangular mesh.
 */
public class EllipticRectMFEObject {        
    
    // work arrays for mixed formulation
    private double[] accxy, accxz, accyx, accyz, acczx, acczy; 
    
    // number of elements in x, y, z directions
    private int nx, nxm1, nxp1; 
    private int ny, nym1, nyp1;
    private int nz, nzm1, nzp1;
    
    // number of values for velocities ux, uy, and uz
    private int nvelx, nvely, nvelz;
    
    private int nnp;
    private double[] dx, dy, dz; // element sizes in x, y, z dir
    
    // work arrays for velocity update
    private double[] adx, asx; // for x-dir 
    private double[] ady, asy; // for y-dir
    private double[] adz, asz; // for z-dir
    
    private double[] diagh;
    private double[] admssx, asmssx, almssx;
    private double[] admssy, asmssy, almssy;
    private double[] admssz, asmssz, almssz;
    private double[] ibith;
    private double[] hold;

    
    /**
     * Adds to uy, in place, a y-velocity correction from the x and z components: the cross terms
     * are projected onto y faces, then the y mass system is solved. The uy argument is overwritten
     * and returned; its old values do not enter the projection.
     */
    private double[] ndmmody(double[] ux, double[] uy, double[] uz) {
    
       // project x and z components onto the y velocities
       double[] temp = this.vnprjcty(ux, uz); 
       // Argument order ny, nz, nx matches the uy layout (y fastest, then z, then x), so the
       // tridiagonal solve runs along y.
       temp = lusol(admssy, asmssy, ny, nz, nx, temp); // solve
       for (int i=0; i<nvely; i++) uy[i] += temp[i]; // update

       return uy;
    }
    
    /**
     * Same as ndmmody for z: corrects uz in place from ux and uy and returns it.
     */
    private double[] ndmmodz(double[] ux, double[] uy, double[] uz) {
    
       // project x and y components onto the z velocities
       double[] temp = this.vnprjctz(ux, uy);   
       // uz is stored z fastest, then x, then y, hence nz, nx, ny.
       temp = lusol(admssz, asmssz, nz, nx, ny, temp); // solve
       for (int i=0; i<nvelz; i++) uz[i] += temp[i]; // update

       return uz;
    }
    
    /**
     * Builds values on interior x faces ix1 = 1..nx-1 from the y velocities (source) and z
     * velocities (soln) of the two cells sharing each face; faces 0 and nx stay zero. Output
     * follows the ux layout ix + iy*nxp1 + kz*nxp1*ny, so nvelx must be at least nxp1*ny*nz.
     */
    private double[] vnprjctx(double[] source, double[] soln) {
    
        // project vector onto x-plane
        
        int ijout, ijnout, ijuin, izout, izuin, izuinf;
        int kout, koutn, kvy;
        double tmp, tmp2, tmp3, tmp4;
        double x1, x2, x3, x4;

        double[] soutn = new double[nvelx]; 

        for (int i=0; i<nvelx; i++) soutn[i] = 0.0; //zero temps
        
        int ixp1 = nxp1*ny;
        int ix = nx*ny;
        int iz = nyp1*nz;
        
        for (int kz=0; kz<nz; kz++) {
            izout = kz*ixp1;
            ijout = kz*ix;
            izuin = kz*nyp1;
            // 0.125 times dz, dy and dx is one eighth of the cell volume. Each cell adds its
            // coefficient times the sum of its two opposite face velocities: with unit sizes,
            // faces 1 and 3 and coefficient 2, it adds 2*4/8 = 1.
            tmp = 0.125*dz[kz];//dz(k)
            for (int iy=0; iy<ny; iy++) {
                ijnout = iy*nxp1+izout;
                ijuin = iy*nx+ijout;
                izuinf = iy+izuin;
                tmp2 = tmp*dy[iy]; //dy(j)
                for (int ix1=1; ix1<nx; ix1++) {
                    kout = ix1+ijuin;
                    koutn = ix1+ijnout;
                    // uy of cell ix1-1 at faces iy and iy+1; adding iz = nyp1*nz moves to the
                    // right-hand cell ix1.
                    kvy = izuinf+(ix1-1)*iz;
                    // accxy is per cell, indexed ix + iy*nx + kz*nx*ny; kout-1 is the cell left of
                    // the face, kout the one to the right.
                    x1 = accxy[kout-1];
                    x2 = accxy[kout];
                    x3 = source[kvy]+source[kvy+1];
                    x4 = source[kvy+iz]+source[kvy+iz+1];                                
                    tmp3 = x2*x4;
                    tmp4 = x1*x3;
                    soutn[koutn] = (tmp4*dx[ix1-1]+tmp3*dx[ix1])*tmp2; 
                }            
            }  
        }

        // This loop adds into soutn, so it must stay after the first loop, which assigns.
        iz = nzp1*nx;
        for (int kz=0; kz<nz; kz++) {
            izout = kz*ixp1;
            ijout = kz*ix;
            tmp = 0.125*dz[kz]; //dz(k)
            for (int iy=0; iy<ny; iy++) {
                ijnout = iy*nxp1+izout;
                ijuin = iy*nx+ijout;
                tmp2 = tmp*dy[iy]; //dy(j)
                kvy = kz+iy*iz;
                for (int ix1=1; ix1<nx; ix1++) {
                    kout = ix1+ijuin;
                    koutn = ix1+ijnout;
                    // uz of the left cell at its two z faces; adding nzp1 steps to the right cell.
                    izuin = kvy+(ix1-1)*nzp1;                
                    x1 = accxz[kout-1];
                    x2 = accxz[kout];
                    x3 = soln[izuin]+soln[izuin+1];
                    x4 = soln[izuin+nzp1]+soln[izuin+nzp1+1];  
                    tmp3 = x2*x4;
                    tmp4 = x1*x3;
                    soutn[koutn] = soutn[koutn]+(tmp4*dx[ix1-1]+tmp3*dx[ix1])*tmp2;
                }            
            }  
        }  

        return soutn;
    }
    
    /**
     * Same pattern on interior y faces iy = 1..ny-1 between cells iy-1 and iy, with x velocities
     * from source and z velocities from soln. Output follows the uy layout iy + kz*nyp1 +
     * ix*nyp1*nz; boundary y faces stay zero.
     */
    private double[] vnprjcty(double[] source, double[] soln) {

        double[] soutn = new double[nvely];  
        
        // project vector onto y-plane
        
        int ixout, jcout, ixuin, jcuin, jzout, jzuin, kout, koutn, izuin;
        double tmp, tmp1, tmp2, tmp3, tmp4;
        double x1, x2, x3, x4;
        
        for (int i=0; i<nvely; i++) soutn[i] = 0.0; //zero temps
        
        // first do x-z plane w/ y-dir accel
        
        int jx = nyp1*nz;
        int ix = nx*ny;
        int iz = nxp1*ny;
        
        for (int kz=0; kz<nz; kz++) {
            jcout = kz*nyp1;
            ixout = kz*nx*ny;
            jzout = kz*iz;
            tmp = 0.125*dz[kz]; //dz(k)
            for (int iy=1; iy<ny; iy++) {
                jcuin = iy+jcout;
                ixuin = iy*nx+ixout;
                jzuin = (iy-1)*nxp1+jzout;
                // The lower and upper cells may differ in height, so each half is weighted by its
                // own dy.
                tmp1 = tmp*dy[iy-1]; //dy(j-1)
                tmp2 = tmp*dy[iy]; //dy(j)
                for (int ix1=0; ix1<nx; ix1++) {
                    kout = ix1+ixuin;
                    koutn = ix1*jx+jcuin;
                    izuin = ix1+jzuin;
                    x1 = accyx[kout-nx];
                    x2 = accyx[kout];
                    x3 = source[izuin]+source[izuin+1];
                    x4 = source[izuin+nxp1]+source[izuin+nxp1+1];
                    tmp3 = x1*x3;
                    tmp4 = x2*x4;
                    soutn[koutn] = (tmp3*tmp1+tmp4*tmp2)*dx[ix1];
                }
            }
        }    

        // Accumulates, so it must follow the assigning loop above.
        iz = nzp1*nx;
        
        for (int kz=0; kz<nz; kz++) {
            jcout = kz*nyp1;
            ixout = kz*nx*ny;
            jzout = kz;
            tmp = 0.125*dz[kz]; //dz(k)
            for (int iy=1; iy<ny; iy++) {
                jcuin = iy+jcout;
                ixuin = iy*nx+ixout;
                tmp1 = tmp*dy[iy-1]; //dy(j-1)
                tmp2 = tmp*dy[iy]; //dy(j)
                for (int ix1=0; ix1<nx; ix1++) {
                    kout = ix1+ixuin;
                    koutn = ix1*jx+jcuin;
                    izuin = jzout+(iy-1)*iz+ix1*nzp1;
                    x1 = accyz[kout-nx];
                    x2 = accyz[kout];
                    x3 = soln[izuin]+soln[izuin+1];
                    x4 = soln[izuin+iz]+soln[izuin+iz+1];
                    tmp3 = x1*x3;
                    tmp4 = x2*x4;
                    soutn[koutn] = soutn[koutn]+(tmp3*tmp1+tmp4*tmp2)*dx[ix1];
                }
            }
        }    
        
        return soutn;
    }
    
    /**
     * Interior z faces kz = 1..nz-1 from x velocities (source) and y velocities (soln) of cells
     * kz-1 and kz. Output follows the uz layout kz + ix*nzp1 + iy*nzp1*nx; faces 0 and nz stay
     * zero.
     */
    private double[] vnprjctz(double[] source, double[] soln) {
    
        // project vector onto z-plane

        int kout, koutn, ixout, jcuin, kuin, jzuin;
        double tmp1, tmp2, tmp3, tmp4;       
        double x1, x2, x3, x4;

        double[] soutn = new double[nvelz];
        
        for (int i=0; i<nvelz; i++) soutn[i] = 0.0; //zero temps
        
        // first do x-y plane w/ z accel

        int jx = nzp1*nx;
        int ix = nx*ny;
        int iz = nxp1*ny;

        for (int kz=1; kz<nz; kz++) {
            kout = kz;
            ixout = kz*nx*ny;
            jzuin = (kz-1)*iz;
            tmp1 = 0.125*dz[kz-1];
            tmp2 = 0.125*dz[kz]; 
            for (int iy=0; iy<ny; iy++) {
                koutn = kout+iy*jx;
                kuin = iy*nx+ixout;
                jcuin = iy*nxp1+jzuin;
                tmp3 = tmp1*dy[iy];
                tmp4 = tmp2*dy[iy];
                for (int ix1=0; ix1<nx; ix1++) {
                    // Subtracting nx*ny selects the cell one layer below, kz-1.
                    x1 = acczx[kuin+ix1-nx*ny];
                    x2 = acczx[kuin+ix1];
                    x3 = source[ix1+jcuin]+source[ix1+jcuin+1];
                    x4 = source[ix1+jcuin+iz]+source[ix1+jcuin+iz+1];
                    soutn[ix1*nzp1+koutn] = (x1*x3*tmp3+x2*x4*tmp4)*dx[ix1];
                }
            }
        }

        // then the y-velocity part w/ z accel
        jx = nyp1*nz;

        // Accumulates onto the x part, so it must run second; jx now strides uy by x.
        for (int kz=1; kz<nz; kz++) {
            kout = kz;
            ixout = kz*nx*ny;
            jzuin = (kz-1)*nyp1;
            tmp1 = 0.125*dz[kz-1];
            tmp2 = 0.125*dz[kz]; 
            for (int iy=0; iy<ny; iy++) {
                koutn = kout+iy*nzp1*nx;
                kuin = iy*nx+ixout;
                jcuin = iy+jzuin;
                tmp3 = tmp1*dy[iy];
                tmp4 = tmp2*dy[iy];
                for (int ix1=0; ix1<nx; ix1++) {
                    x1 = acczy[kuin+ix1-nx*ny];
                    x2 = acczy[kuin+ix1];
                    x3 = soln[ix1*jx+jcuin]+soln[ix1*jx+jcuin+1];
                    x4 = soln[ix1*jx+jcuin+nyp1]+soln[ix1*jx+jcuin+nyp1+1];
                    soutn[ix1*nzp1+koutn] = soutn[ix1*nzp1+koutn]+(x1*x3*tmp3+x2*x4*tmp4)*dx[ix1];
                }
            }
        }      
        
        return soutn;
    }
    
    /**
     * Integrated divergence per cell: outflow minus inflow on each axis times the face area.
     * Result is indexed ix + iy*nx + kz*nx*ny, so nnp must be at least nx*ny*nz. With dy=dz=2 and
     * ux of 1 and 4 on the two x faces, the x term is 12.
     */
    private double[] ntmlt(double[] ux, double[] uy, double[] uz) {
        
        // find divergence ux+uy+uz

        double[] f = new double[nnp];
        double vz;
        int kk, ijk, ik, kuin, kout, jcuin, icout, jzout, jzuin;
        
        int jy = nxp1*ny;
        int iz = nx*ny;
        for (int kz=0; kz<nz; kz++) {
            kuin = kz*jy; 
            kout = kz*iz; 
            for (int iy=0; iy<ny; iy++) {
                ijk = iy*nx+kout;
                jcuin = iy*nxp1+kuin;
                vz = dy[iy]*dz[kz];
                for (int ix1=0; ix1<nx; ix1++) {
                    kk = ix1+jcuin;
                    ik = ix1+ijk;
                    // Assigns rather than adds, which clears f; the y and z loops below add to it.
                    f[ik] = (ux[kk+1]-ux[kk])*vz;                  
                }
            }  
        }
        
        iz = nyp1*nz;
        for (int ix=0; ix<nx; ix++) {
            icout = ix*iz;
            for (int kz=0; kz<nz; kz++) {
                ijk = ix+kz*nx*ny;
                jcuin = kz*nyp1+icout;
                vz = dx[ix]*dz[kz];
                for (int iy=0; iy<ny; iy++) {
                    kk = iy+jcuin;
                    ik = iy*nx+ijk;
                    f[ik] = f[ik]+(uy[kk+1]-uy[kk])*vz;                  
                }
            }  
        }
        
        jy = nzp1*nx;
        iz = nx*ny;
        for (int iy=0; iy<ny; iy++) {
            jzuin = iy*jy;
            kuin = iy*nx; 
            for (int ix=0; ix<nx; ix++) {
                jzout = ix+kuin;
                kout = ix*nzp1+jzuin;
                vz = dy[iy]*dx[ix];
                for (int kz=0; kz<nz; kz++) {
                    kk = kz+kout;
                    ik = kz*iz+jzout;
                    f[ik] = f[ik]+(uz[kk+1]-uz[kk])*vz;                  
                }
            }  
        }    
        return f;
    }
    
    /**
     * Same as ntmlt, but each cell's terms are scaled by that cell's ibith.
     */
    private double[] ntmltf(double[] ux, double[] uy, double[] uz) {
        
        // find divergence ux+uy+uz weighted by ibith

        double[] f = new double[nnp];
        double vz;
        int kk, ijk, ik, kuin, kout, jcuin, icout, jzout, jzuin;
        
        int jy = nxp1*ny;
        int iz = nx*ny;
        for (int kz=0; kz<nz; kz++) {
            kuin = kz*jy; 
            kout = kz*iz; 
            for (int iy=0; iy<ny; iy++) {
                ijk = iy*nx+kout;
                jcuin = iy*nxp1+kuin;
                vz = dy[iy]*dz[kz];
                for (int ix1=0; ix1<nx; ix1++) {
                    kk = ix1+jcuin;
                    ik = ix1+ijk;
                    f[ik] = ibith[ik]*(ux[kk+1]-ux[kk])*vz;                  
                }
            }  
        }
        
        iz = nyp1*nz;
        for (int ix=0; ix<nx; ix++) {
            icout = ix*iz;
            for (int kz=0; kz<nz; kz++) {
                ijk = ix+kz*nx*ny;
                jcuin = kz*nyp1+icout;
                vz = dx[ix]*dz[kz];
                for (int iy=0; iy<ny; iy++) {
                    kk = iy+jcuin;
                    ik = iy*nx+ijk;
                    f[ik] = f[ik]+ibith[ik]*(uy[kk+1]-uy[kk])*vz;                  
                }
            }  
        }
        
        jy = nzp1*nx;
        iz = nx*ny;
        for (int iy=0; iy<ny; iy++) {
            jzuin = iy*jy;
            kuin = iy*nx; 
            for (int ix=0; ix<nx; ix++) {
                jzout = ix+kuin;
                kout = ix*nzp1+jzuin;
                vz = dy[iy]*dx[ix];
                for (int kz=0; kz<nz; kz++) {
                    kk = kz+kout;
                    ik = kz*iz+jzout;
                    f[ik] = f[ik]+ibith[ik]*(uz[kk+1]-uz[kk])*vz;                  
                }
            }  
        }    
        return f;
    }
    
    /**
     * q, ibith, diagh and hold are all read at indices 0..nnp-1.
     */
    private double[] diagmult(double[] q) {
        
        // f = -q + ibith*diagh*hold
        double[] f = new double[nnp];
        
        for (int i=0; i<nnp; i++) {
            f[i] = -q[i]+ibith[i]*diagh[i]*hold[i];
        }
        
        return f;
    }
    
    /**
     * Assembles the tridiagonal face mass matrices per direction: diagonal in ad*, coupling to the
     * next face in as*, and the same value in al*. Arrays are reallocated on every call, so any
     * earlier reduction is lost; boundary faces stay zero.
     */
    public void buildMassMatrix() {
        
        int ijk, kvyin, jvyin;    
        double tmp, tmp1, tmp2;

        admssx = new double[nvelx];
        asmssx = new double[nvelx];
        almssx = new double[nvelx];
        
        admssy = new double[nvely];
        asmssy = new double[nvely];
        almssy = new double[nvely];
        
        admssz = new double[nvelz];
        asmssz = new double[nvelz];
        almssz = new double[nvelz];
        
        int ixp = nxp1*ny;
        for (int kz=0; kz<nz; kz++) {
            kvyin = kz*ixp;                   
            tmp = dz[kz];
            for (int iy=0; iy<ny; iy++) {
                jvyin = iy*nxp1+kvyin;
                tmp1 = tmp*dy[iy];
                for (int ix1=1; ix1<nx; ix1++) {
                    ijk = ix1+jvyin;                  
                    // A third of the two adjacent cell lengths times the face area: dx of 1 and 2
                    // with dy*dz of 3 gives 3*3/3 = 3.
                    admssx[ijk] = tmp1*(dx[ix1-1]+dx[ix1])/3.0; 
                    // Face nx-1 gets no coupling entry, since its neighbour nx is a boundary face
                    // that is not solved for.
                    if (ix1<nxm1) {
                        asmssx[ijk] = tmp1*dx[ix1-1]/6.0; 
                        almssx[ijk] = tmp1*dx[ix1-1]/6.0;
                    }
                }
            }
        }
        
        // y faces use the uy layout, so x is outermost and y innermost.
        int iyp = nyp1*nz;
        for (int ix=0; ix<nx; ix++) {
            kvyin = ix*iyp;                   
            tmp = dx[ix];
            for (int kz=0; kz<nz; kz++) {
                jvyin = kz*nyp1+kvyin;
                tmp2 = tmp*dz[kz];
                for (int iy=1; iy<ny; iy++) {
                    ijk = iy+jvyin;                  
                    admssy[ijk] = tmp2*(dy[iy-1]+dy[iy])/3.0;
                    if (iy<nym1) {
                        asmssy[ijk] = tmp2*dy[iy-1]/6.0;
                        almssy[ijk] = tmp2*dy[iy-1]/6.0;
                    }
                }
            }
        }

        // z faces use the uz layout: y outermost, then x, then z.
        int izp = nzp1*nx;
        for (int iy=0; iy<ny; iy++) {
            kvyin = iy*izp;                   
            tmp = dy[iy];
            for (int ix=0; ix<nx; ix++) {
                jvyin = ix*nzp1+kvyin;
                tmp1 = tmp*dx[ix];
                for (int kz=1; kz<nz; kz++) {
                    ijk = kz+jvyin;                  
                    admssz[ijk] = tmp1*(dz[kz-1]+dz[kz])/3.0;
                    if (kz<nzm1) {
                        asmssz[ijk] = tmp1*dz[kz-1]/6.0;
                        almssz[ijk] = tmp1*dz[kz-1]/6.0;
                    }
                }
            }
        }
        
    }
            
    /**
     * Solves L D L^T v = r along the first index. Here d holds the pivots and a holds the
     * off-diagonal already divided by its pivot, as reduceVelMatrices leaves them. Only interior
     * indices 1..l1-1 are solved; indices 0 and l1 of the result stay zero, and l1 <= 1 returns
     * all zeros. r must hold at least (l1+1)*l2*l3 entries.
     */
    private double[] lusol(double[] d, double[] a, int l1, int l2, int l3, double[] r) {
        
        // solve tridiagonal systems along the first index using the
        // reduced diagonal d and off-diagonal a
        int jout, jjin, kupwy, ijsub;
        // These locals shadow the fields: here nx is l1, the length of the solved line, and not
        // the mesh's x count.
        int nx=l1, ny=l2, nz=l3;
        
        jout = (nx+1)*ny;
        int ixp = r.length;
        double[] v = new double[ixp];
        for (int i=0; i<ixp; i++) v[i] = 0.0; //zero temporary arrays v
        double[] vp = new double[ixp];
        for (int i=0; i<ixp; i++) vp[i] = 0.0; //zero temporary arrays vp
        
        if (nx>1) {
            for (int iz=0; iz<nz; iz++) {
                jjin = iz*jout;
                for (int iy=0; iy<ny; iy++) {
                    ijsub = iy*(nx+1)+jjin+1;
                    v[ijsub] = r[ijsub]; // set v=r
                }
            }
        }
        
        // Forward sweep with the unit lower factor. It needs v[ix-1] from the previous pass, so ix
        // must run upward.
        for (int ix=2; ix<nx; ix++) {
            for (int iz=0; iz<nz; iz++) {
                jjin = iz*jout;
                for (int iy=0; iy<ny; iy++) {
                    kupwy = iy*(nx+1)+jjin+ix;
                    ijsub = kupwy-1;
                    v[kupwy] = r[kupwy]-v[ijsub]*a[ijsub]; //v=r-v*a
                }
            }
        }
         
        if (nx>1) {
            for (int iz=0; iz<nz; iz++) {
                jjin = iz*jout;
                for (int iy=0; iy<ny; iy++) {
                    kupwy = iy*(nx+1)+jjin+nx-1;
                    vp[kupwy] = v[kupwy]/d[kupwy]; //vp=v/d
                }
            }
        }

        // Back sweep with the transpose. It needs vp[ix+1], so ix runs downward from the seed at
        // l1-1.
        for (int ix=nx-2; ix>0; ix--) {
            for (int iz=0; iz<nz; iz++) {
                jjin = iz*jout;
                for (int iy=0; iy<ny; iy++) {
                    kupwy = iy*(nx+1)+jjin+ix;
                    vp[kupwy] = v[kupwy]/d[kupwy]-a[kupwy]*vp[kupwy+1]; //vp=v/d-a*vp(i+1)
                }
            }
        }
        return vp;
    }
    
    /**
     * Factors the adx/asx, ady/asy and adz/asz tridiagonal systems in place along each direction.
     * ad becomes the pivots and as the off-diagonal divided by its pivot, the form lusol expects.
     * Calling it twice divides again and gives wrong factors.
     */
    private void reduceVelMatrices() {
    
      // compute reduced matrix for mass matrix
      
      int kdix, ijspt, ijkout;    
        
      kdix=nxp1*ny;
      if (nx>1) {
        for (int iz=0; iz<nz; iz++) {
            ijspt=iz*kdix;
            for (int iy=0; iy<ny; iy++) {
                ijkout=ijspt+iy*nxp1+1;
                asx[ijkout]=asx[ijkout]/adx[ijkout]; //divide asx by adx               
            }
        }  
      }
      // For each ix the pivot update must finish before as at ix is divided, and it needs as at
      // ix-1 already divided; as*ad*as with a divided as equals s*s/d. With uniform values,
      // diagonal 2/3 and coupling 1/6, the first as becomes 0.25 and the second pivot is 2/3 -
      // 0.25*(2/3)*0.25 = 0.625.
      for (int ix=2; ix<nx; ix++) {
        for (int iz=0; iz<nz; iz++) {
          ijspt=iz*kdix;
          for (int iy=0; iy<ny; iy++) {
            ijkout=ijspt+iy*nxp1;
            // adx=adx-asx*asx*adx 
            adx[ijkout+ix]=adx[ijkout+ix]-asx[ijkout+ix-1]*adx[ijkout+ix-1]*asx[ijkout+ix-1]; 
          }
        }
        for (int iz=0; iz<nz; iz++) {
          ijspt=iz*kdix;
          for (int iy=0; iy<ny; iy++) {
            ijkout=ijspt+iy*nxp1;
            asx[ijkout+ix]=asx[ijkout+ix]/adx[ijkout+ix]; // asx=asx/adx
          }
        }   
      }
      if (ny>1) {
        kdix=nyp1*nz;
        for (int ix=0; ix<nx; ix++) {
          ijspt=ix*kdix;
           for (int iz=0; iz<nz; iz++) {
            ijkout=ijspt+iz*nyp1; 
            // asy(1)=asy(1)/ady(1) 
            asy[ijkout+1]=asy[ijkout+1]/ady[ijkout+1]; 
           }   
         }
      } 

      // kdix was set to nyp1*nz inside the ny>1 block; this loop only runs when ny > 2, so it
      // always sees that value.
      for (int iy=2; iy<ny; iy++) {
        for (int ix=0; ix<nx; ix++) {
          ijspt=ix*kdix;
          for (int iz=0; iz<nz; iz++) {
            ijkout=ijspt+iz*nyp1; 
            // ady(i)=ady(i)-asy(i-1)*asy(i-1)*ady(i-1) 
            ady[ijkout+iy]=ady[ijkout+iy]-asy[ijkout+iy-1]*ady[ijkout+iy-1]*asy[ijkout+iy-1];
          }
        }
        for (int ix=0; ix<nx; ix++) {
          ijspt=ix*kdix;
          for (int iz=0; iz<nz; iz++) {
            ijkout=ijspt+iz*nyp1; 
            asy[ijkout+iy]=asy[ijkout+iy]/ady[ijkout+iy]; // asy=asy/ady
          }
        }   
      }
      
      kdix=nzp1*nx;
      if (nz>1) {
        for (int iy=0; iy<ny; iy++) {
          ijspt=iy*kdix;
          for (int ix=0; ix<nx; ix++) {
              ijkout=ijspt+ix*nzp1;
              asz[ijkout+1]=asz[ijkout+1]/adz[ijkout+1]; // asz(1)=asz(1)/adz(1) 
           }   
         }
      } 
      
      for (int iz=2; iz<nz; iz++) {
        for (int iy=0; iy<ny; iy++) {
          ijspt=iy*kdix;
          for (int ix=0; ix<nx; ix++) {
              ijkout=ijspt+ix*nzp1; 
              // adz=adz-asz*asz*adz 
              adz[ijkout+iz]=adz[ijkout+iz]-asz[ijkout+iz-1]*adz[ijkout+iz-1]*asz[ijkout+iz-1];
           }
        }    
        for (int iy=0; iy<ny; iy++) {
          ijspt=iy*kdix; 
          for (int ix=0; ix<nx; ix++) {
              ijkout=ijspt+ix*nzp1;
              asz[ijkout+iz]=asz[ijkout+iz]/adz[ijkout+iz]; // asz=asz/adz
          }
        }   
      }
    }
}
