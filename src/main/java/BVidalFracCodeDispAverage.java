import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Arrays;
import java.util.Random;
import java.util.StringTokenizer;

//Class definition
public class BVidalFracCodeDispAverage
	extends AverageObject
{
	/**
	 * These fields are static, so the setters below change the location and file names for every
	 * instance, including instances whose thread has not yet reached computeValue().
	 */
	private static String userHome = System.getProperty("user.home");
	private static String homCodeLocation = userHome+File.separator+"/java/JHomogenizer/src/f90/BVidalFracCode/disp";
	private static String homCodeInputFileName = "dispInput.dat";
	private static String homCodeOutputFileName = "dispOutput.dat";
	
	private Double[] value;		//Computed functional value
	private volatile boolean done = false;	//Flag to indicate calculation complete
	private volatile boolean ok = false;		//Flag to indicate calculation O.K.
	private Double[][] data;			//The data to be averaged
	private int nxhet;			//The number of heterogeneity blocks in x
	private int nyhet;			//The number of heterogeneity blocks in y
	private int nzhet;			//The number of heterogeneity blocks in z
	private int nxnyhet;
	private int nnhet;			//The number of heterogeneity blocks in all
	private Double xleft;		//The left boundary of the domain in x
	private Double xright;		//The right boundary of the domain in x
	private Double yleft;		//The left boundary of the domain in y
	private Double yright;		//The right boundary of the domain in y
	private Double zleft;		//The left boundary of the domain in z
	private Double zright;		//The right boundary of the domain in z
	private Double[] xgrid;		//The x grid
	private Double[] ygrid;		//The y grid
	private Double[] zgrid;		//The z grid
	private Double xcenter;		//The x center of volume
	private Double ycenter;		//The y center of volume
	private Double zcenter;		//The z center of volume
	private Thread computeThread;	//The Thread to do the computation of the average
	private int tag;
	
	//Constructors
	public BVidalFracCodeDispAverage(Double[][] data, int nxhet, int nyhet, int nzhet, int tag)
	throws BadArraySizeException
	{
		this(data, nxhet, nyhet, nzhet, tag, null, null, null, null, null, null,
			null, null, null);
	}

	public BVidalFracCodeDispAverage(Double[][] data, int nxhet, int nyhet, int nzhet,
		int tag, Double xleft, Double xright, Double yleft, Double yright, Double zleft,
		Double zright)
	throws BadArraySizeException
	{
		this(data, nxhet, nyhet, nzhet, tag, xleft, xright, yleft, yright, zleft,
			zright, null, null, null);
	}

	public BVidalFracCodeDispAverage(Double[][] data, int nxhet, int nyhet, int nzhet,
		int tag, Double[] xgrid, Double[] ygrid, Double[] zgrid)
	throws BadArraySizeException
	{
		this(data, nxhet, nyhet, nzhet ,tag, null, null, null, null, null, null,
			 xgrid, ygrid, zgrid);
	}

	public BVidalFracCodeDispAverage(Double[][] data, int nxhet, int nyhet, int nzhet,
		int tag, Double xleft, Double xright, Double yleft, Double yright, Double zleft,
		Double zright, Double[] xgrid, Double[] ygrid, Double[] zgrid)
	throws BadArraySizeException
	{
		this.data = data;
		this.nxhet = nxhet;
		this.nyhet = nyhet;
		this.nzhet = nzhet;
		this.tag = tag;
				
		//Assign values to xleft, xright, yleft, yright, zleft and zright, defaulting
		//to 0. and 1. if null (or, below, to the ends of a passed grid)
		if(xleft != null)
			this.xleft = xleft;
		else
			this.xleft = new Double(0.);
		if(xright != null)
			this.xright = xright;
		else
			this.xright = new Double(1.);
		if(yleft != null)
			this.yleft = yleft;
		else
			this.yleft = new Double(0.);
		if(yright != null)
			this.yright = yright;
		else
			this.yright = new Double(1.);
		if(zleft != null)
			this.zleft = zleft;
		else
			this.zleft = new Double(0.);
		if(zright != null)
			this.zright = zright;
		else
			this.zright = new Double(1.);
			
		//Make sure left value is smaller
		if(this.xleft > this.xright)
			{
			// Swapping keeps left <= right, so computeGrid steps upward and the sorted grid starts
			// at the left bound.
			Double temp = this.xleft;
			this.xleft = this.xright;
			this.xright = temp;
			}
		if(this.yleft > this.yright)
			{
			Double temp = this.yleft;
			this.yleft = this.yright;
			this.yright = temp;
			}
		if(this.zleft > this.zright)
			{
			Double temp = this.zleft;
			this.zleft = this.zright;
			this.zright = temp;
			}
		
		//Initialize xgrid, ygrid and zgrid to be equidistant over these ranges based
		//on nx and ny if xgrid, ygrid and zgrid are not passed
		if(xgrid != null)
			{
			// The caller's array is kept, not copied, so the sort and the boundary overwrite below
			// also change the caller's array.
			this.xgrid = xgrid;
			this.nxhet = this.xgrid.length - 1;
			}
		else
			this.xgrid = computeGrid(this.xleft, this.xright, this.nxhet);
			
		//Sort these values
		Arrays.sort(this.xgrid);
		
		//Repeat for y
		if(ygrid != null)
			{
			this.ygrid = ygrid;
			this.nyhet = this.ygrid.length - 1;
			}
		else
			this.ygrid = computeGrid(this.yleft, this.yright, this.nyhet);
			
		//Sort these values
		Arrays.sort(this.ygrid);
		
		//Repeat for z
		if(zgrid != null)
			{
			this.zgrid = zgrid;
			this.nzhet = this.zgrid.length - 1;
			}
		else
			this.zgrid = computeGrid(this.zleft, this.zright, this.nzhet);
			
		//Sort these values
		Arrays.sort(this.zgrid);

		// nxnyhet is the number of cells in one z layer, used as the stride between layers.
		nxnyhet = this.nxhet*this.nyhet;
		// nnhet is the flattened cell count that data.length must match. For example 10*10*1 = 100
		// rows, each holding nine components.
		nnhet = nxnyhet*this.nzhet;
		
		//Test the data length
		//Should equal nxhet*nyhet*nzhet
		if(this.data.length != nnhet)
			throw new BadArraySizeException
				("Array the wrong size in BVidalFracCodeDispAverage");
	
		//Take a boundary value that was not passed from the end of the grid
		if(xleft == null)
			this.xleft = this.xgrid[0];
		if(xright == null)
			this.xright = this.xgrid[this.nxhet];
		if(yleft == null)
			this.yleft = this.ygrid[0];
		if(yright == null)
			this.yright = this.ygrid[this.nyhet];
		if(zleft == null)
			this.zleft = this.zgrid[0];
		if(zright == null)
			this.zright = this.zgrid[this.nzhet];
		
		//Ensure consistency of boundary values with grids
		if(this.xleft.doubleValue() != this.xgrid[0].doubleValue())
			this.xgrid[0] = this.xleft;
		// A computed grid holds nxhet+1 nodes, so index nxhet is its last node. The end nodes are
		// forced to equal the domain bounds.
		if(this.xright.doubleValue() != this.xgrid[this.nxhet].doubleValue())
			this.xgrid[this.nxhet] = this.xright;
		if(this.yleft.doubleValue() != this.ygrid[0].doubleValue())
			this.ygrid[0] = this.yleft;
		if(this.yright.doubleValue() != this.ygrid[this.nyhet].doubleValue())
			this.ygrid[this.nyhet] = this.yright;
		if(this.zleft.doubleValue() != this.zgrid[0].doubleValue())
			this.zgrid[0] = this.zleft;
		if(this.zright.doubleValue() != this.zgrid[this.nzhet].doubleValue())
			this.zgrid[this.nzhet] = this.zright;
		
		//Initialize completion indicators
		done = false;
		ok = false;
		
		//Initialize value
		value = new Double[9];
		
		//Create and start the compute thread
		computeThread = new Thread(this);
		// The compute thread starts inside the constructor, so every field that run() reads must
		// be assigned above this line. Callers poll getStatus() for completion and isValueOK() for
		// success; until then the entries of value stay null.
		computeThread.start();
	}
	
	public void run()
	{
		//Compute the center of volume
		computeCellCenter();
		
		//Validate the data to make sure data is defined in all cells
		if(testData())
			{
			//Compute the cell center in each direction, i.e. where the
			//point value is valid
			computeCellCenter();
			
			//Call the method to compute the functional value
			if(computeValue())
				ok = true;
			else
				ok = false;
			}
		else
			ok = false;
		
		//Once done indicate the calculation is complete
		done = true;
		
		//Kill the compute thread
		computeThread = null;
	}
	
	public void setBVidalFracCodeDispLocation(String homCodeLocation)
	{
		// Assigning through this still writes the static field shared by all instances.
		this.homCodeLocation = homCodeLocation;
	}
	
	public void setBVidalFracCodeDispInputFileName(String homCodeInputFileName)
	{
		this.homCodeInputFileName = homCodeInputFileName;
	}
	
	public void setBVidalFracCodeDispOutputFileName(String homCodeOutputFileName)
	{
		this.homCodeOutputFileName = homCodeOutputFileName;
	}
	
	public String getBVidalFracCodeDispLocation()
	{
		return homCodeLocation;
	}
	
	public String getBVidalFracCodeDispInputFileName()
	{
		return homCodeInputFileName;
	}
	
	public String getBVidalFracCodeDispOutputFileName()
	{
		return homCodeOutputFileName;
	}
	
	/**
	 * With any block count of zero, the loops do not run and the test passes.
	 */
	public boolean testData()
	{
		int x;
		int y;
		int z;
		int i;
		int j;
		int k;

		// The indices run from 1 so that the printed x, y and z positions count from 1, while k is
		// shifted back to a 0-based index.
		for(z=1; z<=nzhet; z++)
			{
			// Cells are stored flattened with x fastest, then y, then z: index = (z-1)*nx*ny +
			// (y-1)*nx + (x-1). With nx=10, ny=10, the cell x=3, y=2, z=1 is at 0 + 10 + 3 - 1 =
			// 12.
			i = (z-1)*nxnyhet;
			
			for(y=1; y<=nyhet; y++)
				{
				j = (y-1)*nxhet+i;
				
				for(x=1; x<=nxhet; x++)
					{
					k = x+j;
					k--;
					
					// Every cell must hold all nine components non-null. The first null found is
					// printed with its position, and the test stops there.
					for(int m=0; m<9; m++)
						{
						if(data[k][m] == null)
							{
							System.out.println
								("BVidalFracCodeDispAverage: data test failure:\n"
								+ "   x index =       " + x + "\n"
								+ "   y index =       " + y + "\n"
								+ "   z index =       " + z + "\n"
								+ "   spatial index = " + k + "\n"
								+ "   component index = " + m);
							return false;
							}
						}
					}
				}
			}
		
		//Arrive here only if the data set is properly defined
		return true;
	}
	
	//Computes the macroscopic value by running the external code
	//Returns true for normal, false for error
	public boolean computeValue()
	{
		String separator = File.separator;
		
		//Confirm initialization of homogen program location and file names
		if(homCodeLocation == null)
			return false;
		if(homCodeInputFileName == null)
			return false;
		if(homCodeOutputFileName == null)
			return false;
			
		//The batch file name
		String scriptName = "homshell";
		
		//The directory to make, change to and run the batch file in
		String runDirName = "tmp" + File.separator + "bvdispData"
			+ (new Integer (getTag())).toString().trim();
			
		//Make the runDirectory as necessary
		File dirFile = new File(runDirName);
		if(!(dirFile.exists()))
			dirFile.mkdirs();
			
		//Create the input file in this directory
		bvDataOutput(runDirName);
		
		//Create the script file
		File scriptFile = new File(runDirName, scriptName);
		FileWriter writeScriptFile;
		try
			{
			writeScriptFile = new FileWriter(scriptFile);
			
			try
				{
				String outLine = "# shell script to run BVidalFracCodeDisp from JHomogenizer\n";
				int outLength = outLine.length();
				writeScriptFile.write(outLine,0,outLength);
				
				outLine = "# generated automatically - can be erased at any time\n\n";
				outLength = outLine.length();
				writeScriptFile.write(outLine,0,outLength);
				
				File tempFile = scriptFile.getParentFile();
				// The script changes to the absolute run directory, so the external code finds its
				// input and output files there, whatever directory csh was started from.
				outLine = "# change to the directory in which to run the code\n" +
					"cd " + tempFile.getAbsolutePath() + "\n\n";
				outLength = outLine.length();
				writeScriptFile.write(outLine,0,outLength);
				
				//Run the main code in this directory
				outLine = "# run the code\n" + homCodeLocation + "\n\n";
				outLength = outLine.length();
				writeScriptFile.write(outLine,0,outLength);				
				}
			catch(IOException ioErr2)
				{
				return false;
				}
				
			writeScriptFile.flush();
			writeScriptFile.close();
			}
		catch(IOException ioErr)
			{
			return false;
			}

		//Set the attributes of the script file to make it executable
		ExternalProcess chmodProcess = new ExternalProcess(null,2000);
		chmodProcess.setCommand("chmod +x "+runDirName+File.separator+scriptName);
		chmodProcess.runCommand();
		
		//Check the status of the chmod process
		while(chmodProcess.getStatus())
			{
			try
				{
				// The loop polls every 100 ms. Interrupts are swallowed, so waiting ends only when
				// the process reports it has stopped.
				Thread.sleep(100);
				}
			catch(InterruptedException sleepErr)
				{
				}
			}
		
		//Run the shell script with csh to create a homogenized tensor in this directory
		ExternalProcess runProcess = new ExternalProcess(null,2000);
		// The script path is "./" plus the relative run directory, so this works only from the
		// same working directory that created tmp.
		runProcess.setCommand("/bin/csh ."+File.separator+runDirName
			+ File.separator + scriptName);
		runProcess.runCommand();
		
		//Check the status of the homogenizing process
		while(runProcess.getStatus())
			{
			try
				{
				// The longer run is polled once a second. Its exit value is checked only after the
				// process reports it has stopped.
				Thread.sleep(1000);
				}
			catch(InterruptedException sleepErr)
				{
				}
			}

		//Confirm that the homogenizing process ran without error reported as non-zero value
		if(runProcess.getExitValue() != 0)
			return false;
			
		//Now extract the data
		if(!bvDataInput(runDirName))
			return false;
			
		//Inform my observers that I have a new macro value
		notifyObservers();
		
		//No error detected by arriving here
		return true;
	}
	
	//Output the parameter input file for the external code
	public boolean bvDataOutput(String dirName)
	{
		File dataFile = new File(dirName, homCodeInputFileName);
		FileWriter outputDataFile;
		
		try
			{
			outputDataFile = new FileWriter(dataFile);
						
			try
				{
				String outputString = "#DONNEES_POUR_CAS_FRACTURE_AVEC_DIFFUSION_ET_CONVECTION_EN_2D\n";
				int outputLength = outputString.length();
				outputDataFile.write(outputString, 0, outputLength);

				outputString = "#taille_cellule_selon_x\n";
				outputLength = outputString.length();
				outputDataFile.write(outputString, 0, outputLength);
				
				// Only the block counts and the fixed constants below go into this file.
				outputString = (new Integer(nxhet)).toString() + "\n";
				outputLength = outputString.length();
				outputDataFile.write(outputString, 0, outputLength);
								
				outputString = "#taille_cellule_selon_y\n";
				outputLength = outputString.length();
				outputDataFile.write(outputString, 0, outputLength);
				
				outputString = (new Integer(nyhet)).toString() + "\n";
				outputLength = outputString.length();
				outputDataFile.write(outputString, 0, outputLength);
				
				outputString = "#taille_matrice_selon_x\n";
				outputLength = outputString.length();
				outputDataFile.write(outputString, 0, outputLength);

				// The matrix size is the cell size less two: nxhet 10 gives 8. nxhet below 2
				// writes a negative count.
				outputString = (new Integer(nxhet-2)).toString() + "\n";
				outputLength = outputString.length();
				outputDataFile.write(outputString, 0, outputLength);
				
				outputString = "#taille_matrice_selon_y\n";
				outputLength = outputString.length();
				outputDataFile.write(outputString, 0, outputLength);

				outputString = (new Integer(nyhet-2)).toString() + "\n";
				outputLength = outputString.length();
				outputDataFile.write(outputString, 0, outputLength);
				
				outputString = "#raffinement_selon_x\n";
				outputLength = outputString.length();
				outputDataFile.write(outputString, 0, outputLength);
				
				// Refinement is always written as 1 in both directions.
				outputString = (new Integer(1)).toString() + "\n";
				outputLength = outputString.length();
				outputDataFile.write(outputString, 0, outputLength);
				
				outputString = "#raffinement_selon_y\n";
				outputLength = outputString.length();
				outputDataFile.write(outputString, 0, outputLength);
				
				outputString = (new Integer(1)).toString() + "\n";
				outputLength = outputString.length();
				outputDataFile.write(outputString, 0, outputLength);
				
				outputString = "#permeabilite_dans_fracture\n";
				outputLength = outputString.length();
				outputDataFile.write(outputString, 0, outputLength);
				
				double kFrac = 0.0000001;
				outputString = (new Double(kFrac)).toString() + "\n";
				outputLength = outputString.length();
				outputDataFile.write(outputString, 0, outputLength);
				
				outputString = "#permeabilite_macro\n";
				outputLength = outputString.length();
				outputDataFile.write(outputString, 0, outputLength);
				
				double kMacro = 0.00000002;
				outputString = (new Double(kMacro)).toString() + "\n";
				outputLength = outputString.length();
				outputDataFile.write(outputString, 0, outputLength);
				
				outputString = "#diffusion_effective_dans_fracture\n";
				outputLength = outputString.length();
				outputDataFile.write(outputString, 0, outputLength);
				
				double deFrac = 0.00000000001;
				outputString = (new Double(deFrac)).toString() + "\n";
				outputLength = outputString.length();
				outputDataFile.write(outputString, 0, outputLength);
				
				outputString = "#diffusion_effective_dans_matrice\n";
				outputLength = outputString.length();
				outputDataFile.write(outputString, 0, outputLength);
				
				double deMacro = 0.000000000001;
				outputString = (new Double(deMacro)).toString() + "\n";
				outputLength = outputString.length();
				outputDataFile.write(outputString, 0, outputLength);
				
				outputString = "#gradient_de_charge_composante_horizontale\n";
				outputLength = outputString.length();
				outputDataFile.write(outputString, 0, outputLength);
				
				double gradX = 0.0005;
				outputString = (new Double(gradX)).toString() + "\n";
				outputLength = outputString.length();
				outputDataFile.write(outputString, 0, outputLength);
				
				outputString = "#gradient_de_charge_composante_verticale\n";
				outputLength = outputString.length();
				outputDataFile.write(outputString, 0, outputLength);
				
				double gradY = 0.0005;
				outputString = (new Double(gradY)).toString() + "\n";
				outputLength = outputString.length();
				outputDataFile.write(outputString, 0, outputLength);
				}
				
			catch(IOException outErr)
				{
				return false;
				}
				
			outputDataFile.flush();
			outputDataFile.close();
			}
		
		catch(IOException fileErr)
			{
			return false;
			}
		
		return true;
	}
	
	//read results of homogenization code run
	public boolean bvDataInput(String dirName)
	{
		File dataFile = new File(dirName, homCodeOutputFileName);
		FileReader inputDataFile;

		try
			{
			inputDataFile = new FileReader(dataFile);

			try
				{
				//Declare an instance of a LineNumberReader
				LineNumberReader inputLineReader = new LineNumberReader(inputDataFile);
				
				//Skip the three header lines
				inputLineReader.readLine();
				// The output file must hold at least twelve lines: three header lines, then one
				// number per line.
				inputLineReader.readLine();
				inputLineReader.readLine();

				//Read in the nine values
				for(int i=0; i<9; i++)
					{
					//Read the next line into the string variable
					String inputLine = inputLineReader.readLine();
					
					//A file that ends early fails the read
					if(inputLine == null)
						return false;
					inputLine = inputLine.trim();
					
					//Parse the value on this line
					try
						{
						// Values are filled in order. A parse failure returns false and leaves the
						// entries already read in place, with the later ones keeping their earlier
						// contents.
						value[i] = Double.valueOf(inputLine);
						}
					//Input line misread as number, flag error conditions
					catch(NumberFormatException e)
						{
						return false;
						}
					}
				
				//Close the LineNumberReader
				inputLineReader.close();
				}
			
			catch(IOException outErr)
				{
				return false;
				}
			}
		
		catch(FileNotFoundException fileErr)
			{
			return false;
			}
		
		//Call to function OK
		return true;
	}
	
	//Mod function computes remainder closest to zero for a divisor
	public int mod(int number, int divisor)
	{
		// Integer division truncates toward zero, so the result takes the sign of number: mod(-7,
		// 3) is -1, and mod(7, 3) is 1. A divisor of 0 throws ArithmeticException.
		return number-divisor*(number/divisor);
	}
	
	//Compute the grid nodes assuming equal spacing
	public Double[] computeGrid(Double left, Double right, int nHet)
	{
		int i;
		Double[] grid = null;

		//Dimension an array to hold nHet+1 values
		grid = new Double[nHet+1];

		// For left 0, right 1 and nHet 10, dx is 0.1 and the nodes are 0, 0.1, ..., 1. The last
		// node is set to right directly, so summing dx cannot leave a rounding error at the end.
		// With nHet 0 the grid has one element, which ends up holding right.
		double dx = (right-left)/nHet;

		//Put a value in the zero element
		grid[0] = left;

		//Assign array the interior values
		for(i=1; i<nHet; i++)
			grid[i] = new Double(grid[i-1].doubleValue()+dx);

		//Put a value in the right most element
		grid[nHet] = right;

		return grid;
	}
	
	//Compute the cell center in each direction
	public void computeCellCenter()
	{
		// The center is the midpoint of each domain range. The default bounds 0 and 1 give 0.5.
		xcenter = new Double(0.5*(xleft.doubleValue()+xright.doubleValue()));
		ycenter = new Double(0.5*(yleft.doubleValue()+yright.doubleValue()));
		zcenter = new Double(0.5*(zleft.doubleValue()+zright.doubleValue()));
	}
	
	//Returns functional value
	public Double[] getFunctionValue(Double x, Double y, Double z)
	{
		return getFunctionValue(x.doubleValue(), y.doubleValue(), z.doubleValue());
	}
	
	public Double[] getFunctionValue(double x, double y, double z)
	{
		// The coordinates are ignored. The internal array itself is returned, so callers see later
		// changes to it, and its entries stay null until a successful run fills them.
		return value;
	}
	
	//Returns a functional value as doubles
	public double[] getfunctionValue(Double x, Double y, Double z)
	{
		return getfunctionValue(x.doubleValue(), y.doubleValue(), z.doubleValue());
	}
	
	public double[] getfunctionValue(double x, double y, double z)
	{
		// Unlike getdoubleValue(), a null entry here throws NullPointerException, so call this
		// only after isValueOK() returns true.
		double[] tempReturn = new double[9];
		
		for(int i=0; i<9; i++)
			tempReturn[i] = value[i].doubleValue();
		
		return tempReturn;
	}
	
	//Get the scalar value
	public Double[] getDoubleValue()
	{
		return value;
	}
	
	//Get the scalar value as doubles
	public double[] getdoubleValue()
	{
		// Null entries come back as -1, so -1 cannot be told apart from a real result of -1.
		double[] tempReturn = new double[9];
		
		for(int i=0; i<9; i++)
			if(value[i] != null)
				tempReturn[i] = value[i].doubleValue();
			else
				tempReturn[i] = -1;

		return tempReturn;
	}
	
	//Returns the data to be averaged
	public Double[][] getData()
	{
		return data;
	}
	
	//Returns the number of heterogeneity blocks in x
	public int getNumberOfXBlocks()
	{
		return nxhet;
	}
	
	//Returns the number of heterogeneity blocks in y
	public int getNumberOfYBlocks()
	{
		return nyhet;
	}
	
	//Returns the number of heterogeneity blocks in z
	public int getNumberOfZBlocks()
	{
		return nzhet;
	}
	
	//Returns the total number of heterogeneity blocks
	public int getTotalBlocks()
	{
		return nnhet;
	}
	
	//Return the center of the domain in x
	public Double getXCenter()
	{
		return xcenter;
	}
	
	//Return the center of the domain in y
	public Double getYCenter()
	{
		return ycenter;
	}
	
	//Return the center of the domain in z
	public Double getZCenter()
	{
		return zcenter;
	}
	
	//Return the center of the domain in x as a double
	public double getxCenter()
	{
		return xcenter.doubleValue();
	}
	
	//Return the center of the domain in y as a double
	public double getyCenter()
	{
		return ycenter.doubleValue();
	}
	
	//Returns the center of the domain in z as a double
	public double getzCenter()
	{
		return zcenter.doubleValue();
	}
	
	//Return the left end of the domain in x
	public Double getXLeft()
	{
		return xleft;
	}
	
	//Return the left end of the domain in x as a double
	public double getxLeft()
	{
		return xleft.doubleValue();
	}
	
	//Return the right end of the domain in x
	public Double getXRight()
	{
		return xright;
	}
	
	//Return the right end of the domain in x as a double
	public double getxRight()
	{
		return xright.doubleValue();
	}
	
	//Return the left end of the domain in y
	public Double getYLeft()
	{
		return yleft;
	}
	
	//Return the left end of the domain in y as a double
	public double getyLeft()
	{
		return yleft.doubleValue();
	}
	
	//Return the right end of the domain in y
	public Double getYRight()
	{
		return yright;
	}
	
	//Return the right end of the domain in y as a double
	public double getyRight()
	{
		return yright.doubleValue();
	}
	
	//Return the left end of the domain in z
	public Double getZLeft()
	{
		return zleft;
	}
	
	//Return the left end of the domain in z as a double
	public double getzLeft()
	{
		return zleft.doubleValue();
	}
	
	//Return the right end of the domain in z
	public Double getZRight()
	{
		return zright;
	}
	
	//Return the right end of the domain in z as a double
	public double getzRight()
	{
		return zright.doubleValue();
	}
	
	public int getTag()
	{
		return tag;
	}
	
	//Returns a flag to indicate the check on data was properly performed
	public boolean isValueOK()
	{
		return ok;
	}
	
	//Returns a flag to indicate the completion of the averaging calculation
	public boolean getStatus()
	{
		return done;
	}

	public String toString()
	{
		String output = "\nString output for the BVidalFracCodeDisp Average Object\n\n";
		output += " |  ";
		if(value[0] != null)
			output += "axx= " + value[0].toString();
		else
			output += "null";
		output += "   ";
		if(value[1] != null)
			output += "axy= " + value[1].toString();
		else
			output += "null";
		output += "   ";
		if(value[2] != null)
			output += "axz= " + value[2].toString();
		else
			output += "null";
		output += "  |\n";
		output += " |  ";
		if(value[3] != null)
			output += "ayx= " + value[3].toString();
		else
			output += "null";
		output += "   ";
		if(value[4] != null)
			output += "ayy= " + value[4].toString();
		else
			output += "null";
		output += "   ";
		if(value[5] != null)
			output += "ayz= " + value[5].toString();
		else
			output += "null";
		output += "  |\n";
		output += " |  ";
		if(value[6] != null)
			output += "azx= " + value[6].toString();
		else
			output += "null";
		output += "   ";
		if(value[7] != null)
			output += "azy= " + value[7].toString();
		else
			output += "null";
		output += "   ";
		if(value[8] != null)
			output += "azz= " + value[8].toString();
		else
			output += "null";
		output += "  |\n";
		return output;
	}
	
	//Truncate the decimal portion of the number to the given number of digits
	public static String digitFilter(double d, int length)
	{
		String number = "0";
		String period = ".";
		String decimal = "0";
		String exponent = "";
		
		//Force double to type String
		String temp = Double.toString(d);
			
		//Tokenize the string for output
		StringTokenizer number_tokens = new StringTokenizer(temp," .eE");

		//Extract the integer portion of the number
		if(number_tokens.hasMoreTokens())
			number = number_tokens.nextToken();
			
		//Extract the decimal portion of the number
		String pick = null;
		// Without a fractional token the decimal stays "0", so the result always has a period.
		if(number_tokens.hasMoreTokens())
			pick = number_tokens.nextToken();
		if(pick != null)
			{
			decimal = pick;
			if(pick.length() > length)
				decimal = pick.substring(0,length);
			}
			
		//extract the integer exponent of the number
		if(number_tokens.hasMoreTokens())
			exponent = number_tokens.nextToken();
		// An exponent is added only when Double.toString produced one.
		if(exponent.length() > 0)
			exponent = "E" + exponent;
			
		//Return the filtered number
		return number+period+decimal+exponent;
	}
		
	//Test the class
	public static void main(String arg[])
	{
		int nx = 10;
		int ny = 10;
		int nz = 1;
		int tag = 1;
		int nnhet = nx*ny*nz;

		Random generator = new Random();
		
		//Generate random data
		Double[][] data = new Double[nnhet][9];
		for(int i=0; i<nnhet; i++)
			for(int j=0; j<9; j++)
				{
				// The inner loop rewrites all nine entries on each pass. Each cell gets an
				// isotropic tensor: the random value on the diagonal, with the three diagonal
				// slots sharing one Double, and zeros elsewhere.
				data[i][0] = new Double(generator.nextDouble());
				data[i][1] = new Double(0.0);
				data[i][2] = new Double(0.0);
				data[i][3] = new Double(0.0);				
				data[i][4] = data[i][0];
				data[i][5] = new Double(0.0);
				data[i][6] = new Double(0.0);
				data[i][7] = new Double(0.0);				
				data[i][8] = data[i][0];
				}

		try
			{
			// The tag here sets the run directory tmp/bvdispData1.
			BVidalFracCodeDispAverage temp = new BVidalFracCodeDispAverage(data,nx,ny,nz,tag);
			
			System.out.println("getData() test:   ");
			Double[][] temp_data = temp.getData();
			for(int i=0; i<nnhet; i++)
				{
				String output = "Data Value: " + i;
				for(int j=0; j<9; j++)
					output = output + " " + temp_data[i][j];
				System.out.println(output);
				}
				
			// The status is polled once a second. An interrupt stops the waiting, and the results
			// are printed even if the run has not finished.
			while(!temp.getStatus())
				{
				System.out.println("isValueOK() test:   " + temp.isValueOK());
				System.out.println("getStatus() test:   " + temp.getStatus());
				System.out.println("   ");
			
				try
					{
					Thread.sleep(1000);
					}
				catch(InterruptedException e)
					{
					break;
					}
				}

			System.out.println("Double Output: " + temp.toString());
			
			System.out.println("double Output: " + temp.getdoubleValue());

			System.out.println("isValueOK() test:   " + temp.isValueOK());
			System.out.println("getStatus() test:   " + temp.getStatus());
			
			int temp_nx = temp.getNumberOfXBlocks();
			System.out.println("getNumberOfXBlocks() test:   " + temp_nx);
			
			int temp_ny = temp.getNumberOfYBlocks();
			System.out.println("getNumberOfYBlocks() test:   " + temp_ny);
			
			int temp_nz = temp.getNumberOfZBlocks();
			System.out.println("getNumberOfZBlocks() test:   " + temp_nz);

			System.out.println("getXLeft() test:             " + temp.getXLeft());
			System.out.println("getxLeft() test:             " + temp.getxLeft());			
			System.out.println("getXRight() test:            " + temp.getXRight());
			System.out.println("getxRight() test:            " + temp.getxRight());			
			System.out.println("getYLeft() test:             " + temp.getYLeft());
			System.out.println("getyLeft() test:             " + temp.getyLeft());			
			System.out.println("getYRight() test:            " + temp.getYRight());
			System.out.println("getyRight() test:            " + temp.getyRight());			
			System.out.println("getZLeft() test:             " + temp.getZLeft());
			System.out.println("getzLeft() test:             " + temp.getzLeft());			
			System.out.println("getZRight() test:            " + temp.getZRight());
			System.out.println("getzRight() test:            " + temp.getzRight());
			
			System.out.println("getXCenter() test:           " + temp.getXCenter());
			System.out.println("getYCenter() test:           " + temp.getYCenter());
			System.out.println("getZCenter() test:           " + temp.getZCenter());
			System.out.println("getxCenter() test:           " + temp.getxCenter());
			System.out.println("getyCenter() test:           " + temp.getyCenter());
			System.out.println("getzCenter() test:           " + temp.getzCenter());
			
			int temp_block = temp.getTotalBlocks();
			System.out.println("getTotalBlocks() test:   " + temp_block);

			System.out.println("getTag() test:   " + temp.getTag());
			
			}
		catch(BadArraySizeException e)
			{
			System.out.println("Bad Array Size Exception");
			}
			
		return;
	}

}

//end BVidalFracCodeDispAverage
