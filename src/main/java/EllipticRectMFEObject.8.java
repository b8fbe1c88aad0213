import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.File;

public class EllipticRectMFEObject {
  private String coefType;
  private String a[][];
  private double asampxx[];
  private double asampxy[];
  private double asampxz[];
  private double asampyx[];
  private double asampyy[];
  private double asampyz[];
  private double asampzx[];
  private double asampzy[];
  private double asampzz[];
  private double accxy[];
  private double accxz[];
  private double accyx[];
  private double accyz[];
  private double acczx[];
  private double acczy[];
  private int nx;
  private int nxp1;
  private int ny;
  private int nyp1;
  private int nz;
  private int nzp1;
  private double x[];
  private double y[];
  private double z[];
  private double xgr[];
  private double ygr[];
  private double zgr[];
  private int nvelx;
  private int nvely;
  private int nvelz;
  private int nnp;
  private int nxny;
  private double adx[];
  private double asx[];
  private double ady[];
  private double asy[];
  private double adz[];
  private double asz[];
  private double diagh[];
  private double admssx[];
  private double asmssx[];
  private double admssy[];
  private double asmssy[];
  private double admssz[];
  private double asmssz[];
  private double ibith[];
  private double h[];
  private double velx[];
  private double vely[];
  private double velz[];
  private Image hImage = null;
  private Image fluxImage = null;
  private int imageWidth = 256;
  private int imageHeight = 256;
  private FormulaParser formulaParser;
  /**
   * Sentinel for a failed formula evaluation; callers compare against it exactly.
   */
  private double garbage = -1.0e+8;

  /**
   * Factors the tridiagonal mass matrices in place, one line of faces at a time in each direction.
   * Afterwards admss* hold pivots and asmss* hold scaled off-diagonals, so running it twice would
   * factor already factored values.
   */
  private void reduceMassMatrices() {
    int ij;
    int nxnz;
    int nynx;
    int nznx;

    /* adjust admssx and asmssx */
    nxnz = nxp1*ny;
    // With nx=1, index 1 is the last face of the line, so nothing is scaled.
    if(nx>1) {
      for(int k=0; k<nz; k++) {
        int nxp1ny = k*nxnz;
        for(int j=0; j<ny; j++) {
          // X faces are indexed i + j*nxp1 + k*nxp1*ny. Face 0 of each line is left alone;
          // factoring starts by scaling face 1's off-diagonal by its pivot.
          ij=j*nxp1+nxp1ny+1;
          asmssx[ij]=asmssx[ij]/admssx[ij];
        }
      }
    }
    // This must run in increasing i, because each pivot update uses the already scaled
    // off-diagonal of face i-1. For example, d1=4 and s1=1 give s1=0.25, and then d2=4 becomes
    // 4-0.25*4*0.25=3.75. Every pivot must be non-zero.
    for(int i=2; i<nx; i++) {
      for(int k=0; k<nz; k++) {
        int nxp1ny = k*nxnz;
        for( int j=0; j<ny; j++) {
          ij=j*nxp1+nxp1ny;
          admssx[ij+i]=admssx[ij+i]-asmssx[ij+i-1]*admssx[ij+i-1]*asmssx[ij+i-1];
        }
      }
      for(int k=0; k<nz; k++) {
        int nxp1ny = k*nxnz;
        for( int j=0; j<ny; j++ ) {
          ij=j*nxp1+nxp1ny;
          asmssx[ij+i]=asmssx[ij+i]/admssx[ij+i];
        }
      }
    }

    /* adjust admssy and asmssy */
    nynx=nyp1*nz;
    // Y faces are stored y fastest, then z, then x: y + z*nyp1 + x*nyp1*nz.
    if(ny>1) {
      for(int k=0; k<nx; k++) {
        int nxnynz = k*nynx;
        for(int j=0; j<nz; j++) {
          ij=j*nyp1+nxnynz+1;
          asmssy[ij]=asmssy[ij]/admssy[ij];
        }
      }
    }
    for(int k=2; k<ny; k++) {
      for(int l=0; l<nx; l++) {
        int nxnynz = l*nynx;
        for(int j=0; j<nz; j++) {
          ij = j*nyp1+nxnynz;
          admssy[ij+k]=admssy[ij+k]-asmssy[ij+k-1]*admssy[ij+k-1]*asmssy[ij+k-1];
        }
      }
      for(int l=0; l<nx; l++) {
        int nxnynz = l*nynx;
        for(int j=0; j<nz; j++) {
          ij = j*nyp1+nxnynz;
          asmssy[ij+k]=asmssy[ij+k]/admssy[ij+k];
        }
      }
    }

    /* adjust admssz and asmssz */
    nznx=nzp1*nx;
    // Z faces are stored z fastest, then x, then y: z + x*nzp1 + y*nzp1*nx.
    if(nz>1) {
      for(int k=0; k<ny; k++) {
        int nxnznyny=k*nznx;
        for(int j=0; j<nx; j++) {
          ij=j*nzp1+nxnznyny+1;
          asmssz[ij]=asmssz[ij]/admssz[ij];
        }
      }
    }
    for(int k=2; k<nz; k++) {
      for(int l=0; l<ny; l++) {
        int nxnznyny=l*nznx;
        for(int j=0; j<nx; j++) {
          ij=j*nzp1+nxnznyny;
          admssz[ij+k]=admssz[ij+k]-asmssz[ij+k-1]*admssz[ij+k-1]*asmssz[ij+k-1];
        }
      }
      for(int l=0; l<ny; l++) {
        int nxnznyny=l*nznx;
        for(int j=0; j<nx; j++) {
          ij=j*nzp1+nxnznyny;
          asmssz[ij+k]=asmssz[ij+k]/admssz[ij+k];
        }
      }
    }
  }

