import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.TextArea;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

/** 
 * This class solves an elliptic problem on a rectangular domain in 3D space
 * with the mixed finite element method, computing the pressure solution and
 * the post-processed velocities.
 *
 */
public class EllipticRectMFEObject {

	// Members associated with the boundary condition arrays

	private String             fluxBoundaryFunctionXL = null;
	private String             fluxBoundaryFunctionXR = null;			
	private String             fluxBoundaryFunctionYL = null;
	private String             fluxBoundaryFunctionYR = null;			
	private String             fluxBoundaryFunctionZL = null;
	private String             fluxBoundaryFunctionZR = null;			
	private String             prsBoundaryFunctionXL = null;
	private String             prsBoundaryFunctionXR = null;			
	private String             prsBoundaryFunctionYL = null;
	private String             prsBoundaryFunctionYR = null;			
	private String             prsBoundaryFunctionZL = null;
	private String             prsBoundaryFunctionZR = null;			
	/**
	 * Boundary value arrays are laid out as [2][face cells], with index 0 for the left face and 1
	 * for the right face. The mask arrays below use the transposed layout [face cells][2].
	 */
	private double [][]        xBoundaryPrs;                       // Boundary pressure values 
	private double [][]        yBoundaryPrs;	    
	private double [][]        zBoundaryPrs;	    
	private double [][]        xBoundaryFlux;                      // Boundary flux values
	private double [][]        yBoundaryFlux;	    
	private double [][]        zBoundaryFlux;	    
	/**
	 * A mask entry of 1 marks a cell where pressure is imposed, and 0 marks a cell where flux is
	 * imposed.
	 */
	private int    [][]        xBoundaryMask;
	private int    [][]        yBoundaryMask;	    
	private int    [][]        zBoundaryMask;	    

	// Miscellaneous Members 
	
	private int                order;                               // Order of the method, 1 or 2
	/**
	 * This is the identity tensor in text form. It is used when a symbolic coefficient is
	 * requested but no matrix is given.
	 */
	String [][]                defaultCoeff = { {"1.0","0.0","0.0"},{"0.0","1.0","0.0"},{"0.0","0.0","1.0"} };
	/**
	 * This default time step is kept unless a positive tstep is passed in.
	 */
	private double             tstep          = 0.01;
	/**
	 * This default of 0.0 is kept unless a positive tcoeff is passed in.
	 */
	private double             tcoeff         = 0.0;
	private double [ ]         ibith;

	// IO and Graphics handling

	private TextArea           outputArea = null;                 // TextArea for messages

	// Members for holding the coefficient data

	private String             coefType;                           // Coefficient type 
	/**
	 * Holds the symbolic coefficient entries as text. It is set only when the coefficient type is
	 * "SYMBOLIC".
	 */
	private String [][]        a;                                  // Text entry coefficient matrix
	/**
	 * One value per cell, n = nx*ny*nz. These arrays are set only for sampled coefficients.
	 */
	private double []          asampxx;                            // Sampled coefficient values                
	private double []          asampxy;                            // Sampled coefficient values                
	private double []          asampxz;                            // Sampled coefficient values                
	private double []          asampyx;                            // Sampled coefficient values                
	private double []          asampyy;                            // Sampled coefficient values                
	private double []          asampyz;                            // Sampled coefficient values                
	private double []          asampzx;                            // Sampled coefficient values                
	private double []          asampzy;                            // Sampled coefficient values                
	private double []          asampzz;                            // Sampled coefficient values                
	private double []          accxy;
	private double []          accxz;
	private double []          accyx;
	private double []          accyz;
	private double []          acczx;
	private double []          acczy;

	// Members for holding the forcing function data

	private String             forcingType;                        // Forcing type                       
	private PointSources       pointSources;                       // Point sources
	private String             f;                                  // Forcing function in symbolic form
	/**
	 * One forcing value per cell. This array is set only for numeric forcing.
	 */
	private double []          fsamp;                              // sampled forcing function value
	
	// Members for holding the boundary condition data

	private String             boundaryConditionType;
	private String             boundaryEvaluationType;

	/**
	 * Solves the given problem instance using the MFE formulation.
	 * 
	 * @param coefType
	 *            The coefficient type, i.e. matrix or symbolic
	 * @param coeffMatrix
	 *            The coefficient matrix, as text entry data
	 * @param coeffSamples
	 *            The coefficient samples as numbers
	 * @param forcingType
	 *            The forcing type, i.e., symbolic, numeric, or point source.
	 * @param forcingFunction
	 *            The symbolic forcing function
	 * @param forcingSamples
	 *            The numerical forcing data, if numeric forcing is given
	 * @param sources
	 *            The point source object, if point sources are given.
	 * @param boundaryEvaluationType
	 *            The boundary evaluation type: symbolic or numeric
	 * @param boundaryConditionType
	 *            The boundary condition type: Dirichlet, Neumann, or Mixed
	 * @param fluxBoundaryFunctionXL
	 *            The flux function for x-left, if symbolic evaluation method selected
	 * @param fluxBoundaryFunctionXR
	 *            The flux function for x-right, if symbolic evaluation method selected
	 * @param fluxBoundaryFunctionYL
	 *            The flux function for y-left, if symbolic evaluation method selected
	 * @param fluxBoundaryFunctionYR
	 *            The flux function for y-right, if symbolic evaluation method selected
	 * @param fluxBoundaryFunctionZL
	 *            The flux function for z-left, if symbolic evaluation method selected
	 * @param fluxBoundaryFunctionZR
	 *            The flux function for z-right, if symbolic evaluation method selected
	 * @param prsBoundaryFunctionXL
	 *            The boundary pressure  for x-left, if symbolic evaluation method selected
	 * @param prsBoundaryFunctionXR
	 *            The boundary pressure for x-right, if symbolic evaluation method selected
	 * @param prsBoundaryFunctionYL
	 *            The boundary pressure for y-left, if symbolic evaluation method selected
	 * @param prsBoundaryFunctionYR
	 *            The boundary pressure for y-right, if symbolic evaluation method selected
	 * @param prsBoundaryFunctionZL
	 *            The boundary pressure for z-left, if symbolic evaluation method selected
	 * @param prsBoundaryFunctionZR
	 *            The boundary pressure function for z-right, if symbolic evaluation method selected
	 * @param xFluxBoundary
	 *            Flux boundary conditions for x-Boundaries, if numerical evaluation method selected
	 * @param yFluxBoundary
	 *            Flux boundary conditions for y-Boundaries, if numerical evaluation method selected
	 * @param zFluxBoundary
	 *            Flux boundary conditions for z-Boundaries, if numerical evaluation method selected
	 * @param xPrsBoundary
	 *            Pressure boundary conditions for x-Boundaries, if numerical evaluation method selected
	 * @param yPrsBoundary
	 *            Pressure boundary conditions for y-Boundaries, if numerical evaluation method selected
	 * @param zPrsBoundary
	 *            Pressure boundary conditions for z-Boundaries, if numerical evaluation method selected
	 * @param xMask
	 *            If mixed boundary conditions, which x-boundaries are Dirichlet and which are Neumann
	 * @param yMask
	 *            If mixed boundary conditions, which y-boundaries are Dirichlet and which are Neumann
	 * @param zMask
	 *            If mixed boundary conditions, which z-boundaries are Dirichlet and which are Neumann
	 * @param gridX0
	 *            Minimum x value of the computational grid
	 * @param gridX1
	 *            Maximum x value of the computational grid
	 * @param gridY0
     *            Minimum y value of the computational grid
	 * @param gridY1
	 *            Maximum y value of the computational grid
	 * @param gridZ0
	 *            Minimum z value of the computational grid
	 * @param gridZ1
	 *            Maximum z value of the computational grid
	 * @param nx
	 *            Number of intervals in the x-direction
	 * @param ny
	 *            Number of intervals in the y-direction
	 * @param nz
	 *            Number of intervals in the z-direction
	 * @param nxref
	 *            The mesh refinement in the x-direction
	 * @param nyref
	 *            The mesh refinement in the y-direction
	 * @param nzref
	 *            The mesh refinement in the z-direction
	 * @param tcoeff
	 *            The time step coefficient, used if positive
	 * @param tstep
	 *            The time step, used if positive
	 * @param order
	 *            The order of the MFE method, limited to 1 or 2
	 * @param outputArea
	 *            A text area for writing output messages, if desired
	 * @param runCompute
	 *            Whether to compute the solution right away
	 * 
	 * @throws WellPosedProblemException
	 *             if the problem data is not valid or well formed.
	 * 
	 */

	public EllipticRectMFEObject(String coefType, String [][] coeffMatrix, double [ ] coeffSamples, 
		  String forcingType, String forcingFunction, double [] forcingSamples, PointSources sources,
		  String boundaryEvaluationType, String boundaryConditionType, 
		  String  fluxBoundaryFunctionXL, String fluxBoundaryFunctionXR , 
		  String  fluxBoundaryFunctionYL, String fluxBoundaryFunctionYR , 
		  String  fluxBoundaryFunctionZL, String fluxBoundaryFunctionZR , 		  
		  String  prsBoundaryFunctionXL, String prsBoundaryFunctionXR , 
		  String  prsBoundaryFunctionYL, String prsBoundaryFunctionYR , 
		  String  prsBoundaryFunctionZL, String prsBoundaryFunctionZR , 
		  double [][] xFluxBoundary,double [][] yFluxBoundary, double [][] zFluxBoundary,    
		  double [][] xPrsBoundary, double [][] yPrsBoundary, double [][] zPrsBoundary,   
		  int    [][] xMask, int    [][] yMask, int    [][] zMask,       
		  double gridX0, double gridX1, double gridY0, double gridY1, double gridZ0, double gridZ1,
		  int nx, int ny, int nz, int nxref, int nyref, int nzref,
		  String   xGridType, String   yGridType, String   zGridType, double []   xGridValues,  double []   yGridValues,  double []   zGridValues,
          String  xAuxType,  String  yAuxType,  String  zAuxType,                     
		  double []  xAuxValues,  double []  yAuxValues,  double []  zAuxValues,                   
		  String xAuxName,  String  yAuxName,  String  zAuxName,     
		  double tcoeff, double tstep, int order, TextArea outputArea, boolean runCompute) throws WellPosedProblemException {

		   this.outputArea = outputArea;
		   // Passing false clears any text left in the area from an earlier run before this solve
		   // begins.
		   outputMessage("\nBeginning MFE Solution of the Elliptic Problem.....\n",false);

		   // Set up the coefficient from the symbolic or sampled data

		   outputMessage("Setting up coefficient in the elliptic operator.....");
		   // Coefficient, forcing and boundary data are checked against the interval counts nx,
		   // ny, nz before any grid is built. Bad sizes therefore fail with
		   // WellPosedProblemException before any mesh work starts.
		   setUpCoefficient(coefType, coeffMatrix, coeffSamples, nx, ny, nz);

		   // Determine the forcing function values from the forcing function data

		   outputMessage("Setting up the forcing function.....");
		   setUpForcingFunction(forcingType, forcingFunction, forcingSamples, sources,                  
				                nx, ny, nz);

		   // Determine the boundary condition values from the boundary condition data

		   outputMessage("Setting up the boundary conditions.....");
		   setUpBoundaryConditions(boundaryEvaluationType, boundaryConditionType,
				                   fluxBoundaryFunctionXL,fluxBoundaryFunctionXR,fluxBoundaryFunctionYL,fluxBoundaryFunctionYR,fluxBoundaryFunctionZL,fluxBoundaryFunctionZR,
				                   prsBoundaryFunctionXL,prsBoundaryFunctionXR,prsBoundaryFunctionYL,prsBoundaryFunctionYR,prsBoundaryFunctionZL,prsBoundaryFunctionZR,
				                   xFluxBoundary,yFluxBoundary,zFluxBoundary,
				                   xPrsBoundary,yPrsBoundary, zPrsBoundary,
				                   xMask, yMask, zMask,
				                   nx, ny, nz);

		   // Determine the computational grid

		   outputMessage("Setting up the computational grid.....");
		   setUpComputationalGrid(gridX0, gridX1, gridY0, gridY1, gridZ0, gridZ1, nx, ny, nz, 
    		                       xGridType, yGridType, zGridType,  xGridValues,  yGridValues,  zGridValues,
						                           xAuxType,                yAuxType,               zAuxType,                     
						           xAuxValues,                yAuxValues,               zAuxValues,                   
					               xAuxName,                yAuxName,               zAuxName);     

		   // Determine the mesh refinement

		   outputMessage("Setting up the computational mesh refinement.....");
		   setComputationalRefinement(nxref, nyref, nzref, nx, ny, nz);

		   // Time-step factor
		   
		   if (tcoeff > 0) this.tcoeff = tcoeff;
		   if (tstep  > 0) this.tstep  = tstep;

		   // Set the order of the method, limited to first or second order
		   
		   outputMessage("Setting up the computational order of method.....");
		   this.order = order;
		   // The order is clamped to the range 1 to 2. For example, 0 becomes 1 and 3 becomes 2.
		   if( this.order < 1) this.order = 1;
		   if( this.order > 2) this.order = 2;

		   // Create the mesh

		   outputMessage("EllipticRectMFEObject -> making the mesh");		
		   // The mesh is made only after the grid and refinement are set, because it is built from
		   // both.
		   makeMesh();

		   // When runCompute is false, only the setup runs, and the caller must call compute() to
		   // get a solution.
		   if( runCompute) {
			   compute();
		   }
	}
	
	/**
	 * The steps depend on earlier ones. Matrices are built before they are factored. The
	 * right-hand side from the forcing is assembled before the boundary steps modify it.
	 * Velocities are post-processed only after the pressure solve.
	 */
	public void compute() throws  WellPosedProblemException {

		// Test the user functions

		outputMessage("EllipticRectMFEObject -> testing functions");
		testFunctions();

		// Initialize the unknown arrays

		outputMessage("EllipticRectMFEObject -> initializing unknowns");
		initializeUnknowns();

		// Create the matrix data structure

		outputMessage("EllipticRectMFEObject -> initializing matrix storage");
		initializeMatrixStorage();

		// Set the boundary values

		outputMessage("EllipticRectMFEObject -> initializing boundary values");
		setBoundaryValues();

		// Build the basis functions

		outputMessage("EllipticRectMFEObject -> building basis functions");
		buildBasis();

		// Build the velocity matrix

		outputMessage("EllipticRectMFEObject -> building velocity matrices");
		buildVelMatrices();

		// Factor the velocity matrices

		outputMessage("EllipticRectMFEObject -> factor velocity matrices");
		reduceVelMatrices();
		
		//    Set the compressibility term

		outputMessage("EllipticRectMFEObject -> set compressibility term");
		buildDiagH();

		
		// Build the mass matrix

		outputMessage("EllipticRectMFEObject -> building mass matrices");
		buildMassMatrix();

		// Factor the mass matrices

		outputMessage("EllipticRectMFEObject -> factor mass matrices");
		reduceMassMatrices();

		// Build the coefficient values at the cell centers
		
		outputMessage("EllipticRectMFEObject -> building cell center coeffs");		
		buildCellCenteredCoefficientValues();

		// Build the right hand side of the equations

		outputMessage("EllipticRectMFEObject -> building right hand side");
		buildPRSRHS();

		// Modify the right hand side with values from Boundary Condition

		outputMessage("EllipticRectMFEObject -> building right hand side");		
		// These boundary steps add to the right-hand side built by buildPRSRHS, so they must run
		// after it.
		buildFluxBoundaryConditionRHS();

		buildPRSBoundaryConditionRHS();

		// Solve the equations

		outputMessage("EllipticRectMFEObject -> computing solution");		
		computeSolution(ibith);

		// Post process velocities
		
		outputMessage("EllipticRectMFEObject -> computing velocities");
		computeVelocity();

		outputMessage("EllipticRectMFEObject -> done computing elliptic solution");		
	}

