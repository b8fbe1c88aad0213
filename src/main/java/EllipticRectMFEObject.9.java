import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.TextArea;
import java.io.IOException;
import java.util.Random;
import java.util.StringTokenizer;

public class EllipticRectMFEObject {

    public String toString() {
        // get a String representation of this object
        String str = "";

        // general info and headings
        str = str+"\n EllipticRectMFEObject Object Information\n";
        str = str+"\n\n x-coordinate Mesh Information\n";

        // grid type strings
        if(gridtypex == 0) {
            str = str+"\n Grid Type String:  "+
                    "UNIFORM GRID"+"\n";
        }
        if(gridtypex == 1) {
            str = str+"\n Grid Type String:  "+
                    "INPUT ARRAY NODE"+"\n";
        }
        if(gridtypex == 3) {
            str = str+"\n Grid Type String:  "+
                    "INPUT ARRAY GRID"+"\n";
        }
        if(gridtypex == 4) {
            str = str+"\n Grid Type String:  "+
                    "FUNCTION GRID"+"\n";
        }

        // x-coordinate mesh info
        str = str+meshx.toString();

        // y-coordinate mesh info
        str = str+"\n\n y-coordinate Mesh Information\n";

        // grid type strings
        if(gridtypey == 0) {
            str = str+"\n Grid Type String:  "+
                    "UNIFORM GRID"+"\n";
        }
        if(gridtypey == 1) {
            str = str+"\n Grid Type String:  "+
                    "INPUT ARRAY NODE"+"\n";
        }
        if(gridtypey == 3) {
            str = str+"\n Grid Type String:  "+
                    "INPUT ARRAY GRID"+"\n";
        }
        if(gridtypey == 4) {
            str = str+"\n Grid Type String:  "+
                    "FUNCTION GRID"+"\n";
        }

        // y-coordinate mesh info
        str = str+meshy.toString();

        // z-coordinate mesh info
        str = str+"\n\n z-coordinate Mesh Information\n";

        // grid type strings
        if(gridtypez == 0) {
            str = str+"\n Grid Type String:  "+
                    "UNIFORM GRID"+"\n";
        }
        if(gridtypez == 1) {
            str = str+"\n Grid Type String:  "+
                    "INPUT ARRAY NODE"+"\n";
        }
        if(gridtypez == 3) {
            str = str+"\n Grid Type String:  "+
                    "INPUT ARRAY GRID"+"\n";
        }
        if(gridtypez == 4) {
            str = str+"\n Grid Type String:  "+
                    "FUNCTION GRID"+"\n";
        }

        // z-coordinate mesh info
        str = str+meshz.toString();

        // method order
        str = str+"\n\n Method Order:  "+order+"\n";

        // nodal data
        // h -values
        str = str+"\n h-values";
        str = str+printArray(h);
        // velx - values
        str = str+"\n velx-values";
        str = str+printArray(velx);
        // vely - values
        str = str+"\n vely-values";
        str = str+printArray(vely);
        // velz - values
        str = str+"\n velz-values";
        str = str+printArray(velz);

        return str;
    }

    // digit filter, helper method for printArray
    private String digitFilter(double val, int digits) {
        // truncates val to no more than the first 'digits' after the decimal
        // point. Resulting string is returned
        //
        // use StringTokenizer:
        // make val a String
        // tokenize it
        // take the second token ( the first one to the right of the decimal point)
        // reformat, removing any extra digits
        // construct new String from tokens
        //
        // integer part, decimal point and fractional part default strings
        String z = "0", pt = ".", val1 = "0";

        // if necessary, zero out small values to avoid display of near-zero 'ugliness'
        if(Math.abs(val) < 1e-12) {
            val = 0.0;
        }

        // make val a string
        String str = Double.toString(val);

        // use StringTokenizer to tease apart string
        StringTokenizer st = new StringTokenizer(str," .");
        if(st.hasMoreTokens()) {
            z = st.nextToken();
        }
        if(st.hasMoreTokens()) {
            val1 = st.nextToken();
            if(val1.length() <= digits) {
                val1 = val1;
            }
            // With digits 0 the fraction becomes empty, so 3.14159 yields "3.".
            if(val1.length() > digits) {
                val1 = val1.substring(0,digits);
            }
        }

        return z+pt+val1;
    }