  /**
   *  build the modified coefficient values
   */
  private void buildCellCenteredCoefficientValues() throws WellPosedProblemException {
    // Fills six off-diagonal over diagonal coefficient ratios at every cell centre, indexed i +
    // j*nx + k*nx*ny, from either formulas or samples.
    int ijk;
    int nxk;
    int nnpk;
    double newx, newy, newz;
    String tmpStr;

    /* allocate some memory */
    accxy = new double[nnp];
    accxz = new double[nnp];
    accyx = new double[nnp];
    accyz = new double[nnp];
    acczx = new double[nnp];
    acczy = new double[nnp];

    /* now take care of the coefficient */
    if(coefType.equals("SYMBOLIC")) {
      for(int k=0; k<nz; k++) {
        nnpk = k*nx*ny;
	newz = z[k];
        for(int j=0; j<ny; j++) {
	  newy = y[j];
          nxk = j*nx+nnpk;
          for(int i=0; i<nx; i++) {
	    newx = x[i];
	    ijk = i+nxk;
	    // Each ratio divides an off-diagonal entry by the diagonal of its second index, e.g. accyx
	    // uses a[1][0]/a[0][0]. A result exactly equal to garbage counts as a failed evaluation.
	    tmpStr = a[0][1]+"/"+a[1][1];
            accxy[ijk] = getValueFromString(tmpStr, newx, newy, newz);
            if(accxy[ijk]==garbage)
              throw new WellPosedProblemException("The modified coefficient symbolic eval returns garbage");
	    tmpStr = a[0][2]+"/"+a[2][2];
            accxz[ijk] = getValueFromString(tmpStr, newx, newy, newz);
            if(accxz[ijk]==garbage)
              throw new WellPosedProblemException("The modified coefficient symbolic eval returns garbage");
            tmpStr = a[1][0]+"/"+a[0][0];
            accyx[ijk] = getValueFromString(tmpStr, newx, newy, newz);
            if(accyx[ijk]==garbage)
              throw new WellPosedProblemException("The modified coefficient symbolic eval returns garbage");
            tmpStr = a[1][2]+"/"+a[2][2];
            accyz[ijk] = getValueFromString(tmpStr, newx, newy, newz);
            if(accyz[ijk]==garbage)
              throw new WellPosedProblemException("The modified coefficient symbolic eval returns garbage");
            tmpStr = a[2][0]+"/"+a[0][0];
            acczx[ijk] = getValueFromString(tmpStr, newx, newy, newz);
            if(acczx[ijk]==garbage)
              throw new WellPosedProblemException("The modified coefficient symbolic eval returns garbage");
            tmpStr = a[2][1]+"/"+a[1][1];
            acczy[ijk] = getValueFromString(tmpStr, newx, newy, newz);
            if(acczy[ijk]==garbage)
              throw new WellPosedProblemException("The modified coefficient symbolic eval returns garbage");
          }
        }
      }
    }
    else if(coefType.equals("NUMERIC")) {
      for(int k=0; k<nz; k++) {
        nnpk = k*nx*ny;
	newz = z[k];
        for(int j=0; j<ny; j++) {
	  newy = y[j];
          nxk = j*nx+nnpk;
          for(int i=0; i<nx; i++) {
	    newx = x[i];
	    ijk = i+nxk;
            // Stops at the first cell with a zero xx, yy or zz sample, after writing the message
            // through outputMessage.
            if( asampxx[ijk]==0.0 ) {
              String s="The modified coefficient sample divisor is zero - xx";
              outputMessage("  "+s);
              throw new WellPosedProblemException(s);
            }
            accxy[ijk]=asampxy[ijk]/asampyy[ijk];
            accxz[ijk]=asampxz[ijk]/asampzz[ijk];
            if( asampyy[ijk]==0.0 ) {
              String s="The modified coefficient sample divisor is zero - yy";
              outputMessage("  "+s);
              throw new WellPosedProblemException(s);
            }
            accyx[ijk]=asampyx[ijk]/asampxx[ijk];
            accyz[ijk]=asampyz[ijk]/asampzz[ijk];
            if( asampzz[ijk]==0.0) {
              String s="The modified coefficient sample divisor is zero - zz";
              outputMessage("  "+s);
              throw new WellPosedProblemException(s);
            }
            acczx[ijk]=asampzx[ijk]/asampxx[ijk];
            acczy[ijk]=asampzy[ijk]/asampyy[ijk];
	  }
	}
      }
    }
    else throw new WellPosedProblemException("The coefficient evaluation type is incorrect");
  }

