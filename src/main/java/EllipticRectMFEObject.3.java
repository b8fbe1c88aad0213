public class EllipticRectMFEObject {

	// String objects for testing
	private String coefType;    // 'SYMBOLIC' or otherwise sampled
	private String[][] a;
	private String forcingType; // 'SYMBOLIC' or otherwise
	private String f;
	private String boundaryConditionType;
	private String boundaryEvaluationType;  //'SYMBOLIC' or 'NUMERIC'
	//Boundary function values
	private String fluxBoundaryFunctionXL=null;
	private String fluxBoundaryFunctionXR=null;
	private String fluxBoundaryFunctionYL=null;
	private String fluxBoundaryFunctionYR=null;
	private String fluxBoundaryFunctionZL=null;
	private String fluxBoundaryFunctionZR=null;
	private String prsBoundaryFunctionXL=null;
	private String prsBoundaryFunctionXR=null;
	private String prsBoundaryFunctionYL=null;
	private String prsBoundaryFunctionYR=null;
	private String prsBoundaryFunctionZL=null;
	private String prsBoundaryFunctionZR=null;
	private double[][] xBoundaryFlux;
	private double[][] yBoundaryFlux;
	private double[][] zBoundaryFlux;

	//Problem geometry data
	private double xl; // left side of domain
	private double xr; // right side
	private double yl;
	private double yr;
	private double zl;
	private double zr;

	private int nx;
	private int nxm1;
	private int nxp1;
	private int ny;
	private int nym1;
	private int nyp1;
	private int nz;
	private int nzm1;
	private int nzp1;

	private double[] x;
	private double[] y;
	private double[] z;
	private double[] xgr;
	private double[] ygr;
	private double[] zgr;

	// Order of approximation method
	private int order;

	// Problem size data
	private int nvelx;           // number of x-component of velocity unknowns
	private int nvely;           // number of y-component of velocity unknowns
	private int nvelz;           // number of z-component of velocity unknowns
	private int nnp;             // number of pressure unknowns
	private int nxny;

	// Grid block sizes
	private double[] dx;
	private double[] dy;
	private double[] dz;

	// Mesh related data
	private int gridtypex;
	private int gridtypey;
	private int gridtypez;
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
	private double[] ibith;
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

		if(!coefType.equals("SYMBOLIC")){
			outputMessage("EllipticRectMFEObject -> boundary function test");
			if(testBoundaryFunction()){}else{
				throw new WellPosedProblemException("Boundary Function Not Well Defined");
			}
			return;
		} else {
			outputMessage("EllipticRectMFEObject -> boundary function ok");
		}

		outputMessage("EllipticRectMFEObject -> coefficient function test");
		if(!forcingType.equals("SYMBOLIC")){
			if(testCoefficientFunction()){}else{
				throw new WellPosedProblemException("Coefficient Function Not Well Defined");
			}
			return;
		} else {
			outputMessage("EllipticRectMFEObject -> coefficient function ok");
		}

		outputMessage("EllipticRectMFEObject -> forcing function test");
		if(!boundaryEvaluationType.equals("SYMBOLIC")){
			if(testForcingFunction()){}else{
				throw new WellPosedProblemException("Forcing Function Not Well Defined");
			}
			return;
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
						k = i*nx;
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
					k = i*nx;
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

}