    /**
     * Sorts d in place and returns the same array, not a copy. Empty and one-element arrays come
     * back unchanged.
     */
    public double[] sort(double[] d) {
        // implements an insertion sort
        // on double array d

        double key;
        int N = d.length,j;
        for(int i=1;i<N;i++) {
            key = d[i];
            j = i-1;
            // Strict "not greater" shifts entries equal to the key as well, so the result is
            // ascending and ties keep no particular order. A NaN key always shifts to index 0.
            while(j>=0 && !(key > d[j])) {
                d[j+1] = d[j];
                j--;
            }
            d[j+1] = key;
        }
        return d;
    }

    // prints out the index and value of each entry of the double array passed
    private String printArray(double[] d) {
        String str = "\n array output:";
        // A null array returns null, which string concatenation in toString prints as the text
        // "null".
        if(d == null) {
            return null;
        }
        int size = d.length;
        for(int i = 0; i < size; i++) {
            str = str+"\n  index:  "+i+"  value:  "+d[i];
        }
        str = str+"\n";
        return str;
    }

    private double[][] testMatrix() {
        // return a symmetric square matrix for testing with
        // -4's on diagonal
        // 1's on super , sub diagonals
        Random rand = new Random();
        double dum;
        // Builds an nnp-by-nnp tridiagonal matrix with -4 on the diagonal and 1 on both
        // neighbouring diagonals. nnp must be set before the call, and nnp = 0 gives an empty
        // matrix.
        double[][] mat = new double[nnp][nnp];
        for(int i=0;i<nnp;i++) {
            for(int j=i+1;j<nnp;j++) {
                // upper triangle, symmetrize lower triangle
                dum = 0.0;
                if(i>j) {
                    dum = rand.nextDouble();
                }
                if(j==i+1) {
                    dum = 1.0;
                }
                mat[i][j] = dum;
                // Only the upper triangle is visited, so each value is mirrored to keep the matrix
                // symmetric.
                mat[j][i] = mat[i][j];
            }
            mat[i][i] = -4;
        }
        return mat;
    }

    private double[] testMatMult(double mat[][], double vect[]) {
        // returns product mat.vect, assuming the proper shapes of the arrays are given
        double vec[] = new double[nnp];

        for(int i=0;i<nnp;i++) {
            vec[i] = 0.0;
            for(int j=0;j<nnp;j++) {
                vec[i] += mat[i][j]*vect[j];
            }
        }
        return vec;
    }

    private void stopHere() {
        System.out.println("Stop Here");
        try {
            // Blocks until input arrives. The two reads take two bytes, such as a key and its
            // newline.
            System.in.read();
            System.in.read();
        }catch(IOException ioe) {}
    }