  /**
   * Mass matrix solve function
   */
  private double[] femmm(double[] bx) {
    // Applies the operator to bx: mass multiplies, tridiagonal solves along x, y and z, back
    // transform and flow filtering, then the diagonal term ibith*diagh*bx. It overwrites velx,
    // vely and velz, so the flux getters report the last call. ffl must hold at least nnp values.
    double by[] = new double[nvelx];
    double bz[] = new double[nvely];
    double bw[] = new double[nvelz];
    double bb[] = new double[nnp];

    /* Multiply mass matrices */
    double xxx[] = nmltx(bx);
    double yyy[] = nmlty(bx);
    double zzz[] = nmltz(bx);

    /* Solve in the x direction ... */
    double vxx[] = lusol(adx,asx,nx,ny,nz,xxx);
    /* Solve in the y direction ... */
    double vyy[] = lusol(ady,asy,ny,nz,nx,yyy);
    /* Solve in the z direction ... */
    double vzz[] = lusol(adz,asz,nz,nx,ny,zzz);

    /* transform back and filter out any flows that are not requested */
    velx = ndmmodx(vxx, vyy, vzz);
    vely = ndmmody(vxx, vyy, vzz);
    velz = ndmmodz(vxx, vyy, vzz);
    zeroFlowX(velx);
    zeroFlowY(vely);
    zeroFlowZ(velz);
    double ffl[] = ntmlt(velx, vely, velz);

    /* operate on the multiplied right hand side built mass matrices */
    for(int i=0; i<nnp; i++) ffl[i] += ibith[i]*diagh[i]*bx[i];

    return(ffl);
  }

  /**
   * gets the value of the expression given
   * @param s String
   * @param d1 double
   * @param d2 double
   * @param d3 double
   * @return double
   */
  public double getValueFromString(String s, double d1, double d2, double d3)  {
    // x, y and z are bound as real parts only, and the imaginary part of the result is dropped. A
    // ParseException yields garbage instead of throwing; other exceptions still propagate. Each
    // call replaces formulaParser.
    ComplexNumber result;
    ComplexNumber values[];
    String names[];

    /* create names and values arrays */
    ByteArrayInputStream bais = new ByteArrayInputStream(s.getBytes());
    if(bais==null) return(garbage);
    formulaParser = new FormulaParser(bais);
    formulaParser.ReInit(bais);
    names = new String[3];
    names[0] = "x";
    names[1] = "y";
    names[2] = "z";
    values = new ComplexNumber[3];
    values[0] = new ComplexNumber(d1, 0.0);
    values[1] = new ComplexNumber(d2, 0.0);
    values[2] = new ComplexNumber(d3, 0.0);
    try { result = formulaParser.evaluateC(s, names, values); }
    catch(ParseException pe) { result = new ComplexNumber(garbage, 0.0); }
    return(result.Re());
  }

