/*
 * Runs an AWT window that gathers maps of nine-value tensor blocks, homogenizes them onto a
 * coarser grid, solves an elliptic problem on a chosen map and steps a saturation flow on the
 * resulting fluxes. Maps form a three-level tree: level 0 maps live in mapObjectVector, each may
 * hold associated level 1 maps, and those may hold level 2 maps. The three lists and the
 * currentLevelN fields mirror that tree, and workingMapObject is the map whose data feeds
 * homogenize, ellipticSolution and exportMap. Button and list events all enter through
 * actionPerformed and itemStateChanged on the AWT event thread, while setWorkingStatus starts a
 * helper thread (run) that animates the status line until working is cleared. Results go back into
 * the tree as associated maps: homogenized grids under a user-chosen name, and solver output under
 * the fixed names ellipsol, ellipxflux, ellipyflux and ellipzflux, which the lists refuse to
 * select.
 */
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Vector;

/**

   The homogenizer GUI.

   @see MapObject
   @see MapEditor
*/

public class JHomogenizer extends Frame implements Observer, ActionListener, ItemListener, Runnable
{
  // class variables
  // ================
  
  private int nmethods = 0;

  // ==============================
  // Homogenization Method Selector
  //===============================

  private int homogenizationMethod = -1;
  /**
   * One entry per homogenized set (nnhom entries), each a 1-based index into methods: value v
   * chooses methods[v-1] and the matching case in homogenize. setHomogenizationMask rebuilds it,
   * and testHomogenizationMask rejects any value outside 1..nmethods.
   */
  private int [] homogenizationMask;
  /**
   * homogenizationDone is cleared whenever new editor data is taken and set once homogenize has
   * drained every averaging object; moreHomogenizationCells is reset to true at the start of each
   * homogenize run.
   */
  private boolean homogenizationDone = false, moreHomogenizationCells = true;
  /**
   * These constants are the mask values for the first five methods, so ARITHMETIC (1) pairs with
   * methods[0]; entries 6 to 9 are matched by literal numbers in the switch of homogenize.
   */
  public static final int ARITHMETIC = 1;
  public static final int HARMONIC  = 2;
  public static final int GEOMETRIC  = 3;
  public static final int PERIODIC_HOMOGENIZATION = 4;
  public static final int APERIODIC_HOMOGENIZATION = 5;
  /**
   * Shown as row 0 of methodList, ahead of the methods entries, so list row i > 0 shows
   * methods[i-1] and row 0 opens the block-by-block mask dialog.
   */
  public static final String setmethods = "Set Block By Block";
  /**
   * The order here fixes the mask numbering and the text printed for each set; a new entry needs a
   * matching case in homogenize, because testHomogenizationMask admits any value up to
   * methods.length.
   */
  public static final String [] methods = { "Arithmetic Average",
                                            "Harmonic Average",
                                            "Geometric Average",
			                    "Periodic Homogenization via Wavelet Transformation - 2D",
			                    "Linear Boundary Condition Homogenization",
			                    "HomCode: Periodic Homogenization: Fortran 77",
			                    "Periodic Fractured Media Homogenization",
			                    "Periodic Dispersion Tensor Homogenization",
			                    "Linear Boundary Condition via wavelets"
		                          } ;
  /**
   * Handed to HomogenizationMaskDialog as its default method value when the user picks
   * block-by-block setting.
   */
  public static final int DEFAULT_METHOD = 2;

  // ===========================================
  // Multithreaded (Concurrent Average) Operation
  //=============================================
  private int maxThreads = 10;








  // ==========================
  // GUI COMPONENTS AND TOOLS
  //==========================

  private Frame applicationFrame;
  /**
   * printMessage and askQuestion do nothing, and askQuestion answers false, until the constructor
   * has set this flag.
   */
  private boolean isApplicationFrameSet = false;
  /**
   * Colour given to every warning and prompt dialog this window opens.
   */
  private Color dialogColor = Color.blue;

  // --------------------------------------------------------------
  //                           PANELS
  // --------------------------------------------------------------

  private Panel homogenizationPanel;       // homogenization main panel
  /**
   * Title shown across the top of homogenizationPanel.
   */
  private Label titleLabel;

  /**
   * Holds the input row in its north and the text output in its centre.
   */
  private Panel displayPanel;              //  display (center) panel
  /**
   * Groups the input caption above inputDisplayPanel.
   */
  private Panel inputPanel;                // input (top) panel
  /**
   * One-row grid placing the method list, the map lists and the grid-size fields side by side.
   */
  private Panel inputDisplayPanel;
  private Label inputLabel;
  /**
   * Caption plus methodList; the list has no listener, its selection is only read by getInput.
   */
  private Panel methodInputPanel;          // method list panel
  private Label methodLabel;
  /**
   * Row 0 is the block-by-block entry, rows 1..9 the methods; getSelectedIndex returns -1 when
   * nothing is selected, which homogenize reports as no method chosen.
   */
  private List methodList;

  /**
   * Caption plus the stacked level 0, 1 and 2 lists.
   */
  private Panel mapObjectPanel;            // MapObject input sets panel
  private Label mapObjectLabel;
  /**
   * Single-column grid stacking the three map-list panels.
   */
  private Panel mapObjectListPanel;        // mapObject values list panel
  private Panel currentMapObjectPanel;     // current MapObject names
  private Label level0MapObjectLabel;
  /**
   * Names of the level 0 maps in mapObjectVector order, so a row index equals the vector index.
   */
  private List level0MapObjectList;
  private Panel level1MapObjectPanel;     // set of mapObjects
  private Label level1MapObjectLabel;
  /**
   * Names of the maps associated with currentLevel0MapObject, in their stored order.
   */
  private List level1MapObjectList;
  private Panel level2MapObjectPanel;     // current mapObject values
  private Label level2MapObjectLabel;
  /**
   * Names of the maps associated with currentLevel1MapObject, in their stored order.
   */
  private List level2MapObjectList;
  /**
   * Caption plus hiPanel with the three grid-size blocks.
   */
  private Panel homogenizationInputPanel;   // homogenization input panel
  private Label homogenizationInputLabel;
  private Panel hiPanel;                    // homogenization input panel list
  private Panel hetInputPanel;              // heterogeneous data panel
  private Label hetGridLabel;               // heterogeneous data grid label
  private Label xhetGridLabel;              // input x direction data grid label
  /**
   * The three heterogeneous fields are read-only and are filled from the working map's block
   * counts, yet getInput still parses them back into nxdat, nydat and nzdat.
   */
  private TextField xhetGridTextField;  // input x direction grid for nxdat
  private Label yhetGridLabel;              // input y direction data grid label
  private TextField yhetGridTextField;  // input y direction grid for nydat
  private Label zhetGridLabel;              // input z direction data grid label
  private TextField zhetGridTextField;  // input z direction grid for nzdat
  private Panel homInputPanel;              // homogeneous data panel
  private Panel homGridPanel;               // homogeneous data grid panel
  private Label homGridLabel;               // homogeneous data grid label
  private Label xhomGridLabel;              // input x direction data grid label
  /**
   * The homogeneous fields are editable and start at 1; each count must divide the matching
   * heterogeneous count, as testInput checks.
   */
  private TextField xhomGridTextField;  // input x direction grid for nxhom
  private Label yhomGridLabel;              // input y direction data grid label
  private TextField yhomGridTextField;  // input y direction grid for nyhom
  private Label zhomGridLabel;              // input z direction data grid label
  private TextField zhomGridTextField;  // input z direction grid for nzhom
  private Panel compRefInputPanel;          // computational refinement grid panel
  private Panel compRefGridPanel;           // computational refinement data grid panel
  private Label compRefGridLabel;           // computational refinement data grid label
  private Label xcompRefGridLabel;          // input x direction data grid label
  /**
   * The refinement counts are parsed into nxref, nyref and nzref by getInput.
   */
  private TextField xcompRefGridTextField;// input x direction grid for nxref
  private Label ycompRefGridLabel;          // input y direction data grid label
  private TextField ycompRefGridTextField;// input y direction grid for nyref
  private Label zcompRefGridLabel;          // input z direction data grid label
  private TextField zcompRefGridTextField;// input z direction grid for nzref

  private Panel outputPanel;             // homogenization output panel
  private Label outputLabel;
  /**
   * Shared output sink: homogenize, batchHomogenize, displayValues and the instruction methods
   * write here, and the solver and flow objects receive it to write their own progress.
   */
  private TextArea outputTextArea;

  //Image Temporaries
  private int imageWidth = 256;
  /**
   * Pixel size of every image canvas; the single-solution frame is sized to three canvases across.
   */
  private int imageHeight = 256;

  //solution image display objects
  private Frame ellipticSolutionFrame;
  /**
   * Holds the solution, flux and flow panels in one row.
   */
  private Panel solutionDisplayPanel;       //display major elliptic solution graphics panel
  private Panel ellipticGraphicsPanel;      //display elliptic solution graphics panel
  private Panel ellipsolCanvasPanel;
  /**
   * One canvas per displayed map: index 0 in the single-solution frame, up to three in the
   * comparison frame; flowSolutionStep draws into flowImageCanvas by the same index.
   */
  private ImageCanvas [] ellipsolImageCanvas = null;
  private Label ellipticSolutionLabel;      //image solution label
  private Panel fluxGraphicsPanel;          //display elliptic flux graphics panel
  private Panel ellipfluxCanvasPanel;
  private ImageCanvas [] ellipfluxImageCanvas = null;
  private Label fluxSolutionLabel;          //image flux label
  private Panel flowGraphicsPanel;          //display elliptic flow  graphics panel
  private Panel flowCanvasPanel;
  private ImageCanvas [] flowImageCanvas = null;
  private Label flowSolutionLabel;          //image flow solution label
  /**
   * ellipticSolutionShowing and ellipticSolutionComparisonShowing decide which frame flowSolution
   * and flowSolutionStep work with; the single frame is tested first.
   */
  private boolean ellipticSolutionShowing = false,       //elliptic solution displayed?
                  ellipticFluxShowing = false,           //elliptic flux displayed?
                  ellipticSolutionComparisonShowing = false,       //elliptic solution comparison displayed?
                  ellipticFluxComparisonShowing = false;           //elliptic flux comparison displayed?

  /**
   * Holds the command rows in its centre and the comparison list on its east side.
   */
  private Panel bottomPanel;                //bottom (command) panel
  private Panel centerbottomPanel;

  
  /**
     The line that contains the status of the program
  */
  
  private Panel statusPanel;
  private Label statusLineLabel;
  /**
   * Written by the status thread in run while working is true, and left showing the last status
   * string when it ends.
   */
  private TextField statusLine;
  
  // The command controls

  private Panel  datacontrols;
  /**
   * Toggles the map editor frame; its label switches between the show and kill texts.
   */
  private Button mapEditorButton;
  private Button getAllDataButton;
  private Button getSubregionButton;
  private Button displayValuesButton;
  private Button homogenizeButton;
  /**
   * Runs batchHomogenize over every file of a chosen directory.
   */
  private Button batchHomogenizeButton;
  
  
  private Panel  simulationPanel; //Simulation Controls outer panel  
  private Panel  esbPanel;        //Elliptic Solver ButtonBack panel
  /**
   * Computes or reuses the elliptic solution of the working map and adds it to the comparison
   * list.
   */
  private Button ellipticSolverButton;
  /**
   * Opens the dialog that sets bcType for the next solve and flow start.
   */
  private Button ellipticBoundaryConditionsButton;
  
  private Panel  seibPanel;            // SolutionElliptic Image Button Back panel
  /**
   * Toggles the single-solution image frame; requires a complete solution as checked by
   * testForEllipticSolution.
   */
  private Button showEllipticImageButton;
  
  private Panel  eibPanel;         // Elliptic Image Button Back panel
  private Button ellipticImageButton;
  
  private Panel  fibPanel;         // Elliptic Flux Image Button Back panel
  private Button fluxImageButton;
  
  /**
   * Shows only the start button until a flow is set up; flowSolution swaps in the step button,
   * step-count field and stop button, and flowSolutionQuit swaps them back.
   */
  private Panel  fsbPanel;         // Flow Solver Button Back panel
  private Button flowSolverButton;
  private Button flowSolverStepButton;     // Flow solver step button
  /**
   * Number of steps per click of the step button; text that is not an integer falls back to one
   * step.
   */
  private TextField flowSolverStepTextField; // Flow solver step number
  private Button flowSolverQuitButton;     // Flow Solver quit button
  
  private Panel  controls;
  private Button loadMapButton;
  private Button importMapButton;
  private Button printOutputAreaButton;
  private Button saveMapButton;
  private Button exportMapButton;
  private Button exitButton;
  
  private Panel rightbottomPanel;           //comparison List panel
  private Label graphicsComparisonLabel;    //image comparison list label
  /**
   * Names of the maps solved so far, kept in the same order as comparisonMapVector and
   * comparisonERMFEVector; selecting an entry removes it.
   */
  private List graphicsComparisonList;      //image comparison list
  private Button graphicsComparisonButton;  //  show comparison button

  /**
   * One warning dialog is built on first use and only gets new text afterwards.
   */
  private WarningDialog warningDialog = null;
  /**
   * Prompt dialog for yes or no questions, built on first use and given new text afterwards.
   */
  private OKPromptDialog okpd = null;
  private Color backGroundColor = Color.white;
  private Color foreGroundColor = Color.black;
  private Color panelColor = new Color(196, 196, 132);
  private Color labelColor = new Color(110, 132, 255);

  /**
   * working, workingString and workingThread are shared between setWorkingStatus and the status
   * thread in run; clearing working ends that thread's loop.
   */
  private boolean working = false;
  private String workingString = "working";
  private Thread workingThread = null;

  private Frame mapEditorFrame;
  /**
   * Null whenever the editor is hidden; getAllData and getSubregionData refuse to run without it.
   */
  private MapEditor mapEditor;
  private boolean mapEditorShowing = false;
  /**
   * Four flags passed to MapEditor when it is built.
   */
  private boolean controlMask [];
  /**
   * Rows are blocks and the nine columns are the tensor entries in the kxx..kzz order; loaded from
   * workingMapObject by getWorkingMapData.
   */
  private Double [][] data;               //data of the working map
  private boolean dataSetLoaded = false;
  
  //Map Hierarchy
  
  private Vector mapObjectVector = null;     //vector of level0 maps
  /**
   * Relative folder for the working map: "." for a level 0 choice, or built from the level 0 map
   * name after a load, import or data grab.
   */
  private String mapDirectoryString = "."; //directory of current map
  private MapObject currentLevel0MapObject = null;
  private String currentLevel0MapName = null;
  private int currentLevel0MapIndex = -1;
  private MapObject currentLevel1MapObject = null;
  private String currentLevel1MapName = null;
  private int currentLevel1MapIndex = -1;
  private MapObject currentLevel2MapObject = null;
  private String currentLevel2MapName = null;
  private int currentLevel2MapIndex = -1;
  /**
   * The map all operations act on; it points at one of the three currentLevelN objects, or at the
   * reusable batch object while batchHomogenize runs.
   */
  private MapObject workingMapObject = null;

  //  "data" contains nxdat x nydat x nzdat heterogeneous blocks, each with
  //	a 3x3 second order tensor (kxx,kxy,kxz,kyx,kyy,kyz,kzx,kzy,kzz)
  //	inside.
  //
  //  "hdata" contains nxhom x nyhom x nzhom homogenized blocks, each with
  //      a 3x3 second order homogenized tensor.

  private Double[][] hdata;
  /**
   * Marks each homogenized set whose averaging object has been collected.
   */
  private boolean[] doneVector;

  // The kxx, kxy, kxz, kyx, kyy, kyz, kzx, kzy, and kzz are the original entries
  //   buffered in ancilliary arrays.  This may be unnecessary.

  private Double[] kxx;
  private Double[] kxy;
  private Double[] kxz;
  private Double[] kyx;
  private Double[] kyy;
  private Double[] kyz;
  private Double[] kzx;
  private Double[] kzy;
  private Double[] kzz;

  // nxdat, nydat, nzdat: number of x, y, and z points in the equal spaced data.
  // nxnydat = nxdat*nydat, total number of x-y points.
  // nndat = nxdat*nydat*nzdat: total number of data points.

  private int nxdat;
  private int nydat;
  private int nzdat;
  private int nxnydat;
  /**
   * nndat is the row count used to size the kxx..kzz copies in getAllData and getSubregionData.
   */
  private int nndat;

  // nxhom, nyhom, and nzhom the number of homogenizations to be resolved

  private int nxhom;
  private int nyhom;
  private int nzhom;
  private int nxnyhom;
  /**
   * nnhom = nxhom*nyhom*nzhom, the number of homogenized sets; every mask, hdata and doneVector is
   * sized to it.
   */
  private int nnhom;


  // nxref, nyref, and nzref the number of computational refinements

  private int nxref;
  private int nyref;
  private int nzref;

  /**
   * Solver objects in the same order as comparisonMapVector and the comparison list, used by the
   * comparison frame and the comparison flow.
   */
  private Vector comparisonERMFEVector = null;  
  /**
   * Solver object of the last ellipticSolution call; every image and flow action reads it.
   */
  private EllipticRectMFEObject ermfe = null;
  /**
   * Solution and flux arrays have one column per entry: ellipsol one row per block, each flux
   * array one row per face in its direction.
   */
  private Double[][] ellipsol = null;       //elliptic solution
  private Double[][] ellipxflux = null;       //elliptic x fluxes
  private Double[][] ellipyflux = null;       //elliptic y fluxes
  private Double[][] ellipzflux = null;       //elliptic z fluxes
  private Double[][] flow = null;

  /**
   * One flow object per displayed map; flowSolutionQuit nulls the entries but keeps the array.
   */
  private UpwindSaturationObject [] upwindSaturationObjects = null;
  private int noOfUpwindSaturationObjects;
  /**
   * One of "Point Source", "X Direction Flux", "Y Direction Flux" or "Z Direction Flux";
   * ellipticSolution and flowSolution compare against these exact strings.
   */
  private String bcType = "Point Source";
  private Vector comparisonMapVector = null;
  private Vector tensorImageVector = null;
  private Vector ellipsolImageVector = null;
  private Vector ellipfluxImageVector = null;
  private Vector flowImageVector = null;
  private Image tensorImage = null;
  private Image ellipsolImage = null;
  private Image ellipfluxImage = null;
  private Image flowImage = null;
  private Runtime runtime;
  private Toolkit toolkit;
  private String fileSeparator;
  /**
   * Reduced to 98 percent of the real screen in the constructor, and used to size and place the
   * map editor frame.
   */
  private Dimension screensize;          //screen size
  private int screenresolution;
  private static int preferredWidth = 650;
  private static int preferredHeight = 800;
  private static int minimumWidth  = 350;
  private static int minimumHeight = 500;


  /**
     The Default constructor.

   */

  public JHomogenizer(){
    // Fields are set before buildPanel, and the panels are built before the initial map is loaded,
    // because getWorkingMapData writes into the grid text fields.
    super("Homogenization GUI");
    applicationFrame = this;
    isApplicationFrameSet = true;
    runtime = Runtime.getRuntime();
    toolkit = Toolkit.getDefaultToolkit();
    fileSeparator = File.separator;
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    screensize = toolkit.getScreenSize();
    // Integer scaling to 98 percent, so a 1920 x 1080 screen is stored as 1881 x 1058.
    screensize.width = (98*screensize.width)/100;
    screensize.height = (98*screensize.height)/100;
    screenresolution = toolkit.getScreenResolution();
    int frameWidth = screensize.width/2;
    if(frameWidth < 500) frameWidth = 500;
    int frameHeight = screensize.height;
    if(frameHeight < 800) frameHeight = 800;
    // Builds every component and adds it to this frame; listeners point back at this object.
    buildPanel();
    mapObjectVector = new Vector();
    try{
      // Starts with an empty MapObject as level 0 and working map; if it reports no blocks,
      // getWorkingMapData returns false and the grid fields keep their defaults, while a
      // BadArraySizeException is swallowed.
      currentLevel0MapObject = new MapObject();
      workingMapObject = currentLevel0MapObject;
      mapDirectoryString = ".";
      getWorkingMapData();
    }
    catch(BadArraySizeException baex){};
  }