	// I/O output methods

    private void setOutputArea(TextArea outputArea) {
	   this.outputArea = outputArea;
    }

	private void outputMessage(String message) {
			outputMessage(message, true);
	}

	/**
	 * When cr is false, the whole text area is replaced, which clears earlier output. When cr is
	 * true, the message is appended. A newline always follows the message, so callers do not add
	 * one.
	 */
	private void outputMessage(String message, boolean cr) {

		    // Without a text area, messages go to standard output and the cr flag has no effect.
		    if(outputArea == null) {
			    System.out.println(message);
	    		return;
		    } 
		       if(cr) {
		    	   outputArea.append(message);
		       } else {
		    	   outputArea.setText(message);
		       }
		       outputArea.append("\n");
		       // AWT places the caret at the end of the text when the position is past it, so the
		       // view scrolls to the newest message.
		       outputArea.setCaretPosition(10000000);
		    	
		    }
	
	// Sets up the coefficient value for both symbolic and numerical types

		private void setUpCoefficient(String type, String [][] coeffMatrix, double [ ] coeffSamples,
			                             int nx, int ny, int nz) throws  WellPosedProblemException {

			this.coefType = type;

			// Any type other than "SYMBOLIC" is treated as sampled data. coeffSamples must then
			// hold nine blocks of n = nx*ny*nz values, one value per cell, in the order xx, xy,
			// xz, yx, yy, yz, zx, zy, zz. For example, with nx=ny=nz=2, n is 8, so 72 samples are
			// expected, and asampxy is read from indices 8 through 15.
			if( ! type.equals("SYMBOLIC") ) {

				int nxy = nx*ny;
				int n = nxy*nz;

				// Check the sample array to see if it has the correct dimensions

				if( coeffSamples.length != 9*n )  
					throw new WellPosedProblemException("The coefficient sample array does not match dimensions");

				// Copy the sampled coefficients into local arrays.

				int offset = 0;

				// The sampled values are copied into new arrays, so later changes to coeffSamples
				// have no effect here.
				asampxx = new double [n];
				for(int is = 0; is < n; is++)  asampxx[is] =  coeffSamples[is+offset];

				// Each block starts n entries after the previous one, so offset is n, 2n, ... 8n.
				// Reordering these copies would assign blocks to the wrong tensor entries without
				// any error.
				offset = offset + n;
				asampxy = new double [n];
				for(int is = 0; is < n; is++)  asampxy[is] =  coeffSamples[is+offset];

				offset = offset + n;
				asampxz = new double [n];
				for(int is = 0; is < n; is++)  asampxz[is] =  coeffSamples[is+offset];

				offset = offset + n;
				asampyx = new double [n];
				for(int is = 0; is < n; is++)  asampyx[is] =  coeffSamples[is+offset];

				offset = offset + n;
				asampyy = new double [n];
				for(int is = 0; is < n; is++)  asampyy[is] =  coeffSamples[is+offset];

				offset = offset + n;
				asampyz = new double [n];
				for(int is = 0; is < n; is++)  asampyz[is] =  coeffSamples[is+offset];

				offset = offset + n;
				asampzx = new double [n];
				for(int is = 0; is < n; is++)  asampzx[is] =  coeffSamples[is+offset];

				offset = offset + n;
				asampzy = new double [n];
				for(int is = 0; is < n; is++)  asampzy[is] =  coeffSamples[is+offset];

				offset = offset + n;
				asampzz = new double [n];
				for(int is = 0; is < n; is++)  asampzz[is] =  coeffSamples[is+offset];
			}  else {
				// The caller's array is stored by reference, not copied, so later edits to it by
				// the caller are seen here.
				this.a = coeffMatrix;
				if( this.a == null) this.a = defaultCoeff;
			}
		}

		private void setUpForcingFunction(String type, String forcingFunction, double [ ] forcingSamples, PointSources pointSources,                  
	    		int nx, int ny, int nz) throws  WellPosedProblemException {

			this.forcingType = type;

			// There are three forcing kinds. "SYMBOLIC" stores a function string, "POINT_SOURCE"
			// stores a PointSources object, and any other type needs one sample per cell.
			if( type.equals("SYMBOLIC") ) {

				this.f = forcingFunction;
				// A missing symbolic forcing function becomes the constant "0.0", which means zero
				// forcing.
				if( this.f == null) this.f = "0.0";

			} else if( type.equals("POINT_SOURCE")) {
				
				  this.pointSources = pointSources;
				  
				  // Missing point sources are replaced with a newly constructed PointSources, so
				  // pointSources is not null after this branch.
				  if( this.pointSources == null) this.pointSources = new PointSources();
				
			} else {

				int nxy = nx*ny;
				int n = nxy*nz;
	
				// Check the sample array to see if it has the correct dimensions
	
				if( forcingSamples == null )  
					throw new WellPosedProblemException("The coefficient sample array is null");
				// Numeric forcing needs exactly nx*ny*nz values. For example, with a 4x3x2 grid it
				// needs 24 values.
				if( forcingSamples.length != n )  
					throw new WellPosedProblemException("The coefficient sample array does not match dimensions");
				
				// Copy the forcing samples into a local array.
	
				fsamp = new double [n];
				for(int is = 0; is < n; is++)  fsamp[is] =  forcingSamples[is];
			}
		}
		