  /**
   * gets the value of the expression given with just one variable name
   * @param s String
   * @param d1 double
   * @param variableName String
   * @return double
   */
  public double getValueFromString(String s, double d1, String variableName)  {
    // Same as the three-variable form, but binds only variableName.
    ComplexNumber result;
    ComplexNumber values[];
    String names[];

    /* create names and values arrays */
    ByteArrayInputStream bais = new ByteArrayInputStream(s.getBytes());
    if(bais==null) return(garbage);
    formulaParser = new FormulaParser(bais);
    formulaParser.ReInit(bais);
    names = new String[1];
    names[0] = variableName;
    values = new ComplexNumber[1];
    values[0] = new ComplexNumber(d1, 0.0);
    try {
      result = formulaParser.evaluateC(s, names, values);
    }
    catch(ParseException pe) {
      result = new ComplexNumber(garbage, 0.0);
    }

    return(result.Re());
  }

  public double[] getSolution() {
    // The getters return copies, or null before the array exists.
    if(h==null) return(null);
    double dTemp[] = new double[nnp];
    for(int i=0; i<nnp; i++) dTemp[i] = h[i];
    return(dTemp);
  }
  public double[] getXFlux() {
    if(velx==null) return(null);
    double dTemp[] = new double[nvelx];
    for(int i=0; i<nvelx; i++) dTemp[i] = velx[i];
    return(dTemp);
  }
  public double[] getYFlux() {
    if(vely==null) return(null);
    double dTemp[] = new double[nvely];
    for(int i=0; i<nvely; i++) dTemp[i] = vely[i];
    return(dTemp);
  }
  public double[] getZFlux() {
    if(velz==null) return(null);
    double dTemp[] = new double[nvelz];
    for(int i=0; i<nvelz; i++) dTemp[i] = velz[i];
    return(dTemp);
  }
  public int getNumberOfXBlocks() { return(nx); }
  public int getNumberOfYBlocks() { return(ny); }
  public int getNumberOfZBlocks() { return(nz); }
  public double[] getXNodes() {
    if( x==null ) return(null);
    double dTemp[] = new double[nx];
    for(int i=0; i<nx; i++) dTemp[i] = x[i];
    return(dTemp);
  }
  public double[] getYNodes() {
    if( y==null ) return(null);
    double dTemp[] = new double[ny];
    for(int i=0; i<ny; i++) dTemp[i] = y[i];
    return(dTemp);
  }
  public double[] getZNodes() {
    if( z==null ) return(null);
    double dTemp[] = new double[nz];
    for(int i=0; i<nz; i++) dTemp[i] = z[i];
    return(dTemp);
  }
  public double[] getXGrid() {
    if( xgr==null ) return(null);
    double dTemp[] = new double[nx+1];
    for(int i=0; i<=nx; i++) dTemp[i] = xgr[i];
    return(dTemp);
  }
  public double[] getYGrid() {
    if( ygr==null ) return(null);
    double dTemp[] = new double[ny+1];
    for(int i=0; i<=ny; i++) dTemp[i] = ygr[i];
    return(dTemp);
  }
  public double[] getZGrid() {
    if( zgr==null ) return(null);
    double dTemp[] = new double[nz+1];
    for(int i=0; i<=nz; i++) dTemp[i] = zgr[i];
    return(dTemp);
  }

  /**
   * Null or wrong-length input is ignored silently. Otherwise the values are copied into h,
   * reusing the existing array.
   */
  public void setSolution(double[] dArr) {
    if( dArr == null ) return;
    if( dArr.length!=nnp ) return;
    if( h==null ) h = new double[nnp];
    for(int i=0; i<nnp; i++) h[i] = dArr[i];
  }
  public void setXFlux(double[] dArr) {
    if( dArr == null ) return;
    if( dArr.length!=nvelx ) return;
    if( velx==null ) velx = new double[nvelx];
    for(int i=0; i<nvelx; i++) velx[i] = dArr[i];
  }
  public void setYFlux(double[] dArr) {
    if( dArr == null ) return;
    if( dArr.length!=nvely ) return;
    if( vely==null ) vely = new double[nvely];
    for(int i=0; i<nvely; i++) vely[i] = dArr[i];
  }
  public void setZFlux(double[] dArr) {
    if( dArr==null ) return;
    if( dArr.length!=nvelz ) return;
    if( velz==null ) velz = new double[nvelz];
    for(int i=0; i<nvelz; i++) velz[i] = dArr[i];
  }