  /**
     Builds the entire set of panels and components of the JHomogenizer

   */
  
  public void buildPanel(){

    //===============================
    //     THE ENTIRE TEMPLATE PANEL
    //===============================

    homogenizationPanel = new Panel();
    // BorderLayout: title in the north, display in the centre, commands in the south, as assembled
    // below.
    homogenizationPanel.setLayout(new BorderLayout());
    homogenizationPanel.setBackground(panelColor);
    titleLabel = new Label ("Interactive Homogenization Tool", Label.CENTER);
    titleLabel.setBackground(panelColor);

    //===================
    //   display panel
    //===================

    displayPanel = new Panel();
    displayPanel.setLayout(new BorderLayout());
    displayPanel.setBackground(panelColor);

    // ===============
    //   input panel
    // ===============

    inputPanel = new Panel();
    inputPanel.setLayout(new BorderLayout());
    inputPanel.setBackground(panelColor);
    inputLabel = new Label("Homogenization Input", Label.LEFT);
    inputLabel.setBackground(labelColor);

    inputDisplayPanel = new Panel();
    // GridLayout(1,0) gives one row with as many equal columns as components added, here three.
    inputDisplayPanel.setLayout(new GridLayout(1,0));

    // --------------------------------------------------------------
    //                   methodInputPanel
    // --------------------------------------------------------------

    methodInputPanel = new Panel();
    methodInputPanel.setLayout(new BorderLayout());
    methodInputPanel.setBackground(panelColor);
    methodLabel = new Label ("Homogenization Method List", Label.LEFT);
    methodLabel.setBackground(labelColor);

    methodList = new List( 5 );// (various yet to be determined homogenization methods)

    // The block-by-block entry goes in first so that row i of the list lines up with mask value i
    // for i > 0.
    methodList.add(setmethods);
    if(methods!= null){
      for (int i = 0; i < methods.length; i++){
        methodList.add(methods[i]);
      }
    }
    
    // --------------------------------------------------------------
    //                           mapObjectPanel 
    // --------------------------------------------------------------

    mapObjectPanel = new Panel();
    mapObjectPanel.setLayout(new BorderLayout());
    mapObjectLabel = new Label ("Working Map Lists");
    mapObjectLabel.setBackground(labelColor);
    mapObjectListPanel = new Panel();
    // GridLayout(0,1) gives one column with a row per added panel, here the level 0, 1 and 2
    // lists.
    mapObjectListPanel.setLayout(new GridLayout(0,1));

    currentMapObjectPanel = new Panel();
    currentMapObjectPanel.setLayout(new BorderLayout());
    level0MapObjectLabel = new Label ("Original Maps", Label.LEFT);
    level0MapObjectLabel.setBackground(labelColor);
    level0MapObjectList = new List( 5 );
    // All three map lists report selections to itemStateChanged, which routes each to its own
    // getSelectedLevelN method.
    level0MapObjectList.addItemListener(this);

    level1MapObjectPanel = new Panel();
    level1MapObjectPanel.setLayout(new BorderLayout());
    level1MapObjectLabel = new Label ("Level 1 Maps", Label.LEFT);
    level1MapObjectLabel.setBackground(labelColor);
    level1MapObjectList = new List( 5 );
    level1MapObjectList.addItemListener(this);
    
    level2MapObjectPanel = new Panel();
    level2MapObjectPanel.setLayout(new BorderLayout());
    level2MapObjectLabel = new Label ("Level 2 Maps", Label.LEFT);
    level2MapObjectLabel.setBackground(labelColor);
    level2MapObjectList = new List( 5 );
    level2MapObjectList.addItemListener(this);
    
    // ------------------------------------------------------------
    //          final input panel
    // ------------------------------------------------------------

    homogenizationInputPanel = new Panel();
    homogenizationInputPanel.setLayout(new BorderLayout());
    homogenizationInputPanel.setBackground(panelColor);
    homogenizationInputLabel = new Label("Homogenization Input Fields",
                                          Label.LEFT);
    homogenizationInputLabel.setBackground(labelColor);
    hiPanel = new Panel();
    hiPanel.setLayout( new GridLayout(0,1) );
    hiPanel.setBackground(panelColor);
    hetInputPanel = new Panel();
    // Three by three grid filled row by row below: a caption and two blank labels, then the three
    // direction labels, then the three fields.
    hetInputPanel.setLayout(new GridLayout(3,3));
    hetInputPanel.setBackground(panelColor);

    hetGridLabel = new Label("Heterogeneous Grid Input", Label.CENTER);
    hetGridLabel.setBackground(labelColor);
    xhetGridLabel = new Label("X Direction", Label.CENTER);
    xhetGridLabel.setBackground(labelColor);
    xhetGridTextField = new TextField("0", 10);
    xhetGridTextField.setBackground(backGroundColor);
    xhetGridTextField.setForeground(foreGroundColor);
    // Read-only because the heterogeneous counts come from the working map, not from the user.
    xhetGridTextField.setEditable(false);
    nxdat = 0;
    yhetGridLabel = new Label("Y Direction", Label.CENTER);
    yhetGridLabel.setBackground(labelColor);
    yhetGridTextField = new TextField("0", 10);
    yhetGridTextField.setBackground(backGroundColor);
    yhetGridTextField.setForeground(foreGroundColor);
    yhetGridTextField.setEditable(false);
    nydat = 0;
    zhetGridLabel = new Label("Z Direction", Label.CENTER);
    zhetGridLabel.setBackground(labelColor);
    zhetGridTextField = new TextField("0", 10);
    zhetGridTextField.setBackground(backGroundColor);
    zhetGridTextField.setForeground(foreGroundColor);
    zhetGridTextField.setEditable(false);
    nydat = 0;
    nzdat = 0;

    homInputPanel = new Panel();
    homInputPanel.setLayout(new GridLayout(3,3));
    homInputPanel.setBackground(panelColor);
    homGridLabel = new Label("Homogeneous Grid Input", Label.CENTER);
    homGridLabel.setBackground(labelColor);
    xhomGridLabel = new Label("X Direction", Label.CENTER);
    xhomGridLabel.setBackground(labelColor);
    // Defaults of 1 in each direction mean a single homogenized set covering the whole map.
    xhomGridTextField = new TextField("1", 10);
    xhomGridTextField.setBackground(backGroundColor);
    xhomGridTextField.setForeground(foreGroundColor);
    nxhom = 1;
    yhomGridLabel = new Label("Y Direction", Label.CENTER);
    yhomGridLabel.setBackground(labelColor);
    yhomGridTextField = new TextField("1", 10);
    yhomGridTextField.setBackground(backGroundColor);
    yhomGridTextField.setForeground(foreGroundColor);
    nyhom = 1;
    zhomGridLabel = new Label("Z Direction", Label.CENTER);
    zhomGridLabel.setBackground(labelColor);
    zhomGridTextField = new TextField("1", 10);
    zhomGridTextField.setBackground(backGroundColor);
    zhomGridTextField.setForeground(foreGroundColor);
    nzhom = 1;

    compRefInputPanel = new Panel();
    compRefInputPanel.setBackground(panelColor);
    compRefInputPanel.setLayout( new GridLayout(3,3 ));
    compRefGridLabel = new Label("Compputational Refinement Input", Label.CENTER);
    compRefGridLabel.setBackground(labelColor);
    xcompRefGridLabel = new Label("X Direction", Label.CENTER);
    xcompRefGridLabel.setBackground(labelColor);
    xcompRefGridTextField = new TextField("1", 10);
    xcompRefGridTextField.setBackground(backGroundColor);
    xcompRefGridTextField.setForeground(foreGroundColor);
    nxref = 1;
    ycompRefGridLabel = new Label("Y Direction", Label.CENTER);
    ycompRefGridLabel.setBackground(labelColor);
    ycompRefGridTextField = new TextField("1", 10);
    ycompRefGridTextField.setBackground(backGroundColor);
    ycompRefGridTextField.setForeground(foreGroundColor);
    nyref = 1;
    zcompRefGridLabel = new Label("Z Direction", Label.CENTER);
    zcompRefGridLabel.setBackground(labelColor);
    zcompRefGridTextField = new TextField("1", 10);
    zcompRefGridTextField.setBackground(backGroundColor);
    zcompRefGridTextField.setForeground(foreGroundColor);
    nzref = 1;

    //===============================
    //        output panel
    //===============================

    outputPanel = new Panel();
    outputPanel.setLayout(new BorderLayout());
    outputPanel.setBackground(panelColor);
    outputLabel = new Label("Homogenization Text Output");
    outputLabel.setBackground(labelColor);
    // Twenty rows by eighty columns with only a vertical scroll bar, so long lines wrap.
    outputTextArea = new TextArea("Homogenization Output Appears Here", 20, 80,
                                  TextArea.SCROLLBARS_VERTICAL_ONLY);
    outputTextArea.setBackground(backGroundColor);
    outputTextArea.setForeground(foreGroundColor);
    
    // ===============================
    //                BOTTOM PANEL
    // ===============================
    
    bottomPanel = new Panel();
    bottomPanel.setLayout(new BorderLayout());

    centerbottomPanel = new Panel();
    // Single column stacking the data controls, simulation controls, status line and file
    // controls.
    centerbottomPanel.setLayout(new GridLayout(0,1));
    //Data Controls
    datacontrols = new Panel();
    datacontrols.setLayout(new GridLayout(1,0));
    datacontrols.setBackground(panelColor);
    mapEditorButton = new Button("Show MapEditor");
    mapEditorButton.addActionListener(this);
    getAllDataButton = new Button("Get All Map Data");
    getAllDataButton.addActionListener(this);
    getSubregionButton = new Button("Get Map Subregion");
    getSubregionButton.addActionListener(this);
    displayValuesButton = new Button("Display Values");
    displayValuesButton.addActionListener(this);
    homogenizeButton = new Button("Homogenize!");
    homogenizeButton.addActionListener(this);
    batchHomogenizeButton = new Button("Batch Homog.");
    batchHomogenizeButton.addActionListener(this);

    //Simulation Controls

    simulationPanel = new Panel();
    simulationPanel.setLayout( new GridLayout( 1,0 ));
    
    esbPanel = new Panel();
    esbPanel.setLayout( new GridLayout( 1,0 ));
    ellipticSolverButton = new Button("Elliptic Solver");
    ellipticSolverButton.addActionListener(this);
    ellipticBoundaryConditionsButton = new Button("BC's");
    ellipticBoundaryConditionsButton.addActionListener(this);
    esbPanel.add(ellipticSolverButton);
    esbPanel.add(ellipticBoundaryConditionsButton);

    fsbPanel = new Panel();
    fsbPanel.setLayout( new GridLayout( 1,0 ));
    flowSolverButton = new Button("Start Flow Solver");
    flowSolverButton.addActionListener(this);
    flowSolverStepButton = new Button("Next Step");
    flowSolverStepButton.addActionListener(this);
    // Default of ten flow steps per click of the step button.
    flowSolverStepTextField = new TextField( "10", 5);
    flowSolverQuitButton = new Button("Stop");
    flowSolverQuitButton.addActionListener(this);
    // Only the start button is shown at first; the step and stop controls are added by
    // flowSolution.
    fsbPanel.add(flowSolverButton);
    
    seibPanel = new Panel();
    seibPanel.setLayout( new GridLayout( 1,0 ));
    showEllipticImageButton = new Button("Show Elliptic Image");
    showEllipticImageButton.addActionListener(this);
    seibPanel.add(showEllipticImageButton);
    
    eibPanel = new Panel();
    eibPanel.setLayout( new GridLayout( 1,0 ));
    ellipticImageButton = new Button("Create Elliptic Image");
    ellipticImageButton.addActionListener(this);
    eibPanel.add(ellipticImageButton);
    
    fibPanel = new Panel();
    fibPanel.setLayout( new GridLayout( 1,0 ));
    fluxImageButton = new Button("Create Elliptic Flux Image");
    fluxImageButton.addActionListener(this);
    fibPanel.add(fluxImageButton);
    
    statusPanel = new Panel();
    statusPanel.setLayout(new BorderLayout());
    statusLineLabel = new Label("Status:");
    statusLine = new TextField( 10 );
    statusLine.setBackground(backGroundColor);
    statusLine.setForeground(foreGroundColor);

    controls = new Panel();
    controls.setLayout(new GridLayout(1,0));
    controls.setBackground(panelColor);
    loadMapButton = new Button("Load Map(s)");
    loadMapButton.addActionListener(this);
    importMapButton = new Button("Import Map");
    importMapButton.addActionListener(this);
    printOutputAreaButton = new Button("Print Output Area");
    printOutputAreaButton.addActionListener(this);
    saveMapButton = new Button("Save Map(s)");
    saveMapButton.addActionListener(this);
    exportMapButton = new Button("Export Map");
    exportMapButton.addActionListener(this);
    exitButton = new Button("Exit");
    exitButton.addActionListener(this);

    rightbottomPanel = new Panel();
    rightbottomPanel.setLayout(new BorderLayout());
    graphicsComparisonLabel = new Label("Maps to Compare:");
    // Three visible rows and single selection, so getSelectedIndex in itemStateChanged refers to
    // one entry.
    graphicsComparisonList = new List(3, false);
    graphicsComparisonList.addItemListener( this );
    graphicsComparisonButton = new Button("Show Comparison");
    graphicsComparisonButton.addActionListener( this );
    
    

    // The whole panel tree hangs from homogenizationPanel, added to this frame's centre.
    add( homogenizationPanel );
    // --------------------------------------------------------------
    //                  assemble first layer panels
    // --------------------------------------------------------------

    homogenizationPanel.add("North", titleLabel);

    homogenizationPanel.add("Center", displayPanel);

    // --------------------------------------------------------------
    //                 displayPanel
    // --------------------------------------------------------------

    displayPanel.add("North", inputPanel);

    inputPanel.add("North", inputLabel);

    inputPanel.add("Center", inputDisplayPanel);

    inputDisplayPanel.add( methodInputPanel );

    methodInputPanel.add("North", methodLabel);

    methodInputPanel.add("Center", methodList);
    
    inputDisplayPanel.add( mapObjectPanel );

    mapObjectPanel.add("North", mapObjectLabel);

    mapObjectPanel.add("Center", mapObjectListPanel);

    mapObjectListPanel.add( currentMapObjectPanel );

    currentMapObjectPanel.add("North", level0MapObjectLabel);

    currentMapObjectPanel.add("Center", level0MapObjectList);

    mapObjectListPanel.add( level1MapObjectPanel );

    level1MapObjectPanel.add("North", level1MapObjectLabel);

    level1MapObjectPanel.add("Center", level1MapObjectList);

    mapObjectListPanel.add( level2MapObjectPanel );

    level2MapObjectPanel.add("North", level2MapObjectLabel);

    level2MapObjectPanel.add("Center", level2MapObjectList);

    inputDisplayPanel.add(homogenizationInputPanel);

    homogenizationInputPanel.add("North", homogenizationInputLabel);

    homogenizationInputPanel.add("Center", hiPanel);

    hiPanel.add( hetInputPanel );

    hetInputPanel.add( new Label("Het. Input", Label.LEFT) );

    hetInputPanel.add( new Label(" "));

    hetInputPanel.add( new Label(" "));

    hetInputPanel.add( xhetGridLabel );

    hetInputPanel.add( yhetGridLabel );

    hetInputPanel.add( zhetGridLabel );

    hetInputPanel.add( xhetGridTextField );

    hetInputPanel.add( yhetGridTextField );

    hetInputPanel.add( zhetGridTextField );

    hiPanel.add( homInputPanel );

    homInputPanel.add( new Label("Homog. Input", Label.LEFT ));

    homInputPanel.add( new Label(" "));

    homInputPanel.add( new Label(" "));

    homInputPanel.add( xhomGridLabel );

    homInputPanel.add( yhomGridLabel );

    homInputPanel.add( zhomGridLabel );

    homInputPanel.add( xhomGridTextField );

    homInputPanel.add( yhomGridTextField );

    homInputPanel.add( zhomGridTextField );

    hiPanel.add( compRefInputPanel);

    compRefInputPanel.add( new Label("Comp. Ref. Input", Label.LEFT ));

    compRefInputPanel.add( new Label(" "));

    compRefInputPanel.add( new Label(" "));

    compRefInputPanel.add( xcompRefGridLabel );

    compRefInputPanel.add( ycompRefGridLabel );

    compRefInputPanel.add( zcompRefGridLabel );

    compRefInputPanel.add( xcompRefGridTextField );

    compRefInputPanel.add( ycompRefGridTextField );

    compRefInputPanel.add( zcompRefGridTextField );

    /*---------------------------------------------------------------*/
    //                   output panel
    /*---------------------------------------------------------------*/

    displayPanel.add("Center", outputPanel);

    outputPanel.add("North", outputLabel);

    outputPanel.add("Center", outputTextArea);

    //--------------------------------------------------------------
    //                    Bottom Panel
    //--------------------------------------------------------------

    homogenizationPanel.add("South", bottomPanel);

    // Command rows take the centre so they stretch, while the comparison list keeps its preferred
    // width on the east.
    bottomPanel.add("Center", centerbottomPanel );
    bottomPanel.add("East", rightbottomPanel );

    centerbottomPanel.add(datacontrols);

    datacontrols.add( mapEditorButton );
    datacontrols.add( getAllDataButton );
    datacontrols.add( getSubregionButton );
    datacontrols.add( displayValuesButton );
    datacontrols.add( homogenizeButton );
    datacontrols.add( batchHomogenizeButton );

    centerbottomPanel.add( simulationPanel );

    simulationPanel.add(esbPanel);
    simulationPanel.add(fsbPanel);
    simulationPanel.add(seibPanel);    //Show Elliptic Solution Image button back panel
    simulationPanel.add(eibPanel);    //Create Elliptic Solution Image button back panel
    simulationPanel.add(fibPanel);    //Elliptic Flux Image button back panel

    centerbottomPanel.add(statusPanel);

    statusPanel.add( "West", statusLineLabel );
    statusPanel.add( "Center", statusLine );
    
    centerbottomPanel.add(controls);

    controls.add(loadMapButton);
    controls.add(importMapButton);
    controls.add(printOutputAreaButton);
    controls.add(saveMapButton);
    controls.add(exportMapButton);
    controls.add(exitButton);

    rightbottomPanel.add( "North", graphicsComparisonLabel );
    rightbottomPanel.add( "Center", graphicsComparisonList );
    rightbottomPanel.add( "South", graphicsComparisonButton );
  }


  /**
     Load the map lists based on the current working map
   */

