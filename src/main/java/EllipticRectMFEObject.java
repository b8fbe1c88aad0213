import java.awt.TextArea;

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
				   if( this.fluxBoundaryFunctionYL == null)
					   throw new WellPosedProblemException("The flux boundary condition function is null");
				   this.fluxBoundaryFunctionZL = fluxBoundaryFunctionZL;
				   if( this.fluxBoundaryFunctionZL == null)
					   throw new WellPosedProblemException("The flux boundary condition function is null");
				   this.fluxBoundaryFunctionZR = fluxBoundaryFunctionZR;
				   if( this.fluxBoundaryFunctionZL == null)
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
			   } else {
			   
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
		        yBoundaryMask = new int [ nxy ][2];
		    		
			    // Copy the mixed boundary mask array into local memory
		    		
			    for( int is = 0; is < nyz; is++)  xBoundaryMask[is][0] = xMask[is][0];
			    for( int is = 0; is < nyz; is++)  xBoundaryMask[is][1] = xMask[is][1];
			    for( int is = 0; is < nxz; is++)  yBoundaryMask[is][0] = yMask[is][0];
			    for( int is = 0; is < nxz; is++)  yBoundaryMask[is][1] = yMask[is][1];
			    for( int is = 0; is < nxy; is++)  zBoundaryMask[is][0] = zMask[is][is];
			    for( int is = 0; is < nxy; is++)  zBoundaryMask[is][1] = zMask[is][is];

			} else
				throw new WellPosedProblemException("The boundary condition evaluation is not set to numeric or symbolic");
			   }
		}
	
}