    public static void main(String[] args) {
        // test code for EllipticRectMFEObject object

        // build arguments
        // symbolic diffusion coefficient, the identity
        String[][] coeffString = {{"1.0", "0.0", "0.0"}, {"0.0", "1.0", "0.0"}, {"0.0", "0.0", "1.0"}};

        // specify source term
        String sourceTerm = POINT_SOURCE_FUNCTION_DEFINITION;
        String fsourceFunction = "0.0";
        PointSources sources = new PointSources(); // setup point source later

        // specify BC's
        String bctype = NEUMANN_BOUNDARY;

        // specify flux BC functions
        String fluxBoundaryFunctionDefinition = SYMBOLIC_FUNCTION_DEFINITION;
        String fluxXL = "0.0";
        String fluxXR = "0.0";
        String fluxYL = "0.0";
        String fluxYR = "0.0";
        String fluxZL = "0.0";
        String fluxZR = "0.0";
        // specify pressure BC functions
        String prsXL = "0.0";
        String prsXR = "0.0";
        String prsYL = "0.0";
        String prsYR = "0.0";
        String prsZL = "0.0";
        String prsZR = "0.0";

        // specify mesh information
        double xl = 0.0;
        double xr = 1.0;
        double yl = 0.0;
        double yr = 1.0;
        double zl = 0.0;
        double zr = 1.0;
        int nxex = 5;
        int nyex = 5;
        int nzex = 1;
        int nxrefex = 2;
        int nyrefex = 2;
        int nzrefex = 1;

        // specific grid types
        String gridtypex = "UNIFORM GRID";
        String gridtypey = "UNIFORM GRID";
        String gridtypez = "UNIFORM GRID";

        // specify coordinate arrays, if graded mesh desired
        double[] x = new double[nxex];
        double[] xgr = new double[nxex+1];
        double dum = (xr-xl)/nxex;
        // These are cell centres, x[i] = (i + 1/2)*dx. With nxex = 5 on [0,1], dx = 0.2, so x =
        // 0.1, 0.3, 0.5, 0.7, 0.9.
        x[0] = dum/2;
        for(int i=1;i<nxex;i++) {
            x[i] = x[i-1] + dum;
        }
        // These are cell edges: nxex+1 values, 0.0, 0.2, ..., 1.0 for five cells.
        xgr[0] = xl;
        for(int i=1;i<nxex+1;i++) {
            xgr[i] = xgr[i-1] + dum;
        }

        // y-coordinate array
        double[] y = new double[nyex];
        double[] ygr = new double[nyex+1];
        dum = (yr-yl)/nyex;
        y[0] = dum/2;
        for(int i=1;i<nyex;i++) {
            y[i] = y[i-1] + dum;
        }
        ygr[0] = yl;
        for(int i=1;i<nyex+1;i++) {
            ygr[i] = ygr[i-1] + dum;
        }

        // z-coordinate array
        double[] z = new double[nzex];
        double[] zgr = new double[nzex+1];
        dum = (zr-zl)/nzex;
        z[0] = dum/2;
        for(int i=1;i<nzex;i++) {
            z[i] = z[i-1] + dum;
        }
        zgr[0] = zl;
        for(int i=1;i<nzex+1;i++) {
            zgr[i] = zgr[i-1] + dum;
        }

        // no grading functions
        String fnodex, fnodey, fnodez;
        String fgridx, fgridy, fgridz;
        fnodex = "NOTHING";
        fnodey = "NOTHING";
        fnodez = "NOTHING";
        fgridx = "NOTHING";
        fgridy = "NOTHING";
        fgridz = "NOTHING";

        // specify diffusion coefficient
        // Test #0, diffusion coeff is the identity
        double[] coeff = new double[9*nxex*nyex*nzex];
        int offset = 0;
        for(int i=0;i<nxex*nyex*nzex;i++) {
            coeff[i] = 1.0;
        }
        offset += nxex*nyex*nzex;
        for(int i=0;i<nxex*nyex*nzex;i++) {
            coeff[i+offset] = 0.0;
        }
        offset += nxex*nyex*nzex;
        for(int i=0;i<nxex*nyex*nzex;i++) {
            coeff[i+offset] = 0.0;
        }
        offset += nxex*nyex*nzex;
        for(int i=0;i<nxex*nyex*nzex;i++) {
            coeff[i+offset] = 0.0;
        }
        offset += nxex*nyex*nzex;
        for(int i=0;i<nxex*nyex*nzex;i++) {
            coeff[i+offset] = 1.0;
        }
        offset += nxex*nyex*nzex;
        for(int i=0;i<nxex*nyex*nzex;i++) {
            coeff[i+offset] = 0.0;
        }
        offset += nxex*nyex*nzex;
        for(int i=0;i<nxex*nyex*nzex;i++) {
            coeff[i+offset] = 0.0;
        }
        offset += nxex*nyex*nzex;
        for(int i=0;i<nxex*nyex*nzex;i++) {
            coeff[i+offset] = 0.0;
        }
        offset += nxex*nyex*nzex;
        for(int i=0;i<nxex*nyex*nzex;i++) {
            coeff[i+offset] = 1.0;
        }

        // specify source term
        // opposite values in the first and last cells
        double[] fsource = new double[nxex*nyex*nzex];
        for(int i=1;i<nxex*nyex*nzex;i++) {
            fsource[i] = 0.0;
        }

        // Equal and opposite values make the net source zero, which a pure Neumann problem needs
        // for a solution to exist.
        fsource[0] = 0.25;
        fsource[nxex*nyex*nzex-1] = -0.25;

        // The two point sources also cancel (+1.0 and -1.0), so the point-source setup keeps a
        // zero net source as well.
        sources.addSource(0.0,0.0,0.5,1.0);
        sources.addSource(1.0,1.0,0.5,-1.0);

        // we may also specify flux/pressure information.
        double[][] xBoundaryPrs = new double[nyex*nzex][2];
        double[][] xBoundaryFlux = new double[nyex*nzex][2];
        // The mask arrays are never filled, so they keep Java's default of all zeros.
        int[][] xBoundaryMask = new int[nyex*nzex][2];
        int mm;

        mm = 0;
        for(int k=0;k<nzex;k++) {
            // x-face entries are indexed j + k*nyex, one row per (y,z) cell, with one column for
            // each of the two x faces.
            mm = k*nyex;
            for(int j=0;j<nyex;j++) {
                xBoundaryPrs[j+mm][0] = 1;
                xBoundaryPrs[j+mm][1] = 1;

                xBoundaryFlux[j+mm][0] = 0;
                xBoundaryFlux[j+mm][1] = 1;
            }
        }

        double[][] yBoundaryPrs = new double[nxex*nzex][2];
        double[][] yBoundaryFlux = new double[nxex*nzex][2];
        int[][] yBoundaryMask = new int[nxex*nzex][2];
        mm = 0;
        for(int k=0;k<nzex;k++) {
            mm = k*nxex;
            for(int i=0;i<nxex;i++) {
                yBoundaryPrs[i+mm][0] = 1;
                yBoundaryPrs[i+mm][1] = 1;

                yBoundaryFlux[i+mm][0] = 0;
                yBoundaryFlux[i+mm][1] = 1;
            }
        }

        double[][] zBoundaryPrs = new double[nxex*nyex][2];
        double[][] zBoundaryFlux = new double[nxex*nyex][2];
        int[][] zBoundaryMask = new int[nxex*nyex][2];
        mm = 0;
        for(int j=0;j<nyex;j++) {
            // z-face entries are indexed i + j*nxex, one row per (x,y) cell.
            mm = j*nxex;
            for(int i=0;i<nxex;i++) {
                zBoundaryPrs[i+mm][0] = 1;
                zBoundaryPrs[i+mm][1] = 1;

                zBoundaryFlux[i+mm][0] = 0;
                zBoundaryFlux[i+mm][1] = 1;
            }
        }

        // load global variables and let ELLIPTIC MFE run...
        double tcoeff = 1.0;
        double tstep = 0.01;
        int class_counter = 1;

        System.out.println("********************* Test #0 *********************");
        System.out.println("*************** 5x5 Analytic Test Case ************");

        // Construction can throw WellPosedProblemException. When it does, the rest of the block is
        // skipped and only the message is printed.
        try{
            EllipticRectMFEObject ellMFE0 = new EllipticRectMFEObject(
                                SYMBOLIC_FUNCTION_DEFINITION, coeffString, coeff,
                                sourceTerm, fsourceFunction, fsource, sources,
                                fluxBoundaryFunctionDefinition, bctype,
                                fluxXL, fluxXR, fluxYL, fluxYR,
                                fluxZL, fluxZR, prsXL, prsXR,
                                prsYL, prsYR, prsZL, prsZR,
                                xBoundaryPrs, yBoundaryPrs, zBoundaryPrs,
                                xBoundaryFlux, yBoundaryFlux, zBoundaryFlux,
                                xBoundaryMask, yBoundaryMask, zBoundaryMask,

                                xl,xr,yl,yr,zl,zr,
                                nxex,nyex,nzex,nxrefex,nyrefex,nzrefex,
                                gridtypex,gridtypey,gridtypez,x,y,z,
                                fnodex,fnodey,fnodez,
                                xgr,ygr,zgr,
                                fgridx,fgridy,fgridz,
                                0.0,tstep,class_counter,
                                null, true);
            System.out.println("\n\nEllipticRectMFEObject Info:\n\n");
            System.out.println(ellMFE0.toString());

            // graphics test: create a frame, put a canvas on it and see the picture appear
            Frame frame = new Frame("EllipticRectMFEObject Graphics Test");
            Dimension dim = ellMFE0.getImageDimensions();
            int canvasWidth = dim.width;
            int canvasHeight = dim.height;
            // The canvas is kept at least 320 pixels on each side, even if the solution image is
            // smaller.
            if(canvasWidth < 320) {
                canvasWidth = 320;
            }
            if(canvasHeight < 320) {
                canvasHeight = 320;
            }
            ImageCanvas imcan = new ImageCanvas(canvasWidth, canvasHeight);
            frame.add(imcan);
            // The extra 40 pixels leave room for the frame borders around the canvas.
            frame.setSize(canvasWidth+40, canvasHeight+40);
            frame.show();
            // redraw with default xy plane picture
            imcan.redraw(0,0,ellMFE0.getSolPPMImageXY(frame,0));

        }catch(WellPosedProblemException wppe) {
            System.out.println("Well Posed Problem Exception Thrown");
        }

        System.out.println("********************* End Test ********************");

    }