  public void setImageDimensions(int iWidth, int iHeight) {
    // Sizes below 1 are ignored, keeping the previous dimensions (256 by 256 initially).
    if( iWidth < 1 ) return;
    if( iHeight < 1 ) return;
    imageWidth = iWidth;
    imageHeight = iHeight;
  }
  public Dimension getImageDimensions() {
    return(new Dimension(imageWidth, imageHeight));
  }

  public Image getSolPPMImageXY(Frame f, int k) {
    // z[k] maps back to layer k only when it lies in [zgr[k], zgr[k+1]).
    if( (k<0) || (k>=nz) ) return(null);
    return(getSolPPMImageXY(f, z[k]));
  }

  public Image getSolPPMImageXY(Frame f, double zVal) {
    double dTemp[];
    int k;
    int klvl;
    int klvlnxny;

    /* quick check on whether this is a null call */
    if( h==null ) return(null);
    // Once built, this image is returned whatever zVal is, even after setSolution changes h.
    if( hImage!=null ) return( hImage );

    /* get zgr values */
    if( zgr==null ) return(null);

    /* find the level for the plot */
    klvl = 0;
    if( zVal < zgr[0] ) klvl = 0;
    // Picks the layer k with zgr[k] <= zVal < zgr[k+1]. A value below zgr[0] gives 0, and one at
    // or above zgr[nz] gives nz-1. With zgr {0,1,2}, zVal 1.5 and 2.0 both give layer 1. zgr needs
    // nz+1 entries and nz must be at least 1.
    for(k=0; k<nz; k++) if( (zVal>=zgr[k]) && (zVal<zgr[k+1]) ) klvl = k;
    if( zVal>=zgr[nz] ) klvl = nz - 1;

    /* build a 2D double array and build the image */
    dTemp = new double[nxny];
    klvlnxny = klvl*nxny;
    for(int j=0; j<ny; j++) {
      int jnx = j*nx;
      for(int i=0; i<nx; i++) {
        // h is cell-centred with index i + j*nx + k*nx*ny, so one layer is a contiguous block of
        // nxny values.
        dTemp[i+jnx] = h[i+jnx+klvlnxny];
      }
    }
    PPMGraphics pg = new PPMGraphics(x, y, dTemp, 1);
    pg.setLinearFilter();
    pg.setBorder(true);
    pg.setBorderValue(10);
    hImage = pg.buildImage(f, imageWidth);
    return(hImage);
  }

  public boolean writeSolPPMImageXY(Frame f, int k, File wf) {
    if( (k<0) || (k>=nz) ) return(false);
    return(writeSolPPMImageXY(f, z[k], wf));
  }

  public boolean writeSolPPMImageXY(Frame f, double zVal, File wf) {
    double dTemp[];
    int k;
    int klvl;
    int klvlnxny;

    /* quick check on whether this is a null call */
    if( h==null ) return(false);

    /* get zgr values */
    if( zgr==null ) return(false);

    /* find the level for the plot */
    klvl = 0;
    if( zVal < zgr[0] ) klvl = 0;
    for(k=0; k<nz; k++) if( (zVal>=zgr[k]) && (zVal<zgr[k+1]) ) klvl = k;
    if( zVal>=zgr[nz] ) klvl = nz - 1;

    /* build a 2D double array and build the image */
    dTemp = new double[nxny];
    klvlnxny = klvl*nxny;
    for(int j=0; j<ny; j++) {
      int jnx = j*nx;
      for(int i=0; i<nx; i++) {
        dTemp[i+jnx] = h[i+jnx+klvlnxny];
      }
    }

    PPMGraphics pg = new PPMGraphics(x, y, dTemp, 1);
    pg.setLinearFilter();
    pg.setBorder(true);
    pg.setBorderValue(10);
    // Unlike the get variants, this renders fresh on every call and uses both imageWidth and
    // imageHeight.
    pg.writePPM(wf, imageWidth, imageHeight);
    return(true);
  }

  public Image getFluxPPMImageXY(Frame f, int k) {
    if( (k<0) || (k>=nz) ) return(null);
    return(getFluxPPMImageXY(f, z[k]));
  }