  public void buildMapLists(){
    // Rebuilds the three lists from the tree; with no level 0 maps it returns at once and leaves
    // every list as it was.
    if(mapObjectVector == null) return;
    int size = mapObjectVector.size();
    if(size <=0) return;
    if(level0MapObjectList == null) return;

    // removeAll also clears the selection, so the index is re-selected after refilling.
    if(level0MapObjectList.getItemCount() > 0)
    level0MapObjectList.removeAll();
    for(int i = 0; i < size; i++){
      MapObject mapObject = (MapObject) mapObjectVector.get(i);
      level0MapObjectList.add(mapObject.getMapName());
    }
    if(currentLevel0MapIndex > -1)
      level0MapObjectList.select(currentLevel0MapIndex);

    //*** Arrange level 1 maps
    
    if(level1MapObjectList == null) return;
    // Level 1 rows come from currentLevel0MapObject's associated maps, so they change whenever a
    // new level 0 map is chosen.
    if(level1MapObjectList.getItemCount() > 0)
    level1MapObjectList.removeAll();
    // Stays 0 when no level 0 map is current, leaving the level 1 list empty.
    int level1size = 0;
    if(currentLevel0MapObject != null)
      level1size = currentLevel0MapObject.getNumberOfAssociatedMapObjects();
    
    for(int i = 0; i < level1size; i++){
      MapObject mapObject =
	  currentLevel0MapObject.getAssociatedMap(i);
      level1MapObjectList.add(mapObject.getMapName());
    }

    // The selection is restored from currentLevel1MapIndex unless the list's selected item is one
    // of the four elliptic result names.
    if(currentLevel1MapIndex > -1 &&
       !testForEllipticFilename(level1MapObjectList.getSelectedItem())) 
      level1MapObjectList.select(currentLevel1MapIndex);
    
    //*** Arrange level 2 maps
    
    if(level2MapObjectList == null) return;
    // Level 2 rows come from currentLevel1MapObject's associated maps; selecting a level 0 map
    // nulls that object, emptying this list.
    if(level2MapObjectList.getItemCount() > 0)
    level2MapObjectList.removeAll();

    int level2size = 0;
    if(currentLevel1MapObject != null)
      level2size = currentLevel1MapObject.getNumberOfAssociatedMapObjects();
    
    for(int i = 0; i < level2size; i++){
      MapObject mapObject =
	  currentLevel1MapObject.getAssociatedMap(i);
      level2MapObjectList.add(mapObject.getMapName());
    }
    // Same restore rule as level 1, using currentLevel2MapIndex.
    if(currentLevel2MapIndex > -1 &&
        !testForEllipticFilename(level2MapObjectList.getSelectedItem())) 
     level2MapObjectList.select(currentLevel2MapIndex);
  }

  /**
   * Returns true only for exact matches of the four solver-output names; null gives false. Callers
   * use it to keep those maps out of the map editor and out of the working map.
   */
  public boolean testForEllipticFilename(String s){
    boolean returnVal = false;
    if(s == null) return returnVal;
    s.trim();
    if(s.equals("ellipsol")) returnVal = true;
    if(s.equals("ellipxflux")) returnVal = true;
    if(s.equals("ellipyflux")) returnVal = true;
    if(s.equals("ellipzflux")) returnVal = true;
    return returnVal;
  }

  /**
     Toggles the mapEditor from on to off.  The following checks are made.
     1) If the current map is elliptical, the command is forbidden.

   @see MapEditor

   */

  public void toggleMapEditor(){
    // A solver-output map cannot be opened in the editor; the check comes first so neither branch
    // runs for it.
    if(workingMapObject!= null){
      String mapname = workingMapObject.getMapName();
      if(testForEllipticFilename(mapname)){
	printMessage("Current choice is an elliptic solution map - not valid");
	return;
      }
    }

    // Closing drops the editor and its values frame; the editor is rebuilt from scratch on the
    // next show, so nothing of it carries over.
    if(mapEditorShowing){
      mapEditorButton.setLabel("Show MapEditor");
      mapEditor.removeCurrentValuesFrame();
      mapEditorFrame.setVisible(false);
      mapEditor = null;
      System.gc();
      mapEditorShowing = false;
      
    }
    else{
      // Half the stored screen width, at least 500, and the full stored height, at least 800; on a
      // 1881 x 1058 stored screen this gives 940 x 1058.
      int frameWidth = screensize.width/2;
      if(frameWidth < 500) frameWidth = 500;
      int frameHeight = screensize.height;
      if(frameHeight < 800) frameHeight = 800;
      mapEditorFrame = new Frame("Homogenization MapEditor");
      mapEditorFrame.setVisible(false);
      // Four flags passed to the MapEditor constructor: the first two on, the last two off.
      controlMask = new boolean[4];
      controlMask[0] = true;
      controlMask[1] = true;
      controlMask[2] = false;
      controlMask[3] = false;
      mapEditor =
	new MapEditor(mapEditorFrame, frameWidth, frameHeight, 100, 0, controlMask);
      mapEditor.disableExitButton();
      mapEditorFrame.add( mapEditor );
      mapEditorFrame.setSize(mapEditor.getPreferredSize());
      mapEditorButton.setLabel("Kill MapEditor");
      // Puts the editor frame at the top right, its left edge at screen width minus frame width.
      mapEditorFrame.setLocation(screensize.width - frameWidth, 0);
      mapEditorFrame.show(true);
      mapEditor.popupCurrentValuesFrame();
      // Loads the working map into the new editor so it shows the same blocks as the grid fields.
      if(data != null){
	mapEditor.setData(data, nxdat, nydat, nzdat);
      }
      mapEditorShowing = true;
    }
  }


  /** Just prints out a WarningDialog message
   */

  private void printMessage(String s){
    // Reuses one dialog: the first call builds it with the message, later calls only replace its
    // text.
    if(isApplicationFrameSet){
      if(warningDialog == null)
	warningDialog = new WarningDialog(applicationFrame,
					  "Error Message Dialog",
					  s,
					  dialogColor);
      else
	warningDialog.setMessage(s);
    }
  }

  /**
     Asks the user a question needing a yes or no (OK) answer.
   */

  private boolean askQuestion(String s){
    // Spins until the dialog is no longer showing, then reads its state; okpd stays referenced
    // after dispose and is given new text on the next question.
    boolean answer = false;
    if(isApplicationFrameSet){
      if(okpd == null)
	okpd = new OKPromptDialog(applicationFrame,
				  "User Prompt",
				  s,
				  dialogColor);
      else
	okpd.setMessage( s );
      while(okpd.isShowing());
      answer = okpd.getState();
      okpd.dispose();
    }
    return answer;
  }

  /** Contains all the action for the Dialog
   */

  public void actionPerformed(ActionEvent e) {
    // Each test is separate and one component matches, so exactly one branch runs per event.
    Object source = e.getSource();
    if(source.equals(loadMapButton)){
      loadMap();
    }
    if(source.equals(importMapButton)){
      importMap();
    }
    if(source.equals(printOutputAreaButton)){
      printOutputArea();
    }
    if(source.equals(mapEditorButton)){
      toggleMapEditor();
    }
    if(source.equals(getAllDataButton)){
      getAllData();
    }
    if(source.equals(getSubregionButton)){
      getSubregionData();
    }
    if(source.equals(displayValuesButton)){
      displayValues(data, nxdat, nydat, nzdat, 0);
    }
    if(source.equals(homogenizeButton)){
      // The map-name prompt that keeps the result appears only when homogenize returns true.
      boolean success = homogenize(true, true, true);
      if(success) keepHomogenizationResult();
    }
    if(source.equals(batchHomogenizeButton)){
      // Batch homogenization is the action of reading in data sets
      //   from a given directory and homogenizing them.

      batchHomogenize(true, true, true);
    }
    if(source.equals(ellipticSolverButton)){
      // The four result maps are attached only after a successful solve.
      boolean success = ellipticSolution(true, true, true);
      if(success) keepEllipticSolutionResult();
    }
    if(source.equals(ellipticBoundaryConditionsButton)){
      setEllipticProblemData();
    }
    // The single and comparison views share ellipticSolutionFrame, so any open frame is closed,
    // and any running flow stopped, before toggling.
    if(source.equals(showEllipticImageButton) && testForEllipticSolution()){
      if(ellipticSolutionFrame != null){
	ellipticSolutionFrame.setVisible(false);
	ellipticSolutionFrame.dispose();
	System.gc();
        ellipticSolutionComparisonShowing = false;
	graphicsComparisonButton.setLabel("Show Comparison");
	flowSolutionQuit();	
      }
      // When no single image is showing, a new frame is built; otherwise the frame is closed and
      // the flow objects dropped.
      if(!ellipticSolutionShowing){
        showEllipticSolutionImage();
        ellipticSolutionShowing = true;
	showEllipticImageButton.setLabel("Kill Elliptic Image");
      }
      else{  //kill the solution image frame
	ellipticSolutionFrame.setVisible(false);
	ellipticSolutionFrame.dispose();
	System.gc();
        ellipticSolutionShowing = false;
	showEllipticImageButton.setLabel("Show Elliptic Image");
	flowSolutionQuit();
      }
    }
    // Closes whatever frame is open first, then shows the comparison only if it was not already
    // showing and the list has entries; otherwise it just clears the flag.
    if(source.equals(graphicsComparisonButton)){
      if(ellipticSolutionFrame != null){
	ellipticSolutionFrame.setVisible(false);
	ellipticSolutionFrame.dispose();
	System.gc();
        ellipticSolutionShowing = false;
	showEllipticImageButton.setLabel("Show Elliptic Image");
	flowSolutionQuit();
      }
      if(!ellipticSolutionComparisonShowing && graphicsComparisonList.getItemCount() > 0){
        showEllipticSolutionComparison();
        ellipticSolutionComparisonShowing = true;
	graphicsComparisonButton.setLabel("Kill Comparison Display");
      }
      else{  //kill the solution image frame (closed above, if one was built)
	System.gc();
        ellipticSolutionComparisonShowing = false;
	graphicsComparisonButton.setLabel("Show Comparison");
	flowSolutionQuit();
      }
    }
    // Both image writers need a complete solution, so the test prints what is missing and blocks
    // the call.
    if(source.equals(ellipticImageButton)&&testForEllipticSolution()){
        createEllipticSolutionImage();
    }
    if(source.equals(fluxImageButton)&&testForEllipticSolution()){
        createEllipticFluxImage();
    }
    // The flow needs a solution with all four arrays; flowSolution then acts only if one of the
    // two frames is showing.
    if(source.equals(flowSolverButton)
       && testForEllipticSolution() && testForEllipticSolution()) {
      flowSolution();
    }
    if(source.equals(flowSolverStepButton)) {
      flowSolutionStep();
    }
    if(source.equals(flowSolverQuitButton)){
      flowSolutionQuit();
    }
    if(source.equals(saveMapButton)){
      saveMap();
    }
    if(source.equals( exportMapButton )){
      exportMap();
    }
    if(source.equals( exitButton )){
      exit();
    }

  }

  /**
   * Routes each list selection to its handler; every handler reloads the working map and rebuilds
   * the lists.
   */
  public void itemStateChanged(ItemEvent e){
    Object source = e.getSource();
    if(source.equals( level0MapObjectList )){
      getSelectedLevel0MapObject();
    }
    
    if(source.equals( level1MapObjectList )){
      getSelectedLevel1MapObject();
    }
    
    if(source.equals( level2MapObjectList )){
      getSelectedLevel2MapObject();
    }

    // graphicsComparisonList, comparisonMapVector and comparisonERMFEVector hold the same maps in
    // the same order. Selecting an entry removes that position from all three, which keeps them
    // aligned. A running comparison flow, built for the old list, is stopped as Stop does.
    if(source.equals(graphicsComparisonList) ){
      // The three parallel containers lose the same position, keeping their order aligned.
      int index = graphicsComparisonList.getSelectedIndex();
      graphicsComparisonList.remove(index);
      comparisonMapVector.removeElementAt(index);
      comparisonERMFEVector.removeElementAt(index);
      if(ellipticSolutionComparisonShowing) flowSolutionQuit();
    }
  }
  
  /**
   * Observer callback with an empty body.
   */
  public void update(Observable obs, Object obj){
    
  }

  /**
   * Finds the selected name in mapObjectVector and makes that map both level 0 and the working
   * map, clearing the level 1 and level 2 choices.
   */
  public void getSelectedLevel0MapObject(){
    boolean isFound = false;
    if(level0MapObjectList == null) return;
    String mapName = level0MapObjectList.getSelectedItem();
    if(mapName == null) return;
    if(testForEllipticFilename(mapName)) return;
    if(mapObjectVector == null) return;
    int size = mapObjectVector.size();
    for(int i = 0; i < size; i++){
      MapObject mapObject =
	(MapObject) mapObjectVector.get(i);
      // Names are compared exactly; if two level 0 maps shared a name, the loop would keep the
      // last one.
      if(mapName.equals(mapObject.getMapName())){
	isFound = true;
	currentLevel0MapObject = mapObject;
	currentLevel0MapName = currentLevel0MapObject.getMapName();
	currentLevel0MapIndex = i;
	currentLevel1MapObject = null;
	currentLevel1MapName = null;
	currentLevel1MapIndex = -1;
	currentLevel2MapObject = null;
	currentLevel2MapName = null;
	currentLevel2MapIndex = -1;
	workingMapObject = currentLevel0MapObject;
	mapDirectoryString = ".";
      }
    }
    // Both the map data and the lists are refreshed only when a match was found.
    if(isFound){
      setWorkingStatus(true, "Changing To Level 0 Map: " + currentLevel0MapName);
      getWorkingMapData();
      buildMapLists();
      setWorkingStatus(false, "New Level 0 Map Now Current: " + currentLevel0MapName);
    }
    else
      printMessage("Selected Map Not Found");
  }

  /**
   * Searches only the associated maps of currentLevel0MapObject, so it needs a current level 0
   * map.
   */
  public void getSelectedLevel1MapObject(){
    boolean isFound = false;
    if(level1MapObjectList == null) return;
    String mapName = level1MapObjectList.getSelectedItem();
    if(mapName == null) return;
    int index = level1MapObjectList.getSelectedIndex();
    // A solver-output entry is deselected at once so it never becomes the working map.
    if(testForEllipticFilename(mapName)){
      level1MapObjectList.deselect(index);
      return;
    }
    if(currentLevel0MapObject == null) return;
    Vector associatedMaps = currentLevel0MapObject.getAssociatedMaps();
    if(associatedMaps == null) return;
    int size = associatedMaps.size();
    for(int i = 0; i < size; i++){
      MapObject mapObject =
	(MapObject) associatedMaps.get(i);
      String mapObjectName = mapObject.getMapName();
      if(mapName.equals(mapObjectName)){
	isFound = true;
	currentLevel1MapObject = mapObject;
	currentLevel1MapName = mapObjectName;
	currentLevel1MapIndex = i;
	currentLevel2MapObject = null;
	currentLevel2MapName = null;
	currentLevel2MapIndex = -1;
	workingMapObject = currentLevel1MapObject;
	// Level 1 maps are addressed relative to their level 0 map's folder.
	mapDirectoryString = currentLevel0MapObject.getMapName() + fileSeparator;
      }
    }
    if(isFound){
      setWorkingStatus(true, "Changing To Level 1 Map: " + currentLevel1MapName);
      getWorkingMapData();
      buildMapLists();
      setWorkingStatus(false, "New Level 1 Map Now Current: " + currentLevel1MapName);
    }
    else
      printMessage("Selected Level 1 Map Not Found");
  }

  /**
   * Searches only the associated maps of currentLevel1MapObject and leaves the level 0 and level 1
   * choices untouched.
   */
  public void getSelectedLevel2MapObject(){
    boolean isFound = false;
    String mapName = null;
    if(level2MapObjectList == null) return;
    mapName = level2MapObjectList.getSelectedItem();
    if(mapName == null) return;
    int index = level2MapObjectList.getSelectedIndex();
    // Same rule as level 1: solver-output names are deselected and ignored.
    if(testForEllipticFilename(mapName)){
      level2MapObjectList.deselect(index);
      return;
    }
    if(currentLevel1MapObject == null) return;
    Vector associatedMaps = currentLevel1MapObject.getAssociatedMaps();
    if(associatedMaps == null) return;
    int size = associatedMaps.size();
    for(int i = 0; i < size; i++){
      MapObject mapObject =
	(MapObject) associatedMaps.get(i);
      String mapObjectName = mapObject.getMapName();
      if(mapName.equals(mapObjectName)){
	isFound = true;
	currentLevel2MapName = mapObjectName;
	currentLevel2MapObject = mapObject;
	currentLevel2MapIndex = i;
	workingMapObject = currentLevel2MapObject;
	mapDirectoryString = currentLevel0MapObject.getMapName() 
	  + fileSeparator
	    + currentLevel0MapObject.getMapName() + fileSeparator;
      }
    }
    if(isFound){
      setWorkingStatus(true, "Changing To Level 2 Map: " + currentLevel2MapName);
      getWorkingMapData();
      buildMapLists();
      setWorkingStatus(false, "New Level 2 Map Now Current: " + currentLevel2MapName);
    }
    else
      printMessage("Selected Level 2 Map Not Found");
  }

  /**
   * Starts a status thread only when none is running; a call with working false just changes the
   * flag and string, and run ends within one 500 ms sleep.
   */
  private void setWorkingStatus(boolean working, String workingString) {
    this.working = working;
    this.workingString = workingString;
    if(this.working){
      if(workingThread == null){
	workingThread = new Thread(this);
	workingThread.start();
      }
    }
  }

  /**
     Displays the current working status in the
     status line
   */

  public void run() {
    // Adds a plus sign every 500 ms and returns to the base text after 40 of them, one 20 second
    // cycle; the base text is reread only at each reset.
    int i = 0;
    String line = null;
    if(workingString == null) workingString = "working ";
    line = workingString;
    statusLine.setText(line);
    // working is written by other threads through setWorkingStatus and read here each loop.
    while(working) {
      i++;
      line = line + "+";
      if(i == 40){
        line = workingString;
        i = 0;
      }
      statusLine.setText(line);
      try {
	Thread.sleep(500);
      }
      catch(InterruptedException ie) {}
    }
    // Clearing the thread field lets the next setWorkingStatus(true, ...) start a fresh thread,
    // and the last string set is shown as the final status.
    workingThread = null;
    statusLine.setText(workingString);
    workingString = "working";
  }

  /**
     Reads input from the input panel.
   */

  public void getInput(){
    //method list
    homogenizationMethod = methodList.getSelectedIndex();
    // nxdat (x het. blocks
    String s = xhetGridTextField.getText();
    // Each field is parsed on its own; a field that does not parse leaves its count at the
    // previous value and shows a warning.
    try{
      nxdat = (new Integer(s)).intValue();
    }
    catch (NumberFormatException nfe){
      printMessage("Number Format Exception for nxdat");
    }
    // ndydat y het. blocks
    s = yhetGridTextField.getText();
    try{
      nydat = (new Integer(s)).intValue();
    }
    catch (NumberFormatException nfe){
      printMessage("Number Format Exception for nydat");
    }
    // nzdat z het. blocks
    s = zhetGridTextField.getText();
    try{
      nzdat = (new Integer(s)).intValue();
    }
    catch (NumberFormatException nfe){
      printMessage("Number Format Exception for nzdat");
    }
    // nxhom x homog. blocks.
    s = xhomGridTextField.getText();
    try{
      nxhom = (new Integer(s)).intValue();
    }
    catch (NumberFormatException nfe){
      printMessage("Number Format Exception for nxhom");
    }
    // nyhom y homog. blocks
    s = yhomGridTextField.getText();
    try{
      nyhom = (new Integer(s)).intValue();
    }
    catch (NumberFormatException nfe){
      printMessage("Number Format Exception for nyhom");
    }
    // nzhom z homog. blocks
    s = zhomGridTextField.getText();
    try{
      nzhom = (new Integer(s)).intValue();
    }
    catch (NumberFormatException nfe){
      printMessage("Number Format Exception for nzhom");
    }
    // nxref x comp. ref. blocks
    s = xcompRefGridTextField.getText();
    try{
      nxref = (new Integer(s)).intValue();
    }
    catch (NumberFormatException nfe){
      printMessage("Number Format Exception for nxref");
    }
    // nyref y comp. ref. blocks
    s = ycompRefGridTextField.getText();
    try{
      nyref = (new Integer(s)).intValue();
    }
    catch (NumberFormatException nfe){
      printMessage("Number Format Exception for nyref");
    }
    // nzref z comp. ref. blocks
    s = zcompRefGridTextField.getText();
    try{
      nzref = (new Integer(s)).intValue();
    }
    catch (NumberFormatException nfe){
      printMessage("Number Format Exception for nzref");
    }
    // Derived counts, e.g. a 2 x 3 x 1 homogeneous grid gives nxnyhom 6 and nnhom 6.
    nxnyhom = nxhom * nyhom;
    nnhom = nxnyhom * nzhom;
  }