    private String fluxBoundaryFunctionXL = null;
    private String fluxBoundaryFunctionXR = null;
    private String fluxBoundaryFunctionYL = null;
    private String fluxBoundaryFunctionYR = null;
    private String fluxBoundaryFunctionZL = null;
    private String fluxBoundaryFunctionZR = null;
    private String prsBoundaryFunctionXL = null;
    private String prsBoundaryFunctionXR = null;
    private String prsBoundaryFunctionYL = null;
    private String prsBoundaryFunctionYR = null;
    private String prsBoundaryFunctionZL = null;
    private String prsBoundaryFunctionZR = null;
    private double[][] xBoundaryPrs;
    private double[][] yBoundaryPrs;
    private double[][] zBoundaryPrs;
    private double[][] xBoundaryFlux;
    private double[][] yBoundaryFlux;
    private double[][] zBoundaryFlux;
    private int[][] xBoundaryMask;
    private int[][] yBoundaryMask;
    private int[][] zBoundaryMask;
    private double xl;
    private double xr;
    private double yl;
    private double yr;
    private double zl;
    private double zr;
    private int nx;
    private int nxm1;
    private int nxp1;
    private int nxref;
    private int ny;
    private int nym1;
    private int nyp1;
    private int nyref;
    private int nz;
    private int nzm1;
    private int nzp1;
    private int nzref;
    private double[] x;
    private double[] y;
    private double[] z;
    private String fnodex;
    private String fnodey;
    private String fnodez;
    private double[] xgr;
    private double[] ygr;
    private double[] zgr;
    private String fgridx;
    private String fgridy;
    private String fgridz;
    private int order;
    private boolean problem = false;
    /**
     * The identity tensor, in the same 3x3 string layout that main passes as coeffString.
     */
    String[][] defaultCoeff = {{"1.0", "0.0", "0.0"}, {"0.0", "1.0", "0.0"}, {"0.0", "0.0", "1.0"}};
    private int nvelx;
    private int nvely;
    private int nvelz;
    private int nnp;
    private int nxny;
    private double[] dx;
    private double[] dy;
    private double[] dz;
    private int gridtypex;
    private int gridtypey;
    private int gridtypez;
    private Mesh1D meshx;
    private Mesh1D meshy;
    private Mesh1D meshz;
    private TensorProduct3D[] pressureFunction;
    private int noOfPresFunc;
    private TensorProduct3D[] xVelocityFunction;
    private int noOfXVelFunc;
    private TensorProduct3D[] yVelocityFunction;
    private int noOfYVelFunc;
    private TensorProduct3D[] zVelocityFunction;
    private int noOfZVelFunc;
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
    private double[] an;
    private double[] diagh;
    private double tstep = 0.01;
    private double tcoeff = 0.0;
    private double[] admssx;
    private double[] asmssx;
    private double[] almssx;
    private double[] admssy;
    private double[] asmssy;
    private double[] almssy;
    private double[] admssz;
    private double[] asmssz;
    private double[] almssz;
    private double[] ibith;
    private double[] ibitvx;
    private double[] ibitvy;
    private double[] ibitvz;
    private double[] h;
    private double[] hold;
    private double[] velx;
    private double[] vely;
    private double[] velz;
    private Image hImage = null;
    private Image fluxImage = null;
    private int imageWidth = 256;
    private int imageHeight = 256;
    // two-point Gauss quadrature nodes on [0,1]
    private double[] sig = {0.2113248654052, 0.7886751345948};
    private FormulaParser formulaParser;
    private double garbage = -1E08;
    public static final String NEUMANN_BOUNDARY = "NEUMANN";
    public static final String DIRICHLET_BOUNDARY = "DIRICHLET";
    public static final String MIXED_BOUNDARY = "MIXED";
    public static final String SYMBOLIC_FUNCTION_DEFINITION = "SYMBOLIC";
    public static final String NUMERIC_FUNCTION_DEFINITION = "NUMERIC";
    public static final String POINT_SOURCE_FUNCTION_DEFINITION = "POINT_SOURCE";
    private TextArea outputArea = null;
    public boolean debug = false;

}