  /**
   *  get flux image xy
   */
  public Image getFluxPPMImageXY(Frame f, double zVal) {
    // The flux image is cached in the same way as hImage. Only h is checked, so velx, vely and
    // velz must be set whenever h is.
    double dTemp[];
    double u, v, w;

    /* quick check on whether this is a null call */
    if( h==null ) return(null);

    /* if the image already exists, return it */
    if( fluxImage!=null ) return( fluxImage );

    /* get zgr values */
    if( zgr==null ) return(null);

    /* find the level for the plot */
    int klvl = 0;
    if( zVal < zgr[0] ) klvl = 0;
    for(int k=0; k<nz; k++) if( (zVal>=zgr[k]) && (zVal<zgr[k+1])) klvl = k;
    if( zVal>=zgr[nz] ) klvl = nz - 1;
    dTemp = new double[nxny];

    /* calculate the offsets */
    int nxpnzklvl = klvl*nxp1*ny;
    int kym = klvl*nyp1;
    int kzn = klvl*nxny;

    /* build a 2D double array and build the image */
    for(int j=0; j<ny; j++) {
      int nkxk = j*nx*nzp1;
      int nxpjk = j*nxp1;
      int jnx = j*nx;
      for(int i=0; i<nx; i++) {
        int nijk = i*nyp1*nz;
        int nzpi = i*(nzp1);
	// Each component is the mean of the cell's two faces along its own axis. For nx=3, ny=2, nz=2
	// and cell (1,1,1), u averages velx[13] and velx[14], v averages vely[10] and vely[11], and w
	// averages velz[13] and velz[14].
	u = 0.5*(velx[i+nxpjk+nxpnzklvl]+velx[i+nxpjk+nxpnzklvl+1]);
        v = 0.5*(vely[j+kym+nijk]+vely[j+kym+nijk+1]);
        w = 0.5*(velz[klvl+nzpi+nkxk]+velz[klvl+nzpi+nkxk+1]);
        dTemp[i+jnx] = Math.sqrt(u*u+v*v+w*w);
      }
    }
    PPMGraphics pg = new PPMGraphics(x, y, dTemp, 1);
    pg.setLinearFilter();
    pg.setBorder(true);
    pg.setBorderValue(10);
    fluxImage = pg.buildImage(f, imageWidth);
    return(fluxImage);
  }

  public boolean writeFluxPPMImageXY(Frame f, int k, File wf) {
    if( (k<0) || (k>=nz) ) return(false);
    return(writeFluxPPMImageXY(f, z[k], wf));
  }

  /**
   *  write out flux image xy
   */
  public boolean writeFluxPPMImageXY(Frame f, double zVal, File wf) {
    double dTemp[];
    double u, v, w;

    /* quick check on whether this is a null call */
    if( h==null ) return(false);

    /* get zgr values */
    if( zgr==null ) return(false);

    /* find the level for the plot */
    int klvl = 0;
    if( zVal < zgr[0] ) klvl = 0;
    for(int k=0; k<nz; k++) if( (zVal>=zgr[k]) && (zVal<zgr[k+1]) ) klvl = k;
    if( zVal>=zgr[nz] ) klvl = nz - 1;
    dTemp = new double[nxny];

    /* calculate the offsets */
    int nxpnzklvl = klvl*nxp1*ny;
    int kym = klvl*nyp1;

    /* build a 2D double array and build the image */
    for(int j=0; j<ny; j++) {
      int nkxk = j*nx*nzp1;
      int nxpjk = j*nxp1;
      int jnx = j*nx;
      for(int i=0; i<nx; i++) {
        int nijk = i*nyp1*nz;
        int nzpi = i*(nzp1);
	u = 0.5*(velx[i+nxpjk+nxpnzklvl]+velx[i+nxpjk+nxpnzklvl+1]);
        v = 0.5*(vely[j+kym+nijk]+vely[j+kym+nijk+1]);
        w = 0.5*(velz[klvl+nzpi+nkxk]+velz[klvl+nzpi+nkxk+1]);
        dTemp[i+jnx] = Math.sqrt(u*u+v*v+w*w);
      }
    }
    PPMGraphics pg = new PPMGraphics(x, y, dTemp, 1);
    pg.setLinearFilter();
    pg.setBorder(true);
    pg.setBorderValue(10);
    pg.writePPM(wf, imageWidth, imageHeight);
    return(true);
  }
}