  /**
   * Integer-division test that each homogeneous count divides its heterogeneous count: nxdat 10
   * with nxhom 3 gives 3*3 = 9, not 10, so it fails; nxdat 12 passes.
   */
  public boolean testInput(){
    if((nxdat/nxhom)*nxhom != nxdat){
      printMessage("No. homog. blocks does not divide no. of het. blocks - x");
      return false;
    }
    if((nydat/nyhom)*nyhom != nydat){
      printMessage("No. homog. blocks does not divide no. of het. blocks - y");
      return false;
    }
    if((nzdat/nzhom)*nzhom != nzdat){
      printMessage("No. homog. blocks does not divide no. of het. blocks - z");
      return false;
    }
    return true;
  }

  /**
     Gets the entire set of data from the MapEditor, and the total
     number of blocks in the x, y, and z directions.
   */

  public void getAllData(){
    // Only works with the editor open, since every value and count comes from it.
    if(mapEditor == null){
      printMessage("MapEditor is not up and running:");
      return;
    }
    // Each failure path below calls setWorkingStatus(false, ...) to end the status animation
    // before returning.
    setWorkingStatus(true, "Getting All Data");
    // A null result only clears dataSetLoaded here; the temporary MapObject below then handles
    // that data.
    Double [][] mapEditorData = mapEditor.getMapValues();
    if(mapEditorData != null)
      dataSetLoaded = true;
    else
      dataSetLoaded = false;
    nxdat = mapEditor.getNumberOfBlocksX();
    nydat = mapEditor.getNumberOfBlocksY();
    nzdat = mapEditor.getNumberOfBlocksZ();
    // nxnydat and nndat are kept in step with the new counts, and nndat sizes the copies below.
    nxnydat = nxdat*nydat;
    nndat = nxnydat*nzdat;
    // The editor data is wrapped in a temporary map under the current level 0 name so that
    // MapObject.equals can compare it with each loaded map; a match stops the grab.
    if(mapObjectVector != null){
      MapObject mapObject = null;
      try{
	mapObject = new MapObject(currentLevel0MapName, mapEditorData, nxdat, nydat, nzdat);
      }
      catch( BadArraySizeException baex ){
	setWorkingStatus(false, "Get All Data Failed");
	printMessage("BadArraySizeException Encountered");
	return;
      }
      int size = mapObjectVector.size();
      for(int i =0; i < size; i++){
	MapObject obj = (MapObject)mapObjectVector.get(i);
	if(obj.equals(mapObject)){
	  // exit here if map is already in vector
	  setWorkingStatus(false, "Get All Data Failed");
	  printMessage("Map Already Exists in this Session");
	  return;
	}
      }
    }

    // get a map name

    MapNameInputDialog mapNameInputDialog =
      new MapNameInputDialog(this);
    // Asks for a name for the new level 0 map; getState tells whether the user confirmed.
    mapNameInputDialog.show();

    if(mapNameInputDialog.getState()){
      String mapName = mapNameInputDialog.getMapName();
      if( mapName == null ){
	setWorkingStatus(false, "Get All Data Failed");
	printMessage("Name Input Error - Name Is Null");
	return;
      }
      // Both the bare name and the name with .map are tested; mapNameConflict strips a trailing
      // extension, so "elf" and "elf.map" both compare as "elf".
      if(mapNameConflict( mapName )){
	setWorkingStatus(false, "Get All Data Failed");
	printMessage("Map File Already Loaded or Name is null");
	return;
      }
      if(mapNameConflict( mapName + ".map" )){
	setWorkingStatus(false, "Get All Data Failed");
	printMessage("Map File Already Loaded or Name is null");
	return;
      }
      // The new map becomes level 0 and the working map, and its data is pulled through
      // getWorkingMapData into data and the grid fields.
      currentLevel0MapName = mapName;
      try{
	currentLevel0MapObject =
	  new MapObject(currentLevel0MapName, mapEditorData, nxdat, nydat, nzdat);
	workingMapObject = currentLevel0MapObject;
	mapDirectoryString = currentLevel0MapObject.getMapName() + fileSeparator;
	getWorkingMapData();
      }
      catch( BadArraySizeException baex ){
	setWorkingStatus(false, "Get All Data Failed");
	printMessage("BadArraySizeException Encountered");
	return;
      }

      // Marked unsaved so exit offers to save it.
      currentLevel0MapObject.setSaved(false);
      mapObjectVector.addElement(currentLevel0MapObject);
      currentLevel0MapName = currentLevel0MapObject.getMapName();
      // Appended last, so its index in the vector and in level0MapObjectList is size - 1.
      currentLevel0MapIndex = mapObjectVector.size() - 1;
      currentLevel1MapObject = null;
      currentLevel1MapName = null;
      currentLevel1MapIndex = -1;
      currentLevel2MapObject = null;
      currentLevel2MapName = null;
      currentLevel2MapIndex = -1;

      buildMapLists();

      // Column copies of the editor data, one array per tensor entry, sized by nndat.
      kxx = new Double[nndat];
      kxy = new Double[nndat];
      kxz = new Double[nndat];
      kyx = new Double[nndat];
      kyy = new Double[nndat];
      kyz = new Double[nndat];
      kzx = new Double[nndat];
      kzy = new Double[nndat];
      kzz = new Double[nndat];
      // Columns 0..8 are taken in the order kxx, kxy, kxz, kyx, kyy, kyz, kzx, kzy, kzz.
      for( int i=0; i<nndat; i++){
        kxx[i] = mapEditorData[i][0];
        kxy[i] = mapEditorData[i][1];
        kxz[i] = mapEditorData[i][2];
        kyx[i] = mapEditorData[i][3];
        kyy[i] = mapEditorData[i][4];
        kyz[i] = mapEditorData[i][5];
        kzx[i] = mapEditorData[i][6];
        kzy[i] = mapEditorData[i][7];
        kzz[i] = mapEditorData[i][8];
      }
      xhetGridTextField.setText(new Integer(nxdat).toString());
      yhetGridTextField.setText(new Integer(nydat).toString());
      zhetGridTextField.setText(new Integer(nzdat).toString());
      // set the remaining flags and return
      homogenizationDone = false;
      // Success is reported only through the status line; no dialog is shown.
      setWorkingStatus(false, "Got All Data");
    }
    else{
      setWorkingStatus(false, "Get All Data Failed");
      printMessage("Name Input Error - Name Input Aborted");
    }
  }

  /**
     Gets the set of subregion data from the MapEditor, and the total
     number of blocks in the x, y, and z directions.
   */

  public void getSubregionData(){
    // Same flow as getAllData, but the editor's current subregion supplies the values and the
    // block counts.
    if(mapEditor == null){
      printMessage("MapEditor is not up and running:");
      return;
    }
    setWorkingStatus(true, "Getting Subregion Data");
    Double [][] mapEditorData = mapEditor.getSubregionValues();
    if(mapEditorData != null)
      dataSetLoaded = true;
    else
      dataSetLoaded = false;
    // Unlike getAllData, a null subregion stops here before any counts are read.
    if(mapEditorData == null){
      setWorkingStatus(false, "Get Subregion Data Failed");
      printMessage("No Current Subregion Available");
      return;
    }
    nxdat = mapEditor.getNumberOfSubregionBlocksX();
    nydat = mapEditor.getNumberOfSubregionBlocksY();
    nzdat = mapEditor.getNumberOfSubregionBlocksZ();
    // Only nndat is recomputed here; it sizes the column copies below.
    nndat= nxdat*nydat*nzdat;
    if(mapObjectVector != null){
      MapObject mapObject = null;
      try{
	mapObject = new MapObject(currentLevel0MapName, mapEditorData, nxdat, nydat, nzdat);
      }
      catch( BadArraySizeException baex ){
	setWorkingStatus(false, "Get Subregion Data Failed");
	printMessage("BadArraySizeException Encountered");
	return;
      }
      int size = mapObjectVector.size();
      for(int i =0; i < size; i++){
	MapObject obj = (MapObject)mapObjectVector.get(i);
	if(obj.equals(mapObject)){
	  // exit here if map is already in vector
	  setWorkingStatus(false, "Get Subregion Data Failed");
	  printMessage("Map Already Exists in this Session");
	  return;
	}
      }
    }

    // get a map name

    MapNameInputDialog mapNameInputDialog =
      new MapNameInputDialog(this);
    mapNameInputDialog.show();

    if(mapNameInputDialog.getState()){
      String mapName = mapNameInputDialog.getMapName();
      if( mapName == null ){
	setWorkingStatus(false, "Get Subregion Data Failed");
	printMessage("Name Input Error - Name Is Null");
	return;
      }
      // Same name checks as getAllData, with the same stripping of a trailing extension.
      if(mapNameConflict( mapName )){
	setWorkingStatus(false, "Get Subregion Data Failed");
	printMessage("Map File Already Loaded or Name is null");
	return;
      }
      if(mapNameConflict( mapName + ".map" )){
	setWorkingStatus(false, "Get Subregion Data Failed");
	printMessage("Map File Already Loaded or Name is null");
	return;
      }
      currentLevel0MapName = mapName;
      try{
	currentLevel0MapObject =
	  new MapObject(currentLevel0MapName, mapEditorData, nxdat, nydat, nzdat);
	workingMapObject = currentLevel0MapObject;
	mapDirectoryString = currentLevel0MapObject.getMapName() + fileSeparator;
	getWorkingMapData();
      }
      catch( BadArraySizeException baex ){
	setWorkingStatus(false, "Get Subregion Data Failed");
	printMessage("BadArraySizeException Encountered");
	return;
      }

      // Marked unsaved so exit offers to save it.
      currentLevel0MapObject.setSaved(false);
      mapObjectVector.addElement(currentLevel0MapObject);
      currentLevel0MapName = currentLevel0MapObject.getMapName();
      currentLevel0MapIndex = mapObjectVector.size() - 1;
      currentLevel1MapObject = null;
      currentLevel1MapName = null;
      currentLevel1MapIndex = -1;
      currentLevel2MapObject = null;
      currentLevel2MapName = null;
      currentLevel2MapIndex = -1;

      buildMapLists();

      // Column copies follow the same 0..8 order as in getAllData.
      kxx = new Double[nndat];
      kxy = new Double[nndat];
      kxz = new Double[nndat];
      kyx = new Double[nndat];
      kyy = new Double[nndat];
      kyz = new Double[nndat];
      kzx = new Double[nndat];
      kzy = new Double[nndat];
      kzz = new Double[nndat];
      for( int i=0; i<nndat; i++){
        kxx[i] = mapEditorData[i][0];
        kxy[i] = mapEditorData[i][1];
        kxz[i] = mapEditorData[i][2];
        kyx[i] = mapEditorData[i][3];
        kyy[i] = mapEditorData[i][4];
        kyz[i] = mapEditorData[i][5];
        kzx[i] = mapEditorData[i][6];
        kzy[i] = mapEditorData[i][7];
        kzz[i] = mapEditorData[i][8];
      }
      xhetGridTextField.setText(new Integer(nxdat).toString());
      yhetGridTextField.setText(new Integer(nydat).toString());
      zhetGridTextField.setText(new Integer(nzdat).toString());
      // set the remaining flags and return
      homogenizationDone = false;
      setWorkingStatus(false, "Got Subregion Data");
    }
    else{
      setWorkingStatus(false, "Get Subregion Data Failed");
      printMessage("Name Input Error - Name Input Aborted");
    }
  }


  /**
     Transfers the set of data from the working MapObject.
   */

  public boolean getWorkingMapData(){
    // Returns false for a null working map or any zero or negative dimension; counts read before
    // the failing one are already stored, while data and the text fields keep their old values.
    if(workingMapObject == null) return false;

    // Counts are read in x, y, z order and each is checked as soon as it is read.
    nxdat = workingMapObject.getNumberOfXBlocks();
    if( nxdat <= 0) return false;
    nydat = workingMapObject.getNumberOfYBlocks();
    if( nydat <= 0) return false;
    nzdat = workingMapObject.getNumberOfZBlocks();
    if( nzdat <= 0) return false;
    xhetGridTextField.setText(new Integer(nxdat).toString());
    yhetGridTextField.setText(new Integer(nydat).toString());
    zhetGridTextField.setText(new Integer(nzdat).toString());
    // Takes the map's own array; returns true even when that is null, with dataSetLoaded recording
    // the difference.
    data = workingMapObject.getData();
    if(data != null)
      dataSetLoaded = true;
    else
      dataSetLoaded = false;
    return true;
  }

  /**
     Homogenizes the working map: the heterogeneous blocks are split into
     nxhom x nyhom x nzhom sets, and each set is averaged by the object
     chosen in the homogenization mask, with up to maxThreads averaging
     objects running at the same time.
   */

  public boolean homogenize(boolean showOutput, boolean showMessages, boolean showStatus){

    // get dimensions

    if(!getWorkingMapData()){
      // Callers such as batchHomogenize pass false flags to run this without dialogs or status
      // text.
      dataSetLoaded = false;
      if(showStatus)
	setWorkingStatus(false, "Homogenization Failed: No Data");
      if(showMessages)
	printMessage("Null Data: Get Data From the MapEditor or Load A Map");
      return false;
    }
    if(showStatus)
      setWorkingStatus(true, "Homogenization In Progress");

    // allValuesOK drops to 0 when any averaging object reports a bad value; the run still finishes
    // and fills hdata, but returns false.
    int slot = 0, allValuesOK=1;
    // Fixed pool of maxThreads slots; threadFree marks which slots can take the next averaging
    // object.
    AverageObject [] averageObjects = new AverageObject[maxThreads];
    boolean [] threadFree = new boolean[maxThreads];
    // getInput reparses every field, including the heterogeneous counts that getWorkingMapData
    // just wrote, and sets nnhom.
    getInput();
    if(homogenizationMethod<0){
      if(showStatus)
	setWorkingStatus(false, "Homogenization Failed: No Homogenization Method Chosen");
      if(showMessages)
	printMessage("Choose a Homogenization Method");
      return false;
    }
    // test input to make sure no. hom blocks divides evenly into no. of het blocks

    if(!testInput()){
      if(showStatus)
	setWorkingStatus(false, "Homogenization Failed: Bad Input");
      if(showMessages)
	printMessage("Something wrong in the homogenization input");
      return false;
    }

    if(showOutput)
      outputTextArea.setText( "Homogenized Process Started.......\n" );
    // nxh, nyh, and nzh are the numbers of blocks in each
    //  homogenized set (total of nnhom).
    //  ndh is the total number in the set.

    int nxh = nxdat/nxhom;
    // With nxdat 8, nydat 6, nzdat 1 and a 2 x 3 x 1 homogeneous grid, nxh 4, nyh 2 and nzh 1, so
    // nh 8 and each set's buffer has ndh 8 rows.
    int nyh = nydat/nyhom;
    int nzh = nzdat/nzhom;
    int nh  = nxh*nyh;
    int ndh = nh*nzh;

    // allocate space for the homogeneous distribution

    hdata = new Double[nnhom][9];
    // Every hdata row starts with nine nulls and every doneVector entry false; a set whose object
    // is never collected keeps nulls.
    doneVector = new boolean[nnhom];
    for (int i = 0; i < nnhom; i++) {
      doneVector[i] = false;
      for(int  j = 0; j < 9; j++)
	hdata[i][j] = null;
    }

    // setHomogenizationMask reallocates the mask and, for list row 0, opens the mask dialog on
    // each call.
    homogenizationMask = new int[nnhom];
    setHomogenizationMask();
    // The mask test prints its own message, so only the status line is set here.
    if(!testHomogenizationMask()){
      if(showStatus)
	setWorkingStatus(false, "Homogenization Failed: Homogenization Mask Wrong");
      return false;
    }
    for(int i = 0; i < maxThreads; i++)
      threadFree[i] = true;
    moreHomogenizationCells = true;
    int ii = 0;   // number of averaging objects started and not yet collected
    // ihk is the 1-based set number with x fastest, then y, then z; k, j and i are its 1-based
    // coordinates on the homogeneous grid.
    for (int ihk = 1; ihk <= nnhom; ihk++) {
      // Fresh buffer per set, since each averaging object keeps the array it was given.
      Double [][] htemp = new Double[ndh][9];
      // With nxhom 2 and nyhom 3 (nxnyhom 6), ihk 5 gives k = 4/6 + 1 = 1, kj 4, j = 4/2 + 1 = 3
      // and i = 5 - 2*2 = 1.
      int k = (ihk-1)/nxnyhom + 1;
      int kj = ihk - 1 - (k-1)*nxnyhom;
      int j  = (kj)/nxhom + 1;
      int i = ihk - (j-1)*nxhom - (k-1)*nxnyhom;
      if(showOutput){
	String outstring =
	  "\nStarting block: " + ihk + "   i = " + i + "   j = " + j + "   k = " + k + " .............";
	outputTextArea.append( outstring );
	outputTextArea.setCaretPosition( 10000000 );
      }
      int brk = (k-1)*nxnydat;
      int bjk = (j-1)*nxdat;
      for (int kh = 1; kh <= nzh; kh++ ) {
        // kk is the zero-based z layer in the full map, kjhk the buffer offset of that layer
        // within the set, and bhk the data offset of the layer.
        int kk = kh - 1 + (k-1)*nzh;
        int kjhk = (kh-1)*nh;
        int bjh = (j-1)*nyh;
        int bhk = kk*nxdat*nydat;
        for (int jh = 1; jh <= nyh; jh++) {
          int jj = jh - 1 + bjh;
	  // jkhkj is the buffer row of the first block in the set row, and ibhkj the data row of the
	  // same block: x offset (i-1)*nxh plus the layer plus jj*nxdat.
	  int jkhkj = kjhk + (jh-1)*nxh;
	  // For nxdat 8, nydat 6, nxh 4, nyh 2 and set i 2, j 3, k 1: bjh 4, so the first jj is 4, and
	  // ibhkj = 4 + 0 + 32 = 36, the block at zero-based x 4, y 4, copied to buffer row 0.
	  int ibhkj = (i-1)*nxh + bhk + jj*nxdat;
          for (int ih = 1; ih <= nxh; ih++ ) {
            int ijkhkj = ih + jkhkj - 1;
            int iijkhkj = ih + ibhkj - 1;
	    // All nine tensor entries of each block are copied, keeping x fastest, then y, then z
	    // inside the buffer.
	    for(int ik = 0; ik < 9; ik++)
	      htemp[ijkhkj][ik] = data[iijkhkj][ik];
	  }
	}
      }

      // start homogenization in a thread
      
      for(int t = 0; t < maxThreads; t++)
        if(threadFree[t]){
          // ii counts the occupied slots, and the wait loop below holds it under maxThreads before
          // the next set starts, so a free slot is always found here.
          slot = t;
	  // The slot is taken before the object is built and freed again in the catch below if
	  // construction fails.
	  threadFree[slot] = false;
          break;
        }

      // homogenizationMask[ihk-1] selects the averaging object for this block

      try{
	// Cleared so a failed construction leaves an empty slot that the collection loops skip.
	averageObjects[slot] = null;
	// The mask value v of a set chooses the averaging object in the order of the methods list,
	// entry v-1: 1 arithmetic, 2 harmonic, 3 geometric, 4 the 2D periodic wavelet, up to 9.
	switch(homogenizationMask[ihk-1]){
	case ARITHMETIC:
	  averageObjects[slot] = new ArithmeticAverage(htemp, nxh, nyh, nzh, ihk-1);
	  break;
	case HARMONIC:
	  averageObjects[slot] = new HarmonicAverage(htemp, nxh, nyh, nzh, ihk-1);
	  break;
	case GEOMETRIC:
	  averageObjects[slot] = new GeometricAverage(htemp, nxh, nyh, nzh, ihk-1);
	  break;
	case PERIODIC_HOMOGENIZATION:
	  averageObjects[slot] = new PeriodicWaveletAverage2D(htemp, nxh, nyh, nzh, ihk-1);
	  break;
	case APERIODIC_HOMOGENIZATION:
	  averageObjects[slot] = new THLBCodeAverage(htemp, nxh, nyh, nzh, ihk-1);
	  break;
	case 6:
	  averageObjects[slot] = new HomCodeAverage(htemp, nxh, nyh, nzh, ihk-1);
	  break;	  
	case 7:
	  averageObjects[slot] = new BVidalFracCodePermAverage(htemp, nxh, nyh, nzh, ihk-1);
	  break;
	case 8:
	  averageObjects[slot] = new BVidalFracCodeDispAverage(htemp, nxh, nyh, nzh, ihk-1);
	  break;
	case 9:
	  averageObjects[slot] = new AperiodicWaveletAverage2D(htemp, nxh, nyh, nzh, ihk-1);
	  break;
	default:
	  if(showStatus)
	    setWorkingStatus(false, "Homogenization Failed: Invalid Homogenization Method");
	  if(showMessages)
	    printMessage("Invalid homogenization method in block " + ihk);
	  return false;
	}
	// ii counts only objects built successfully; after a BadArraySizeException the set is skipped,
	// its hdata row stays null and its doneVector entry false.
	ii++;
     }
      catch(BadArraySizeException baex){
	threadFree[slot] = true;
	System.out.println("Bad Array Size Exception");
      }
      // Prints the method name only for mask values inside 1..methods.length, which
      // testHomogenizationMask has already required.
      if(showOutput && homogenizationMask[ihk-1]>0 && homogenizationMask[ihk-1]<= methods.length){
	String outstring =
	  "\n    Homogenization Method: " + methods[homogenizationMask[ihk-1]-1] + " .............";
	outputTextArea.append(outstring);
	outputTextArea.setCaretPosition( 10000000 );
      }
      // While maxThreads objects are outstanding, this polls every 100 ms. A finished object's
      // nine values are copied into hdata at its tag, which is the set number minus one given to
      // its constructor. The object is then taken out of its slot, which is freed, and doneVector
      // marks that row, so each object is collected once.
      while(ii>=maxThreads){
	// The sleep comes before each scan of the slots, so even a finished object waits at least 100
	// ms to be collected.
	try{
	  Thread.sleep(100);
	  for(int t = 0; t < maxThreads; t++)
	    if(averageObjects[t] != null){
	      if(averageObjects[t].getStatus()){
		int ti = averageObjects[t].getTag();
		Double [] val = averageObjects[t].getDoubleValue();
		for(int m=0; m<9; m++)
		  hdata[ti][m] = val[m];
		if(!averageObjects[t].isValueOK())
		  allValuesOK = 0;
		threadFree[t] = true;
		doneVector[ti] = true;
		averageObjects[t] = null;
		ii--;
	      }
	    }
	}
	catch(InterruptedException ie){
	  break;
	}
      }
      // A one second pause after every set, so a run over nnhom sets takes at least nnhom seconds.
      try {
	Thread.sleep(1000);
      }catch(InterruptedException ie){}
    }
    // Drains the remaining objects after the last set has started, using the same collection steps
    // as the loop above.
    while (ii > 0){
      try{
	Thread.sleep(100);
	for(int i = 0; i < maxThreads; i++)
	  if(averageObjects[i] != null){
	    if(averageObjects[i].getStatus()){
	      int ti = averageObjects[i].getTag();
	      Double [] val = averageObjects[i].getDoubleValue();
	      for(int m=0; m<9; m++)
		hdata[ti][m] = val[m];
	      if(!averageObjects[i].isValueOK())
		allValuesOK = 0;
	      threadFree[i] = true;
	      doneVector[ti] = true;
	      averageObjects[i] = null;
	      ii--;
	    }
	  }
      }catch(InterruptedException ie){
	break;
      }
      try {
	Thread.sleep(100);
      }
      catch (InterruptedException e){}
    }
    // Set once collection ends, whether or not every value was reported as valid.
    homogenizationDone = true;
    if(showStatus)
      setWorkingStatus(false, "Homogenization Done");
    // This status update runs even when showStatus is false.
    if(allValuesOK == 0){
      setWorkingStatus(false, "Homogenization Failed");
      return false;
    }
    return true;
  }