		private void setUpBoundaryConditions(String boundaryEvaluationType, String boundaryConditionType, 
				  String  fluxBoundaryFunctionXL, String fluxBoundaryFunctionXR , 
				  String  fluxBoundaryFunctionYL, String fluxBoundaryFunctionYR , 
				  String  fluxBoundaryFunctionZL, String fluxBoundaryFunctionZR , 		  
				  String  prsBoundaryFunctionXL, String prsBoundaryFunctionXR , 
				  String  prsBoundaryFunctionYL, String prsBoundaryFunctionYR , 
				  String  prsBoundaryFunctionZL, String prsBoundaryFunctionZR , 
				  double [][] xFluxBoundary,double [][] yFluxBoundary, double [][] zFluxBoundary,    
				  double [][] xPrsBoundary, double [][] yPrsBoundary, double [][] zPrsBoundary,   
				  int    [][] xMask, int    [][] yMask, int    [][] zMask,       
				  int nx, int ny, int nz) throws WellPosedProblemException {
    	
			boolean flag = true;
			
			// These are the numbers of cells on each face pair. An x face has ny*nz cells, a y
			// face has nx*nz and a z face has nx*ny. For example, with nx=4, ny=3, nz=2, the face
			// sizes are x 6, y 8 and z 12.
			int nxy = nx*ny;
			int nxz = nx*nz;
			int nyz = ny*nz;
			
			// Set the boundary evaluation type, Symbolic or Numeric

			this.boundaryEvaluationType = boundaryEvaluationType;

			// The evaluation type must match "SYMBOLIC" or "NUMERIC" exactly, including case. Any
			// other value is rejected.
			flag = false;
			if( this.boundaryEvaluationType.equals("SYMBOLIC" ))  flag = true;
			if( this.boundaryEvaluationType.equals("NUMERIC"  ))  flag = true;

			if( ! flag )  
				throw new WellPosedProblemException("The boundary condition evaluation is not symbolic or numeric");	

			// Set the boundary condition type, Neumann, Dirichlet, Mixed

			this.boundaryConditionType = boundaryConditionType;

		  	// The condition type must match "NEUMANN", "DIRICHLET" or "MIXED" exactly, including
		  	// case.
		  	flag = false;
			if( this.boundaryConditionType.equals("NEUMANN"  ))  flag = true;
			if( this.boundaryConditionType.equals("DIRICHLET"))  flag = true;
			if( this.boundaryConditionType.equals("MIXED"    ))  flag = true;

			if( ! flag )  
				throw new WellPosedProblemException("The boundary condition is not Dirichlet, Neumann, or Mixed");				

			// Flux boundary condition values at the left and right boundaries

			if( this.boundaryConditionType.equals("NEUMANN") || this.boundaryConditionType.equals("MIXED")) {
                if( this.boundaryEvaluationType.equals("SYMBOLIC")) {
				   this.fluxBoundaryFunctionXL = fluxBoundaryFunctionXL;
				   if( this.fluxBoundaryFunctionXL == null)
					   throw new WellPosedProblemException("The flux boundary condition function is null");
				   this.fluxBoundaryFunctionXR = fluxBoundaryFunctionXR;
				   if( this.fluxBoundaryFunctionXR == null)
					   throw new WellPosedProblemException("The flux boundary condition function is null");
				   this.fluxBoundaryFunctionYL = fluxBoundaryFunctionYL;
				   if( this.fluxBoundaryFunctionYL == null)
					   throw new WellPosedProblemException("The flux boundary condition function is null");
				   this.fluxBoundaryFunctionYR = fluxBoundaryFunctionYR;
				   if( this.fluxBoundaryFunctionYR == null)
					   throw new WellPosedProblemException("The flux boundary condition function is null");
				   this.fluxBoundaryFunctionZL = fluxBoundaryFunctionZL;
				   if( this.fluxBoundaryFunctionZL == null)
					   throw new WellPosedProblemException("The flux boundary condition function is null");
				   this.fluxBoundaryFunctionZR = fluxBoundaryFunctionZR;
				   if( this.fluxBoundaryFunctionZR == null)
					   throw new WellPosedProblemException("The flux boundary condition function is null");
                } else if( this.boundaryEvaluationType.equals("NUMERIC")) {
                	
                	// Check to make sure the flux boundary arrays are not null

                	if( xFluxBoundary == null )
                		throw new WellPosedProblemException("The x-flux boundary array is null");
                	if( yFluxBoundary == null )
                		throw new WellPosedProblemException("The y-flux boundary array is null");
                	if( zFluxBoundary == null )
                		throw new WellPosedProblemException("The z-flux boundary array is null");
      
                	// There must be two parts in each flux boundary array, left value and right value.

                	if( xFluxBoundary.length != 2 )
                		throw new WellPosedProblemException("The x-flux boundary array must have two parts");
                	if( yFluxBoundary.length != 2 )
                		throw new WellPosedProblemException("The y-flux boundary array must have two parts");
                	if( zFluxBoundary.length != 2 )
                		throw new WellPosedProblemException("The z-flux boundary array must have two parts");
                	
                	// Check to make sure the dimensions match
                	
  		            if (xFluxBoundary[0].length != nyz)
  				        throw new WellPosedProblemException("x-boundary array does not match mesh dimensions");
  		            if (yFluxBoundary[0].length != nxz)
  				        throw new WellPosedProblemException("y-boundary array does not match mesh dimensions");
  		            if (zFluxBoundary[0].length != nxy)
    			        throw new WellPosedProblemException("z-boundary array does not match mesh dimensions");
  		            
  		            // Copy the flux boundary array into local memory
  		            
     			    xBoundaryFlux = new double[2][nyz];
			        yBoundaryFlux = new double[2][nxz];
			        zBoundaryFlux = new double[2][nxy];
			        
			        for (int is = 0; is < nyz; is++)
				        xBoundaryFlux[0][is] = xFluxBoundary[0][is];
			        for (int is = 0; is < nyz; is++)
				        xBoundaryFlux[1][is] = xFluxBoundary[1][is];
			        for (int is = 0; is < nxz; is++)
				        yBoundaryFlux[0][is] = yFluxBoundary[0][is];
			        for (int is = 0; is < nxz; is++)
				        yBoundaryFlux[1][is] = yFluxBoundary[1][is];
			        for (int is = 0; is < nxy; is++)
				        zBoundaryFlux[0][is] = zFluxBoundary[0][is];
			        for (int is = 0; is < nxy; is++)
				        zBoundaryFlux[1][is] = zFluxBoundary[1][is];
       
   		           }
			   }
			   
			// Pressure boundary condition values at the left and right boundaries

            if( this.boundaryConditionType.equals("DIRICHLET") || this.boundaryConditionType.equals("MIXED")) {
               if( this.boundaryEvaluationType.equals("SYMBOLIC")) {
			       this.prsBoundaryFunctionXL = prsBoundaryFunctionXL;
			       if( this.prsBoundaryFunctionXL == null)
				       throw new WellPosedProblemException("The dirichlet boundary condition function is null");
			       this.prsBoundaryFunctionXR = prsBoundaryFunctionXR;
			       if( this.prsBoundaryFunctionXR == null)
				       throw new WellPosedProblemException("The dirichlet boundary condition function is null");
			       this.prsBoundaryFunctionYL = prsBoundaryFunctionYL;
			       if( this.prsBoundaryFunctionYL == null)
				       throw new WellPosedProblemException("The dirichlet boundary condition function is null");
			       this.prsBoundaryFunctionYR = prsBoundaryFunctionYR;
			       if( this.prsBoundaryFunctionYR == null)
				       throw new WellPosedProblemException("The dirichlet boundary condition function is null");
			       this.prsBoundaryFunctionZL = prsBoundaryFunctionZL;
			       if( this.prsBoundaryFunctionZL == null)
				       throw new WellPosedProblemException("The dirichlet boundary condition function is null");
			       this.prsBoundaryFunctionZR = prsBoundaryFunctionZR;
			       if( this.prsBoundaryFunctionZR == null)
				       throw new WellPosedProblemException("The dirichlet boundary condition function is null");
			   } else if( this.boundaryEvaluationType.equals("NUMERIC")) {
               	
            	   // Check to make sure the pressure boundary arrays are not null

            	   if( xPrsBoundary == null )
            	 	throw new WellPosedProblemException("The x-pressure boundary array is null");
            	   if( yPrsBoundary == null )
            	 	throw new WellPosedProblemException("The y-pressure boundary array is null");
            	   if( zPrsBoundary == null )
            	 	throw new WellPosedProblemException("The z-pressure boundary array is null");
  
            	   // There must be two parts in each pressure boundary array, left value and right value.

            	   if( xPrsBoundary.length != 2 )
            	 	throw new WellPosedProblemException("The x-pressure boundary array must have two parts");
            	   if( yPrsBoundary.length != 2 )
            	 	throw new WellPosedProblemException("The y-pressure boundary array must have two parts");
            	   if( zPrsBoundary.length != 2 )
            	 	throw new WellPosedProblemException("The z-pressure boundary array must have two parts");           	

            	   // Check to make sure the dimensions match
                	
		           if (xPrsBoundary[0].length != nyz)
				       throw new WellPosedProblemException("x-boundary array does not match mesh dimensions");
		           if (yPrsBoundary[0].length != nxz)
				       throw new WellPosedProblemException("y-boundary array does not match mesh dimensions");
		           if (zPrsBoundary[0].length != nxy)
    			       throw new WellPosedProblemException("z-boundary array does not match mesh dimensions");
		            
		           // Copy the pressure boundary array into local memory
		            
			       xBoundaryPrs = new double[2][nyz];
			       yBoundaryPrs = new double[2][nxz];
			       zBoundaryPrs = new double[2][nxy];		        
		        
			       for (int is = 0; is < nyz; is++)
		 	           xBoundaryPrs[0][is] = xPrsBoundary[0][is];
			       for (int is = 0; is < nyz; is++)
				       xBoundaryPrs[1][is] = xPrsBoundary[1][is];
			       for (int is = 0; is < nxz; is++)
				       yBoundaryPrs[0][is] = yPrsBoundary[0][is];
			       for (int is = 0; is < nxz; is++)
				       yBoundaryPrs[1][is] = yPrsBoundary[1][is];
			       for (int is = 0; is < nxy; is++)
				       zBoundaryPrs[0][is] = zPrsBoundary[0][is];
			       for (int is = 0; is < nxy; is++)
				       zBoundaryPrs[1][is] = zPrsBoundary[1][is];  	
			    }
		    }
			
		    // Pressure should be set to the pressure boundary condition value

			if( this.boundaryConditionType.equals("DIRICHLET")) {
				// In the Dirichlet case every face cell on both sides is set to 1, so pressure is
				// imposed everywhere on the boundary.
				xBoundaryMask = new int [ nyz ][2];
				yBoundaryMask = new int [ nxz ][2];
				zBoundaryMask = new int [ nxy ][2];
				for( int is = 0; is < nyz; is++)  xBoundaryMask[is][0] = 1;
				for( int is = 0; is < nyz; is++)  xBoundaryMask[is][1] = 1;
				for( int is = 0; is < nxz; is++)  yBoundaryMask[is][0] = 1;
				for( int is = 0; is < nxz; is++)  yBoundaryMask[is][1] = 1;
				for( int is = 0; is < nxy; is++)  zBoundaryMask[is][0] = 1;
				for( int is = 0; is < nxy; is++)  zBoundaryMask[is][1] = 1;
			}		    		    

			// Flux should be set to the flux boundary condition value

			else if( this.boundaryConditionType.equals("NEUMANN")) {
				xBoundaryMask = new int [ nyz ][2];
				yBoundaryMask = new int [ nxz ][2];
				zBoundaryMask = new int [ nxy ][2];
				for( int is = 0; is < nyz; is++)  xBoundaryMask[is][0] = 0;
				for( int is = 0; is < nyz; is++)  xBoundaryMask[is][1] = 0;
				for( int is = 0; is < nxz; is++)  yBoundaryMask[is][0] = 0;
				for( int is = 0; is < nxz; is++)  yBoundaryMask[is][1] = 0;
				for( int is = 0; is < nxy; is++)  zBoundaryMask[is][0] = 0;
				for( int is = 0; is < nxy; is++)  zBoundaryMask[is][1] = 0;
			}
			
			else if( this.boundaryConditionType.equals("MIXED")) {
				
				// Check the mixed boundary mask arrays to see if they are null
				
				if( xMask == null )  
					throw new WellPosedProblemException("The x boundary mask array is null");
				if( yMask == null )  
					throw new WellPosedProblemException("The y boundary mask array is null");
				if( zMask == null )  
					throw new WellPosedProblemException("The z boundary mask array is null");
				
				// Check that each has two components, left and right
				
		        if( xMask[0].length != 2 )
			        throw new WellPosedProblemException("The x boundary mask array must have two parts");
		        if( yMask[0].length != 2 )
			        throw new WellPosedProblemException("The y boundary mask array must have two parts");
		        if( zMask[0].length != 2 )
			        throw new WellPosedProblemException("The z.boundary mask array must have two parts");
		
				// Check to see if they have the correct dimensions
							
		        if( xMask.length != nyz )
			        throw new WellPosedProblemException("x-boundary mask array does not match mesh dimensions");
		        if( yMask.length != nxz )
			        throw new WellPosedProblemException("y-boundary mask array does not match mesh dimensions");
		        if( zMask.length != nxy )
			        throw new WellPosedProblemException("z-boundary mask array does not match mesh dimensions");
				
	 	// Allocate space for the local arrays
	  		
		        xBoundaryMask = new int [ nyz ][2];
		        yBoundaryMask = new int [ nxz ][2];
		        zBoundaryMask = new int [ nxy ][2];
		    		
			    // Copy the mixed boundary mask array into local memory
		    		
			    for( int is = 0; is < nyz; is++)  xBoundaryMask[is][0] = xMask[is][0];
			    for( int is = 0; is < nyz; is++)  xBoundaryMask[is][1] = xMask[is][1];
			    for( int is = 0; is < nxz; is++)  yBoundaryMask[is][0] = yMask[is][0];
			    for( int is = 0; is < nxz; is++)  yBoundaryMask[is][1] = yMask[is][1];
			    for( int is = 0; is < nxy; is++)  zBoundaryMask[is][0] = zMask[is][0];
			    for( int is = 0; is < nxy; is++)  zBoundaryMask[is][1] = zMask[is][1];

			} else
				throw new WellPosedProblemException("The boundary condition evaluation is not set to numeric or symbolic");
		}
	
/**
 * Holds the grid, the sampled coefficients, the forcing and the boundary fluxes on a rectangular
 * box, and refines them by an integer factor in each direction.
 */
// sampled coefficients A11..A33 at the cell centers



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
 * Cells per z-plane, set in makeMesh.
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
     // The coarse index is ic + jc*this.nx + kc*nx*ny, so this.nx must still hold the coarse
     // size here. The fine index is ir + ic*nxref + (jr + jc*nyref)*nxn + (kr +
     // kc*nzref)*nxnyn. For example, with nx=ny=nz=2 and every factor 2, coarse cell 1 goes to
     // fine cells 2, 3, 6, 7, 18, 19, 22, 23.
     for(int kc=0; kc < nz; kc++){ int indk=kc*nx*ny;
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
     for(int kc=0; kc < nz; kc++){ int indk=kc*nx*ny;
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
     for(int kc=0; kc < nz; kc++){ int indk = kc*ny;
       for(int kr=0; kr < nzref; kr++){ int indkr = (kr+kc*nzref)*nyn;
         for(int jc=0; jc < ny; jc++){ int ind = jc+indk;
           for(int jr=0; jr < nyref; jr++){ int indr = jr+jc*nyref+indkr;
                     xFluxbis[0][indr] = xBoundaryFlux[0][ind];
                     xFluxbis[1][indr] = xBoundaryFlux[1][ind];
              } // jr
           }  // jc
         }  // kr
       }  // kc
     for(int ic=0; ic < nx; ic++){ int indi = ic;
       for(int ir=0; ir < nxref; ir++){ int indir = ir+ic*nxref;
         for(int kc=0; kc < nz; kc++){ int ind = kc*nx+indi;
           for(int kr=0; kr < nzref; kr++){ int indr = (kr+kc*nzref)*nxn+indir;
                     yFluxbis[0][indr] = yBoundaryFlux[0][ind];
                     yFluxbis[1][indr] = yBoundaryFlux[1][ind];
              } // kr
           }  // kc
         }  // ir
       }  // ic
     for(int jc=0; jc < ny; jc++){ int indj = jc*nx;
       for(int jr=0; jr < nyref; jr++){ int indjr = (jr+jc*nyref)*nxn;
         for(int ic=0; ic < nx; ic++){ int ind = ic+indj;
           for(int ir=0; ir < nxref; ir++){ int indr = ir+ic*nxref+indjr;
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
    if(gridtypex==3 || gridtypex==4){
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
    if(gridtypey==3 || gridtypey==4){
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
    if(gridtypez==3 || gridtypez==4){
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
     // The array node, array grid and function grid types have already set the count from the
     // refined array.
     if(gridtypex==0 || gridtypex==2) this.nx = nxref*this.nx;
     if(gridtypey==0 || gridtypey==2) this.ny = nyref*this.ny;
     if(gridtypez==0 || gridtypez==2) this.nz = nzref*this.nz;
     nxp1 = this.nx+1; nxm1 = this.nx-1;
     nyp1 = this.ny+1; nym1 = this.ny-1;
     nzp1 = this.nz+1; nzm1 = this.nz-1;
} // Finished Method for Grid Function Update............................

	// String objects for testing
	//Boundary function values

	//Problem geometry data



	// Order of approximation method

	// Problem size data
	private int nvelx;           // number of x-component of velocity unknowns
	private int nvely;           // number of y-component of velocity unknowns
	private int nvelz;           // number of z-component of velocity unknowns
	private int nnp;             // number of pressure unknowns

	// Grid block sizes
	private double[] dx;
	private double[] dy;
	private double[] dz;

	// Mesh related data
	private Mesh1D meshx;
	private Mesh1D meshy;
	private Mesh1D meshz;

	// Pressure basis functions
	private TensorProduct3D[] pressureFunction;
	private int noOfPresFunc;

	// Velocity basis functions
	private TensorProduct3D[] xVelocityFunction;
	private int noOfXVelFunc;
	private TensorProduct3D[] yVelocityFunction;
	private int noOfYVelFunc;
	private TensorProduct3D[] zVelocityFunction;
	private int noOfZVelFunc;

	//Matrices and rhs vectors
	private double[] rhsvx;
	private double[] rhsvy;
	private double[] rhsvz;
	private double[] rhsh;
	// Numerical storage of matrices
	private double[] diagh;

	//Flag arrays
	private double[] ibitvx;
	private double[] ibitvy;
	private double[] ibitvz;

	// Unknowns
	private double[] h;
	private double[] hold;
	private double[] velx;
	private double[] vely;
	private double[] velz;

	/**
	 * Sentinel result: the test methods treat a value from getValueFromString equal to this
	 * exactly (double ==) as a function that could not be evaluated. Any real function value equal
	 * to it is also reported as a failure.
	 */
	private double garbage = -100000000.0;

	/**
	 * Builds the three 1D meshes from the grid type of each direction (0 to 4), then reloads every
	 * size, node, block and grid-line field from them. Input values of nx, x, xgr, xl and the like
	 * are therefore replaced by what the meshes report.
	 */
	public void makeMesh() throws WellPosedProblemException {

		//Check grid type
		if ((gridtypex < 0) || (gridtypex > 4)) {
			throw new WellPosedProblemException("X Grid Is Not Defined In makeMesh()");
		}

		if ((gridtypey < 0) || (gridtypey > 4)) {
			throw new WellPosedProblemException("Y Grid Is Not Defined In makeMesh()");
		}

		if ((gridtypez < 0) || (gridtypez > 4)) {
			throw new WellPosedProblemException("Z Grid Is Not Defined In makeMesh()");
		}
 
		// Build the 1D meshes
		if (gridtypex == 0) {
			meshx = new Mesh1D(xl, xr ,nx);
		}

		if (gridtypey == 0) {
			meshy = new Mesh1D(yl, yr ,ny);
		}
		
		if (gridtypez == 0) {
			meshz = new Mesh1D(zl, zr ,nz);
		}
		
		//Handle user defined grids
		if (gridtypex == 1) {
			meshx = new Mesh1D(xl, xr ,x);
		}
		
		if (gridtypey == 1) {
			meshy = new Mesh1D(yl, yr ,y);
		}
		
		if (gridtypez == 1) {
			meshz = new Mesh1D(zl, zr ,z);
		}
		
		// Grid types 2 are built from the given nodes as well
		if (gridtypex == 2) {
			meshx = new Mesh1D(xl,xr,x);
		}
		
		if (gridtypey == 2) {
			meshy = new Mesh1D(yl,yr,y);
		}
		
		if (gridtypez == 2) {
			meshz = new Mesh1D(zl,zr,z);
		}
		
		// Grid types 3 and 4 are built from the given grid lines
		if (gridtypex == 3) {
			meshx = new Mesh1D(xgr);
		}
		
		if (gridtypey == 3) {
			meshy = new Mesh1D(ygr);
		}
		
		if (gridtypez == 3) {
			meshz = new Mesh1D(zgr);
		}
		
		if (gridtypex == 4) {
			meshx = new Mesh1D(xgr);
		}
		
		if (gridtypey == 4) {
			meshy = new Mesh1D(ygr);
		}
		
		if (gridtypez == 4) {
			meshz = new Mesh1D(zgr);
		}

		// Extract mesh data from 1D meshes
		nx = meshx.getNumberOfNodes();
		nxm1 = nx - 1;
		x = meshx.getNodes();
		dx = meshx.getGridBlockSizes();
		nxp1 = meshx.getNumberOfGridLines();
		xgr = meshx.getGridLines();
		xl = meshx.getLeftBoundary();
		xr = meshx.getRightBoundary();

		ny = meshy.getNumberOfNodes();
		nym1 = ny - 1;
		y = meshy.getNodes();
		dy = meshy.getGridBlockSizes();
		nyp1 = meshy.getNumberOfGridLines();
		ygr = meshy.getGridLines();
		yl = meshy.getLeftBoundary();
		yr = meshy.getRightBoundary();

		nz = meshz.getNumberOfNodes();
		nzm1 = nz - 1;
		z = meshz.getNodes();
		dz = meshz.getGridBlockSizes();
		nzp1 = meshz.getNumberOfGridLines();
		zgr = meshz.getGridLines();
		zl = meshz.getLeftBoundary();
		zr = meshz.getRightBoundary();

		//These are for linear elements on rectangular domain
		nvelx = (nx + 1)*ny*nz;
		nvely = nx*(ny + 1)*nz;
		nvelz = nx*ny*(nz + 1);
		nnp = nx*ny*nz;
		nxny = nx*ny;
		
		return;
	}

	// Test all specified functions to be sure each is a valid function
	public void testFunctions() throws WellPosedProblemException {

		if(boundaryEvaluationType.equals("SYMBOLIC")){
			outputMessage("EllipticRectMFEObject -> boundary function test");
			if(testBoundaryFunction()){}else{
				throw new WellPosedProblemException("Boundary Function Not Well Defined");
			}
		} else {
			outputMessage("EllipticRectMFEObject -> boundary function ok");
		}

		outputMessage("EllipticRectMFEObject -> coefficient function test");
		if(coefType.equals("SYMBOLIC")){
			if(testCoefficientFunction()){}else{
				throw new WellPosedProblemException("Coefficient Function Not Well Defined");
			}
		} else {
			outputMessage("EllipticRectMFEObject -> coefficient function ok");
		}

		outputMessage("EllipticRectMFEObject -> forcing function test");
		if(forcingType.equals("SYMBOLIC")){
			if(testForcingFunction()){}else{
				throw new WellPosedProblemException("Forcing Function Not Well Defined");
			}
		} else {
			outputMessage("EllipticRectMFEObject -> forcing function ok");
		}
	}

	/**
	 * Samples each pair of opposite faces at every grid-line intersection on that face. NEUMANN
	 * checks the flux functions, DIRICHLET the pressure functions, and MIXED both. Any other
	 * condition type checks nothing and returns true.
	 */
	public boolean testBoundaryFunction() {
		
		double xkr;
		double yjr;
		double zir;
		for (int i = 0; i < nzp1; i++) {
			zir = zgr[i];
			for (int j = 0; j < nyp1; j++) {
				yjr = ygr[j];
				// The faces are taken at xgr[0] and xgr[nx], so xgr must have at least nx + 1
				// entries.
				xkr = xgr[0];
				if (((boundaryConditionType.equals("NEUMANN")) || (boundaryConditionType.equals("MIXED")))
			   	    && (getValueFromString(fluxBoundaryFunctionXL, xkr, yjr, zir) == garbage)) {
					return false;
				}
				if (((boundaryConditionType.equals("DIRICHLET")) || (boundaryConditionType.equals("MIXED")))
			      	&& (getValueFromString(prsBoundaryFunctionXL, xkr, yjr, zir) == garbage)) {
			  		return false;
			  	}
				xkr = xgr[nx];
				if (((boundaryConditionType.equals("NEUMANN")) || (boundaryConditionType.equals("MIXED")))
			   		&& (getValueFromString(fluxBoundaryFunctionXR, xkr, yjr, zir) == garbage)) {
					return false;
				}
				if (((boundaryConditionType.equals("DIRICHLET")) || (boundaryConditionType.equals("MIXED")))
			        && (getValueFromString(prsBoundaryFunctionXR, xkr, yjr, zir) == garbage)) {
					return false;
				}
			}	
		}
		
		double xir;
		double zjr;
		double ykr;
		for (int j = 0; j < nzp1; j++) {
			zjr = zgr[j];
			for (int i = 0; i < nxp1; i++) {
				xir = xgr[i];
				ykr = ygr[0];
				if (((boundaryConditionType.equals("NEUMANN")) || (boundaryConditionType.equals("MIXED")))
			   	 && (getValueFromString(fluxBoundaryFunctionYL, xir, ykr, zjr) == garbage)) {
					return false;
				}
				if (((boundaryConditionType.equals("DIRICHLET")) || (boundaryConditionType.equals("MIXED")))
			      	&& (getValueFromString(prsBoundaryFunctionYL, xir, ykr, zjr) == garbage)) {
			  		return false;
			  	}
				ykr = ygr[ny];
				if (((boundaryConditionType.equals("NEUMANN")) || (boundaryConditionType.equals("MIXED")))
			   		&& (getValueFromString(fluxBoundaryFunctionYR, xir, ykr, zjr) == garbage)) {
					return false;
				}
				if (((boundaryConditionType.equals("DIRICHLET")) || (boundaryConditionType.equals("MIXED")))
			        && (getValueFromString(prsBoundaryFunctionYR, xir, ykr, zjr) == garbage)) {
					return false;
				}
			}	
		}
		
		double yjr2;
		double xir2;
		double zkr;
		for (int k = 0; k < nyp1; k++) {
			yjr2 = ygr[k];
			for (int j = 0; j < nxp1; j++) {
				xir2 = xgr[j];
				zkr = zgr[0];
				if (((boundaryConditionType.equals("NEUMANN")) || (boundaryConditionType.equals("MIXED")))
			   	 	&& (getValueFromString(fluxBoundaryFunctionZL, xir2, yjr2, zkr) == garbage)) {
					return false;
				}
				if (((boundaryConditionType.equals("DIRICHLET")) || (boundaryConditionType.equals("MIXED")))
			        && (getValueFromString(prsBoundaryFunctionZL, xir2, yjr2, zkr) == garbage)) {
					return false;
				}
				zkr = zgr[nz];
				if (((boundaryConditionType.equals("NEUMANN"))|| (boundaryConditionType.equals("MIXED")))
			   		&& (getValueFromString(fluxBoundaryFunctionZR, xir2, yjr2, zkr) == garbage)) {
					return false;
				}
				if (((boundaryConditionType.equals("DIRICHLET")) || (boundaryConditionType.equals("MIXED")))
			        && (getValueFromString(prsBoundaryFunctionZR, xir2, yjr2, zkr) == garbage)) {
					return false;
				}
			}
		}
		return true;
	}

	// Check the coef at every node to make sure it is well defined
	public boolean testCoefficientFunction() {
		int position2;
		for(int i = 0; i < nz; i++){
			int position0 = i*nx*ny;
			double element_z = z[i];
			for(int j = 0; j < ny; j++){
				int position1 = j*nx;
				position2 = position0 + position1;
				double element_y = y[j];
				for(int k = 0; k < nx; k++){
					double element_x = x[k];
					for(int ii = 0; ii < 3; ii++){
						for(int jj = 0; jj < 3; jj++){
							if(getValueFromString(a[ii][jj], element_x, element_y, element_z)==garbage){
							    return false;
							}
						}
					}
				}
			}
		}
		return true;
	}
	
	public boolean testForcingFunction() {
		int position2;
		for(int i = 0; i < nz; i++){
			int position0 = i*nx*ny;
			double element_z = z[i];
			for(int j = 0; j < ny; j++){
				int position1 = j*nx;
				position2 = position0 + position1;
				double element_y = y[j];
				for(int k = 0; k < nx; k++){
					double element_x = x[k];
					if(getValueFromString(f, element_x, element_y, element_z)==garbage){
				 		return false;
					}
				}
			}
		}
		return true;
	}

	//	Initialize the pressure and velocity unknowns to zero and the flag arrays to one
	public void initializeUnknowns() {
		//Global solution vectors
		h = new double[nnp];
		hold = new double[nnp];
		ibith = new double[nnp];
		for (int i = 0; i < nnp; i++) {
			h[i] = 0.0;
			hold[i] = 0.0;
			ibith[i] = 1.0;
		}
		velx = new double[nvelx];
		ibitvx = new double[nvelx];
		for (int i = 0; i < nvelx; i++) {
			velx[i] = 0.0;
			ibitvx[i] = 1.0;
		}
		vely = new double[nvely];
		ibitvy = new double[nvely];
		for (int i = 0; i < nvely; i++) {
			vely[i] = 0.0;
			ibitvy[i] = 1.0;
		}
		velz = new double[nvelz];
		ibitvz = new double[nvelz];
		for (int i = 0; i < nvelz; i++) {
			velz[i] = 0.0;
			ibitvz[i] = 1.0;
		}
	}

	//Set boundary velocity unknowns to the value of the velocity given
	public void setBoundaryValues() {
	
		int i;
		int j;
		int k;
		
		// Now compute the velocity unknowns from the specified boundary condition
		if (boundaryConditionType.equals("NEUMANN")){
			if (boundaryEvaluationType.equals("SYMBOLIC")){
				//velx
				for (i = 0; i < nz; i++) {
					j = i*nxp1*ny;
					for (int ii = 0; ii < ny; ii++) {
						k = j + ii*nxp1;
						// Face values are sampled on the face grid line but at the cell nodes
						// y[ii] and z[i] of the other directions.
						velx[k] = getValueFromString(fluxBoundaryFunctionXL, xgr[0], y[ii], z[i]);
						k = k + nx;
						velx[k] = getValueFromString(fluxBoundaryFunctionXR, xgr[nx], y[ii], z[i]);
					}
				}
			
				// Vely
				for (i = 0; i < nx; i++) {
					j = i*nyp1*nz;
					for (int ii = 0; ii < nz; ii++) {
						k = j + ii*nyp1;
						vely[k] = getValueFromString(fluxBoundaryFunctionYL, x[i], ygr[0], z[ii]);
						k = k + ny;
						vely[k] = getValueFromString(fluxBoundaryFunctionYR, x[i], ygr[ny], z[ii]);
					}
				}
	
				// Velz
				for (i = 0; i < ny; i++) {
					j = i*nx*nzp1;
					for (int ii = 0; ii < nx; ii++) {
						k = j + ii*nzp1;
						velz[k] = getValueFromString(fluxBoundaryFunctionZL, x[ii], y[i], zgr[0]);
						k = k + nz;
						velz[k] = getValueFromString(fluxBoundaryFunctionZR, x[ii], y[i], zgr[nz]);
					}
				}

			}else{ 
				if(boundaryEvaluationType.equals("NUMERIC")){
					//velx
					for (i = 0; i < nz; i++) {
						j = i*nxp1*ny;
						k = i*ny;
						for (int ii = 0; ii < ny; ii++) {
							int kk = ii+k;
							int jj = ii*nxp1;
							int jk = j + jj;
							// Row 0 of each boundary flux array supplies the left face and row 1
							// the right face.
							velx[jk] = xBoundaryFlux[0][kk];
							jk = jk + nx;
							velx[jk] = xBoundaryFlux[1][kk];
						}
					}
				
					// Vely
					for (i = 0; i < nx; i++) {
						j = i*nyp1*nz;
						k=i;
						for (int ii = 0; ii < nz; ii++) {
							// Here the face data index is x + z*nx.
							int kk=k+ii*nx;
							int jj = ii*nyp1;
							int jk = j + jj;
							vely[jk] = yBoundaryFlux[0][kk];
							jk = jk + ny;
							vely[jk] = yBoundaryFlux[1][kk];
						}
					}
		
					// Velz
					for (i = 0; i < ny; i++) {
						j = i*nx*nzp1;
						k=i*nx;
						for (int ii = 0; ii < nx; ii++) {
							// Here the face data index is x + y*nx.
							int kk=k+ii;
							int jj = ii*nzp1;
							int jk = j + jj;
							velz[jk] = zBoundaryFlux[0][kk];
							jk = jk + nz;
							velz[jk] = zBoundaryFlux[1][kk];
						}
					}
				
				}else{ //no valid evaluation type, nothing is set
					return;
				}
			}
		}
		return;
	}

	// Set the boundary velocity values of the given arrays from the
	// boundary flux functions or the given boundary flux data
	public void setBoundaryFluxValues(double velx[], double vely[], double velz[]) {
	
		int i;
		int j;
		int k;
		
		// Now compute the velocity unknowns from the specified boundary condition
		if (boundaryEvaluationType.equals("SYMBOLIC")){
			//velx
			for (i = 0; i < nz; i++) {
				j = i*nxp1*ny;
				for (int ii = 0; ii < ny; ii++) {
					k = j + ii*nxp1;
					velx[k] = getValueFromString(fluxBoundaryFunctionXL, xgr[0], y[ii], z[i]);
					k = k + nx;
					velx[k] = getValueFromString(fluxBoundaryFunctionXR, xgr[nx], y[ii], z[i]);
				}
			}
			
			// Vely
			for (i = 0; i < nx; i++) {
				j = i*nyp1*nz;
				for (int ii = 0; ii < nz; ii++) {
					k = j + ii*nyp1;
					vely[k] = getValueFromString(fluxBoundaryFunctionYL, x[i], ygr[0], z[ii]);
					k = k + ny;
					vely[k] = getValueFromString(fluxBoundaryFunctionYR, x[i], ygr[ny], z[ii]);
				}
			}

			// Velz
			for (i = 0; i < ny; i++) {
				j = i*nx*nzp1;
				for (int ii = 0; ii < nx; ii++) {
					k = j + ii*nzp1;
					velz[k] = getValueFromString(fluxBoundaryFunctionZL, x[ii], y[i], zgr[0]);
					k = k + nz;
					velz[k] = getValueFromString(fluxBoundaryFunctionZR, x[ii], y[i], zgr[nz]);
				}
			}
		}else{
			if(boundaryEvaluationType.equals("NUMERIC")){
				//velx
				for (i = 0; i < nz; i++) {
					j = i*nxp1*ny;
					k = i*ny;
					for (int ii = 0; ii < ny; ii++) {
						int kk = ii+k;
						int jj = ii*nxp1;
						int jk = j + jj;
						velx[jk] = xBoundaryFlux[0][kk];
						jk = jk + nx;
						velx[jk] = xBoundaryFlux[1][kk];
					}
				}
				
				// Vely
				for (i = 0; i < nx; i++) {
					j = i*nyp1*nz;
					k=i;
					for (int ii = 0; ii < nz; ii++) {
						int kk=k+ii*nx;
						int jj = ii*nyp1;
						int jk = j + jj;
						vely[jk] = yBoundaryFlux[0][kk];
						jk = jk + ny;
						vely[jk] = yBoundaryFlux[1][kk];
					}
				}
			
				// Velz
				for (i = 0; i < ny; i++) {
					j = i*nx*nzp1;
					k=i*nx;
					for (int ii = 0; ii < nx; ii++) {
						int kk=k+ii;
						int jj = ii*nzp1;
						int jk = j + jj;
						velz[jk] = zBoundaryFlux[0][kk];
						jk = jk + nz;
						velz[jk] = zBoundaryFlux[1][kk];
					}
				}
			}else{ //no valid evaluation type, nothing is set
				return;
			}
		}
		return;
	}


//	Zero the velocity at the x=xl and x=xr sides of the domain
	public void zeroFlowX(double velx[])
	{

		int i;
		int j;
		int k;

		// Velocity at the left and right boundaries of the x-direction is zero
		for (i = 0; i < nz; i++) {
			j = i*nxp1*ny;
			for (int ii = 0; ii < ny; ii++) {
				k = j + ii*nxp1;
				velx[k] = 0.0;
				k = k + nx;
				velx[k] = 0.0;
			}
		}
		return;		
	}

	/**
	 * Zeroes only the two y-face entries of each (x, z) column, using the vely layout.
	 */
	public void zeroFlowY(double vely[])
	{
		int i;
		int j;
		int k;

		// vely velocity at the left and right boundaries of the y-direction is zero
		for (i = 0; i < nx; i++) {
			j = i*nyp1*nz;
			for (int ii = 0; ii < nz; ii++) {
				k = j + ii*nyp1;
				vely[k] = 0.0;
				k = k + ny;
				vely[k] = 0.0;
			}
		}
		return;		
	}

	/**
	 * Zeroes only the two z-face entries of each (x, y) column, using the velz layout.
	 */
	public void zeroFlowZ(double velz[])
	{

		int i;
		int j;
		int k;

		// Velz
		for (i = 0; i < ny; i++) {
			j = i*nx*nzp1;
			for (int ii = 0; ii < nx; ii++) {
				k = j + ii*nzp1;
				velz[k] = 0.0;
				k = k + nz;
				velz[k] = 0.0;
			}
		}
		return;		
	}

	// Allocate and zero the right-hand side vectors and the pressure diagonal
	public void initializeMatrixStorage() {
		//RHS vectors
		rhsh = new double[nnp];
		diagh = new double[nnp];
		for (int i = 0; i < nnp; i++) {
			rhsh[i] = 0.0;
		}
		for (int i = 0; i < nnp; i++) {
			diagh[i] = 0.0;
		}
		rhsvx = new double[nvelx];
		for (int i = 0; i < nvelx; i++) {
			rhsvx[i] = 0.0;
		}
		rhsvy = new double[nvely];
		for (int i = 0; i < nvely; i++) {
			rhsvy[i] = 0.0;
		}
		rhsvz = new double[nvelz];
		for (int i = 0; i < nvelz; i++) {
			rhsvz[i] = 0.0;
		}

	}

	/**
	 * Only orders 1 and 2 set anything. Any other order leaves the basis arrays and counts
	 * unchanged.
	 */
	public void buildBasis(){

		// Depends on order specified as input parameter
		if (order == 1) {
			// Pressure basis functions
			noOfPresFunc = 1;
			pressureFunction = new TensorProduct3D[1];
			xVelocityFunction = new TensorProduct3D[2];
			yVelocityFunction = new TensorProduct3D[2];
			zVelocityFunction = new TensorProduct3D[2];
			//	One function over the element for pressure
			pressureFunction[0] = new TensorProduct3D(new PiecewiseConstant1D(),
                                      new PiecewiseConstant1D(),new PiecewiseConstant1D());
	               	
			//Two functions for each component of velocity, linear in its own direction
			noOfXVelFunc = 2;
			xVelocityFunction[0] = new TensorProduct3D(new PiecewiseLinear1D(),
                                   new PiecewiseConstant1D(),new PiecewiseConstant1D());

			xVelocityFunction[1] = new TensorProduct3D(new PiecewiseLinear1D(),
                                   new PiecewiseConstant1D(),new PiecewiseConstant1D());

			noOfYVelFunc = 2;
			yVelocityFunction[0] = new TensorProduct3D(new PiecewiseConstant1D(),
                                   new PiecewiseLinear1D(), new PiecewiseConstant1D());

			yVelocityFunction[1] = new TensorProduct3D(new PiecewiseConstant1D(),
                                   new PiecewiseLinear1D(), new PiecewiseConstant1D());

			noOfZVelFunc = 2;
			zVelocityFunction[0] = new TensorProduct3D(new PiecewiseConstant1D(),
                                   new PiecewiseConstant1D(), new PiecewiseLinear1D());

			zVelocityFunction[1] = new TensorProduct3D(new PiecewiseConstant1D(),
                                   new PiecewiseConstant1D(), new PiecewiseLinear1D());
		}
		if (order == 2) {
			// Pressure basis functions
			noOfPresFunc = 1;
			pressureFunction = new TensorProduct3D[8];
			xVelocityFunction = new TensorProduct3D[8];
			yVelocityFunction = new TensorProduct3D[8];
			zVelocityFunction = new TensorProduct3D[8];
		}

		return;
	}

	// Build the velocity matrices from symbolic or sampled coefficients
	private void buildVelMatrices() {
		if (coefType.equals("SYMBOLIC")) {
			buildVelMatricesSymbolic();
		} else {
			buildVelMatricesSamples();

		}
		return;

	}

/**
 * Assembles the velocity blocks of a mixed finite element system on a rectangular 3D grid. Each
 * block is tridiagonal along its own axis: ad* holds the diagonal and as*[i] holds the coupling
 * between faces i and i+1.
 */

    /**
     * Coefficient expressions as strings, indexed [row][col]. Only the diagonal entries a[0][0],
     * a[1][1] and a[2][2] are read here.
     */
    /**
     * One coefficient per cell, with x varying fastest, then y, then z. The cell index is i + j*nx
     * + k*nx*ny, whichever velocity block is being built.
     */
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
                    // The hat on face 1 is integrated over cell 0 only, so its support is that
                    // cell mirrored about xgr[1], which puts the peak on the face.
                    xVelocityFunction[0].setDomain(xgr[0], xgr[1] + dx[0], ygr[jel], ygr[jel + 1], zgr[kel], zgr[kel+ 1]);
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
                    xVelocityFunction[1].setDomain(xgr[i], xgr[i+1] + dx[i], ygr[jel], ygr[jel+1], zgr[kel], zgr[kel+1]);

                    adx[i + shiftjp] = adx[i + shiftjp] + inrprd("1.0/(" + a[0][0] + ")", xVelocityFunction[0], xVelocityFunction[0], xgr[i], xgr[i+1], ygr[jel], ygr[jel+ 1], zgr[kel], zgr[kel+1]);
                    adx[i + 1 + shiftjp] = adx[i + 1 + shiftjp] + inrprd("1.0/(" + a[0][0] + ")", xVelocityFunction[1], xVelocityFunction[1], xgr[i], xgr[i+1], ygr[jel], ygr[jel+1], zgr[kel], zgr[kel+1]);
                    asx[i + shiftjp] = asx[i + shiftjp] + inrprd("1.0/(" + a[0][0] + ")", xVelocityFunction[0], xVelocityFunction[1], xgr[i], xgr[i+1], ygr[jel], ygr[jel+1], zgr[kel], zgr[kel+1]);
                    
                }

                if (nx > 1) {
                    xVelocityFunction[1].setDomain(xgr[nxm1] - dx[nxm1], xgr[nx], ygr[jel], ygr[jel + 1], zgr[kel], zgr[kel + 1]);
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
                    yVelocityFunction[0].setDomain(xgr[iel], xgr[iel + 1], ygr[0], ygr[1] + dy[0], zgr[kel], zgr[kel + 1]);
                } else {
                    yVelocityFunction[0].setDomain(xgr[iel], xgr[iel + 1], ygr[0], ygr[1] + dy[0], zgr[kel], zgr[kel+1]);
                }

                ady[1 + 0 + shiftkp] = ady[1 + 0 + shiftkp] + inrprd("1.0/(" + a[1][1] + ")", yVelocityFunction[0], yVelocityFunction[0], xgr[iel], xgr[iel+1], ygr[0], ygr[1], zgr[kel], zgr[kel+1]);
                
                for (int j = 1; j < nym1; j++) {

                    yVelocityFunction[0].setDomain(xgr[iel], xgr[iel + 1], ygr[j] - dy[j], ygr[j + 1], zgr[kel], zgr[kel + 1]);
                    yVelocityFunction[1].setDomain(xgr[iel], xgr[iel + 1], ygr[j], ygr[j + 1] + dy[j], zgr[kel], zgr[kel + 1]);

                    ady[j + shiftkp] = ady[j + shiftkp] + inrprd("1.0/(" + a[1][1] + ")", yVelocityFunction[0], yVelocityFunction[0], xgr[iel], xgr[iel + 1], ygr[j], ygr[j + 1], zgr[kel], zgr[kel + 1]);
                    ady[j + 1 + shiftkp] = ady[j + 1 + shiftkp] + inrprd("1.0/(" + a[1][1] + ")", yVelocityFunction[1], yVelocityFunction[1], xgr[iel], xgr[iel + 1], ygr[j], ygr[j + 1], zgr[kel], zgr[kel + 1]);
                    asy[j + shiftkp] = asy[j + shiftkp] + inrprd("1.0/(" + a[1][1] + ")", yVelocityFunction[0], yVelocityFunction[1], xgr[iel], xgr[iel+1], ygr[j], ygr[j + 1], zgr[kel], zgr[kel +  1]);
                
                }

                if (ny > 1) {
                    yVelocityFunction[1].setDomain(xgr[iel], xgr[iel + 1], ygr[nym1] - dy[nym1], ygr[ny], zgr[kel], zgr[kel + 1]);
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
                    zVelocityFunction[0].setDomain(xgr[iel], xgr[iel + 1], ygr[jel], ygr[jel + 1], zgr[0], zgr[1] + dz[0]);
                } else {
                    zVelocityFunction[0].setDomain(xgr[iel], xgr[iel + 1], ygr[jel], ygr[jel + 1], zgr[0], zgr[1] + dz[0]);
                }

                // The first cell feeds only face 1 and the last cell only face nzm1, matching the
                // x and y blocks.
                adz[1 + 0 + shiftip] = adz[1 + 0 + shiftip] + inrprd("1.0/(" + a[2][2] + ")", zVelocityFunction[0], zVelocityFunction[0], xgr[iel], xgr[iel+1], ygr[jel], ygr[jel+1], zgr[0], zgr[1]);
                
                for (int k = 1; k < nzm1; k++) {

                    zVelocityFunction[0].setDomain(xgr[iel], xgr[iel + 1], ygr[jel], ygr[jel + 1], zgr[k] - dz[k], zgr[k + 1]);
                    zVelocityFunction[1].setDomain(xgr[iel], xgr[iel + 1], ygr[jel], ygr[jel + 1], zgr[k], zgr[k + 1] + dz[k]);

                    adz[k + shiftip] = adz[k + shiftip] + inrprd("1.0/(" + a[2][2] + ")", zVelocityFunction[0], zVelocityFunction[0], xgr[iel], xgr[iel+1], ygr[jel], ygr[jel+1], zgr[k], zgr[k+1]);
                    adz[k + 1 + shiftip] = adz[k + 1 + shiftip] + inrprd("1.0/(" + a[2][2] + ")", zVelocityFunction[1], zVelocityFunction[1], xgr[iel], xgr[iel+1], ygr[jel], ygr[jel+1], zgr[k], zgr[k+1]);
                    asz[k + shiftip] = asz[k + shiftip] + inrprd("1.0/(" + a[2][2] + ")", zVelocityFunction[0], zVelocityFunction[1], xgr[iel], xgr[iel+1], ygr[jel], ygr[jel+1], zgr[k], zgr[k+1]);
                
                }

                if (nz > 1) {
                    zVelocityFunction[1].setDomain(xgr[iel], xgr[iel + 1], ygr[jel], ygr[jel + 1], zgr[nzm1] - dz[nzm1], zgr[nz]);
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
                    xVelocityFunction[0].setDomain(xgr[0], xgr[1] + dx[0], ygr[jel], ygr[jel + 1], zgr[kel], zgr[kel + 1]);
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
                    xVelocityFunction[1].setDomain(xgr[i], xgr[i+1] + dx[i], ygr[jel], ygr[jel+1], zgr[kel], zgr[kel+1]);

                    adx[i + shiftjp] = adx[i + shiftjp] + inrprd(1.0/a11, xVelocityFunction[0], xVelocityFunction[0], xgr[i], xgr[i+1], ygr[jel], ygr[jel+ 1], zgr[kel], zgr[kel+1]);
                    // a11 is a double, so 1/a11 is floating-point division, the same as 1.0/a11.
                    adx[i + 1 + shiftjp] = adx[i + 1 + shiftjp] + inrprd(1/a11, xVelocityFunction[1], xVelocityFunction[1], xgr[i], xgr[i+1], ygr[jel], ygr[jel+1], zgr[kel], zgr[kel+1]);
                    asx[i + shiftjp] = asx[i + shiftjp] + inrprd(1/a11, xVelocityFunction[0], xVelocityFunction[1], xgr[i], xgr[i+1], ygr[jel], ygr[jel+1], zgr[kel], zgr[kel+1]);
                    
                }

                if (nx > 1) {
                    xVelocityFunction[1].setDomain(xgr[nxm1] - dx[nxm1], xgr[nx], ygr[jel], ygr[jel + 1], zgr[kel], zgr[kel + 1]);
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
                    yVelocityFunction[0].setDomain(xgr[iel], xgr[iel+1], ygr[0], ygr[1] + dy[0], zgr[kel], zgr[kel + 1]);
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
                    yVelocityFunction[1].setDomain(xgr[iel], xgr[iel + 1], ygr[j], ygr[j + 1] + dy[j], zgr[kel], zgr[kel + 1]);

                    ady[j + shiftkp] = ady[j + shiftkp] + inrprd(1.0/a22, yVelocityFunction[0], yVelocityFunction[0], xgr[iel], xgr[iel + 1], ygr[j], ygr[j + 1], zgr[kel], zgr[kel + 1]);
                    ady[j + 1 + shiftkp] = ady[j + 1 + shiftkp] + inrprd(1.0/a22, yVelocityFunction[1], yVelocityFunction[1], xgr[iel], xgr[iel + 1], ygr[j], ygr[j + 1], zgr[kel], zgr[kel + 1]);
                    asy[j + shiftkp] = asy[j + shiftkp] + inrprd(1.0/a22, yVelocityFunction[0], yVelocityFunction[1], xgr[iel], xgr[iel+1], ygr[j], ygr[j + 1], zgr[kel], zgr[kel +  1]);
                
                }

                if (ny > 1) {
                    // Here function 0 is redefined as the hat on face nym1. The integral below
                    // reads function 0, so both must name the same function.
                    yVelocityFunction[0].setDomain(xgr[iel], xgr[iel + 1], ygr[nym1] - dy[nym1], ygr[ny], zgr[kel], zgr[kel + 1]);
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
                    zVelocityFunction[0].setDomain(xgr[iel], xgr[iel+1], ygr[jel], ygr[jel+1], zgr[0], zgr[1] + dz[0]);
                } else {
                    zVelocityFunction[0].setDomain(xgr[iel], xgr[iel+1], ygr[jel], ygr[jel+1], zgr[0], zgr[1] + dz[0]);
                }

                adz[1 + 0 + shiftip] = adz[1 + 0 + shiftip] + inrprd(1.0/asampzz[0+shifti], zVelocityFunction[0], zVelocityFunction[0], xgr[iel], xgr[iel+1], ygr[jel], ygr[jel+1], zgr[0], zgr[1]);
                
                for (int k = 1; k < nzm1; k++) {

                    // The sample index steps by nx*ny per z cell, because samples keep the
                    // x-fastest layout while z-velocity unknowns are z-fastest.
                    double a33 = asampzz[k*nx*ny + shifti];

                    zVelocityFunction[0].setDomain(xgr[iel], xgr[iel+1], ygr[jel], ygr[jel+1], zgr[k] - dz[k], zgr[k+1]);
                    zVelocityFunction[1].setDomain(xgr[iel], xgr[iel+1], ygr[jel], ygr[jel+1], zgr[k], zgr[k+1] + dz[k]);

                    adz[k + shiftip] = adz[k + shiftip] + inrprd((1.0/a33), zVelocityFunction[0], zVelocityFunction[0], xgr[iel], xgr[iel+1], ygr[jel], ygr[jel+1], zgr[k], zgr[k+1]);
                    adz[k + 1 + shiftip] = adz[k + 1 + shiftip] + inrprd((1.0/a33), zVelocityFunction[1], zVelocityFunction[1], xgr[iel], xgr[iel+1], ygr[jel], ygr[jel+1], zgr[k], zgr[k+1]);
                    asz[k + shiftip] = asz[k + shiftip] + inrprd(1/a33, zVelocityFunction[0], zVelocityFunction[1], xgr[iel], xgr[iel+1], ygr[jel], ygr[jel+1], zgr[k], zgr[k+1]);
                
                }

                if (nz > 1) {
                    // Function 0 is redefined for the last cell. The integral below reads the same
                    // function.
                    zVelocityFunction[0].setDomain(xgr[iel], xgr[iel + 1], ygr[jel], ygr[jel + 1], zgr[nzm1] - dz[nzm1], zgr[nz]);
                } else {
                    zVelocityFunction[0].setDomain(xgr[iel], xgr[iel + 1], ygr[jel], ygr[jel + 1], zgr[nzm1] - dz[nzm1], zgr[nz]);
                }

                // This uses the sample of the top cell of the column, at nzm1*nx*ny + shifti.
                adz[nzm1 + shiftip] = adz[nzm1 + shiftip] + inrprd((1.0/asampzz[nzm1*nx*ny + shifti]), zVelocityFunction[0], zVelocityFunction[0], xgr[iel], xgr[iel + 1], ygr[jel], ygr[jel + 1], zgr[nzm1], zgr[nz]);
            
            }

        }

    }



/**
 * Assembles the right hand sides (rhsvx, rhsvy, rhsvz, rhsh) and the pressure diagonal on a
 * rectangular grid of nx by ny by nz cells. Cell arrays use the index i + j*nx + k*nx*ny, and each
 * grid line array holds one more entry than there are cells in its direction. Every build method
 * adds to or subtracts from these shared arrays. Each method must therefore run once per assembly,
 * after the arrays have been initialised.
 */
   // coefficient type (symbolic or sampled)

   // symbolic coefficient tensor

   // holder for sampled diagonal coefficients

   // forcing type (symbolic, point source or sampled)

   // point sources

   // symbolic forcing function

   // sampled forcing values

   // grid sizes
   /**
    * The boundary loops use nxm1 as nx - 1 and nxp1 as nx + 1, the number of x faces in a row. The
    * y and z pairs are used the same way.
    */



   // grid lines

   // number of x, y, and z velocities

   // number of pressure values

   // number of cells in one z - layer

   // grid heights

   // discrete pressure and velocity functions used in inner products

   // matrix equation arrays

   // time step and time coefficient
   /**
    * Because tcoeff defaults to 0.0, buildDiagH subtracts nothing until it is set.
    */

   // boundary velocities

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
                  // Function 0 spans one cell on each side of face 0, using a ghost width of dx[0]
                  // outside the grid. Function 1 is the hat on face 1, its support the first cell
                  // mirrored about xgr[1], so its peak is on the face. Their product is
                  // integrated over the first cell only, so the known boundary velocity velx[iu0]
                  // feeds the unknown at face 1.
                  xVelocityFunction[1].setDomain(xgr[0], xgr[1] + dx[0], ygr[j], ygr[j + 1], zgr[k], zgr[k + 1]);

                  // The coefficient is built as text. The parentheses make the reciprocal apply to
                  // the whole expression, so a[0][0] = "2+x" gives "1.0/(2+x)".
                  bcrhsvx[1 + iu0] += velx[iu0] *
                                     inrprd("1.0/(" + a[0][0] +")", xVelocityFunction[0], xVelocityFunction[1],
                                            xgr[0], xgr[1], ygr[j], ygr[j + 1], zgr[k], zgr[k + 1]);

                  // high side coordinate direction

                  // central x-velocity array location control set
                  int iuu = nx + j1dm1;

                  // domains of the two neighbouring x-velocity functions
                  xVelocityFunction[0].setDomain(xgr[nxm1] - dx[nxm1], xgr[nx], ygr[j], ygr[j + 1], zgr[k], zgr[k + 1]);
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
                  // This follows the same pattern as the x direction, using a[1][1].
                  yVelocityFunction[1].setDomain(xgr[i], xgr[i + 1], ygr[0], ygr[1] + dy[0], zgr[k], zgr[k + 1]);

                  bcrhsvy[1 + iu0] += vely[iu0] *
                                     inrprd("1.0/(" + a[1][1] +")", yVelocityFunction[0], yVelocityFunction[1],
                                            xgr[i], xgr[i + 1], ygr[0], ygr[1], zgr[k], zgr[k + 1]);

                  // high side coordinate direction

                  // central y-velocity array location control set
                  int iuu = ny + k1dm1;

                  // domains of the two neighbouring y-velocity functions
                  yVelocityFunction[0].setDomain(xgr[i], xgr[i + 1], ygr[nym1] - dy[nym1], ygr[ny], zgr[k], zgr[k + 1]);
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
                  zVelocityFunction[1].setDomain(xgr[i], xgr[i + 1], ygr[j], ygr[j + 1], zgr[0], zgr[1] + dz[0]);

                  bcrhsvz[1 + iu0] += velz[iu0] *
                                     inrprd("1.0/(" + a[2][2] +")", zVelocityFunction[0], zVelocityFunction[1],
                                            xgr[i], xgr[i + 1], ygr[j], ygr[j + 1], zgr[0], zgr[1]);

                  // high side coordinate direction

                  // central z-velocity array location control set
                  int iuu = nz + i1dm1;

                  // domains of the two neighbouring z-velocity functions
                  zVelocityFunction[0].setDomain(xgr[i], xgr[i + 1], ygr[j], ygr[j + 1], zgr[nzm1] - dz[nzm1], zgr[nz]);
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
                  xVelocityFunction[1].setDomain(xgr[0], xgr[1] + dx[0], ygr[j], ygr[j + 1], zgr[k], zgr[k + 1]);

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
                  xVelocityFunction[0].setDomain(xgr[nxm1] - dx[nxm1], xgr[nx], ygr[j], ygr[j + 1], zgr[k], zgr[k + 1]);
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
                  yVelocityFunction[1].setDomain(xgr[i], xgr[i + 1], ygr[0], ygr[1] + dy[0], zgr[k], zgr[k + 1]);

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
                  yVelocityFunction[0].setDomain(xgr[i], xgr[i + 1], ygr[nym1] - dy[nym1], ygr[ny], zgr[k], zgr[k + 1]);
                  yVelocityFunction[1].setDomain(xgr[i], xgr[i + 1], ygr[nym1], ygr[ny] + dy[nym1], zgr[k], zgr[k + 1]);

                  if( asampyy[nym1*nx + k1dm2] == 0.0)
                  {
                     throw new WellPosedProblemException(
                        "The coeff. is zero in buildFluxBoundaryRHS - asampyy");
                  }

                  bcrhsvy[nym1 + iu0] += inrprd(vely[iuu]/asampyy[nym1*nx + k1dm2], yVelocityFunction[0],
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
                  zVelocityFunction[1].setDomain(xgr[i], xgr[i + 1], ygr[j], ygr[j + 1], zgr[0], zgr[1] + dz[0]);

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
                  zVelocityFunction[0].setDomain(xgr[i], xgr[i + 1], ygr[j], ygr[j + 1], zgr[nzm1] - dz[nzm1], zgr[nz]);
                  zVelocityFunction[1].setDomain(xgr[i], xgr[i + 1], ygr[j], ygr[j + 1], zgr[nzm1], zgr[nz] + dz[nzm1]);

                  if( asampzz[nzm1*nx*ny + i1dm2] == 0.0)
                  {
                     throw new WellPosedProblemException(
                        "The coeff. is zero in buildFluxBoundaryRHS - asampzz");
                  }

                  bcrhsvz[nzm1 + iu0] += inrprd(velz[iuu]/asampzz[nzm1*nx*ny + i1dm2], zVelocityFunction[0],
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


   // Coefficient, forcing and boundary function descriptions

   /**
    * Coefficient expressions, read as a[i-1][j-1] by getCoeffValue.
    */

   /**
    * L functions apply on the lowest grid plane (xgr[0] etc.) and R functions on the highest
    * (xgr[nx] etc.).
    */

   // Grid sizes and grid points

   /**
    * Each grid array is read at indices 0 and nx, ny or nz, so it must hold at least one more
    * point than cells.
    */

   private boolean problem=false;

   // Variables to provide looping limits



   // Element widths


   // Arrays needed to reconstruct the velocity

   private double[] admssx, asmssx;

   // Boundary nodes indicator vectors


   // Pressure defined by an array of doubles


   /**
    * Copy of h taken at the start of computeSolution and used as its starting guess.
    */

   // The velocity is defined by three arrays of doubles, namely:




   /**
    * Sentinel returned by the value getters when a value is not available. A genuine value of
    * -1.e8 cannot be told apart from it.
    */

   private double inrprd(String function, TensorProduct3D basis1, 
      TensorProduct3D basis2, double elx1, double elx2, double ely1, 
      double ely2, double elz1, double elz2) {

   // Computes the inner product of "function" with the product of basis1
   // and basis2 over the element [elx1,elx2]x[ely1,ely2]x[elz1,elz2],
   // applying the Gauss-Legendre quadrature with 8 points.

   double[] roots = sig;
   // The roots are the two Gauss-Legendre points mapped to [0,1], (1∓1/√3)/2. Each has weight 1/2,
   // so a point in 3D weighs 0.125. Multiplying by the element volume maps the unit cube onto the
   // element. Example: elx1=1, width 0.5 gives x=1.1057 and x=1.3943.
   double elementWidthX=elx2-elx1;
   double elementWidthY=ely2-ely1;
   double elementWidthZ=elz2-elz1;
   double elementVolume=elementWidthX*elementWidthY*elementWidthZ;
   double inrprd1=0.;
   for(int i3=0;i3<2;++i3) {
      double z=elz1+elementWidthZ*roots[i3];
      for(int i2=0;i2<2;++i2) {
         double y=ely1+elementWidthY*roots[i2];
         for(int i1=0;i1<2;++i1) {
            double x=elx1+elementWidthX*roots[i1];
            inrprd1=inrprd1+0.125*getValueFromString(function,x,y,z)
               *basis1.evaluate(x,elx1,elx2,y,ely1,ely2,z,elz1,elz2)
               *basis2.evaluate(x,elx1,elx2,y,ely1,ely2,z,elz1,elz2)
               *elementVolume;
         }
      }
   }
   return inrprd1;
   }

   private double inrprd(double mcst, TensorProduct3D basis1, 
      TensorProduct3D basis2, double elx1, double elx2, double ely1,
      double ely2, double elz1, double elz2) {

   // Computes the inner product of the constant "mcst" with the product of
   // basis1 and basis2 over the element [elx1,elx2]x[ely1,ely2]x
   // [elz1,elz2], applying the Gauss-Legendre quadrature with 8 points.

   double[] roots = sig;
   // The constant and the 0.125 weight are folded together once, outside the eight-point loop.
   double  prd=0.125*mcst;
   double elementWidthX=elx2-elx1;
   double elementWidthY=ely2-ely1;
   double elementWidthZ=elz2-elz1;
   double elementVolume=elementWidthX*elementWidthY*elementWidthZ;
   double inrprd1=0.;
   for(int i3=0;i3<2;++i3) {
      double z=elz1+elementWidthZ*roots[i3];
      for(int i2=0;i2<2;++i2) {
         double y=ely1+elementWidthY*roots[i2];
         for(int i1=0;i1<2;++i1) {
            double x=elx1+elementWidthX*roots[i1];
            inrprd1=inrprd1+prd
               *basis1.evaluate(x,elx1,elx2,y,ely1,ely2,z,elz1,elz2)
               *basis2.evaluate(x,elx1,elx2,y,ely1,ely2,z,elz1,elz2)
               *elementVolume;
         }
      }
   }
   return inrprd1;
   }

   private double inrprddx(String function, TensorProduct3D basis1,
      TensorProduct3D basis2, double elx1, double elx2, double ely1, 
      double ely2, double elz1, double elz2) {

   // Computes the inner product of "function" with the product of the
   // x-derivatives of basis1 and basis2 over the element
   // [elx1,elx2]x[ely1,ely2]x[elz1,elz2], applying the Gauss-Legendre
   // quadrature with 8 points.

   double[] roots = sig;
   double elementWidthX=elx2-elx1;
   double elementWidthY=ely2-ely1;
   double elementWidthZ=elz2-elz1;
   double elementVolume=elementWidthX*elementWidthY*elementWidthZ;
   double inrprddx1=0.;
   for(int i3=0;i3<2;++i3) {
      double z=elz1+elementWidthZ*roots[i3];
      for(int i2=0;i2<2;++i2) {
         double y=ely1+elementWidthY*roots[i2];
         for(int i1=0;i1<2;++i1) {
            double x=elx1+elementWidthX*roots[i1];
            inrprddx1=inrprddx1+0.125*getValueFromString(function,x,y,z)
               *basis1.dbydx(x,elx1,elx2,y,ely1,ely2,z,elz1,elz2)
               *basis2.dbydx(x,elx1,elx2,y,ely1,ely2,z,elz1,elz2)
               *elementVolume;
         }
      }
   }
   return inrprddx1;
   }

   private double inrprddx(double mcst, TensorProduct3D basis1, 
      TensorProduct3D basis2, double elx1, double elx2, double ely1,
      double ely2, double elz1, double elz2) {

   // Computes the inner product of the constant "mcst" with the product of
   // the x-derivatives of basis1 and basis2 over the element
   // [elx1,elx2]x[ely1,ely2]x[elz1,elz2], applying the Gauss-Legendre
   // quadrature with 8 points.

   double[] roots = sig;
   double prd=0.125*mcst;
   double elementWidthX=elx2-elx1;
   double elementWidthY=ely2-ely1;
   double elementWidthZ=elz2-elz1;
   double elementVolume=elementWidthX*elementWidthY*elementWidthZ;
   double inrprddx1=0.;
   for(int i3=0;i3<2;++i3) {
      double z=elz1+elementWidthZ*roots[i3];
      for(int i2=0;i2<2;++i2) {
         double y=ely1+elementWidthY*roots[i2];
         for(int i1=0;i1<2;++i1) {
            double x=elx1+elementWidthX*roots[i1];
            inrprddx1=inrprddx1+prd
               *basis1.dbydx(x,elx1,elx2,y,ely1,ely2,z,elz1,elz2)
               *basis2.dbydx(x,elx1,elx2,y,ely1,ely2,z,elz1,elz2)
               *elementVolume;
         }
      }
   }
   return inrprddx1;
   }

   private double inrprddy(String function, TensorProduct3D basis1, 
      TensorProduct3D basis2, double elx1, double elx2, double ely1, 
      double ely2, double elz1, double elz2) {

   // Computes the inner product of "function" with the product of the
   // y-derivatives of basis1 and basis2 over the element
   // [elx1,elx2]x[ely1,ely2]x[elz1,elz2], applying the Gauss-Legendre
   // quadrature with 8 points.

   double[] roots = sig;
   double elementWidthX=elx2-elx1;
   double elementWidthY=ely2-ely1;
   double elementWidthZ=elz2-elz1;
   double elementVolume=elementWidthX*elementWidthY*elementWidthZ;
   double inrprddy1=0.;
   for(int i3=0;i3<2;++i3) {
      double z=elz1+elementWidthZ*roots[i3];
      for(int i2=0;i2<2;++i2) {
         double y=ely1+elementWidthY*roots[i2];
         for(int i1=0;i1<2;++i1) {
            double x=elx1+elementWidthX*roots[i1];
            inrprddy1=inrprddy1+0.125*getValueFromString(function,x,y,z)
               *basis1.dbydy(x,elx1,elx2,y,ely1,ely2,z,elz1,elz2)
               *basis2.dbydy(x,elx1,elx2,y,ely1,ely2,z,elz1,elz2)
               *elementVolume;
         }
      }
   }
   return inrprddy1;
   }

   private double inrprddy(double mcst, TensorProduct3D basis1, 
      TensorProduct3D basis2, double elx1, double elx2, double ely1,
      double ely2, double elz1, double elz2) {

   // Computes the inner product of the constant "mcst" with the product of
   // the y-derivatives of basis1 and basis2 over the element
   // [elx1,elx2]x[ely1,ely2]x[elz1,elz2], applying the Gauss-Legendre
   // quadrature with 8 points.

   double[] roots = sig;
   double prd=0.125*mcst;
   double elementWidthX=elx2-elx1;
   double elementWidthY=ely2-ely1;
   double elementWidthZ=elz2-elz1;
   double elementVolume=elementWidthX*elementWidthY*elementWidthZ;
   double inrprddy1=0.;
   for(int i3=0;i3<2;++i3) {
      double z=elz1+elementWidthZ*roots[i3];
      for(int i2=0;i2<2;++i2) {
         double y=ely1+elementWidthY*roots[i2];
         for(int i1=0;i1<2;++i1) {
            double x=elx1+elementWidthX*roots[i1];
            inrprddy1=inrprddy1+prd
               *basis1.dbydy(x,elx1,elx2,y,ely1,ely2,z,elz1,elz2)
               *basis2.dbydy(x,elx1,elx2,y,ely1,ely2,z,elz1,elz2)
               *elementVolume;
         }
      }
   }
   return inrprddy1;
   }

   private double inrprddz(String function, TensorProduct3D basis1,
      TensorProduct3D basis2, double elx1, double elx2, double ely1,
      double ely2, double elz1, double elz2) {
   
   // Computes the inner product of "function" with the product of the
   // z-derivatives of basis1 and basis2 over the element
   // [elx1,elx2]x[ely1,ely2]x[elz1,elz2], applying the Gauss-Legendre
   // quadrature with 8 points.

   double[] roots = sig;
   double elementWidthX=elx2-elx1;
   double elementWidthY=ely2-ely1;
   double elementWidthZ=elz2-elz1;
   double elementVolume=elementWidthX*elementWidthY*elementWidthZ;
   double inrprddz1=0.;
   for(int i3=0;i3<2;++i3) {
      double z=elz1+elementWidthZ*roots[i3];
      for(int i2=0;i2<2;++i2) {
         double y=ely1+elementWidthY*roots[i2];
         for(int i1=0;i1<2;++i1) {
            double x=elx1+elementWidthX*roots[i1];
            inrprddz1=inrprddz1+0.125*getValueFromString(function,x,y,z)
               *basis1.dbydz(x,elx1,elx2,y,ely1,ely2,z,elz1,elz2)
               *basis2.dbydz(x,elx1,elx2,y,ely1,ely2,z,elz1,elz2)
               *elementVolume;
         }
      }
   }
   return inrprddz1;
   }

   private double inrprddz(double mcst, TensorProduct3D basis1,
      TensorProduct3D basis2, double elx1, double elx2, double ely1,
      double ely2, double elz1, double elz2) {

   // Computes the inner product of the constant "mcst" with the product of
   // the z-derivatives of basis1 and basis2 over the element
   // [elx1,elx2]x[ely1,ely2]x[elz1,elz2], applying the Gauss-Legendre
   // quadrature with 8 points.

   double[] roots = sig;
   double prd=0.125*mcst;
   double elementWidthX=elx2-elx1;
   double elementWidthY=ely2-ely1;
   double elementWidthZ=elz2-elz1;
   double elementVolume=elementWidthX*elementWidthY*elementWidthZ;
   double inrprddz1=0.;
   for(int i3=0;i3<2;++i3) {
      double z=elz1+elementWidthZ*roots[i3];
      for(int i2=0;i2<2;++i2) {
         double y=ely1+elementWidthY*roots[i2];
         for(int i1=0;i1<2;++i1) {
            double x=elx1+elementWidthX*roots[i1];
            inrprddz1=inrprddz1+prd
               *basis1.dbydz(x,elx1,elx2,y,ely1,ely2,z,elz1,elz2)
               *basis2.dbydz(x,elx1,elx2,y,ely1,ely2,z,elz1,elz2)
               *elementVolume;
         }
      }
   }
   return inrprddz1;
   }

   public double getCoeffValue(int i, int j, double x, double y, double z) {

   // Returns the value of the (i,j) coefficient function at the point (x,y,z)
   // The indices i and j start at 1.

   if(!coefType.equals("SYMBOLIC")) {
      // Any coefType other than "SYMBOLIC" yields the sentinel garbage rather than a coefficient
      // value. The indices are 1-based, so i=0 or j=0 is out of range.
      return garbage;
   }
       
   return getValueFromString(a[i-1][j-1],x,y,z);
   }

   public double getForcingValue(double x, double y, double z) {
   
   // Returns the value of the forcing function at the point (x,y,z)
    
   if(!forcingType.equals("SYMBOLIC")) { 
      return garbage;
   }
        
   return getValueFromString(f,x,y,z);
   }

   public double getFluxBoundaryXValue(double x, double y, double z) {

   // Returns the value of the flux boundary x-function at the point (x,y,z).
   // If the point does not lie on the xgr[0] or xgr[nx] planes
   // the function returns "garbage"

   if(!boundaryEvaluationType.equals("SYMBOLIC")) {     
      return garbage;
   }
      
   // The boundary planes are matched by exact double equality. A coordinate obtained by arithmetic
   // that misses xgr[0] or xgr[nx] by rounding falls through to garbage. If both planes coincide,
   // the left function wins.
   if(x==xgr[0]) {
      return getValueFromString(fluxBoundaryFunctionXL,x,y,z);
   } else if(x==xgr[nx]) {
       return getValueFromString(fluxBoundaryFunctionXR,x,y,z);
   }
   return garbage;  
   }

   public double getFluxBoundaryYValue(double x, double y, double z) {

   // Returns the value of the flux boundary y-function at the point (x,y,z).
   // If the point does not lie on the ygr[0] or ygr[ny] planes
   // the function returns "garbage"

   if(!boundaryEvaluationType.equals("SYMBOLIC")) {     
      return garbage;
   }
 
   if(y==ygr[0]) {
      return getValueFromString(fluxBoundaryFunctionYL,x,y,z);
   } else if(y==ygr[ny]) {
      return getValueFromString(fluxBoundaryFunctionYR,x,y,z);
   }
   return garbage;  
   }

   public double getFluxBoundaryZValue(double x, double y, double z) {

   // Returns the value of the flux boundary z-function at the point (x,y,z).
   // If the point does not lie on the zgr[0] or zgr[nz] planes
   // the function returns "garbage"

   if(!boundaryEvaluationType.equals("SYMBOLIC")) {    
      return garbage;
   }
  
   if(z==zgr[0]) {
      return getValueFromString(fluxBoundaryFunctionZL,x,y,z);
   } else if(z==zgr[nz]) {
      return getValueFromString(fluxBoundaryFunctionZR,x,y,z);
   }
   return garbage;  
   }

   public double getPrsBoundaryXValue(double x, double y, double z) {

   // Returns the value of the pressure boundary x-function at the point
   // (x,y,z). If the point does not lie on the xgr[0] or xgr[nx] planes
   // the function returns "garbage".

   if(!boundaryEvaluationType.equals("SYMBOLIC")) {   
      return garbage;
   }

   if(x==xgr[0]) {
      return getValueFromString(prsBoundaryFunctionXL,x,y,z);
   } else if(x==xgr[nx]) {
      return getValueFromString(prsBoundaryFunctionXR,x,y,z);
   }
   return garbage;  
   }

   public double getPrsBoundaryYValue(double x, double y, double z) {
   
   // Returns the value of the pressure boundary y-function at the point
   // (x,y,z). If the point does not lie on the ygr[0] or ygr[ny] planes
   // the function returns "garbage".

   if(!boundaryEvaluationType.equals("SYMBOLIC")) {   
      return garbage;
   }
   
   if(y==ygr[0]) {
      return getValueFromString(prsBoundaryFunctionYL,x,y,z);
   } else if(y==ygr[ny]) {
      return getValueFromString(prsBoundaryFunctionYR,x,y,z);
   }
   return garbage;  
   }

   public double getPrsBoundaryZValue(double x, double y, double z) {

   // Returns the value of the pressure boundary z-function at the point
   // (x,y,z). If the point does not lie on the zgr[0] or zgr[nz] planes
   // the function returns "garbage".

   if(!boundaryEvaluationType.equals("SYMBOLIC")) {  
      return garbage;
   }

   if(z==zgr[0]) {
      return getValueFromString(prsBoundaryFunctionZL,x,y,z);
   } else if(z==zgr[nz]) {
      return getValueFromString(prsBoundaryFunctionZR,x,y,z);
   }
   return garbage;  
   }
   
   private void computeSolution(double[] afla) {

   // Applies the conjugate gradient algorithm to solve the static 
   // condensation system. The scaling vector "afla" scales the residual.
   
   if(problem) {
      return;
   }
   
   // hold keeps the pressure on entry, and v1 starts from it, so an earlier solution serves as the
   // initial guess.
   for(int j=0;j<nnp;++j) {
      hold[j]=h[j];
   }

   // These are the control parameters for the CG routine:

   double tm=1.e-6;   // Convergence tolerance
   double rp=1.e-10;
   double epsp=1.e-10;
   double atta=1.0e-4;
   double resta=1.e-2;

   // The iteration cap is five times the total count of pressure and velocity unknowns. Example: 8
   // pressures and 36 velocity unknowns give 220 iterations.
   int maxit=5*(nnp+nvelx+nvely+nvelz);
   double err=tm+1.;
   // With tm=1.e-6 this is 0.1. An iterate is only kept as vbest once its relative change drops
   // below this.
   double errm=1.e5*tm;
   int flic=0;
   int jmax=0;
   double[] z1= new double[nnp];
   double[] z2= new double[nnp];
   double[] p1= new double[nnp];
   double[] v1= new double[nnp];
   for(int j=0;j<nnp;++j) {
      v1[j]=hold[j];
   }
   double[] vnew= new double[nnp];
   double[] vbest= new double[nnp];
   double cst=0.;
   for(int j=0;j<nnp;++j) {
      z1[j]=0.;
      z2[j]=0.;
      cst=cst+v1[j]*v1[j];
   }
   // cst is the norm of the starting pressure. When that is near zero, 1 is used instead, so that
   // err on the next lines is never divided by almost nothing.
   cst=Math.sqrt(cst);
   if(cst<epsp) {
      cst=1.;
   }
   double[] v2=femmm(v1);
   double predt=0.;
   for(int j=0;j<nnp;++j) {
      // afla multiplies the residual before it becomes the first search direction, and each
      // update below subtracts afla*A*p, so v2 stays the scaled residual. It therefore also enters
      // predt and every later step length.
      v2[j]=afla[j]*(rhsh[j]-v2[j]); // diagonal preconditioning
      p1[j]=v2[j];
      predt=predt+v2[j]*v2[j];
      vnew[j]=v1[j];
   }
   // A zero scaled residual means the starting guess already solves the system. h is left as it
   // was on entry.
   if(predt==0.) {
      return;
   }

// **************** Start of "while" statement *************
   
   int iterations=0;
   while((err>tm)&&(iterations<maxit)) {
      double predt0=predt;
      iterations=iterations+1;
      double[] v3=femmm(p1);
      double predal=0.;
      for(int j=0;j<nnp;++j) {
         predal=predal+p1[j]*v3[j];
      }
      // If the search direction gives a zero p1·A·p1, predt0 itself is used as the step length so
      // the division is avoided.
      if(predal==0.) {
         predal=predt0;
      } else {
         predal=predt0/predal;
      }
      for(int j=0;j<nnp;++j) {
         vnew[j]=v1[j]+predal*p1[j];
         v2[j]=v2[j]-predal*afla[j]*v3[j];
      }
      predt=0.;
      double err1=0.;
      for(int j=0;j<nnp;++j) {
         predt=predt+v2[j]*v2[j];
         double temp=vnew[j]-v1[j];
         err1=err1+temp*temp;
      }
      // err measures the relative size of the last step, not the residual. It is scaled by the
      // norm of the starting guess. Example: a step of norm 2.e-6 with cst=4 gives err=5.e-7,
      // below tm.
      err=Math.sqrt(err1)/cst;
      if(err<atta) {
         flic=1;
      }
      if((flic!=0)&&(err>resta)) {
         int restart=1;
      }

      // Keep the iterate with the smallest relative change

      if(err<errm) {
        errm=err;
        for(int j=0;j<nnp;++j) {
           vbest[j]=vnew[j];
        }
      }
      // Ratio of new to old squared scaled residuals. It sets how much of the previous search
      // direction carries into the next one.
      double alf=predt/predt0;
      for(int j=0;j<nnp;++j) {
         p1[j]=v2[j]+alf*p1[j];
         v1[j]=vnew[j];
      }
      double tp=0.;
      for(int j=0;j<nnp;++j) {
         tp=tp+p1[j]*p1[j];
      }
      if(Math.sqrt(tp)<1.e-11) {
         int stalled=1;
      }
   }

// *****************  End of "while" statement ****************
   
   if(iterations>=maxit) {
      // These only report. h is still overwritten with the best iterate below.
      outputMessage("maximum number of iterations exceeded in cg routine"); 
   }
   if(err>=tm) {
      outputMessage("error tolerance is not attained in cg routine");
   }
   // h receives the iterate with the smallest relative change, which need not be the last one. If
   // no iteration brings err below errm's start value of 0.1, vbest is still all zeros and h
   // becomes zero.
   for(int j=0;j<nnp;++j) {
      h[j]=vbest[j];
   }
   }

   public boolean testSolution() {
   
   // This function tests whether the pressure array h is set.
  
   if(h==null) {
      return false;
   }
   return true;
   }

   /**
    * h must hold the solved pressures. The gradient terms are built from it before the velocity
    * solves.
    */
   private void computeVelocity() {

   // The pressures need to be computed before calling this function.

   // This function computes the discrete velocity on the grid.
   
   double[] wevcx=nmltx(h);
   double[] wevcy=nmlty(h);
   double[] wevcz=nmltz(h);
   // The size arguments rotate because each velocity array is ordered differently. x-velocity runs
   // x fastest, then y, then z; y-velocity runs y, then z, then x; z-velocity runs z, then x, then
   // y. This matches the index arithmetic in nmltx, nmlty and nmltz.
   wevcx=lusol(adx,asx,nx,ny,nz,wevcx);
   wevcy=lusol(ady,asy,ny,nz,nx,wevcy);
   wevcz=lusol(adz,asz,nz,nx,ny,wevcz);
   for(int j=0;j<nvelx;++j) {
      wevcx[j]=wevcx[j]+rhsvx[j];
   }
   for(int j=0;j<nvely;++j) {
      wevcy[j]=wevcy[j]+rhsvy[j];
   }
   for(int j=0;j<nvelz;++j) {
      wevcz[j]=wevcz[j]+rhsvz[j];
   }
   // ndmmodx adds its correction into wevcx in place and returns that same array, so velx and
   // wevcx are one array. ndmmody and ndmmodz therefore receive the corrected x-velocity, and
   // reordering these three calls changes what they see.
   velx=ndmmodx(wevcx,wevcy,wevcz);
   vely=ndmmody(wevcx,wevcy,wevcz);
   velz=ndmmodz(wevcx,wevcy,wevcz);

   // Set the boundary velocity values

   setBoundaryValues();
   }
   
   private double[] nmltx(double[] wevc) {
   
   // This function computes the pressure differences in the x-direction
   // scaled by the face areas. Values on the boundary faces stay zero.
 
   double[] g = new double[nvelx];
   // x-velocity entries have nxp1 faces per row, while pressures have nx cells per row. The two
   // base offsets advance separately for that reason.
   int ibx=nxp1*ny;
   int ibxh=nx*ny;
   
   for(int k=0;k<nz;++k){
      int ikb=k*ibx;
      int ikbh=k*ibxh;                    
      for(int l=0;l<ny;++l){
         int ilb=ikb+l*nxp1;
         int ilbh=ikbh+l*nx;
         double eln1=dy[l]*dz[k];
         for(int i=1;i<nx;++i){
            // Face i in a row lies between pressure cells i-1 and i. The difference is scaled by
            // that face's area dy*dz. Example: pressures 3 and 1 with dy=0.5 and dz=0.2 give 0.2.
            // Faces i=0 and i=nx are never written and keep Java's default 0.
            g[i+ilb]=(wevc[i-1+ilbh]-wevc[i+ilbh])*eln1;
         }
      }   
   }   
   return g;
   }

   private double[] nmlty(double[] wevc) { 
   
   // This function computes the pressure differences in the y-direction
   // scaled by the face areas. Values on the boundary faces stay zero.

   double[] g=new double[nvely];
   int icb=nyp1*nz;
   int ibxh=nx*ny;
   for(int i=0;i<nx;++i){
      int jcb=i*icb;
      for(int k=0;k<nz;++k){
         int idb=jcb+k*nyp1;
         int idbh=i+k*ibxh;
         double temp2=dx[i]*dz[k];
         for(int j=1;j<ny;++j){
            // wevc[idbh-nx+j*nx] is the pressure in cell (i,j-1,k). The face lies between it and
            // cell (i,j,k).
            g[j+idb]=(wevc[idbh-nx+j*nx]-wevc[idbh+j*nx])*temp2;
         }
      }   
   }   
   return g;
   }

   private double[] nmltz(double[] wevc) { 
   
   // This function computes the pressure differences in the z-direction
   // scaled by the face areas. Values on the boundary faces stay zero.

   double[] g= new double[nvelz];
   int id=nzp1*nx;
   int nxy=nx*ny;
   for(int j=0;j<ny;++j){
      int jb1=j*id;
      int idbh=j*nx;
      for(int i=0;i<nx;++i){
         int ie=jb1+i*nzp1;
         int ibxh=i+idbh;
         double el=dy[j]*dx[i];
         for(int k=1;k<nz;++k){
            // wevc[ibxh-nxy+k*nxy] is the pressure in cell (i,j,k-1), one layer below cell
            // (i,j,k).
            g[k+ie]=(wevc[ibxh-nxy+k*nxy]-wevc[ibxh+k*nxy])*el;
         }
      }
   }
   return g;
   }

   private double[] nmltxf(double[] wevc) {
   
   // Same as nmltx, filtered by the boundary indicator ibitvx.

   double[] g=new double[nvelx];
   int ikb=nxp1*ny;
   int ikbh=nx*ny;
   for(int iz=0;iz<nz;++iz){
      int il1b=iz*ikb;
      int il1bh=iz*ikbh;
      for(int l=0;l<ny;++l){
         int ilb=l*nxp1+il1b;
         int ibxh=l*nx+il1bh;
         double el=dy[l]*dz[iz];
         for(int i=1;i<nx;++i){
            int ie=i+ilb;
            int ibxhhh=i+ibxh;
            // ibitvx multiplies each face value, so an entry of 0 forces that face to 0. Only
            // interior faces i=1..nx-1 are visited.
            g[ie]=ibitvx[ie]*(wevc[ibxhhh-1]-wevc[ibxhhh])
               *el;
         }
      }
   }   
   return g;
   }

   private double[] nmltyf(double[] wevc){ 
   
   // Same as nmlty, filtered by the boundary indicator ibitvy.

   double[] g=new double[nvely];
   int  im=nyp1*nz;
   int  imnxy=nx*ny;
   for(int ix=0;ix<nx;++ix){
      int ib=ix*im;
      for(int iz=0;iz<nz;++iz){
         int ijm=iz*nyp1+ib;
         int ibxh=ix+iz*imnxy;
         double el=dx[ix]*dz[iz];
         for(int j=1;j<ny;++j){
            int ij=j+ijm;
            int ibxhh=ibxh+j*nx;
            g[ij]=ibitvy[ij]*(wevc[ibxhh-nx]-wevc[ibxhh])
               *el;
         }
      }
   }
   return g;
   }

   private double[] nmltzf(double[] wevc) { 
   
   // Same as nmltz, filtered by the boundary indicator ibitvz.

   double[] g=new double[nvelz];
   int ikb=nzp1*nx;
   int ikbnxy=nx*ny;
   for(int l=0;l<ny;++l){
      int ib=l*ikb;
      int ibxh=l*nx;
      for(int i=0;i<nx;++i){
         int ik=i*nzp1+ib;
         int ibxhh=i+ibxh;
         double el=dy[l]*dx[i];
         for(int iz=1;iz<nz;++iz){
            int ikk=iz+ik;
            int ibxhhh=ibxhh+iz*ikbnxy;
            g[ikk]=ibitvz[ikk]*(wevc[ibxhhh-ikbnxy]-wevc[ibxhhh])
               *el;
         }
      }
   }   
   return g;
   }
   
   private double[] ndmmodx(double[] wevcx,double[] wevcy,double[] wevcz) {
   
   // This function adds to the x-velocity the correction computed from the
   // y- and z-velocities.

   double[] lvr=vnprjctx(wevcy,wevcz);
   // The correction comes from the y- and z-velocities, solved with the mass-type factors admssx
   // and asmssx in x ordering.
   double[] tvr=lusol(admssx,asmssx,nx,ny,nz,lvr);
   for(int j=0;j<nvelx;++j) {
      wevcx[j]=wevcx[j]+tvr[j];
   }
   return wevcx;
   }
/** Implement a mixed finite element method for solving the 
 *  elliptic equation on a rectangular mesh.
 */
    
    // work arrays for mixed formulation
    
    // number of elements in x, y, z directions
    
    // number of values for velocities ux, uy, and uz
    
    
    // work arrays for velocity update
    
    private double[] almssx;
    private double[] admssy, asmssy, almssy;
    private double[] admssz, asmssz, almssz;

    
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
                        asmssx[ijk] = tmp1*dx[ix1]/6.0; 
                        almssx[ijk] = tmp1*dx[ix1]/6.0;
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
                        asmssy[ijk] = tmp2*dy[iy]/6.0;
                        almssy[ijk] = tmp2*dy[iy]/6.0;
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
                        asmssz[ijk] = tmp1*dz[kz]/6.0;
                        almssz[ijk] = tmp1*dz[kz]/6.0;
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
  private Image hImage = null;
  private Image fluxImage = null;
  private int hImageLevel = -1;                                  // layer of the cached hImage
  private int fluxImageLevel = -1;                               // layer of the cached fluxImage
  private int imageWidth = 256;
  private int imageHeight = 256;
  private FormulaParser formulaParser;
  /**
   * Sentinel for a failed formula evaluation; callers compare against it exactly.
   */

  /**
   * Factors the tridiagonal mass matrices in place, one line of faces at a time in each direction.
   * Afterwards admss* hold pivots and asmss* hold scaled off-diagonals, so running it twice would
   * factor already factored values.
   */
  private void reduceMassMatrices() {
    int ij;
    int xFacesPerSlab;
    int yFacesPerSlab;
    int zFacesPerSlab;

    /* adjust admssx and asmssx */
    xFacesPerSlab = nxp1*ny;
    // With nx=1, index 1 is the last face of the line, so nothing is scaled.
    if(nx>1) {
      for(int k=0; k<nz; k++) {
        int zOffset = k*xFacesPerSlab;
        for(int j=0; j<ny; j++) {
          // X faces are indexed i + j*nxp1 + k*nxp1*ny. Face 0 of each line is left alone;
          // factoring starts by scaling face 1's off-diagonal by its pivot.
          ij=j*nxp1+zOffset+1;
          asmssx[ij]=asmssx[ij]/admssx[ij];
        }
      }
    }
    // This must run in increasing i, because each pivot update uses the already scaled
    // off-diagonal of face i-1. For example, d1=4 and s1=1 give s1=0.25, and then d2=4 becomes
    // 4-0.25*4*0.25=3.75. Every pivot must be non-zero.
    for(int i=2; i<nx; i++) {
      for(int k=0; k<nz; k++) {
        int zOffset = k*xFacesPerSlab;
        for( int j=0; j<ny; j++) {
          ij=j*nxp1+zOffset;
          admssx[ij+i]=admssx[ij+i]-asmssx[ij+i-1]*admssx[ij+i-1]*asmssx[ij+i-1];
        }
      }
      for(int k=0; k<nz; k++) {
        int zOffset = k*xFacesPerSlab;
        for( int j=0; j<ny; j++ ) {
          ij=j*nxp1+zOffset;
          asmssx[ij+i]=asmssx[ij+i]/admssx[ij+i];
        }
      }
    }

    /* adjust admssy and asmssy */
    yFacesPerSlab=nyp1*nz;
    // Y faces are stored y fastest, then z, then x: y + z*nyp1 + x*nyp1*nz.
    if(ny>1) {
      for(int k=0; k<nx; k++) {
        int xOffset = k*yFacesPerSlab;
        for(int j=0; j<nz; j++) {
          ij=j*nyp1+xOffset+1;
          asmssy[ij]=asmssy[ij]/admssy[ij];
        }
      }
    }
    for(int k=2; k<ny; k++) {
      for(int l=0; l<nx; l++) {
        int xOffset = l*yFacesPerSlab;
        for(int j=0; j<nz; j++) {
          ij = j*nyp1+xOffset;
          admssy[ij+k]=admssy[ij+k]-asmssy[ij+k-1]*admssy[ij+k-1]*asmssy[ij+k-1];
        }
      }
      for(int l=0; l<nx; l++) {
        int xOffset = l*yFacesPerSlab;
        for(int j=0; j<nz; j++) {
          ij = j*nyp1+xOffset;
          asmssy[ij+k]=asmssy[ij+k]/admssy[ij+k];
        }
      }
    }

    /* adjust admssz and asmssz */
    zFacesPerSlab=nzp1*nx;
    // Z faces are stored z fastest, then x, then y: z + x*nzp1 + y*nzp1*nx.
    if(nz>1) {
      for(int k=0; k<ny; k++) {
        int yOffset=k*zFacesPerSlab;
        for(int j=0; j<nx; j++) {
          ij=j*nzp1+yOffset+1;
          asmssz[ij]=asmssz[ij]/admssz[ij];
        }
      }
    }
    for(int k=2; k<nz; k++) {
      for(int l=0; l<ny; l++) {
        int yOffset=l*zFacesPerSlab;
        for(int j=0; j<nx; j++) {
          ij=j*nzp1+yOffset;
          admssz[ij+k]=admssz[ij+k]-asmssz[ij+k-1]*admssz[ij+k-1]*asmssz[ij+k-1];
        }
      }
      for(int l=0; l<ny; l++) {
        int yOffset=l*zFacesPerSlab;
        for(int j=0; j<nx; j++) {
          ij=j*nzp1+yOffset;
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
	    tmpStr = "("+a[0][1]+")/("+a[1][1]+")";
            accxy[ijk] = getValueFromString(tmpStr, newx, newy, newz);
            if(accxy[ijk]==garbage)
              throw new WellPosedProblemException("The modified coefficient symbolic eval returns garbage");
	    tmpStr = "("+a[0][2]+")/("+a[2][2]+")";
            accxz[ijk] = getValueFromString(tmpStr, newx, newy, newz);
            if(accxz[ijk]==garbage)
              throw new WellPosedProblemException("The modified coefficient symbolic eval returns garbage");
            tmpStr = "("+a[1][0]+")/("+a[0][0]+")";
            accyx[ijk] = getValueFromString(tmpStr, newx, newy, newz);
            if(accyx[ijk]==garbage)
              throw new WellPosedProblemException("The modified coefficient symbolic eval returns garbage");
            tmpStr = "("+a[1][2]+")/("+a[2][2]+")";
            accyz[ijk] = getValueFromString(tmpStr, newx, newy, newz);
            if(accyz[ijk]==garbage)
              throw new WellPosedProblemException("The modified coefficient symbolic eval returns garbage");
            tmpStr = "("+a[2][0]+")/("+a[0][0]+")";
            acczx[ijk] = getValueFromString(tmpStr, newx, newy, newz);
            if(acczx[ijk]==garbage)
              throw new WellPosedProblemException("The modified coefficient symbolic eval returns garbage");
            tmpStr = "("+a[2][1]+")/("+a[1][1]+")";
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
    double gradx[] = nmltx(bx);
    double grady[] = nmlty(bx);
    double gradz[] = nmltz(bx);

    /* Solve in the x direction ... */
    double vxx[] = lusol(adx,asx,nx,ny,nz,gradx);
    /* Solve in the y direction ... */
    double vyy[] = lusol(ady,asy,ny,nz,nx,grady);
    /* Solve in the z direction ... */
    double vzz[] = lusol(adz,asz,nz,nx,ny,gradz);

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
    // Once built, the image of a layer is returned for that layer, even after setSolution changes h.
    if( hImage!=null && hImageLevel==klvl ) return( hImage );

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
    hImageLevel = klvl;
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
    // The flux image is cached per layer, as hImage is. Only h is checked, so velx, vely and
    // velz must be set whenever h is.
    double dTemp[];
    double u, v, w;

    /* quick check on whether this is a null call */
    if( h==null ) return(null);

    /* get zgr values */
    if( zgr==null ) return(null);

    /* find the level for the plot */
    int klvl = 0;
    if( zVal < zgr[0] ) klvl = 0;
    for(int k=0; k<nz; k++) if( (zVal>=zgr[k]) && (zVal<zgr[k+1])) klvl = k;
    if( zVal>=zgr[nz] ) klvl = nz - 1;
    /* if the image of this layer already exists, return it */
    if( fluxImage!=null && fluxImageLevel==klvl ) return( fluxImage );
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
    fluxImageLevel = klvl;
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
        int methodOrder = 1;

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
                                0.0,tstep,methodOrder,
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

    /**
     * The identity tensor, in the same 3x3 string layout that main passes as coeffString.
     */
    // two-point Gauss quadrature nodes on [0,1]
    private double[] sig = {0.2113248654052, 0.7886751345948};
    public static final String NEUMANN_BOUNDARY = "NEUMANN";
    public static final String DIRICHLET_BOUNDARY = "DIRICHLET";
    public static final String MIXED_BOUNDARY = "MIXED";
    public static final String SYMBOLIC_FUNCTION_DEFINITION = "SYMBOLIC";
    public static final String NUMERIC_FUNCTION_DEFINITION = "NUMERIC";
    public static final String POINT_SOURCE_FUNCTION_DEFINITION = "POINT_SOURCE";
    public boolean debug = false;

}