  /**
     Stores the homogenization result as a map associated with the
     working map object in the current map object hierarchy
   */

  public void keepHomogenizationResult(){
    // Named result maps are attached to the working map, so homogenizing a level 1 map adds a
    // level 2 entry.
    Object obj = null;
    MapNameInputDialog mapNameInputDialog =
      new MapNameInputDialog(this);
    mapNameInputDialog.show();
    if(mapNameInputDialog.getState()){
      String mapName = mapNameInputDialog.getMapName();
      if( mapName == null ){
	setWorkingStatus(false, "Homogenization Failed: No Map Name Specified");
	printMessage("Name Input Error - Name Is Null");
	return;
      }
      try{
	// The map gets nxhom x nyhom x nzhom blocks with the nine hdata columns as its values.
	MapObject mapObject =
	  new MapObject(mapName, hdata, nxhom, nyhom, nzhom);
	workingMapObject.addAssociatedMap(mapObject);
      }
      catch(BadArraySizeException baex){
	setWorkingStatus(false, "Homogenization Failed: Bad Array Size");
	printMessage("BadArraySizeException Encountered");
	return;
      }
      // Rebuilds the lists so the new associated map appears under the working map.
      buildMapLists();
    }
    else{
      setWorkingStatus(false, "Homogenization Failed: Name Input Error");
      printMessage("Name Input Error - Name Input Aborted");
    }
  }

  /**
     Stores the elliptic solution and the flux fields as maps associated
     with the working map object.
   */

  public void keepEllipticSolutionResult(){
    // Needs both a working map and a solver object; otherwise nothing is stored.
    if(workingMapObject == null) return;
    if(ermfe == null) return;
    String mapName = workingMapObject.getMapName();
    // The maps of an earlier solve are dropped, so getAssociatedMap finds the latest ones.
    Vector maps = workingMapObject.getAssociatedMaps();
    // Walks backward so removeElementAt does not shift entries still to be checked.
    for(int i = (maps == null) ? -1 : maps.size() - 1; i >= 0; i--)
      if(testForEllipticFilename(((MapObject)maps.get(i)).getMapName())) maps.removeElementAt(i);

    int nble,mble;

    // Block counts come from the solver object, not from the working map.
    nble = ermfe.getNumberOfXBlocks();
    mble = ermfe.getNumberOfYBlocks();
    int pble = ermfe.getNumberOfZBlocks();

    try{
      // ellipsol has one row per block; its map uses the solver's nble x mble x pble grid.
      MapObject mapObject =
	new MapObject("ellipsol", ellipsol, nble, mble, pble);
      workingMapObject.addAssociatedMap(mapObject);
      // The lists are rebuilt after each add, so a failure on a later map leaves the earlier ones
      // attached and shown.
      buildMapLists();
    }
    catch(BadArraySizeException baex){
      setWorkingStatus(false, "keepEllipticSolution Failed: Ellipsol Save");
      printMessage("BadArraySizeException Encountered");
      return;
    }
    try{
      // The x flux has one more entry across x, e.g. a 4 x 3 x 1 grid gives 5 * 3 * 1 = 15 rows.
      MapObject mapObject =
	  new MapObject("ellipxflux", ellipxflux, nble+1, mble, pble);
      workingMapObject.addAssociatedMap(mapObject);
      buildMapLists();
    }
    catch(BadArraySizeException baex){
      setWorkingStatus(false, "keepEllipticSolution Failed: Gradient Save");
      printMessage("BadArraySizeException Encountered");
      return;
    }
    try{
      // The y flux grid is one larger in y.
      MapObject mapObject =
	  new MapObject("ellipyflux", ellipyflux, nble, mble+1, pble);
      workingMapObject.addAssociatedMap(mapObject);
      buildMapLists();
    }
    catch(BadArraySizeException baex){
      setWorkingStatus(false, "keepEllipticSolution Failed: Gradient Save");
      printMessage("BadArraySizeException Encountered");
      return;
    }
    try{
      // The z flux grid is one larger in z.
      MapObject mapObject =
	  new MapObject("ellipzflux", ellipzflux, nble, mble, pble+1);
      workingMapObject.addAssociatedMap(mapObject);
      buildMapLists();
    }
    catch(BadArraySizeException baex){
      setWorkingStatus(false, "keepEllipticSolution Failed: Gradient Save");
      printMessage("BadArraySizeException Encountered");
      return;
    }
  }

  /**
     Lets the user choose the boundary condition type of the elliptic problem.
   */

  public void setEllipticProblemData(){
      // The dialog starts with the current bcType; only a confirmed dialog replaces it, and the
      // value takes effect on the next solve and flow start.
      EllipticProblemDataInputDialog epdid = new EllipticProblemDataInputDialog(this, 0, 0);
      epdid.setEllipticProblemData(bcType);
      epdid.show();
      if(epdid.getState())
          bcType = epdid.getEllipticProblemData();
  } 

  /**
     Homogenizes all maps in a (batch) directory with the current
     homogenization input.
   */

  public void batchHomogenize(boolean showOutput, boolean showMessages, boolean showStatus){
    // Clears the output area and writes the batch header before anything else.
    outputBatchInstructions();
    if(showStatus)
      setWorkingStatus(true, "Batch Homogenization Working");

    // Method, grid counts and nnhom come from the current fields, and every file is homogenized
    // with them.
    getInput();
    homogenizationMask = new int[nnhom];
    // setHomogenizationMask sets nmethods, so it has to run before the range test below; for list
    // row 0 it opens the mask dialog here.
    setHomogenizationMask();
    // Accepts list rows 0..nmethods; -1 means nothing is selected.
    if(homogenizationMethod<0 || homogenizationMethod >nmethods){
      if(showStatus)
	setWorkingStatus(false, "Batch Homogenization Failed: no homogenization method set ");
      printMessage("Batch Homogenization Failed: no homogenization method set");
      return;
    }
    if(!testHomogenizationMask()){
      if(showStatus)
	setWorkingStatus(false, "Batch Homogenization Failed: Homogenization Mask Wrong");
      printMessage("Batch Homogenization Failed: Homogenization Mask Wrong");
      return;
    }

    // first thing to do is select the file - get the directory name

    FileDialog fd = new FileDialog(this);
    fd.show();
    String dirString = fd.getDirectory();
    if(dirString == null){
      if(showStatus)
	setWorkingStatus(false, "Batch Homogenization Failed: null directory string");
      if(showMessages)
	printMessage("Null Directory String In Batch Homogenization");
      return;
    }
    File dirFile = new File( dirString );
    if(!dirFile.exists()){
      if(showStatus)
	setWorkingStatus(false, "Batch Homogenization Failed: null directory");
      if(showMessages)
	printMessage("Null Directory In Batch Homogenization");
      return;
    }
    if(!dirFile.isDirectory()){
      if(showStatus)
	setWorkingStatus(false, "Batch Homogenization Failed: not a directory");
      if(showMessages)
	printMessage("File Is Not A Directory In Batch Homogenization");
      return;
    }

    // Every name in the folder is tried in list order; entries that do not load are reported as
    // failed lines.
    String [] dirFileList = dirFile.list();
    if(dirFileList == null){
      if(showStatus)
	setWorkingStatus(false, "Batch Homogenization Failed: no files in directory");
      if(showMessages)
	printMessage("No Files In Directory In Batch Homogenization");
      return;
    }
    int size = dirFileList.length;
    if(size <= 0){
      if(showStatus)
	setWorkingStatus(false, "Batch Homogenization Failed: no files in directory");
      if(showMessages)
	printMessage("No Files In Directory In Batch Homogenization");
      return;
    }
    // One batch MapObject is built up front and reused for every file.
    MapObject mapObject = null;
    try{
      mapObject = new MapObject();
    }
    catch(BadArraySizeException baex ){
      if(showStatus)
	setWorkingStatus(false, "Batch Homogenization Failed: mapObject creation failed");
      if(showMessages)
	printMessage("Batch Homogeniation Failed: " + baex.toString());
      return;
    }
    mapObject.setMapName("batchMapObject");
    // The user's working map is put back after the loop.
    MapObject selectedMapObject = workingMapObject;
    boolean status = false;

    for(int i = 0; i < size; i++){
      String resultingOutputString = "";
      if(showStatus)
	setWorkingStatus(true, "Batch Homogenization On: " + dirFileList[i]);
      // One MapObject is reused for every file. Each loadMap replaces its content, and it becomes
      // the working map before homogenize reads it; the selected map is given back after the loop.
      status = mapObject.loadMap(dirString + fileSeparator + dirFileList[i]);
      if(!status){
	resultingOutputString = dirFileList[i] + ": Homogenization Failed\n";
      }
      else{
	workingMapObject = mapObject;
	getWorkingMapData();
	// Runs with output, dialogs and status off; for list row 0 homogenize still opens the mask
	// dialog once per file.
	status = homogenize(false, false, false);
	if(status){
	  // Only the first homogenized set, hdata[0], is printed: nine entries in three bracketed
	  // rows, each cut to four fraction digits by digitFilter, with null printed for missing
	  // entries.
	  if(hdata != null){
	    resultingOutputString = dirFileList[i] + ": Homogenization Values: "
	                                           + " \n";
	    if(hdata[0][0] != null)
	      resultingOutputString =
		resultingOutputString + "     [ " +
                   digitFilter(hdata[0][0].doubleValue(), 4) + "     ";
	    else
	      resultingOutputString =
		resultingOutputString + "     [ " +
                   "null" + "     ";

	    if(hdata[0][1] != null)
	      resultingOutputString =
		resultingOutputString +
                  digitFilter(hdata[0][1].doubleValue(), 4) + "     ";
	    else
	      resultingOutputString =
		resultingOutputString + "null" + "     ";

	    if(hdata[0][2] != null)
	      resultingOutputString =
		resultingOutputString +
                  digitFilter(hdata[0][2].doubleValue(), 4) + " ]\n";
	    else
	      resultingOutputString =
		resultingOutputString + "null" + " ]\n";

	    if(hdata[0][3] != null)
	      resultingOutputString =
		resultingOutputString + "     [ " +
                   digitFilter(hdata[0][3].doubleValue(), 4) + "     ";
	    else
	      resultingOutputString =
		resultingOutputString + "     [ " +
                   "null" + "     ";

	    if(hdata[0][4] != null)
	      resultingOutputString =
		resultingOutputString +
                  digitFilter(hdata[0][4].doubleValue(), 4) + "     ";
	    else
	      resultingOutputString =
		resultingOutputString + "null" + "     ";

	    if(hdata[0][5] != null)
	      resultingOutputString =
		resultingOutputString +
                  digitFilter(hdata[0][5].doubleValue(), 4) + " ]\n";
	    else
	      resultingOutputString =
		resultingOutputString + "null" + " ]\n";

	    if(hdata[0][6] != null)
	      resultingOutputString =
		resultingOutputString + "     [ " +
                   digitFilter(hdata[0][6].doubleValue(), 4) + "     ";
	    else
	      resultingOutputString =
		resultingOutputString + "     [ " +
                   "null" + "     ";

	    if(hdata[0][7] != null)
	      resultingOutputString =
		resultingOutputString +
                  digitFilter(hdata[0][7].doubleValue(), 4) + "     ";
	    else
	      resultingOutputString =
		resultingOutputString + "null" + "     ";

	    if(hdata[0][8] != null)
	      resultingOutputString =
		resultingOutputString +
                  digitFilter(hdata[0][8].doubleValue(), 4) + " ]\n";
	    else
	      resultingOutputString =
		resultingOutputString + "null" + " ]\n";
	  }
	  else{
	    resultingOutputString =
	      dirFileList[i] + ": Homogenization Values: " + " output null";
	    resultingOutputString += "\n";
	  }
	}
	else{
	  resultingOutputString =
	    dirFileList[i] + ": Homogenization Values: " + " homogenization failed";
	  resultingOutputString += "\n";
	}
      }
      if(showOutput){
	outputTextArea.append( resultingOutputString );    
	outputTextArea.setCaretPosition( 10000000 );
      }
    }
    // Restores the working map and its data, since homogenize left the last batch file loaded.
    workingMapObject = selectedMapObject;
    getWorkingMapData();
    if(showStatus)
      setWorkingStatus(false, "Done With Batch Homogenization");
  }

  /**
     Sets the homogenization mask integer array based on the
     final determination of what homogenization is to be done where.
   */
  
  public void setHomogenizationMask(){
    // nmethods is set here and read by testHomogenizationMask, so this method must run before that
    // test.
    nmethods = methods.length;
    homogenizationMask = new int[nnhom];
    // A row outside 0..nmethods fills the mask with -1, which the test rejects as too small.
    if(homogenizationMethod < 0 ||
       homogenizationMethod > nmethods){
      for(int i = 0; i < nnhom; i++)
	homogenizationMask[i] = -1;
    }
    // List row i for i > 0 becomes mask value i for every set; e.g. row 2, Harmonic Average, gives
    // 2, which is HARMONIC in homogenize.
    if(homogenizationMethod > 0 &&
       homogenizationMethod <= nmethods)
      for(int i = 0; i < nnhom; i++)
	homogenizationMask[i] = homogenizationMethod;
    // Index 0 is the "Set Block By Block" entry. The dialog edits its own zero-filled mask, and its
    // result is shifted up by one, so the dialog works in zero-based method indices while the mask
    // ends up 1-based. If the dialog is cancelled, its edits are dropped, the mask stays all zeros
    // and fails the test.
    if(homogenizationMethod == 0){
      // The dialog gets a fresh zero-filled mask, the method names, DEFAULT_METHOD and the
      // homogeneous grid counts.
      HomogenizationMaskDialog hmd =
	new HomogenizationMaskDialog(applicationFrame,
				     new int[nnhom], methods,
				     DEFAULT_METHOD, nxhom, nyhom, nzhom);
      hmd.show();
      if(hmd.getState()){
	homogenizationMask = hmd.getHomogenizationMask();
	for(int i = 0; i < nnhom; i++)
	  homogenizationMask[i]++;
      }
      hmd.setVisible(false);
      hmd = null;
    }
  }

  /**
     Tests the homogenization mask array to make sure it is in accord with the blocks.
   */

  public boolean testHomogenizationMask(){
    // Checks the mask against the current nnhom and the 1..nmethods range, printing a message on
    // the first problem found.
    if(homogenizationMask == null){
      printMessage("homogenizationMask is null - no mask set");
      return false;
    }
    int n = homogenizationMask.length;
    // A mask built before the grid fields changed has the wrong length, e.g. 6 entries against
    // nnhom 4.
    if(n != nnhom){
      printMessage("homogenizationMask is the wrong size n = " + n + "  nnhom = " + nnhom);
      return false;
    }
    // Every entry must lie in 1..nmethods, so leftover zeros or -1 fill values fail here.
    for(int i = 0; i < nnhom; i++){
      if(homogenizationMask[i] < 1){
	printMessage("homogenization mask value too small:  i = " + i +
		     "   value = " + homogenizationMask[i]);
	return false;
      }
      if(homogenizationMask[i] > nmethods){
	printMessage("homogenization mask value too large:  i = " + i +
		     "   value = " + homogenizationMask[i]);
	return false;
      }
    }
    return true;
  }

  /**
     Computes (or reuses) the elliptic solution and fluxes of the
     working map and adds the map to the comparison list.
   */

  public boolean ellipticSolution(boolean showOutput, boolean showMessages,
				  boolean showStatus){
    // Clears the output area, which the solver object then writes its progress into.
    outputTextArea.setText("\n\n Elliptic Solution Process Output:\n\n");
    // Loads data, counts and grid fields from the working map; this must succeed before anything
    // else.
    if(!getWorkingMapData()){
	if(showStatus)
	    setWorkingStatus(false, "Elliptic Solution Failed: No Data");
	if(showMessages)
	    printMessage("Elliptic Solution Failed: No Data");
	return false;
    }
    
    // first the point source.

    PointSources pointSources = null;
    // Six string settings passed in order to the solver; each flux choice below sets one pair of
    // them to "1.0" and the rest to "0.0".
    String strmapEntry0 = "0.0";
    String strmapEntry1 = "0.0";
    String strmapEntry2 = "0.0";
    String strmapEntry3 = "0.0";
    String strmapEntry4 = "0.0";
    String strmapEntry5 = "0.0";
    
    // show "computing elliptic solution"
    
    setWorkingStatus(true, " Computing Solution of Elliptic Problem");
    
    //  get het. block no's. and mesh data
    
    int nble = workingMapObject.getNumberOfXBlocks();
    // Block counts and grid arrays come from the working map; each grid array is indexed up to its
    // block count, so it holds one more entry than blocks.
    int mble = workingMapObject.getNumberOfYBlocks();
    int pble = workingMapObject.getNumberOfZBlocks();
    double xleft = workingMapObject.getxLeft();
    double xright = workingMapObject.getxRight();
    double yleft = workingMapObject.getyLeft();
    double yright = workingMapObject.getyRight();
    double zleft = workingMapObject.getzLeft();
    double zright = workingMapObject.getzRight();
    double [] xcoord = workingMapObject.getxGrid();
    double [] ycoord = workingMapObject.getyGrid();
    double [] zcoord = workingMapObject.getzGrid();
    
    // ratios of level 0 blocks to working map blocks in x, y, and z
    
    int dx = 1, dy = 1, dz=1;
    // Ratios of level 0 blocks to working map blocks by integer division, e.g. 8 level 0 x blocks
    // over 2 working blocks gives dx 4; a level 0 working map gives 1.
    if(currentLevel0MapObject != null){
      dx = currentLevel0MapObject.getNumberOfXBlocks()/nble;
      dy = currentLevel0MapObject.getNumberOfYBlocks()/mble;
      dz = currentLevel0MapObject.getNumberOfZBlocks()/pble;
    }
    
    // A local bcType string is passed to the solver; the field bcType only chooses which branch
    // sets it.
    String bcType = "SYMBOLIC";
    if(this.bcType.equals("Point Source")){
	
    // create point sources
    
	pointSources = new PointSources();
	// Point-source mode adds a unit source at the first grid corner and a unit sink at the far
	// corner.
	pointSources.addSource(xcoord[0], ycoord[0], zcoord[0], 1.0);
	pointSources.addSource(xcoord[nble], ycoord[mble], zcoord[pble], -1.0);
	bcType = "POINT_SOURCE";
	strmapEntry0 = "0.0";
	strmapEntry1 = "0.0";
	strmapEntry2 = "0.0";
	strmapEntry3 = "0.0";
	strmapEntry4 = "0.0";
	strmapEntry5 = "0.0";
    }
    else if(this.bcType.equals("X Direction Flux")){
        // The flux modes use no point sources and change only the six setting strings.
        pointSources = null;
        bcType = "POINT_SOURCE";
        strmapEntry0 = "1.0";
	strmapEntry1 = "1.0";
	strmapEntry2 = "0.0";
	strmapEntry3 = "0.0";
	strmapEntry4 = "0.0";
	strmapEntry5 = "0.0";
    }
    else if(this.bcType.equals("Y Direction Flux")){
       pointSources = null;
       bcType = "POINT_SOURCE";
       strmapEntry0 = "0.0";
       strmapEntry1 = "0.0";
       strmapEntry2 = "1.0";
       strmapEntry3 = "1.0";
       strmapEntry4 = "0.0";
       strmapEntry5 = "0.0";
    }
    else if(this.bcType.equals("Z Direction Flux")){
       pointSources = null;
       bcType = "POINT_SOURCE";
       strmapEntry0 = "0.0";
       strmapEntry1 = "0.0";
       strmapEntry2 = "0.0";
       strmapEntry3 = "0.0";
       strmapEntry4 = "1.0";
       strmapEntry5 = "1.0";
    }
    
    // now we get the mapdata.
    
    int ndh = workingMapObject.getTotalBlocks();
    // Sizes of the three face arrays, e.g. 4 x 3 x 2 blocks give 5*3*2 = 30 x faces.
    int xFluxData = (nble+1)*mble*pble;
    int yFluxData = nble*(mble+1)*pble;
    int zFluxData = nble*mble*(pble+1);
    // The map's tensor data, rows of nine entries.
    Double [][] mapdata = workingMapObject.getData();
    // Laid out entry by entry: all kxx values of the ndh blocks, then all kxy, and so on, so with
    // ndh 4 positions 4..7 hold kxy of blocks 0..3.
    double [] heterogeneousBlockData = new double[9*ndh];
    
    // converts the Double data into double data
    
    int heterogeneousOffset = 0;
    // The Double entries are unboxed into the flat array one tensor entry at a time.
    for(int k = 0; k < 9; k++){
      for(int i = 0; i < ndh; i++){
	heterogeneousBlockData[ i + heterogeneousOffset ] = 
	  mapdata[i][k];
      }
      heterogeneousOffset += ndh;
    }

    // test to see if an elliptic solution is already present.
        
    boolean answer = true;

    // An existing ellipsol map on the working map makes its arrays the starting point; answer
    // false means they are reused unless the user asks to recompute.
    MapObject t = workingMapObject.getAssociatedMap("ellipsol");
    if(t != null){
      answer = false;
      ellipsol = t.getData();
      if(ellipsol == null){
	answer = true;
      }
      else{
	int n = ellipsol.length;
        MapObject m1 = workingMapObject.getAssociatedMap("ellipxflux");
        if(m1 != null){
          ellipxflux = m1.getData();
	  n = ellipxflux.length;
        }
        MapObject m2 = workingMapObject.getAssociatedMap("ellipyflux");
        if(m2 != null){
          ellipyflux = m2.getData();
	  n = ellipyflux.length;
        }
        MapObject m3 = workingMapObject.getAssociatedMap("ellipzflux");
        if(m3 != null){
          ellipzflux = m3.getData();
	  n = ellipzflux.length;
        }
      }
    }
    // Only asked when a stored solution was found.
    if(!answer)
	answer = askQuestion("Solution has been computed: Recompute?");
    // Declining still builds the solver object below, which then takes the stored arrays instead
    // of solving.
    if(!answer){
        setWorkingStatus(false, "No Elliptic Solution Computed");
    }
    
    // creates the EllipticRectMFEObject to get the solution
    
    try{
	// The last argument, answer, tells the solver whether to compute; the grid is given as the
	// working map's coordinate arrays.
	ermfe = new EllipticRectMFEObject("NUMERIC", null, heterogeneousBlockData,
	                                  bcType, "0.0", null, pointSources,
					  "SYMBOLIC", "NEUMANN",
					  strmapEntry0, strmapEntry1, strmapEntry2,
					  strmapEntry3, strmapEntry4, strmapEntry5,
					  null, null, null, null, null,
					  null, null, null, null, null,
					  null, null, null, null, null,
					  xleft, xright, yleft, yright, zleft, zright,
					  nble, mble, pble, dx, dy, dz,
					  "INPUT ARRAY GRID", "INPUT ARRAY GRID", "INPUT ARRAY GRID",
					  null, null, null, null, null, null,
					  xcoord, ycoord, zcoord,
					  null, null, null,
                                          0.0, 1.0, 1, outputTextArea, answer);
	
	// gets the solution from the elliptic solver if computed
	
	if(answer){
	  // Sizes are read back from the solver object and used for the solution and flux arrays.
	  nble = ermfe.getNumberOfXBlocks();
	  mble = ermfe.getNumberOfYBlocks();
	  pble = ermfe.getNumberOfZBlocks();
	  int block = nble*mble*pble;
	  int xFluxSize = (nble+1)*mble*pble;
	  int yFluxSize = nble*(mble+1)*pble;
	  int zFluxSize = nble*mble*(pble+1);
	  // With a null solution the four arrays keep their earlier contents.
	  double [] s = ermfe.getSolution();
	  // Each solver array is wrapped into one-column Double rows to match the MapObject data
	  // shape.
	  if(s != null){
	    ellipsol = new Double[block][1];
	    for(int i = 0; i < block; i++)
	      ellipsol[i][0] = new Double(s[i]);
	    ellipxflux = new Double[xFluxSize][1];
	    double [] sb = ermfe.getXFlux();
	    for(int i = 0; i < xFluxSize; i++)
	      ellipxflux[i][0] = new Double(sb[i]);
	    ellipyflux = new Double[yFluxSize][1];
	    double [] sc = ermfe.getYFlux();
	    for(int i = 0; i < yFluxSize; i++)
	      ellipyflux[i][0] = new Double(sc[i]);
	    ellipzflux = new Double[zFluxSize][1];
	    double [] sd = ermfe.getZFlux();
	    for(int i = 0; i < zFluxSize; i++)
	      ellipzflux[i][0] = new Double(sd[i]);
	  }
        }
        else{

          // Reuse path: the stored one-column arrays are unwrapped and set on the solver object so
          // images and flow can use them.
          if(ellipsol != null){
	    int n = ellipsol.length;
            double [] s = new double[n];
            for(int i = 0; i < n; i++)
              s[i] = ellipsol[i][0];
            ermfe.setSolution(s);
          }
          if(ellipxflux != null){
	    int n = ellipxflux.length;
            double [] s = new double[n];
            for(int i = 0; i < n; i++)
              s[i] = ellipxflux[i][0];
            ermfe.setXFlux(s);
          }
          if(ellipyflux != null){
	    int n = ellipyflux.length;
            double [] s = new double[n];
            for(int i = 0; i < n; i++)
              s[i] = ellipyflux[i][0];
            ermfe.setYFlux(s);
          }
          if(ellipzflux != null){
	    int n = ellipzflux.length;
            double [] s = new double[n];
            for(int i = 0; i < n; i++)
              s[i] = ellipzflux[i][0];
            ermfe.setZFlux(s);
          }
        }
    }
    catch(WellPosedProblemException wppe){
	// A WellPosedProblemException ends the call with false, before the map is added to the
	// comparison lists.
	setWorkingStatus(false, "Well Posed Exception in Solution Process");
	return false;
    }
    // Both parallel containers are created together on first use.
    if(comparisonMapVector == null)
      comparisonMapVector = new Vector();
    if(comparisonERMFEVector == null)
      comparisonERMFEVector = new Vector();
    // Maps are matched by name, so solving a listed map again keeps its earlier solver object in
    // the comparison set.
    int vsize = comparisonMapVector.size();
    boolean containsMap = false;
    String mapName = workingMapObject.getMapName();
    for(int i = 0; i < vsize; i++)
      if(mapName.equals( ((MapObject)comparisonMapVector.get(i)).getMapName() ) )
	containsMap = true;
    // The map, its solver object and its name are added together, keeping the three containers
    // aligned.
    if(!containsMap){
      comparisonMapVector.add(workingMapObject);
      comparisonERMFEVector.add(ermfe);
      if(graphicsComparisonList != null)
	graphicsComparisonList.add(mapName);
      buildMapLists();
    }
    
    // show "Done computing elliptic solution"
    
    setWorkingStatus(false, "Elliptic Solution Computation Completed");
    
    return true;    
  }

  /**
     Tests for the presence of an elliptical solution that has been computed.
   */

  public boolean testForEllipticSolution(){
    // Checks the solver object and then each array in turn, showing a message for the first one
    // that is null or empty.
    if(ermfe == null){
      printMessage("Elliptic Solver Object is null\n\nClick on the Elliptic Solver button\n\n");
      return false;
    }
    if(ellipsol == null){
      printMessage("Elliptic solution array, ellipsol, is null");
      return false;
    }
    int n = ellipsol.length;
    if(n <= 0){
      printMessage("Elliptic solution array, ellipsol, has zero length.");
      return false;
    }
    if(ellipxflux == null){
      printMessage("Elliptic flux array, ellipxflux, is null");
      return false;
    }
    n = ellipxflux.length;
    if(n <= 0){
      printMessage("Elliptic flux array, ellipxflux, has zero length.");
      return false;
    }
    if(ellipyflux == null){
      printMessage("Elliptic flux array, ellipyflux, is null");
      printMessage("Elliptic Y-Flux Not Computed");
      return false;
    }
    n = ellipyflux.length;
    if(n <= 0){
      printMessage("Elliptic flux array, ellipyflux, has zero length.");
      return false;
    }
    if(ellipzflux == null){
      printMessage("Elliptic flux array, ellipzflux, is null");
      return false;
    }
    n = ellipzflux.length;
    if(n <= 0){
      printMessage("Elliptic flux array, ellipzflux, has zero length.");
      return false;
    }
    return true;

  }


  /**
     Shows the images of the current elliptic solution and flux
     magnitude in a new frame.
   */

  public void showEllipticSolutionImage(){

    // frame holding the solution, flux and flow image panels

    ellipticSolutionFrame = new Frame("Elliptic Solution and Flux Graphics");
    // Three canvases across plus margins: with 256 pixel images the frame is 828 x 356.
    ellipticSolutionFrame.setSize(3*(imageWidth + 20), imageHeight+100);
    solutionDisplayPanel = new Panel();
    solutionDisplayPanel.setLayout(new GridLayout(1,0));
    ellipticGraphicsPanel = new Panel();
    ellipticGraphicsPanel.setLayout(new BorderLayout());
    ellipticGraphicsPanel.setBackground(Color.black);
    ellipticGraphicsPanel.setForeground(Color.white);
    // Reuses the one-slot array if it exists, but always puts a new canvas in slot 0.
    if (ellipsolImageCanvas == null) ellipsolImageCanvas = new ImageCanvas[1];
    ellipsolImageCanvas[0] = new ImageCanvas(imageWidth, imageHeight);
    ellipticSolutionLabel = new Label ("Elliptic Solution", Label.CENTER);
    ellipticSolutionLabel.setBackground(Color.black);
    ellipticSolutionLabel.setForeground(Color.white);
    ellipticGraphicsPanel.add("Center", ellipsolImageCanvas[0]);
    ellipticGraphicsPanel.add("South", ellipticSolutionLabel);
    fluxGraphicsPanel = new Panel();
    fluxGraphicsPanel.setLayout(new BorderLayout());
    fluxGraphicsPanel.setBackground(Color.black);
    fluxGraphicsPanel.setForeground(Color.white);
    ellipfluxImageCanvas = new ImageCanvas[1];
    ellipfluxImageCanvas[0] = new ImageCanvas(imageWidth, imageHeight);
    fluxSolutionLabel = new Label ("Flux Magnitude", Label.CENTER);
    fluxSolutionLabel.setBackground(Color.black);
    fluxSolutionLabel.setForeground(Color.white);
    fluxGraphicsPanel.add("Center", ellipfluxImageCanvas[0]);
    fluxGraphicsPanel.add("South", fluxSolutionLabel);
    flowGraphicsPanel = new Panel();
    flowGraphicsPanel.setLayout(new BorderLayout());
    flowGraphicsPanel.setBackground(Color.black);
    flowGraphicsPanel.setForeground(Color.white);
    flowImageCanvas = new ImageCanvas[1];
    flowImageCanvas[0] = new ImageCanvas(imageWidth, imageHeight);
    flowSolutionLabel = new Label ("Flow Solution", Label.CENTER);
    flowSolutionLabel.setBackground(Color.black);
    flowSolutionLabel.setForeground(Color.white);
    flowGraphicsPanel.add("Center", flowImageCanvas[0]);
    flowGraphicsPanel.add("South", flowSolutionLabel);
    solutionDisplayPanel.add(ellipticGraphicsPanel);
    solutionDisplayPanel.add(fluxGraphicsPanel);
    solutionDisplayPanel.add(flowGraphicsPanel);
    ellipticSolutionFrame.add(solutionDisplayPanel);
    // Placed 40 pixels right and down from this window.
    Point p = getLocation();
    ellipticSolutionFrame.setLocation(new Point((int)p.getX() + 40,
					  (int)p.getY() + 40));

    // The status thread animates while the images are drawn, which can take several seconds.
    setWorkingStatus(true, "Building Elliptic Solution Image");

    // set the image, redraw, pause, and repeat

    ermfe.setImageDimensions(imageWidth, imageHeight);
    // Maps with several z layers show each layer in turn with a 2.5 second pause, first for the
    // solution and then for the flux; with four layers this takes about 20 seconds before the
    // frame appears.
    int nblz = ermfe.getNumberOfZBlocks();
    if(nblz > 1)
      for(int i = 0; i < nblz; i++){
        ellipsolImageCanvas[0].redraw(0, 0, ermfe.getSolPPMImageXY( this, i ));
        try{
          Thread.sleep(2500);
        }
        catch(InterruptedException ie){}
      }
    else
      ellipsolImageCanvas[0].redraw(0, 0, ermfe.getSolPPMImageXY( this, 0 ));

    // The flux magnitude is drawn the same way, layer by layer.
    if(nblz > 1)
      for(int i = 0; i < nblz; i++){
        ellipfluxImageCanvas[0].redraw(0, 0, ermfe.getFluxPPMImageXY( this, i ));
        try{
          Thread.sleep(2500);
        }
        catch(InterruptedException ie){}
      }
    else
      ellipfluxImageCanvas[0].redraw(0, 0, ermfe.getFluxPPMImageXY( this, 0 ));
    setWorkingStatus(false, "Done Building Elliptic Solution Image");
    // The frame is shown only after every layer has been drawn, so the last layer stays on screen.
    ellipticSolutionFrame.show();
    paintAll(ellipticSolutionFrame.getGraphics());

  }


  /**
     Creates the Elliptic Solution Image.
   */

  public void createEllipticSolutionImage(){
    // Writes only layer 0 of the solution to ellip.ppm in the working directory; a missing or
    // untested solution writes nothing.
    if(ermfe == null) return;
    if(!ermfe.testSolution()) return;
    setWorkingStatus(true, "Writing Elliptic Solution Image");
    // The solution and flux writers use the same file name, so whichever runs last leaves its
    // image there.
    File ellipticSolutionFile = new File("ellip.ppm");
    ermfe.writeSolPPMImageXY( this, 0, ellipticSolutionFile );
    setWorkingStatus(false, "Done Writing Elliptic Solution Image");
  }

  /**
     Creates the Elliptic Flux Image.
   */

  public void createEllipticFluxImage(){
    // Writes layer 0 of the flux image to ellip.ppm, the same name the solution writer uses.
    if(ermfe == null) return;
    if(!ermfe.testSolution()) return;
    setWorkingStatus(true, "Writing Elliptic Flux Image");
    // Same file name as createEllipticSolutionImage.
    File ellipticSolutionFile = new File("ellip.ppm");
    ermfe.writeFluxPPMImageXY( this, 0, ellipticSolutionFile );
    setWorkingStatus(false, "Done Writing Elliptic Flux Image");
  }


  /**
     Sets up the upwind saturation (flow) objects for the displayed
     elliptic solution or for the displayed comparison solutions.
   */

  public void flowSolution(){
    // Does nothing unless one of the two image frames is showing; the single frame takes priority.
    if(ellipticSolutionShowing){
      // One flow object, driven by the current solver's fluxes.
      upwindSaturationObjects = new UpwindSaturationObject[1];
      ermfe.setImageDimensions( imageWidth, imageHeight );
      int nble = ermfe.getNumberOfXBlocks();
      int mble = ermfe.getNumberOfYBlocks();
      int pble = ermfe.getNumberOfZBlocks();
      int xFluxSize = (nble+1)*mble*pble;
      int yFluxSize = nble*(mble+1)*pble;
      int zFluxSize = nble*mble*(pble+1);
      // Sizes of the face and block arrays on the solver's grid.
      int pres_size = nble*mble*pble;
      double [] coordX = ermfe.getXGrid();
      double [] coordY = ermfe.getYGrid();
      double [] coordZ = ermfe.getZGrid();
      // The flow starts with no saturation anywhere.
      double [] pres = new double[pres_size];
      // The elliptic fluxes serve as the face velocities of the flow.
      double [] xVel =  ermfe.getXFlux();
      double [] yVel =  ermfe.getYFlux();
      double [] zVel =  ermfe.getZFlux();

      // Default sources: 1.0 at the centre of the first cell and 0.0 at the centre of the last;
      // with x grid {0, 1, 2} these sit at x 0.5 and 1.5.
      PointSources pointSources = new PointSources();
      pointSources.addSource( 0.5*(coordX[1]+coordX[0]), 0.5*(coordY[1]+coordY[0]),
			      0.5*(coordZ[1]+coordZ[0]), 1.0 );
      pointSources.addSource( 0.5*(coordX[nble-1]+coordX[nble]),
			      0.5*(coordY[mble-1]+coordY[mble]),
			      0.5*(coordZ[pble-1]+coordZ[pble]), 0.0 );

      // The field bcType is read here; a flux mode replaces the default sources with one pair per
      // cell row, 1.0 in the first x cell and 0.0 in the last, 2 * mble * pble sources in all.
      if( bcType.equals( "X Direction Flux" )){
        pointSources = new PointSources();
        for( int k=0; k<pble; k++){
          double zVal = 0.5*(coordZ[k]+coordZ[k + 1 ]);
          for( int j=0; j<mble; j++){
            double yVal = 0.5*(coordY[j]+coordY[j + 1 ]);
            pointSources.addSource( 0.5*(coordX[1]   +   coordX[0]),
                       yVal, zVal, 1.0 );
	    pointSources.addSource( 0.5*(coordX[nble-1]+coordX[nble]),yVal, zVal, 0.0 );
          }
        }
      }
      else if( bcType.equals( "Y Direction Flux" )){
        // Y mode places the pairs in the first and last y cells for every x, z column.
        pointSources = new PointSources();
        for( int k=0; k<pble; k++){
          double zVal = 0.5*(coordZ[k]+coordZ[k + 1 ]);
          for( int i=0; i<nble; i++){
            double xVal = 0.5*(coordX[i]+coordX[i + 1 ]);
            pointSources.addSource( xVal, 0.5*(coordY[1]   +   coordY[0]), zVal, 1.0 );
	    pointSources.addSource( xVal, 0.5*(coordY[mble-1]+coordY[mble]), zVal, 0.0 );
          }
        }
      }
      else if( bcType.equals( "Z Direction Flux" )){
       // Z mode places the pairs in the first and last z cells for every x, y column.
       pointSources = new PointSources();
       for( int j=0; j<mble; j++){
         double yVal = 0.5*(coordY[j]+coordY[j + 1 ]);
         for( int i=0; i<nble; i++){
           double xVal = 0.5*(coordX[i]+coordX[i + 1 ]);
           pointSources.addSource( xVal, yVal, 0.5*(coordZ[1]   +   coordZ[0]), 1.0 );
	   pointSources.addSource( xVal, yVal, 0.5*(coordZ[pble-1]+coordZ[pble]), 0.0 );
         }
       }
     }

      // The start button is replaced by the step controls only after the flow object is built.
      try{
	       upwindSaturationObjects[ 0 ] =
	        new UpwindSaturationObject( pres, pointSources,
				  nble,  mble,  pble,
				  coordX,  coordY,  coordZ,
				  xVel,  yVel,  zVel, 1.0, outputTextArea );
	// Swaps the start button for step, step count and stop, as flowSolutionQuit swaps back.
	fsbPanel.removeAll();
	fsbPanel.add( flowSolverStepButton );
	fsbPanel.add( flowSolverStepTextField );
	fsbPanel.add( flowSolverQuitButton );
	paintAll(fsbPanel.getGraphics());
      }
      catch(WellPosedProblemException wppe){
	setWorkingStatus(false, "Well Posed Exception in Solution Process");
	return;
      }
    }
    else if(ellipticSolutionComparisonShowing){
      // Comparison flows follow the comparison list, up to three entries as in the comparison
      // frame.
      if( graphicsComparisonList == null ) return;
      int nels = graphicsComparisonList.getItemCount();
      if( nels <= 0 ) return;
      // Capped at three to match the rows drawn by showEllipticSolutionComparison.
      if( nels > 3 ) nels = 3;
      upwindSaturationObjects = new UpwindSaturationObject[ nels ];

      for(int numberEntry = 0; numberEntry < nels; numberEntry++){

        // The comparison solver objects are taken in list order, so entry n drives
        // flowImageCanvas[n].
        EllipticRectMFEObject el_Ermfe =
          (EllipticRectMFEObject)comparisonERMFEVector.get( numberEntry );
        el_Ermfe.setImageDimensions( imageWidth, imageHeight );
	int nble = el_Ermfe.getNumberOfXBlocks();
        int mble = el_Ermfe.getNumberOfYBlocks();
        int pble = el_Ermfe.getNumberOfZBlocks();
        int xFluxSize = (nble+1)*mble*pble;
        int yFluxSize = nble*(mble+1)*pble;
        int zFluxSize = nble*mble*(pble+1);
        int pres_size = nble*mble*pble;
        double [] coordX = el_Ermfe.getXGrid();
        double [] coordY = el_Ermfe.getYGrid();
        double [] coordZ = el_Ermfe.getZGrid();
        double [] pres = new double[pres_size];
        double [] xVel =  el_Ermfe.getXFlux();
        double [] yVel =  el_Ermfe.getYFlux();
        double [] zVel =  el_Ermfe.getZFlux();

        // Same source rules as the single case, built from each solver's own grid.
        PointSources pointSources = new PointSources();
        pointSources.addSource( 0.5*(coordX[1]+  coordX[0]),
                                0.5*(coordY[1]+  coordY[0]),
                                0.5*(coordZ[1]+  coordZ[0]), 1.0 );
        pointSources.addSource( 0.5*(coordX[nble-1]+coordX[nble]),
		     	        0.5*(coordY[mble-1]+coordY[mble]),
			        0.5*(coordZ[pble-1]+coordZ[pble]), 0.0 );

        if( bcType.equals( "X Direction Flux" )){
          pointSources = new PointSources();
          for( int k=0; k<pble; k++){
            double zVal = 0.5*(coordZ[k]+coordZ[k + 1 ]);
            for( int j=0; j<mble; j++){
              double yVal = 0.5*(coordY[j]+coordY[j + 1 ]);
              pointSources.addSource( 0.5*(coordX[1]   +   coordX[0]),
                         yVal, zVal, 1.0 );
	      pointSources.addSource( 0.5*(coordX[nble-1]+coordX[nble]),yVal, zVal, 0.0 );
            }
          }
        }
        else if( bcType.equals( "Y Direction Flux" )){
          pointSources = new PointSources();
          for( int k=0; k<pble; k++){
            double zVal = 0.5*(coordZ[k]+coordZ[k + 1 ]);
            for( int i=0; i<nble; i++){
              double xVal = 0.5*(coordX[i]+coordX[i + 1 ]);
              pointSources.addSource( xVal, 0.5*(coordY[1]   +   coordY[0]), zVal, 1.0 );
	      pointSources.addSource( xVal, 0.5*(coordY[mble-1]+coordY[mble]), zVal, 0.0 );
            }
          }
        }
        else if( bcType.equals( "Z Direction Flux" )){
         pointSources = new PointSources();
         for( int j=0; j<mble; j++){
           double yVal = 0.5*(coordY[j]+coordY[j + 1 ]);
           for( int i=0; i<nble; i++){
             double xVal = 0.5*(coordX[i]+coordX[i + 1 ]);
             pointSources.addSource( xVal, yVal, 0.5*(coordZ[1]   +   coordZ[0]), 1.0 );
  	   pointSources.addSource( xVal, yVal, 0.5*(coordZ[pble-1]+coordZ[pble]), 0.0 );
           }
         }
       }

        // A failing entry stops the loop, leaving earlier flow objects built and later slots null.
        try{
	  upwindSaturationObjects[ numberEntry ] =
	    new UpwindSaturationObject( pres, pointSources,
				  nble,  mble,  pble,
				  coordX,  coordY,  coordZ,
				  xVel,  yVel,  zVel, 1.0, outputTextArea );
	  fsbPanel.removeAll();
	  fsbPanel.add( flowSolverStepButton );
	  fsbPanel.add( flowSolverStepTextField );
	  fsbPanel.add( flowSolverQuitButton );
	  paintAll(fsbPanel.getGraphics());
        }
        catch(WellPosedProblemException wppe){
	  setWorkingStatus(false, "Well Posed Exception in Solution Process");
	  return;
        }
      }
    }
  }

  /**
     Takes the number of flow solution steps given in the step field,
     using the smallest time step of all flow objects, and then
     redraws the flow images.
   */

  public void flowSolutionStep(){
    // Needs flowSolution to have run; otherwise there is nothing to step.
    if(upwindSaturationObjects == null) return;
    setWorkingStatus(true, "Taking a flow solution step");
    // Falls back to one step if the field text does not parse.
    int numberSteps = 1;
    String tString = flowSolverStepTextField.getText();
    try{
      numberSteps = (new Integer( tString )).intValue();
    }
    catch (NumberFormatException nfe){}
    // One image per flow object; reset to 1 below when the single frame is showing.
    int numberImages = upwindSaturationObjects.length;
    for(int k = 0; k < numberSteps; k++){
      // Every object advances by the smallest time step any of them allows, e.g. 0.02 and 0.05
      // give 0.02, so all comparison flows stay at the same time.
      double deltat = upwindSaturationObjects[0].computeTimeStep();
      for(int i = 1; i < numberImages; i++){
	double ti = upwindSaturationObjects[i].computeTimeStep();
	if(ti < deltat) deltat = ti;
      }
      // The common step is fixed on each object before it takes the step.
      for(int i = 0; i < numberImages; i++){
	upwindSaturationObjects[i].setFixedTimeStep( deltat );
	upwindSaturationObjects[i].takeAStep( true );
      }
    }

    // draw a picture

    if(ellipticSolutionShowing)
      numberImages = 1;
    // Redraws each flow image from its own solver grid; the single frame uses ermfe, the
    // comparison frame the vector entry at the same index.
    for(int numberEntry = 0; numberEntry < numberImages; numberEntry++){
      // Chooses the solver object for this canvas, which fixes the layer count of the drawing.
      EllipticRectMFEObject el_Ermfe = ellipticSolutionShowing ? ermfe :
        (EllipticRectMFEObject)comparisonERMFEVector.get( numberEntry );

	int nble = el_Ermfe.getNumberOfXBlocks();
        int mble = el_Ermfe.getNumberOfYBlocks();
        int pble = el_Ermfe.getNumberOfZBlocks();
        int dataSizeb = nble*mble*pble;

      setWorkingStatus(true, "Building graphics for flow solution step");
      // Several z layers are shown in turn with 2.5 second pauses, as in the solution images.
      if(pble > 1)
      for(int i = 0; i < pble; i++){
	flowImageCanvas[numberEntry].redraw( 0, 0,
	        upwindSaturationObjects[numberEntry].getSolPPMImageXY( this, i ));
        try{
          Thread.sleep(2500);
        }
        catch(InterruptedException ie){}
      }
      else
      flowImageCanvas[numberEntry].redraw( 0, 0,
          upwindSaturationObjects[numberEntry].getSolPPMImageXY( this, 0 ));
    }
    setWorkingStatus(false, "Done with flow solution step");
  }


  /**
     Removes the saturation objects from memory as garbage for
     the garbage collector.
   */

  public void flowSolutionQuit(){
    // Drops the flow objects but keeps the array, so a later step call finds a non-null array.
    int n = 0;
    if(upwindSaturationObjects != null)
      n = upwindSaturationObjects.length;
    for(int i = 0; i < n; i++)
      if(upwindSaturationObjects[i] != null)
	upwindSaturationObjects[i] = null;
    // Restores the single start button in the flow panel.
    fsbPanel.removeAll();
    fsbPanel.add(flowSolverButton);
    paintAll(fsbPanel.getGraphics());
  }

  /**
     Displays currently contained elliptic solutions for comparison in
     another frame.
   */

  public void showEllipticSolutionComparison(){
    // Shows up to three compared maps, one row each, with solution, flux magnitude and flow
    // columns.
    if( graphicsComparisonList == null ) return;
    int nels = graphicsComparisonList.getItemCount();
    if( nels <= 0 ) return;
    // At most three rows, matching the cap in flowSolution.
    if( nels > 3 ) nels = 3;

    // frame with one row of images per compared map

    ellipticSolutionFrame = new Frame("Elliptic Solution and Flux Graphics");
    // Three image columns across and one row per compared map.
    int nGraphsx = 3;
    int nGraphsy = nels;
    // With 256 pixel images and two maps the frame is 828 x 662: 3 * 276 wide and 2 * 306 + 50
    // high.
    int widthGraphics = nGraphsx*(imageWidth + 20);
    int heightGraphics = nGraphsy*(imageHeight + 50) + 50;//add 50 for titles etc.
    ellipticSolutionFrame.setSize(widthGraphics, heightGraphics);
    solutionDisplayPanel = new Panel();
    // One row of three column panels, each column a stack of nels canvases.
    solutionDisplayPanel.setLayout(new GridLayout(1,0));

    //  elliptic solution Graphics Panel

    ellipticGraphicsPanel = new Panel();
    ellipticGraphicsPanel.setLayout(new BorderLayout());
    ellipticGraphicsPanel.setBackground(Color.black);
    ellipticGraphicsPanel.setForeground(Color.white);
    ellipsolCanvasPanel = new Panel();
    ellipsolCanvasPanel.setLayout(new GridLayout(0,1));
    // Fresh canvas arrays sized to nels, so canvas n belongs to comparison entry n.
    ellipsolImageCanvas = new ImageCanvas[nels];
    for(int i = 0; i < nels; i++){
      ellipsolImageCanvas[i] = new ImageCanvas(imageWidth, imageHeight);
      ellipsolCanvasPanel.add(ellipsolImageCanvas[i]);
    }
    ellipticSolutionLabel = new Label ("Elliptic Solution", Label.CENTER);
    ellipticSolutionLabel.setBackground(Color.black);
    ellipticSolutionLabel.setForeground(Color.white);
    ellipticGraphicsPanel.add("Center", ellipsolCanvasPanel);
    ellipticGraphicsPanel.add("South", ellipticSolutionLabel);

    // elliptic flux Magnitude Graphics Panel

    fluxGraphicsPanel = new Panel();
    fluxGraphicsPanel.setLayout(new BorderLayout());
    fluxGraphicsPanel.setBackground(Color.black);
    fluxGraphicsPanel.setForeground(Color.white);
    ellipfluxCanvasPanel = new Panel();
    ellipfluxCanvasPanel.setLayout(new GridLayout(0,1));
    ellipfluxImageCanvas = new ImageCanvas[nels];
    for(int i = 0; i < nels; i++){
      ellipfluxImageCanvas[i] = new ImageCanvas(imageWidth, imageHeight);
      ellipfluxCanvasPanel.add(ellipfluxImageCanvas[i]);
    }
    fluxSolutionLabel = new Label ("Flux Magnitude", Label.CENTER);
    fluxSolutionLabel.setBackground(Color.black);
    fluxSolutionLabel.setForeground(Color.white);
    fluxGraphicsPanel.add("Center", ellipfluxCanvasPanel);
    fluxGraphicsPanel.add("South", fluxSolutionLabel);

    // Flow Graphics Panel

    flowGraphicsPanel = new Panel();
    flowGraphicsPanel.setLayout(new BorderLayout());
    flowGraphicsPanel.setBackground(Color.black);
    flowGraphicsPanel.setForeground(Color.white);
    flowCanvasPanel = new Panel();
    flowCanvasPanel.setLayout(new GridLayout(0,1));
    flowImageCanvas = new ImageCanvas[nels];
    for(int i = 0; i < nels; i++){
      flowImageCanvas[i] = new ImageCanvas(imageWidth, imageHeight);
      flowCanvasPanel.add(flowImageCanvas[i]);
    }
    flowSolutionLabel = new Label ("Flow Solution", Label.CENTER);
    flowSolutionLabel.setBackground(Color.black);
    flowSolutionLabel.setForeground(Color.white);
    flowGraphicsPanel.add("Center", flowCanvasPanel);
    flowGraphicsPanel.add("South", flowSolutionLabel);
    solutionDisplayPanel.add(ellipticGraphicsPanel);
    solutionDisplayPanel.add(fluxGraphicsPanel);
    solutionDisplayPanel.add(flowGraphicsPanel);
    ellipticSolutionFrame.add(solutionDisplayPanel);

    // Placed 40 pixels right and down from this window.
    Point p = getLocation();
    ellipticSolutionFrame.setLocation(new Point((int)p.getX() + 40, (int)p.getY() + 40));
    setWorkingStatus(true, "Building Elliptic Solution Image");

    // set the image, redraw, pause, and repeat

    for(int numberEntry = 0; numberEntry < nels; numberEntry++){
      // Entries are read in list order, which matches comparisonERMFEVector.
      EllipticRectMFEObject el_Ermfe =
        (EllipticRectMFEObject)comparisonERMFEVector.get( numberEntry );
      el_Ermfe.setImageDimensions( imageWidth, imageHeight );
      // Each z layer is drawn in turn and held 2.5 s.
      int nblz = el_Ermfe.getNumberOfZBlocks();
      if(nblz > 1)
      for(int j = 0; j < nblz; j++){
        ellipsolImageCanvas[numberEntry].redraw(0, 0, el_Ermfe.getSolPPMImageXY(this, j));
        try{
          Thread.sleep(2500);
        }
        catch(InterruptedException ie){}
      }
      else
      ellipsolImageCanvas[numberEntry].redraw(0, 0,
			     el_Ermfe.getSolPPMImageXY( this, 0 ));
      if(nblz > 1)
      for(int j = 0; j < nblz; j++){
        ellipfluxImageCanvas[numberEntry].redraw(0, 0,
				el_Ermfe.getFluxPPMImageXY( this, j ));
        try{
          Thread.sleep(2500);
        }
        catch(InterruptedException ie){}
      }
      else
        ellipfluxImageCanvas[numberEntry].redraw(0, 0,
				el_Ermfe.getFluxPPMImageXY( this, 0 ));
    }
    setWorkingStatus(false, "Done Building Elliptic Solution Image");
    // The frame is shown only after every entry and layer has been drawn.
    ellipticSolutionFrame.show();
    paintAll(ellipticSolutionFrame.getGraphics());
  }

  /**
     Loads the map hierarchy chosen by the user into a new MapObject
     and makes it the current level 0 map.  The naming instructions
     are shown in the output area first.
   */

  public boolean loadMap(){

    // Puts the naming rules in the output area before the file dialog opens.
    outputLoadInstructions();
    setWorkingStatus(true, "Loading Map");
    Object identifier = null;
    // The user picks the .map file; its folder and name come back separately.
    FileDialog fd = new FileDialog(this);
    fd.show();
    String mapDirString = fd.getDirectory();
    String mapNameString = fd.getFile();
    // getFile returns null when the dialog is cancelled.
    if(mapNameString == null){
      setWorkingStatus(false, "Map Load Failed - null mapNameString");
      printMessage("No Map File Folder Specified");
      return false;
    }
    // first the input string must be tokenized for names, etc. and
    //   the map name is put into mapNameInput.
    String separatorString = ". " + "\n" + '\t' +'\r' + fileSeparator;
    // Splits on dot, space, newline, tab, carriage return and the file separator.
    StringTokenizer st = new StringTokenizer(mapNameString.trim(), separatorString);
    String mapNameInput = "zztempzz.zzzz"; // strange name
    int nst = st.countTokens();
    // Keeps the last token before the final one, so "elfdata.map" yields "elfdata"; a name with no
    // separator leaves the placeholder.
    for(int i = 0; i < nst - 1; i++){
      mapNameInput = st.nextToken();
    }
    // The chosen file must exist before the name checks run.
    File f = new File( mapDirString, mapNameString );
    if(!f.exists()){
      setWorkingStatus(false, "Map Load Failed - null file f");
      printMessage("Map File Not Found");
      return false;
    }
    // Both checks reduce to the name without its extension, so a map already loaded under
    // "elfdata" is refused.
    if(mapNameConflict( mapNameString )){
      setWorkingStatus(false, "Map Load Failed - map name conflict");
      printMessage("Map File Already Loaded or Name is null");
      return false;

    }
    if(mapNameConflict( mapNameString + ".map" )){
      setWorkingStatus(false, "Map Load Failed - map already loaded");
      printMessage("Map File Already Loaded or Name is null");
      return false;
    }
    // Set before loading, so a failure below still leaves this name behind.
    currentLevel0MapName = mapNameInput;
    MapObject mapObject = null;
    try{
      mapObject = new MapObject();
    }
    catch( BadArraySizeException baex ){
      setWorkingStatus(false, "Map Load Failed - cannot create mapObject");
      printMessage("Map Load Failed: " + baex.toString());
      return false;
    }
    mapObject.setMapName(mapNameInput);
    // loadMaps reads the hierarchy from the name set above; the directory chosen in the dialog is
    // not passed on.
    if(!mapObject.loadMaps()){
      setWorkingStatus(false, "Map Load Failed - loadMaps()");
      printMessage("Map Load Failed");
      return false;
    }

    // The loaded map is appended and becomes level 0 and working map with the lower levels
    // cleared, as in getAllData.
    mapObjectVector.addElement(mapObject);
    currentLevel0MapObject = mapObject;
    currentLevel0MapName = currentLevel0MapObject.getMapName();
    currentLevel0MapIndex = mapObjectVector.size() - 1;
    currentLevel1MapObject = null;
    currentLevel1MapName = null;
    currentLevel1MapIndex = -1;
    currentLevel2MapObject = null;
    currentLevel2MapName = null;
    currentLevel2MapIndex = -1;
    workingMapObject = currentLevel0MapObject;
    // Level 0 maps are addressed under a folder named after the map.
    mapDirectoryString = currentLevel0MapObject.getMapName() + fileSeparator;
    // get the data now.
    getWorkingMapData();
    buildMapLists();
    setWorkingStatus(false, "Done Loading Map");
    return true;
  }

  /**
     Imports a single map file into a new MapObject under a map name
     chosen by the user.
  */

  public boolean importMap(){
    // Unlike loadMap, reads one map file by full path and stores it under a name the user types.
    outputImportInstructions();
    setWorkingStatus(true, "Importing Map");
    Object identifier = null;
    FileDialog fd = new FileDialog(this);
    fd.show();
    String mapDirString = fd.getDirectory();
    String mapNameString = fd.getFile();
    if(mapNameString == null){
      setWorkingStatus(false, "Map Import Failed - null fileString");
      printMessage("No Map File Folder Specified");
      return false;
    }

    // get the file name from the map file name string.
    File f = new File( mapDirString, mapNameString );
    if(!f.exists()){
      setWorkingStatus(false, "Map Import Failed - null file f");
      printMessage("Map File Not Found");
      return false;
    }

    // Asks for the name the imported map will carry in the session.
    MapNameInputDialog mapNameInputDialog =
      new MapNameInputDialog(this);
    mapNameInputDialog.show();
    
    if(mapNameInputDialog.getState()){
      String mapName = mapNameInputDialog.getMapName();
      if( mapName == null ){
	setWorkingStatus(false, "Map Import Failed");
	printMessage("Name Input Error - Name Is Null");
	return false;
      }
      
      // Refused if the name, with any trailing extension dropped, matches a loaded level 0 map.
      if(mapNameConflict( mapName )){
	setWorkingStatus(false, "Map Import Failed - map name conflict");
	printMessage("Map File Already Exists or Name is null");
	return false;

      }
      if(mapNameConflict( mapName + ".map" )){
	setWorkingStatus(false, "Map Import Failed - map already loaded");
	printMessage("Map File Already Import or Name is null");
	return false;
      }
      if(mapName == null){
	setWorkingStatus(false, "Map Import Failed - Null Map Name");
	printMessage("Map File Name is null");
	return false;
      }
      currentLevel0MapName = mapName;
      MapObject mapObject = null;
      try{
	mapObject = new MapObject();
      }
      catch( BadArraySizeException baex ){
	setWorkingStatus(false, "Map Import Failed - can't create mapObject");
	printMessage("Map Import Failed: " + baex.toString());
	return false;
      }
      mapObject.setMapName(mapName);
      // The full path is the dialog folder plus separator plus file name.
      if(!mapObject.loadMap(mapDirString + fileSeparator + mapNameString)){
	setWorkingStatus(false, "Map Import Failed - loadMap()");
	printMessage("Map Import Failed");
	return false;
      }

      // The imported map is appended and becomes level 0 and working map with the lower levels
      // cleared.
      mapObjectVector.addElement(mapObject);
      currentLevel0MapObject = mapObject;
      currentLevel0MapName = currentLevel0MapObject.getMapName();
      currentLevel0MapIndex = mapObjectVector.size() - 1;
      currentLevel1MapObject = null;
      currentLevel1MapName = null;
      currentLevel1MapIndex = -1;
      currentLevel2MapObject = null;
      currentLevel2MapName = null;
      currentLevel2MapIndex = -1;
      workingMapObject = currentLevel0MapObject;
      mapDirectoryString = currentLevel0MapObject.getMapName() + fileSeparator;
      // get the data now.
      getWorkingMapData();
      buildMapLists();
      setWorkingStatus(false, "Done Importing Map");
      return true;
    }
    else{
      setWorkingStatus(false, "Map Import Failed");
      printMessage("Name Input Error - Name Input Aborted");
      return false;
    }
  }

  /**
     Prints out the string in the output area to a file for future
     reference.  The user is prompted by the FileDialog to
     designate the folder path (File) that the map output information
     is to be written to.
  */

  public boolean printOutputArea(){
    // Writes the whole output area text to a file chosen in the file dialog.
    setWorkingStatus(true, "Printing Output Area Information");
    FileDialog fd = new FileDialog(this);
    fd.show();
    String mapDirString = fd.getDirectory();
    String mapNameString = fd.getFile();
    // getFile returns null when the dialog is cancelled.
    if(mapNameString == null){
      setWorkingStatus(false, "Output Area Print - null fileString");
      return false;
    }
    File file = new File( mapDirString, mapNameString );    
    if(file == null){
      setWorkingStatus(false, "Output Area Print Failed - file is null!");
      return false;
    }
    // An existing directory is refused; an existing file is overwritten only after the user
    // agrees.
    if(file.exists()){
      if(file.isDirectory()){
        setWorkingStatus(false, "Output Area Print Failed - file is a directory");
	return false;
      }
      boolean overwrite = askQuestion("File Exists: Overwrite?");
      if(!overwrite){
        setWorkingStatus(false, "Output Area Print Failed - no overwrite!");
	return false;
      }
    }
    String s =  outputTextArea.getText();
    if(s == null){
      setWorkingStatus(false, "Output Area Print Failed - output info null");
      return false;
    }
    try {
      // FileWriter replaces any previous content of the file.
      FileWriter fw = new FileWriter( file );
      try {
	fw.write(s, 0, s.length());
      }
      catch(IOException ioexx) {
	setWorkingStatus(false, "Output Area Print Failed - write failed");
	return false;
      }
      fw.close();
    }
    catch(IOException ioex) {
      setWorkingStatus(false, "Output Area Print Failed - write failed");
      return false;
    }    
    setWorkingStatus(false, "Output Area Print Complete");
    return true;
  }

  /**
     Saves the current level 0 map hierarchy and its maps.
   */

  public boolean saveMap(){
    // Saves only currentLevel0MapObject and the maps under it; other level 0 maps are saved on
    // exit.
    setWorkingStatus(true, "Saving Map");
    if(currentLevel0MapObject == null){
      setWorkingStatus(false, "Map Save Failed - null currentLevel0MapObject");
      printMessage("No Map to Save");
      return false;
    }
    // The hierarchy is written first; a failure stops before any map data is written.
    if(!currentLevel0MapObject.writeMapHierarchy()){
      setWorkingStatus(false, "Map Save Failed - writeMapHierarchy()");
      printMessage("Map Hierarchy Save Failed");
      return false;
    }
    if(!currentLevel0MapObject.writeMaps()){
      setWorkingStatus(false, "Map Save Failed - writeMaps()");
      printMessage("Map Save Failed");
      return false;
    }
    setWorkingStatus(false, "Done Saving Map");
    return true;
  }

  /**
     Export the working map to a file chosen by the user.
   */

  public boolean exportMap(){
    // Writes only the working map, at whatever level it sits, to a single file.
    setWorkingStatus(true, "Export Map");
    if(workingMapObject == null){
      setWorkingStatus(false, "Map Export Failed - null workingMapObject");
      printMessage("No Map to Export");
      return false;
    }
    FileDialog fd = new FileDialog(this);
    fd.show();
    String mapDirString = fd.getDirectory();
    String mapNameString = fd.getFile();
    if(mapNameString == null){
      setWorkingStatus(false, "Map Export Failed - null fileString");
      printMessage("No File Specified");
      return false;
    }
    // An existing file is replaced only after the user agrees.
    File f = new File( mapDirString, mapNameString );
    if(f.exists()){
      boolean overwrite = askQuestion("File Exists: Overwrite?");
      if(!overwrite){
        setWorkingStatus(false, "Map Export Failed - no overwrite!");
	printMessage("Map File Not Overwritten");
	return false;
      }
    }
    // Path is the dialog folder plus separator plus file name.
    if(!workingMapObject.writeMap(mapDirString + fileSeparator + mapNameString )){
      setWorkingStatus(false, "Map Export Failed - writeMap()");
      printMessage("Map Export Failed");
      return false;
    }
    setWorkingStatus(false, "Done Exporting Map");
    return true;
  }

  /**
     Tests to see if the a new map being entered has a name identical
     to another that is already in place.
   */

  public boolean mapNameConflict(String mapNameString){
    // Returns true, meaning conflict, for null or empty input so callers refuse such names.
    if(mapNameString == null ) return true;
    if(mapNameString.equals("")) return true;
    // Same separators as loadMap, so "elf.map" reduces to "elf" and "elf.map.old" to "map"; a name
    // with one token is compared whole.
    StringTokenizer st =
      new StringTokenizer(mapNameString.trim(), ". " + "\n" + '\t' +'\r' + fileSeparator);

    int nst = st.countTokens();
    String tempString = mapNameString;
    for(int i = 0; i < nst - 1; i++){
      tempString = st.nextToken();
    }
    // With no loaded maps there is nothing to clash with.
    if(mapObjectVector == null) return false;
    int vectorSize = mapObjectVector.size();
    if(vectorSize <= 0) return false;
    // Only level 0 names are compared, trimmed on both sides.
    for(int i = 0; i < vectorSize; i++){
      MapObject tempMapObject = (MapObject)mapObjectVector.get(i);
      String tempmapNameString = tempMapObject.getMapName();
      if(tempmapNameString != null)
	if(tempString.trim().equals(tempmapNameString.trim()))  return true;
    }
    return false;
  }

  /**
     Outputs instructions to the user as to how to load a map should
     the choose to do so with the correct map file names.
   */

  public void outputLoadInstructions(){
    // Replaces the output area text with the folder and file naming rule that loadMap relies on.
    outputTextArea.setText(
      "Choose a folder and file so that:\n\n" +
      "  Folder is:        mapname\n" +
      "  File is:          mapname.map\n\n" +
      "  For Example:\n\n" +
      "  Folder is:        elfdata\n" +
      "  File is:          elfdata.map\n\n" +
      "The JHomogenizer expects this naming convention!");
    // The oversize caret position is clamped to the text end, which scrolls the area to the
    // bottom.
    outputTextArea.setCaretPosition( 10000000 );
  }

  /**
     Outputs the batch homogenization header to the output area.
   */

  public void outputBatchInstructions(){
    // Replaces the output area text at the start of each batch run.
    outputTextArea.setText( "Working on Batch Homogenization.\n\n");
  }

  /**
     Outputs the map import instructions to the output area.
   */

  public void outputImportInstructions(){
    // Replaces the output area text at the start of each import.
    outputTextArea.setText( "Choose a folder and file to import:\n\n");
  }

  /**
     Displays all current values in the map.
   */

  public void displayValues(Double [][] values, int nx, int ny, int nz, int displayMode){

    // Returns without output when there are no values.
    if(values == null){
      String s = "\n  Input values null - no output";
      return;
    }
    int ntot = nx*ny*nz;
    // More than 25 blocks needs a yes from the user before anything is printed.
    if(ntot>25){
      String questionString =
	"\nThere are " + ntot + " blocks in current map - display?";
      if(!askQuestion(questionString)) return;
    }
    // Returns silently when the row count does not match nx*ny*nz or rows do not have nine
    // entries.
    if(ntot != values.length) return;
    if(values[0].length != 9) return;

    outputTextArea.setText("\nSelected Map Values\n");
    // Prints each block's 1-based index with ival and jval, then its tensor in three rows, four
    // fraction digits per entry.
    for(int i = 0; i < ntot; i++){
      // jval counts x rows across all layers: with nx 4 and ny 2, block i 9 gives jval 3 and ival
      // 1.
      int jv = i/nx + 1;
      int iv = i - (jv-1)*nx;
      String s = "\nBlock: ind = " + (i + 1)
	                   + "  ival= " +
	                   iv + "  jval= " + jv + "\n";
      outputTextArea.append( s );
      outputTextArea.setCaretPosition( 10000000 );
      // Mode 1 also prints each block's averaging method from the mask; the Display Values button
      // passes 0.
      if(displayMode == 1)
	if(methods != null && homogenizationMask != null){
	  s = "";
	  int hl = homogenizationMask.length;
	  s = "\nMethod of Averaging: ";
	  if(i< hl)s = s + methods[homogenizationMask[i]-1];
	  outputTextArea.append(s);
	  outputTextArea.setCaretPosition( 10000000 );	
	}
      // Entries that are null print as "null".
      if(values[i] != null){
	String s1 = "null", s2 = "null", s3 = "null";	
	if(values[i][0] != null) s1 = digitFilter(values[i][0], 4);
	if(values[i][1] != null) s2 = digitFilter(values[i][1], 4);
	if(values[i][2] != null) s3 = digitFilter(values[i][2], 4);
	s = "\n" + "\n txx= " + s1 + "\t\ttxy= " + s2 +
	  "\t\ttxz= " + s3 +
	  "\n";
	outputTextArea.append(s);
	outputTextArea.setCaretPosition( 10000000 );
	s1 = "null"; s2 = "null"; s3 = "null";	
	if(values[i][3] != null) s1 = digitFilter(values[i][3],4);
	if(values[i][4] != null) s2 = digitFilter(values[i][4],4);
	if(values[i][5] != null) s3 = digitFilter(values[i][5],4);
	s = "\n" + "\ttyx= " + s1 + "\t\ttyy= " + s2 + "\t\ttyz= " + s3 +
	  "\n";
	outputTextArea.append(s);
	s1 = "null"; s2 = "null"; s3 = "null";
	outputTextArea.setCaretPosition( 10000000 );
	if(values[i][6] != null) s1 = digitFilter(values[i][6],4);
	if(values[i][7] != null) s2 = digitFilter(values[i][7],4);
	if(values[i][8] != null) s3 = digitFilter(values[i][8],4);
	s = "\n" + "\ttzx= " + s1 + "\t\ttzy= " + s2 + "\t\ttzz= " + s3 +
	  "\n";
	outputTextArea.append(s);
	outputTextArea.setCaretPosition( 10000000 );
      }
    }
  }

  /**
     Exit from The JHomogenizer
   */

  public void exit(){
    // The first unsaved map asks the user, and choosing save-all there writes the remaining
    // unsaved maps without asking. Declining either cancels the exit (exit state false) or moves
    // on to the next unsaved map. A save that fails is reported and cancels the exit.
    boolean saveState = false;
    // Goes through the level 0 maps in order, prompting or saving each unsaved one.
    if(mapObjectVector != null){
      int size = mapObjectVector.size();
      for(int i = 0; i < size; i++){
	MapObject mapObject = (MapObject)mapObjectVector.get(i);
	// Saved maps are passed over without a prompt.
	if(!mapObject.isSaved()){
	  if(!saveState){
	    String mapName = mapObject.getMapName();
	    MapSaveInputDialog msid = new MapSaveInputDialog(this, mapName);
	    msid.show();
	    if(msid.getState()){
	      // The hierarchy is written before the map data, and a failure of either stops the exit.
	      if(!mapObject.writeMapHierarchy() || !mapObject.writeMaps()){
		printMessage("Map Save Failed");
		return;
	      }
	      if(msid.saveAll())
		saveState = true;
	    }
	    else{
	      // A declined dialog with exit state false keeps the window open; with true it moves on
	      // to the next map unsaved.
	      if(msid.getExitState() == false) return;
	    }
	  }
	  else{
	    if(!mapObject.writeMapHierarchy() || !mapObject.writeMaps()){
	      printMessage("Map Save Failed");
	      return;
	    }
	  }
	}
      }
    }
    // Reached only when every unsaved map was saved or passed over.
    System.exit(0);
  }

  /**
     Closing the window does what Exit does.
   */

  protected void processWindowEvent(WindowEvent e){
    // Runs only because the constructor enabled window events; a close request goes through exit,
    // including its save prompts.
    super.processWindowEvent(e);
    if(e.getID() == WindowEvent.WINDOW_CLOSING) exit();
  }

  /**
     Truncates the fraction digits of a number to at most n digits,
     keeping the exponent if there is one.
   */

  public static String digitFilter(double x, int n){
    // Truncates rather than rounds: 3.14159265 gives "3.1415", 1.5E-7 keeps its exponent as
    // "1.5E-7", and -2.5 gives "-2.5".
    String xstring = "0";
    String decimalString = ".";
    String fractionString = "0";
    String exponentString = "";
    String ts = null;
    // Double.toString gives forms like "3.14159265" or "1.5E-7", which the tokenizer splits into
    // whole part, fraction and exponent.
    String tx = Double.toString(x);
    StringTokenizer st = new StringTokenizer(tx," .eE");
    if(st.hasMoreTokens())
      xstring = st.nextToken();
    if(st.hasMoreTokens())
      ts = st.nextToken();
    // A missing fraction token leaves "0", so the result always has a decimal point; "NaN" becomes
    // "NaN.0".
    if(ts != null){
      fractionString = ts;
      if(ts.length() > n)
        fractionString = ts.substring(0, n);
    }
    // The third token is the exponent with its sign, e.g. "-7", and gets an "E" prefix.
    if(st.hasMoreTokens()) exponentString = st.nextToken();
    if(exponentString.length() > 0) exponentString = "E" + exponentString;
    return xstring + decimalString + fractionString + exponentString;
  }

  /**
     Main
   */

  public static void main(String[] argv){
    // The constructor builds every component, pack sizes the frame to them, and show opens it.
    JHomogenizer homogenizerObject = new JHomogenizer();
    homogenizerObject.pack();
    homogenizerObject.show();
  }

}
