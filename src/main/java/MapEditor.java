/*
 * Edits a grid of blocks in which every block holds nine numbers, the components of a 3x3 tensor
 * in row order (0 xx, 1 xy, 2 xz, 3 yx, 4 yy, 5 yz, 6 zx, 7 zy, 8 zz), and draws one component of
 * one z slice as coloured squares. A map enters mapValues from a text file (loadMap with
 * getNumbers), from a built or generated map (buildAMap, the random and fracture generators, grid
 * refinement) or from a host program (setData, setMapValues), and writeMap saves it in the same
 * text layout. showMap paints whatever displayMapValues and dispnmapx/dispnmapy point at, the
 * whole map or a grabbed subregion, into an off-screen image sized from the block pixel size dx by
 * dy, coloured against the range computeMinAndMaxValues finds. Button presses reach
 * actionPerformed, and mouse presses and drags write the Set Values tensor into the block under
 * the pointer while that mode is on. init must run the build methods before the panels are
 * assembled, and the map arrays must be filled before showMap runs.
 */
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;
import java.util.Vector;

/*************************************************************
 * CLASS: MapEditor
 * 
 * Extends: Panel
 * 
 * Note: The MapEditor works as a stand alone map editor and can also be 
 *       embedded in another application through its constructor, which 
 *       takes the size, location and button mask of the editor window.
 * 
 ***************************************************************/ 

public class MapEditor extends Panel implements ActionListener, MouseListener, MouseMotionListener { 
   
   /**
    * Frame the editor is sized against in init and that owns the file, build and fracture dialogs;
    * valuesFrameX places the popup frames beside it.
    */
   private Frame containingFrame;   
   private Panel mainPanel, displayPanel, manipulationPanel, domainPanel,otherPanel;
   private ScrollPane mapCanvasPanel;
   /**
    * Initial size of the scrolling viewport; the canvas inside can be larger and is then scrolled.
    */
   private int mapCanvasPanelWidth = 400, mapCanvasPanelHeight = 400;
   private ImageCanvas mapCanvas;
   /**
    * Canvas pixel size, recomputed by setMapCanvasSize as the grid size times the block size plus
    * a margin on each side.
    */
   private int mapCanvasWidth = 400;
   private int mapCanvasHeight = 400;
   /**
    * Last mouse position in canvas pixels, measured from the canvas top left; setMapValue turns it
    * into a block.
    */
   private int mapCanvasX, mapCanvasY;
   /**
    * One flag per editor button, in the order buildMapEditorControls checks them: 0 load, 1
    * reload, 2 save, 3 overwrite, 4 clear, 5 redraw, 6 build, 7 grid, 8 refine, 9 unrefine, 10
    * zoom up, 11 zoom down, 12 default size, 13 pixel/block, 14 next slice, 15 next component, 16
    * grab, 17 show subregion, 18 set values, 19 exit.
    */
   private boolean[] controlMask;
   /**
    * Length init pads controlMask to; it matches the twenty indices buildMapEditorControls reads.
    */
   private int ncontrols = 20;
   private Panel mapEditorControls;
   private Label mapControlLabel;
   private Button mapEditorLoadNewButton, mapEditorReloadButton;
   private Choice saveChoice;
   private Button mapEditorSaveButton, mapEditorSaveSameButton;
   private Button mapEditorClearButton, mapEditorGridOnOffButton;
   private Button mapEditorRedrawButton, mapEditorBuildAMapButton;
   private Button mapEditorGridRefine, mapEditorGridUnRefine;
   private Button mapEditorZoomUpButton, mapEditorZoomDownButton;
   private Button mapEditorDefaultSizeButton, mapEditorPixelVsBlockButton,mapEditorNextSliceButton,mapEditorNextComponentButton;
   /**
    * True while blocks are drawn at the block size; false in pixel mode, where dx and dy are 1.
    */
   private boolean blockMap = true;
   private Button mapEditorGrabSomeButton,mapEditorShowSubregionButton;
   private Button mapEditorSetValueButton,mapEditorExitButton;
   private Panel mapDomainPanel; 
   private Label mapDomainPanelLabel;
   private TextField minimumValueTextField, maximumValueTextField;
   /**
    * When true, showMap recomputes the colour range from the data on every draw; setScale clears
    * it to keep a fixed range.
    */
   private boolean rescale = true;
   private TextField xLocationTextField, yLocationTextField, zLocationTextField;
   private TextField xBlockTextField, yBlockTextField;
   private TextField slice3DTextField;
   /**
    * Colour range used by showMap and shown in the Min and Max fields.
    */
   private double minimumValue = 0.0, maximumValue = 1.0;
   /**
    * Midpoint of the range, used as a grey level when the range is flat.
    */
   private double averageValue;
   private int xLocation=0, yLocation=0, zLocation = 0;
   private int xBlock=0, yBlock=0;
   /**
    * Current z slice, counted from 1; drawing and mouse edits touch only this slice.
    */
   private int sliceIndex = 1;
   /**
    * Component 0 to 8 that showMap colours and that loadMap fills during each of its nine passes.
    */
   private int componentIndex = 0;
   private Panel defaultGenerationPanel;
   private Label defaultGenerationPanelLabel;
   private Button uniformValuesGeneration, normalValuesGeneration, expOrLogOfMapButton;
   private Button rectangularFracture;
   /**
    * Which transform the exp/log button applies next.
    */
   private boolean takeExp = true;
   private Panel messagePanel;
   private Label messageLabel;
   private TextArea messageTextArea;
   private Image offScreenImage;
   private Graphics offScreenImageGraphics;
   /**
    * Pixel margin between the canvas edge and the map border.
    */
   private int xoffset = 5, yoffset = 5;
   /**
    * Grid counts along x, y and z with ntot their product; dx and dy are the current block size in
    * pixels, dxBlock and dyBlock the block-mode size kept for leaving pixel mode, and xlength,
    * ylength the map's pixel size.
    */
   private int nmapx = 20, nmapy = 20, nmapz = 1, ntot, dx, dxBlock, dy, dyBlock, xlength, ylength;
   /**
    * One row per block, nine components per row; block (i, j, k), counted from 1, sits at row i -
    * 1 + (j - 1)*nmapx + (k - 1)*nmapx*nmapy, so x varies fastest. tempMapValues is a same-sized
    * snapshot used around zooms and the exp transform.
    */
   private Double mapValues[][], tempMapValues[][];
   /**
    * Next row getNumbers fills while loadMap reads one component.
    */
   private int nextMapInputIndex = 0;
   /**
    * mapShowing is true once showMap has drawn and false after a clear or a subregion display;
    * set-values and grab modes redraw first when it is false.
    */
   public boolean gridOn = true, mapShowing = false;
   public boolean gridRefined = false;
   /**
    * Number of refinements not yet undone; unrefineGrid clears gridRefined when it returns to
    * zero.
    */
   public int gridRefinementLevel = 0;
   private Rectangle subregion; 
   /**
    * Either the same array as mapValues, when no region is grabbed, or a copy of the grabbed
    * rectangle on one slice, laid out like a one-slice map of subnmapx by subnmapy blocks.
    */
   private Double subregionValues[][] = null;
   /**
    * Corner pixels of a grab, as pressed on the canvas.
    */
   private int subX1, subY1, subX2, subY2;
   /**
    * Grabbed block range counted from 1; the y indices count rows from the top of the canvas.
    */
   private int subindx1, subindy1, subindx2, subindy2;
   /**
    * True between the first and second press of a grab.
    */
   private boolean subregionStart = false;
   private int subnmapx, subnmapy, subnmapz = 1, subntot;
   private int subdx, subdxBlock, subdy, subdyBlock, subxlength, subylength;
   private boolean grabSome = false;
   public boolean subregionShowing = false;
   /**
    * Array showMap draws and its grid size; redrawMap and redrawSubregionMap switch it between the
    * whole map and the subregion.
    */
   private Double displayMapValues[][] = null;
   private int dispnmapx, dispnmapy, dispxlength, dispylength;
   /**
    * Starting values offered by the fracture dialog; rectangularFractureValues replaces them with
    * the current range when that range is not flat.
    */
   private double fractureValue = 100.0, matrixValue = 1.0;
   private int fractureWidth = 1;
   private Vector colorMap;
   private File directory;
   /**
    * Directory the file dialog opens in; updated after each successful load or save choice.
    */
   private String directoryString = "./";
   /**
    * loadFile is reread by reloadMap; saveFile is written by overwriteMap and becomes loadFile
    * after each load.
    */
   private File loadFile;
   private String loadFileString;
   private File saveFile;
   private String saveFileString;
   private String message;
   /**
    * mapModified gates saveMap, which does not write an unmodified map.
    */
   private boolean mapModified = false, newMap = false;
   /**
    * Marks that mapValues holds data; exp and log do nothing without it.
    */
   private boolean mapLoaded = false;
   private String fileSeparator;
   Runtime runtime;
   Toolkit toolkit;
   private Dimension screensize;
   private int screenresolution;
   private Color backGroundColor = Color.white, foreGroundColor = Color.black;
   private Color panelColor = new Color(196,196,132);
   private Color labelColor = new Color(110,132,255);
   /**
    * Default and preferred size; init never makes the window narrower or shorter than minimumWidth
    * and minimumHeight.
    */
   private static int WIDTH = 650, HEIGHT = 800;
   private static int minimumWidth = 500, minimumHeight = 800;
   /**
    * -1 means the caller gave no size; the positions are offsets applied to the panel's location.
    */
   private int widthInput = -1, heightInput = -1, xPosition = 0, yPosition = 0;
   
   // the next several variables are for the Set Values popup frame
   private double setValue[]= new double[9];
   /**
    * True while the Set Values frame is up; only then does setMapValue change blocks, and
    * computeMinAndMaxValues then also widens the range to the set tensor's eigenvalues.
    */
   private boolean doSetValues = false;
   /**
    * Size of both popup frames; the locals named width and height in init and buildMessagePanel
    * are separate variables.
    */
   private int width = 450, height = 150;
   private Frame setValuesFrame;
   private Label setValuesPanelLabel;
   private Panel setValuesPanel, valuePanel;
   private Label lxx = new Label("txx",Label.CENTER), lxy = new Label("txy",Label.CENTER), lxz = new Label("txz",Label.CENTER);
   private Label lyx = new Label("tyx",Label.CENTER), lyy = new Label("tyy",Label.CENTER), lyz = new Label("tyz",Label.CENTER);
   private Label lzx = new Label("tzx",Label.CENTER), lzy = new Label("tzy",Label.CENTER), lzz = new Label("tzz",Label.CENTER);
   /**
    * Fields of the Set Values frame; their text is the tensor written by clicks, with text that
    * does not parse read as 0.
    */
   private TextField txxTextField = new TextField(10), txyTextField = new TextField(10), txzTextField = new TextField(10);
   private TextField tyxTextField = new TextField(10), tyyTextField = new TextField(10), tyzTextField = new TextField(10);
   private TextField tzxTextField = new TextField(10), tzyTextField = new TextField(10), tzzTextField = new TextField(10);
   
   // the next several variables are for the Current Values popup frame
   private Frame currentValuesFrame;
   private Label currentValuesPanelLabel;
   private Panel currentValuesPanel, cvaluePanel;
   private Label clxx = new Label("txx",Label.CENTER), clxy = new Label("txy",Label.CENTER), clxz = new Label("txz",Label.CENTER);
   private Label clyx = new Label("tyx",Label.CENTER), clyy = new Label("tyy",Label.CENTER), clyz = new Label("tyz",Label.CENTER);
   private Label clzx = new Label("tzx",Label.CENTER), clzy = new Label("tzy",Label.CENTER), clzz = new Label("tzz",Label.CENTER);
   /**
    * Fields of the Current Values frame; mouseMoved fills them with the tensor under the pointer.
    */
   private TextField cxxTextField = new TextField(10), cxyTextField = new TextField(10), cxzTextField = new TextField(10);
   private TextField cyxTextField = new TextField(10), cyyTextField = new TextField(10), cyzTextField = new TextField(10);
   private TextField czxTextField = new TextField(10), czyTextField = new TextField(10), czzTextField = new TextField(10);
   
   // debug needs to be set true to get std.out statements
   private boolean debug = false;
   
   // method to instantiate the MapEditor as a separate Panel
   public MapEditor(Frame containingFrame) {
      // -1 sizes mean defaults and a null mask shows every button.
      this(containingFrame,-1,-1,0,0,null);
   }
   
   // method to instantiate the MapEditor for a particular window width, height, and location
   public MapEditor(Frame containingFrame, int widthInput, int heightInput, int xPosition, int yPosition, boolean[] controlMask) {
      // Fields are stored before init because init reads the mask, the sizes and the frame, which
      // must not be null since init resizes it.
      this.containingFrame = containingFrame;
      this.widthInput = widthInput;
      this.heightInput = heightInput;
      this.xPosition = xPosition;
      this.yPosition = yPosition;
      this.controlMask = controlMask;
      init();
   }
   
   /**
    * Builds the whole editor: normalises the button mask, builds the canvas, domain fields, button
    * column, generator buttons and message area, nests them in panels, creates a 20 by 20 by 1
    * identity map and sizes the panel and its frame.
    */
   public void init() {
      
      runtime = Runtime.getRuntime();
      toolkit = Toolkit.getDefaultToolkit();
      fileSeparator = File.separator;
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      screensize = toolkit.getScreenSize();
      // Works with 98 percent of the screen; multiplying before dividing keeps integer precision,
      // so a width of 1200 becomes 1176.
      screensize.width = 98*screensize.width/100;
      screensize.height = 98*screensize.height/100;
      screenresolution = toolkit.getScreenResolution();
   
      // The next section of code is for setting the controlMask
      // controlMask true means the button is displayed
      // controlMask false means the button is not displayed
      if(controlMask == null) {
         // put controls in if not specified
         controlMask = new boolean[ncontrols];
         int i;
         // A missing mask shows all twenty buttons.
         for(i=0;i<ncontrols;++i) {
            controlMask[i] = true;
         }
      } else if(controlMask.length < ncontrols) {
         // expand controlMask if not large enough
         boolean[] controlMaskTemp = new boolean[ncontrols];
         // A shorter mask keeps the caller's flags and turns on the rest; a longer one is kept as
         // given and only its first twenty entries are read.
         int i;
         for(i=0;i<controlMask.length;++i) {
            controlMaskTemp[i] = controlMask[i];
         }
         for(i=controlMask.length;i<ncontrols;++i) {
            controlMaskTemp[i] = true;
         }
         controlMask = controlMaskTemp;
      }
   
      // Build the components
      buildMapCanvas();
      // Every component is built before the panels below add it; buildMapEditorControls relies on
      // the mask being at least twenty long.
      buildMapDomainControl();
      buildMapEditorControls();
      buildMapDefaultGeneration();
      buildMessagePanel();
   
      // build the panels
      mainPanel = new Panel();
      mainPanel.setBackground(panelColor);
      mainPanel.setLayout(new BorderLayout());
   
      displayPanel = new Panel();
      displayPanel.setLayout(new BorderLayout());
   
      domainPanel = new Panel();
      domainPanel.setLayout(new GridLayout(0,1));
      domainPanel.add(mapDomainPanel);
      
      // Canvas in the centre with the button column to its right and the domain fields below; the
      // generator buttons and messages go under all of them.
      displayPanel.add("Center",mapCanvasPanel);
      displayPanel.add("East",mapEditorControls);
      displayPanel.add("South",domainPanel);
   
      manipulationPanel = new Panel();
      manipulationPanel.setLayout(new GridLayout(0,1));
   
      otherPanel = new Panel();
      otherPanel.setLayout(new GridLayout(0,1));
      otherPanel.add(defaultGenerationPanel);
      otherPanel.add(messagePanel);
   
   
      manipulationPanel.add(otherPanel);
      mainPanel.add("Center",displayPanel);
      mainPanel.add("South",manipulationPanel);
   
      // A one-cell grid makes mainPanel fill the editor.
      setLayout(new GridLayout(0,1));
      add(mainPanel);
      // Block size comes first, since mapDimensions multiplies by it: 20 blocks at 8 pixels give a
      // 160 by 160 map.
      defaultBlockSize();
      mapDimensions();
   
      // Initialize the mapValues array to zero and set the diagonal to 1
      buildMapArray();
      // Also marks the map loaded, so exp and log work on the start map.
      initMapValues();
      int width, height;
      // Width is the 650 default when none is given; a given width is replaced by half the screen
      // when that half is under 650, e.g. 1176/2 = 588. Height is the given one, or 800 capped at
      // the screen. Both are then raised to the minimums, and as minimumHeight equals HEIGHT the
      // height ends at 800 or more.
      if(widthInput == -1) {
         width = WIDTH;
      } else {
         width = widthInput;
         int w = screensize.width/2;
         if(w < WIDTH) {
            width = w;
         }
      }
      if(heightInput != -1) {
         height = heightInput;
      } else {
         height = HEIGHT;
         if(screensize.height < HEIGHT) {
            height = screensize.height;
         }
      }
      if(width < minimumWidth) {
         width = minimumWidth;
      }
      if(height < minimumHeight) {
         height = minimumHeight;
      }
      setSize(width,height);
      containingFrame.setSize(width,height);
      // The panel is moved by the requested offset from where it currently sits.
      Point p = getLocation();
      p.translate(xPosition,yPosition);
      setLocation(p);
   
   }
   
   public void start() {  
   }
   
   public void stop() {
   }
   
   public void finalize() {
   }
   
   /**
    * Each repaint rebuilds the picture from the map data through showMap.
    */
   public void paint (Graphics g) {
      showMap();
   }
   
   /**
    * Picks one square block size from the larger grid count: up to 50 blocks gives 8 pixels, up to
    * 75 gives 7, 100 gives 6, 125 gives 4, 150 gives 3, 175 gives 2, more gives 1. A 60 by 40 grid
    * takes its size from 60, so blocks are 7 pixels and the map is 420 by 280. The size is also
    * saved as the block-mode size. Counts below 1 match no band and leave dx as it was.
    */
   public void defaultBlockSize() {
      if(nmapx == nmapy) {
         if( 0 < nmapx && nmapx <= 50 ) {
            dx = 8;
         }
         if( 50 < nmapx && nmapx <= 75 ) {
            dx = 7;
         }
         if( 75 < nmapx && nmapx <=100) {
            dx = 6;
         }
         if(100 < nmapx && nmapx <=125) {
            dx = 4;
         }
         if(125 < nmapx && nmapx <=150 ) {
            dx = 3;
         }
         if(150 < nmapx && nmapx <=175 ) {
            dx = 2;
         }
         if(175 < nmapx) {
            dx = 1;
         }
         dy = dx;
         dxBlock = dx;
         dyBlock = dy;
      } else {
         if(nmapx > nmapy) { // pick the block size based on nmapx
            if( 0 < nmapx && nmapx <= 50 ) {
               dx = 8;
            }
            if( 50 < nmapx && nmapx <= 75 ) {
               dx = 7;
            }
            if( 75 < nmapx && nmapx <=100) {
               dx = 6;
            }
            if(100 < nmapx && nmapx <=125) {
               dx = 4;
            }
            if(125 < nmapx && nmapx <=150 ) {
               dx = 3;
            }
            if(150 < nmapx && nmapx <=175 ) {
               dx = 2;
            }
            if(175 < nmapx) {
               dx = 1;
            }
            dy = dx;
            dxBlock = dx;
            dyBlock = dy;
         } else {
            if( 0 < nmapy && nmapy <= 50 ) {
               dy = 8;
            }
            if( 50 < nmapy && nmapy <= 75 ) {
               dy = 7;
            }
            if( 75 < nmapy && nmapy <=100) {
               dy = 6;
            }
            if(100 < nmapy && nmapy <=125) {
               dy = 4;
            }
            if(125 < nmapy && nmapy <=150 ) {
               dy = 3;
            }
            if(150 < nmapy && nmapy <=175 ) {
               dy = 2;
            }
            if(175 < nmapy) {
               dy = 1;
            }
            dx = dy;
            dxBlock = dx;
            dyBlock = dy;
         }
      
      }
   }
   
   public int getXBlockSize() {
      return dx;
   }
   
   public int getYBlockSize() {
      return dy;
   }
   
   /**
    * Sets the block size and records it as the block-mode size, so leaving pixel mode returns to
    * it; nothing is redrawn until the next draw.
    */
   public void setBlockSize(int dx, int dy) {
      this.dx = dx;
      this.dy = dy;
      dxBlock = this.dx;
      dyBlock = this.dy;
   }
   
   /**
    * Replaces the map with ntot rows of nine null entries sized from the current counts; the
    * callers shown here fill every entry before drawing, as initMapValues, loadMap, buildAMap and
    * setMapValues do.
    */
   public void buildMapArray() {
      // Note: mapValues array is of Double class rather than double so that 
      //       entries can be null
      ntot = nmapx*nmapy*nmapz;
      mapValues = new Double[ntot][9];
      // A new map resets the subregion to the whole map.
      subregionValues = mapValues;
      subnmapx = nmapx;
      subnmapy = nmapy;
      displayMapValues = mapValues;
      dispnmapx = nmapx;
      dispnmapy = nmapy;
      // A fresh snapshot of nulls, filled by the next setTempMapValues or by expOfValues.
      tempMapValues = new Double[ntot][9];
   }
   
   /**
    * Pixel size of the displayed grid, e.g. 20 blocks of 8 pixels give 160.
    */
   public void mapDimensions() {
      xlength = dispnmapx*dx;
      ylength = dispnmapy*dy;
   }
   
   /**
    * Adds xoffset on both sides and yoffset top and bottom: 20 by 20 blocks of 8 pixels give a 170
    * by 170 canvas.
    */
   public void setMapCanvasSize(int nx, int ny) {
      mapCanvasWidth = dx*nx + 2*xoffset;
      mapCanvasHeight = dy*ny + 2*yoffset;
      mapCanvas.setSize(mapCanvasWidth,mapCanvasHeight);
   }
   
   /**
    * Gives every block the identity tensor and makes the whole map the subregion and display. The
    * innermost ij is the flat row for block (i, j, k) counted from 1; with nmapx = 20, block (3,
    * 2, 1) is row 22. The two outer ij assignments are replaced before use.
    */
   public void initMapValues() {
      int ij, i, j, k;
      for(k=1;k<=nmapz;++k) {
         ij = (k - 1)*nmapx*nmapy;
         for(j=1;j<=nmapy;++j) {
            ij = (j-1)*nmapx + (k - 1)*nmapx*nmapy;
            for(i=1;i<=nmapx;++i) {
               ij = i + (j-1)*nmapx + (k - 1)*nmapx*nmapy - 1;
               for(int n=0;n<9;++n) {
                  mapValues[ij][n] = new Double(0.0);
               }
               // Components 0, 4 and 8 are the diagonal xx, yy and zz.
               mapValues[ij][0] = new Double(1.0);
               mapValues[ij][4] = new Double(1.0);
               mapValues[ij][8] = new Double(1.0);
            }
         }
      }
      subregionValues = mapValues;
      subnmapx = nmapx;
      subnmapy = nmapy;
      displayMapValues = mapValues;
      dispnmapx = nmapx;
      dispnmapy = nmapy;
      mapLoaded = true;
   }
   
   /**
    * Doubles the block count along every axis with more than one block, giving each coarse block's
    * nine values to its two to eight child blocks; an axis with one block keeps it, so a one-slice
    * map stays one slice. On a 2 by 2 by 1 map, coarse block (2, 1) at row 1 fills fine rows 2, 3,
    * 6 and 7 of the 4 by 4 result.
    */
   public void refineGrid() {
      int k, j, i, ij, im, bnx, bny, bnz, nx, ny, nz, itemp, ntemp;
      nx = 2*nmapx;
      ny = 2*nmapy;
      nz = 2*nmapz;
      bnx = 2;
      bny = 2;
      bnz = 2;
      if(nmapx==1) {
         nx = nmapx;
         bnx = 1;
      }
      if(nmapy==1) {
         ny = nmapy;
         bny = 1;
      }
      if(nmapz==1) {
         nz = nmapz;
         bnz = 1;
      }
      ntemp = nx*ny*nz;
      Double mapTemp[][] = new Double[ntemp][9];
      // each coarse block is copied into bnx*bny*bnz fine blocks
      for(k=1;k<=nmapz;++k){
         for(itemp=0;itemp < bnz;++itemp){
            for(j=1;j<=nmapy;++j){
               for(int jtemp=0;jtemp<bny;++jtemp){
                  for(i=1;i<=nmapx;++i){
                     for(int itemp2=0;itemp2<bnx;++itemp2){
                        // Flat row of child (itemp2, jtemp, itemp) of coarse block (i, j, k) in
                        // the fine grid, whose row stride is nx and slice stride nx*ny.
                        im = (bnx*(i-1)+itemp2)+(nx*(bny*(j-1)+jtemp))+(nx*ny*(bnz*(k-1)+itemp));
                        ij = i + (j-1)*nmapx + (k - 1)*nmapx*nmapy - 1;
                        for(int n=0;n<9;++n){
                           mapTemp[im][n]  = mapValues[ij][n];
                        }
                     }
                  }
               }
            }
         }
      }
      nmapx = nx;
      nmapy = ny;
      nmapz = nz;
      ntot = ntemp;
      mapValues = new Double[ntot][9];
   
      for(int n=0;n<9;++n){
         for(int inc=0;inc<ntot;++inc){
            // Each value is rebuilt as a new Double with the same number, so the new map shares no
            // entries with mapTemp.
            mapValues[inc][n] = new Double( (mapTemp[inc][n]).toString() );
         }
      }
   
      // Refinement discards any grabbed subregion and shows the whole refined map.
      subregionValues = mapValues;
      subnmapx = nmapx;
      subnmapy = nmapy;
      displayMapValues = mapValues;
      dispnmapx = nmapx;
      dispnmapy = nmapy;
      // Snapshot of the new size for later zooms; the larger grid usually gets a smaller block
      // size.
      setTempMapValues();
      defaultBlockSize();
      redrawMap();
      ++gridRefinementLevel;
      gridRefined = true;
      mapModified = true;
      newMap = true;
      mapLoaded = true;
   }
   
   /**
    * Halves the block count along every axis with more than one block, keeping only the child with
    * the lowest x, y and z of each group; the other children's values are dropped. Halving rounds
    * down, so 5 blocks become 2 and the last row goes. Only a map refined at least once is
    * accepted.
    */
   public void unrefineGrid() {
      int k, j, i, bnx, bny, bnz, nx, ny, nz, ntemp;
      if(!gridRefined) {
         printMessage("Grid has not been refined");
         return;
      }
   
      nx = nmapx/2;
      ny = nmapy/2;
      nz = nmapz/2;
      bnx = 2;
      bny = 2;
      bnz = 2;
      if(nmapx==1) {
         nx = nmapx;
         bnx = 1;
      }
      if(nmapy==1) {
         ny = nmapy;
         bny = 1;
      }
      if(nmapz==1) {
         nz = nmapz;
         bnz = 1;
      }
      ntemp = nx*ny*nz;
      Double mapTemp[][] = new Double[ntemp][9];
   
      // kb, jb and ib index the coarse grid; km, jm and im the fine grid at twice the coarse
      // offsets. On a 4 by 4 map, coarse (2, 1) at row 1 takes fine row 2, which is fine block (3,
      // 1).
      for(k=1;k<=nz;++k) {
         int kb = (k - 1)*nx*ny;
         int km = bnz*(k-1)*nmapx*nmapy;
         for(j=1;j<=ny;++j) {
            int jb = (j-1)*nx + kb;
            int jm = bny*(j-1)*nmapx + km;
            for(i=1;i<=nx;++i) {
               int ib = i+jb-1;
               int im = bnx*(i-1)+jm;
               for(int n=0;n<9;++n){
                  mapTemp[ib][n] = mapValues[im][n];
               }
            }
         }
      }
   
      nmapx = nx;
      nmapy = ny;
      nmapz = nz;
      // Slice 1 exists after halving, while the old slice index may not.
      sliceIndex = 1;
      ntot = ntemp;
      mapValues = new Double[ntot][9];
   
      for(int n=0;n<9;++n) {
         for(int inc=0;inc<ntot;++inc) {
            mapValues[inc][n] = new Double((mapTemp[inc][n]).toString());
         }
      }
   
      subregionValues = mapValues;
      subnmapx = nmapx;
      subnmapy = nmapy;
      displayMapValues = mapValues;
      dispnmapx = nmapx;
      dispnmapy = nmapy;
      setTempMapValues();
      defaultBlockSize();
      redrawMap();
      --gridRefinementLevel;
      if(gridRefinementLevel <= 0) {
         gridRefined = false;
      }
      mapModified = true;
      newMap = true;
      mapLoaded = true;
   }
   
   /**
    * Doubles the block size while both sides are at most 127 pixels, so the largest size reached
    * is 254. The snapshot taken and restored around the change leaves the values as they were.
    * From pixel mode the doubled size does not survive: togglePixelVsBlock switches back to block
    * mode and restores dxBlock and dyBlock.
    */
   public void zoomUp() {
      if(dx <= 127 && dy <= 127) {
         setTempMapValues();
         dx = 2*dx;
         dy = 2*dy;
         if(!blockMap) {
            togglePixelVsBlock();
         }
         getTempMapValues();
         redrawMap();
         printMessage("Map Zoomed Up");
      }
   }
   
   /**
    * Halves the block size while both sides exceed 5 pixels, with integer division: 7 becomes 3,
    * so the smallest result is 3. dxBlock and dyBlock are not changed, so leaving pixel mode
    * returns to the last default or set size.
    */
   public void zoomDown() {
      if(dx > 5 && dy > 5) {
         setTempMapValues();
         dx = dx/2;
         dy = dy/2;
         getTempMapValues();
         redrawMap();
         printMessage("Map Zoomed Down");
      }
   }
   
   /**
    * Restores the size defaultBlockSize picks for the current grid.
    */
   public void defaultSize() {
      setTempMapValues();
      defaultBlockSize();
      getTempMapValues();
      redrawMap();
      printMessage("Map Drawn At Default Size");
   }
   
   /**
    * A two-step toggle: the first call arms grabbing, mousePressed then records one corner per
    * press and its second press calls this again to finish. Set-values mode is turned off first,
    * and toggleSetMapValues ends a grab the same way, so the two modes are never on together.
    * Finishing sorts the corners, converts them to block indices, copies the rectangle of the
    * current slice and draws it.
    */
   public void grabSubregion() {
      if(doSetValues) {
         toggleSetMapValues();
      }
   
      // The corners are read against the whole map, so it is drawn if it is not showing.
      if(!mapShowing) {
         redrawMap();
      }
   
      if(grabSome) {
         grabSome = false;
         mapEditorGrabSomeButton.setLabel("Grab A Subregion");
         int temp;
         // Sorting lets the two presses be made in any order.
         if(subX2 < subX1) {
            temp = subX2;
            subX2 = subX1;
            subX1 = temp;
         }
      
         if(subY2 < subY1) {
            temp = subY2;
            subY2 = subY1;
            subY1 = temp;
         }
      
         // These pixel lengths are replaced by block-based ones once the block range is known.
         subxlength = subX2 - subX1;
         subylength = subY2 - subY1;
         // With dx = 8, pixels 20 and 45 give blocks 2 and 5, so subnmapx is 4.
         subindx1 = (subX1-xoffset-1)/dx+1;
         subindy1 = (subY1-yoffset-1)/dy+1;
         subindx2 = (subX2-xoffset-1)/dx+1;
         subindy2 = (subY2-yoffset-1)/dy+1;
         // A corner pressed in the border around the map takes the edge block beside it.
         if(subindx1 < 1) {
            subindx1 = 1;
         }
         if(subindy1 < 1) {
            subindy1 = 1;
         }
         if(subindx2 > nmapx) {
            subindx2 = nmapx;
         }
         if(subindy2 > nmapy) {
            subindy2 = nmapy;
         }
         // Inclusive ranges: blocks 2 to 5 give 4.
         subnmapx = subindx2 - subindx1 + 1;
         subnmapy = subindy2 - subindy1 + 1;
         subntot = subnmapx*subnmapy;
         subxlength = subnmapx*dx;
         subylength = subnmapy*dy;
         setSubregionValues();
         redrawSubregionMap();
      
      } else {
         grabSome = true;
         mapEditorGrabSomeButton.setLabel("Stop the Grab");
      }
   }
   
   /**
    * Copies the grabbed rectangle of the current slice into a new array laid out as a one-slice
    * map. Canvas row r from the top is map row nmapy - r + 1, so with nmapy = 20 and canvas rows 3
    * to 6, shift1 is 18, shift2 is 15, and map rows 15 to 18 become subregion rows 1 to 4, lowest
    * first, as showMap draws them.
    */
   public void setSubregionValues() {
      int i, j, ij, ijsub, shift1, shift2;
      subregionValues = new Double[subntot][9];
      shift1 = nmapy - subindy1 + 1;
      shift2 = nmapy - subindy2 + 1;
      for(j=shift2;j<=shift1;++j) {
         // Only the inner assignments to ijsub and ij are used.
         ijsub = (j-shift2)*subnmapx;
         ij = (j-1)*nmapx;
         for(i=subindx1;i<=subindx2;++i) {
            ij = i + (j-1)*nmapx + (sliceIndex-1)*nmapx*nmapy - 1;
            ijsub = i - subindx1 + (j-shift2)*subnmapx;
            for(int n=0;n<9;++n) {
               // Entries are shared Double objects; map edits put new objects into mapValues, so
               // the copy keeps the old values until updateSubregion copies again.
               subregionValues[ijsub][n] = mapValues[ij][n];
            }
         }
      }
   }
   
   /**
    * Recopies the grabbed rectangle into the existing subregion array from whatever slice is
    * current, so after a slice change it shows the same rectangle on the new slice. It needs the
    * indices and sizes set by the last grab.
    */
   public void updateSubregion() {
      int i, j, ij, ijsub, shift1, shift2;
      shift1 = nmapy - subindy1 + 1;
      shift2 = nmapy - subindy2 + 1;
      for(j=shift2;j<=shift1;++j) {
         ijsub = (j-shift2)*subnmapx;
         ij = (j-1)*nmapx;
         for(i=subindx1;i<=subindx2;++i) {
            ij = i + (j-1)*nmapx + (sliceIndex-1)*nmapx*nmapy - 1;
            ijsub = i - subindx1 + (j-shift2)*subnmapx;
            for(int n=0;n<9;++n) {
               subregionValues[ijsub][n] = mapValues[ij][n];
            }
         }
      }
   }
   
   /**
    * Draws the last grabbed subregion, or the whole map if none was grabbed, and does nothing when
    * the subregion is already on screen.
    */
   public void showSubregion() {
      if(subregionShowing) {
         return;
      }
      if(subregionValues != null) {
         // A grabbed subregion is refreshed from the current map before it is drawn; the whole map
         // is drawn as it is.
         if(subregionValues != mapValues) {
            updateSubregion();
         }
         redrawSubregionMap();
         mapShowing = false;
         subregionShowing = true;
      }
   }
   
   /**
    * Asks for a file with a blocking dialog and records it for loading or saving; returns false
    * after posting a message on cancel or on a file that fails the checks. The callers here pass
    * "Load" or "Save"; any other name reaches the unknown branch.
    */
   public boolean getMapFileInfo(String button) {
      String filestring = null;
      FileDialog chooser = new FileDialog(containingFrame,button+" Map File");
      chooser.setDirectory(directoryString);
      chooser.show();
      String file = chooser.getFile();
      // getFile returns null when the dialog is cancelled.
      if(file != null) {
         String dir = chooser.getDirectory();
         if(button == "Load") {
            filestring = dir+file;
         } else {
            filestring = dir+file;
         }
      
         if(button == "Load") {
            File test = new File(dir,file);
            // A load needs an existing, readable file; on success the directory is kept for the
            // next dialog.
            if(test.isFile() && test.canRead()) {
               directoryString = dir;
               loadFileString = directoryString+file;
               loadFile = new File(directoryString,file);
            
               return(true);
            } else {
               // printMessage puts each new line on top, so the specific reasons appear above this
               // general one.
               printMessage("Load File Either Does Not Exist Or Is Not Readable");
               if(!test.isFile()) {
                  printMessage("File Chosen Does Not Exist");
               }
               if(!test.canRead()) {
                  printMessage("File Is Not Readable");
               }
               return(false);
            }
         
         } else if(button == "Save") {
            File test = new File(dir,file);
         
            try {
               // A save target that does not exist yet is created empty by running touch and
               // waiting for it, so canWrite has a file to test; if the command cannot be run or
               // the wait is interrupted the save is refused.
               if(!test.isFile()) {
                  // the file name is passed as a single argument
                  runtime.exec(new String[] {"touch", test.toString()}).waitFor();
                  message = "file: "+ test.toString()+" touched";
                  printMessage(message);
               }
            } catch (IOException | InterruptedException e) {
               message = "IO Exception"+"file: "+ test.toString()+" cannot be touched";
               printMessage(message);
               return(false);
            }
            // saveFile changes only when the target is writable.
            if(test.canWrite()) {
               directoryString = dir;
               saveFileString = directoryString+file;
               saveFile = new File(directoryString,file);
            
               return(true);
            } else {
               printMessage("Save File Is Not Writeable");
               return(false);
            }
         } else {
            printMessage("Unknown File Information Problem");
            return(false);
         }
      } else {
         printMessage("No File Chosen");
         return(false);
      }
   }
   
   /**
    * Chooses a file, parses it and redraws on success; defaultBlockSize sizes blocks for the
    * counts now in place.
    */
   public void loadNewMap() {
      if(getMapFileInfo("Load")) {
         boolean bool = loadMap();
         defaultBlockSize();
         if(bool) {
            redrawMap();
         }
      } else {
         printMessage("New Map Cannot Be Loaded");
      }
   }
   
   /**
    * Rereads loadFile. Because initMapValues marks the start map loaded, a reload before any file
    * was chosen reaches loadMap with no file, gets false and leaves the map as it is.
    */
   public void reloadMap() {
      if(!mapLoaded) {
         printMessage("No Map To Reload - Load A New Map");
         loadNewMap();
         return;
      }
      boolean bool = loadMap();
      if(bool) {
         redrawMap();
      }
   }
   
   /**
    * Reads the layout writeMap produces: three lines whose first integer token gives nx, ny and
    * nz, then the nine components in order, each as ntot numbers over as many lines as needed.
    * getNumbers stops at ntot and drops the rest of that line, so each component has to start on a
    * new line. Returns false with a message on any format or read error.
    */
   public boolean loadMap() {
      if(loadFile == null) {
         return(false);
      }
   
      try {
         FileReader filein = new FileReader(loadFile);
         try {
            LineNumberReader dataIn = new LineNumberReader(filein);
         
            String nxStr = dataIn.readLine();
            int inc;
            // A count must be present and at least 1; getFirstInteger returns -1 when a line has
            // no integer, which lands here. The current map is untouched until all three counts
            // pass.
            if(nxStr != null) {
               inc = getFirstInteger(nxStr);
               if(inc < 1) {
                  printMessage("nx < 0 - check the data set");
                  return(false);
               }
            } else {
               printMessage("File Format Error In loadMap() - reading nx");
               return(false);
            }
         
            String nyStr = dataIn.readLine();
            int jnc;
            if(nyStr != null) {
               jnc = getFirstInteger(nyStr);
               if(jnc < 1) {
                  printMessage("ny < 0 - check the data set");
                  return(false);
               }
            } else {
               printMessage("File Format Error In loadMap() - reading ny");
               return(false);
            }
         
            String nzStr = dataIn.readLine();
            int knc;
            if(nzStr != null) {
               knc = getFirstInteger(nzStr);
               if(knc < 1) {
                  printMessage("nz < 0 - check the data set");
                  return(false);
               }
            } else {
               printMessage("File Format Error In loadMap() - reading nz");
               return(false);
            }
            nmapx = inc;
            nmapy = jnc;
            nmapz = knc;
         
            // From here the previous map is gone: buildMapArray replaces the arrays and makes the
            // whole new map the subregion and display.
            buildMapArray();
         
            // componentIndex and nextMapInputIndex tell getNumbers which column and row to fill;
            // lines are read until this component has ntot values.
            for(int kk=0;kk<9;++kk) {
               componentIndex = kk;
               nextMapInputIndex = 0;
               while(nextMapInputIndex < ntot) {
                  String dataInput = dataIn.readLine();
               
                  if(dataInput != null) {
                     getNumbers(dataInput);
                  } else {
                     printMessage("File Format Error In loadMap() - reading data");
                     return(false);
                  }
               }
            }
            componentIndex = 0;
            dataIn.close();
         } catch (IOException e) {
            printMessage("Cannot Open the LineNumberReader in loadMap()");
            return(false);
         }
      } catch (FileNotFoundException e) {
         printMessage("File Not Found Exception from FileReader in loadMap()");
         return(false);
      }
   
      // Once the file is loaded, reset the save options to the loaded data file
      saveFile = loadFile;
      saveFileString = loadFileString;
   
      // A freshly loaded map counts as saved, and the view restarts at slice 1, component 0.
      mapLoaded = true;
      mapModified = false;
      defaultBlockSize();
      sliceIndex = 1;
      componentIndex = 0;
   
      return(true);
   }
   
   /**
    * Writes only a modified map, and always asks for the file first.
    */
   public void saveMap() {
      if(mapModified) {
         if(getMapFileInfo("Save")) {
            boolean bool = writeMap();
            if(bool) {
               mapModified = false;
            }
         } else {
            printMessage("File Does Not Exist In saveMap");
         }
      } else {
         printMessage("Map Has Not Been Modified Since Last Save");
      }
   }
   
   /**
    * Writes straight to the remembered save file, which a load or a save choice set; with none, it
    * marks the map modified so saveMap does not refuse, and asks.
    */
   public void overwriteMap() {
      boolean bool;
      if(saveFile != null) {
         bool = writeMap();
         if(bool) {
            mapModified = false;
         }
      } else {
         mapModified = true;
         saveMap();
      }
   }
   
   /**
    * Writes the counts as three labelled lines, then each of the nine components as ntot values,
    * five to a line, each component beginning a new line. A value is scaled by powers of ten into
    * the range 0.1 to 1 and its digits are cut, not rounded, to eight characters: 25 becomes 0.25
    * with exponent 2 and is written "  0.250000E+02"; 0.05 becomes 0.5 with exponent 1 and is
    * written "  0.500000E-01". loadMap reads this layout back.
    */
   public boolean writeMap() {
      int i,j;
      double mapval = 0.0;
      int character_count = 1;
      int indx = 1;
      int qout=0;
      try {
         FileWriter fileout = new FileWriter(saveFile);
         try {
            String bufTemp;
            bufTemp = Integer.toString(nmapx);
            bufTemp = "  "+bufTemp+"           *** number of grid block in first coordinate\n";
            fileout.write(bufTemp, 0, bufTemp.length());
         
            bufTemp = Integer.toString(nmapy);
            bufTemp = "  "+bufTemp+"           *** number of grid block in second coordinate\n";
            fileout.write(bufTemp, 0, bufTemp.length());
         
            bufTemp = Integer.toString(nmapz);
            bufTemp = "  "+bufTemp+"           *** number of grid block in third coordinate\n";
            fileout.write(bufTemp, 0, bufTemp.length());
         
            for(j=0;j<9;++j) {
               String templine;
               int k, l;
               k = 0;
               templine = " ";
               qout = 0;
               while (k < ntot) {
                  double abval;
                  abval = Math.abs(mapValues[k][j]);
                  if(abval != 0.0 ) {
                     l = 0;
                     // Values above 0.1 are divided by 10 until below 1; l counts the divisions
                     // and is the positive exponent. 0.5 needs none and is written with E+00.
                     if(abval > 0.1) {
                        mapval = abval;
                        while (mapval >= 1) {
                           ++l;
                           mapval = abval/Math.pow(10.0 , l);
                        }
                        String bufT2 = new Double(mapval).toString();
                        // Zeros are appended so substring(0, 8) has eight characters: "0.25"
                        // becomes "0.25000000" and then "0.250000".
                        if(bufT2.length() < 10) {
                           for(int jj=bufT2.length();jj<10;++jj) {
                              bufT2 = bufT2+"0";
                           }
                        }
                        bufTemp = bufT2.substring(0,8);
                     
                        bufTemp = (new Integer(l)).toString();
                        if(bufTemp.length()==0) {
                           bufTemp = "00";
                        }
                        // The exponent is printed with two digits; a longer one is shown as **.
                        if(bufTemp.length()==1) {
                           bufTemp = "0"+bufTemp;
                        }
                        if(bufTemp.length()>2) {
                           bufTemp = "**";
                        }
                        // A negative value replaces one of the two leading spaces with a minus
                        // sign, keeping every field the same width.
                        if(mapValues[k][j] >= 0.0) {
                           templine = templine+"  "+bufT2.substring(0,8)+"E+"+bufTemp;
                        } else {
                           templine = templine+" -"+bufT2.substring(0,8)+"E+"+bufTemp;
                        }
                     } else {
                        // Values up to 0.1 are multiplied by 10 until above 0.1; l counts the
                        // steps and is the negative exponent, so exactly 0.1 is written
                        // 1.000000E-01.
                        mapval = abval;
                        while (mapval <= 0.1) {
                           ++l;
                           mapval = abval*Math.pow(10.0 , l);
                        }
                        String bufT2 = new Double (mapval).toString();
                        if(bufT2.length() < 10) {
                           for(int jj=bufT2.length();jj<10;++jj) {
                              bufT2 = bufT2+"0";
                           }
                        }
                        bufTemp =  bufT2.substring(0,8);
                     
                        bufTemp = (new Integer(l)).toString();
                        if(bufTemp.length()==0) {
                           bufTemp = "00";
                        }
                        if(bufTemp.length()==1) {
                           bufTemp = "0"+bufTemp;
                        }
                        if(bufTemp.length()>2) {
                           bufTemp = "**";
                        }
                        if(mapValues[k][j] >= 0.0) {
                           templine = templine+"  "+bufT2.substring(0,8)+"E-"+bufTemp;
                        } else {
                           templine = templine+" -"+bufT2.substring(0,8)+"E-"+bufTemp;
                        }
                     }
                  } else {
                     // Zero is written directly since neither scaling loop would end on it.
                     templine = templine+"  0.000000E+00";
                  }
                  // qout marks an unwritten partial line, and every fifth value flushes the line.
                  // With ntot = 12 a component takes lines of 5, 5 and 2 values; with ntot = 400
                  // no empty line follows.
                  qout = 1;
                  ++k;
                  if (mod(k,5)==0) {
                     String templineout = templine+"\n";
                     fileout.write(templineout, 0, templineout.length());
                     templine = " ";
                     qout = 0;
                  }
               }
               if(qout == 1) {
                  String templineout = templine+"\n";
                  fileout.write(templineout, 0, templineout.length());
               
               }
            }
         
            character_count = 1;
         } catch (IOException e) {
            printMessage("Cannot Write to the File");
            return(false);
         }
         fileout.close();
      } catch (IOException e) {
         printMessage("File Not Found Exception from FileWriter");
         return(false);
      }
   
      return(true);
   }
   
   /**
    * Remainder of i by n with the sign of i, like Java's % operator: mod(12, 5) is 2.
    */
   public int mod(int i,int n) {
      // computes mod(i,n)
      int j,m;
      m = n*(i/n);
      j = i - m;
      return(j);
   }
   
   /**
    * Builds a fresh map from the counts and background value entered in the dialog. Every block
    * gets the background on its diagonal and zeros elsewhere, the slice resets to 1 and the whole
    * map becomes the display.
    */
   public void buildAMap() {
      BuildAMapDialog dial = new BuildAMapDialog(containingFrame,"Build A Map Frame",nmapx,nmapy,nmapz);
      dial.show();
      boolean reply = dial.getState();
   
      // note: here reply is true - create the new map
      //       reply is false - cancel creation of a new map
   
      if(!reply) {
         return;
      }
   
      int nx = dial.getNumberOfXBlocks();
      int ny = dial.getNumberOfYBlocks();
      int nz = dial.getNumberOfZBlocks();
      Double background = dial.getBackgroundValue();
      dial.dispose();
   
      // Fewer than two blocks along x or y cancels silently; nz may be 1.
      if(nx < 2) {
         return;
      }
      if(ny < 2) {
         return;
      }
   
      nmapx = nx;
      nmapy = ny;
      nmapz = nz;
      sliceIndex = 1;
      ntot = nmapx*nmapy*nmapz;
   
      buildMapArray();
   
      int j;
      for(j=0;j<ntot;++j) {
         // The same Double object serves every block; replacing one block's value later leaves the
         // others alone.
         mapValues[j][0] = background;
         mapValues[j][1] = new Double(0.0);
         mapValues[j][2] = new Double(0.0);
         mapValues[j][3] = new Double(0.0);
         mapValues[j][4] = background;
         mapValues[j][5] = new Double(0.0);
         mapValues[j][6] = new Double(0.0);
         mapValues[j][7] = new Double(0.0);
         mapValues[j][8] = background;
      }
      displayMapValues = mapValues;
      dispnmapx = nmapx;
      dispnmapy = nmapy;
      setTempMapValues();
      defaultBlockSize();
      redrawMap();
      mapModified = true;
   }
   
   /**
    * Newest message first: the text is inserted at the top, with a line break added when missing.
    */
   public void printMessage(String message) {
      this.message = message;
      if((this.message).endsWith("\n")) {
         messageTextArea.insert(this.message,0);
      } else {
         messageTextArea.insert(this.message+"\n",0);
      }
   }
   
   /**
    * Returns the first whitespace-separated token that parses as an int, or -1 when none does. "
    * 20   *** number of grid block" gives 20, and "nx = 20" skips "nx" and "=" and gives 20.
    */
   public int getFirstInteger(String input) {
      int inc = -1;
      boolean bool = true;
      int goodString = 0;
      String nextString;
      StringTokenizer idata = new StringTokenizer(input," \t\r\n");
      while(idata.hasMoreTokens()) {
         nextString = idata.nextToken();
         goodString = 0;
         bool = true;
         // The loop body runs once per token; both paths end it.
         while(bool) {
            try {
               inc = (Integer.valueOf(nextString)).intValue();
               bool = false;
               goodString = 1;
            } catch (NumberFormatException e) {
               if(debug) {
                  System.out.println("Number Format Exception");
               }
               bool = false;
            }
         }
         if(goodString ==1) {
            return(inc);
         }
      }
      return(inc);
   }
   
   /**
    * Parses one data line into the rows of mapValues for componentIndex, starting at
    * nextMapInputIndex and advancing one row per value read. A token with an e or E is split into
    * mantissa and exponent; one without is read as a plain decimal, and plain tokens that do not
    * parse are skipped without a message.
    */
   public void getNumbers(String input) {
      boolean bool = true;
      double inc = 0.0;
      int j = 1;
      int jnc = 1;
      String nextString;
      StringTokenizer idata = new StringTokenizer(input," \t\r\n");
      while(idata.hasMoreTokens()) {
         boolean stringBad;
         int exponent;
         nextString = idata.nextToken();
      
         // parse the input string to decompose numbers
      
         StringTokenizer str = new StringTokenizer(nextString," eE");
      
         // Two or more pieces means mantissa then exponent; the exponent's first character is its
         // sign, anything but '-' counting as positive, and the next two characters are its
         // digits, as writeMap writes them.
         if(str.countTokens() > 1) {
         
            // process numbers of form j.jEi
         
            String jTemp = str.nextToken();
            String kTemp = str.nextToken();
         
            String sng = kTemp.substring(0,1);
            String inttmp = kTemp.substring(1,3);
         
            bool = true;
            stringBad = false;
            while (bool) {
               try {
                  inc = (Double.valueOf(jTemp)).doubleValue();
                  bool = false;
               } catch (NumberFormatException e) {
                  if(debug) {
                     System.out.println("Number Format Exception");
                  }
                  bool = false;
                  stringBad = true;
               }
            }
            if(sng.equalsIgnoreCase("-")) {
               exponent = -1;
            } else {
               exponent = 1;
            }
         
            bool = true;
            while(bool) {
               try {
                  jnc = (Integer.valueOf(inttmp)).intValue();
                  bool = false;
               
               } catch (NumberFormatException e) {
                  if(debug) {
                     System.out.println("Number Format Exception");
                  }
                  stringBad = true;
                  bool = false;
               }
            }
         
            if( !stringBad ){
               double value = inc;
               // This computes mantissa * 10^(sign * digits); "0.250000E+02" gives 25 and a negative
               // mantissa keeps its sign.
               value = value*Math.pow(10.0, exponent*jnc);
               mapValues[nextMapInputIndex][componentIndex] = new Double(value);
               ++nextMapInputIndex;
               // Once the component is full the rest of the line is ignored, so loadMap starts the
               // next component on a fresh line.
               if(nextMapInputIndex >= ntot) {
                  return;
               }
            } else {
               printMessage("Skipping a String");
            }
         
         } else {
         
            try {
               mapValues[nextMapInputIndex][componentIndex] = new Double(nextString);
               ++nextMapInputIndex;
            } 
            catch (NumberFormatException e) {
            }
         }
      }
   }
   
   /**
    * Draws displayMapValues for componentIndex into a new off-screen image of the canvas size,
    * then passes it to the canvas. Blocks are filled dx by dy from the bottom up; positive values
    * are coloured within the range from minimumValue to maximumValue, while zero, negative and
    * null entries are white. A border and, if gridOn, grid lines are drawn on top.
    */
   public void showMap() {
      // Keeps the slice field in step with sliceIndex.
      slice3DTextField.setText((new Integer(sliceIndex)).toString());
      mapDimensions();
      setMapCanvasSize(dispnmapx,dispnmapy);
   
      // compute maximum and minimum values
      if (rescale) {
         computeMinAndMaxValues();
      }
   
      // nmin and nmax are the truncated natural logs of the range ends; ndif, at least 1, sets the
      // step dc used for the brightness offset.
      int nmin = 0;
      if(Math.abs(minimumValue) > 0.0) {
         nmin = (int)Math.log(Math.abs(minimumValue));
      }
   
      int nmax = 0;
      if(Math.abs(maximumValue) > 0.0) {
         nmax = (int)Math.log(Math.abs(maximumValue));
      }
   
      int ndif = (nmax - nmin);
      if(ndif < 1) {
         ndif = 1;
      }
   
      double dc = 0.25/ndif;
      double ranval, ex;
   
      offScreenImage = null;
      offScreenImage = createImage(mapCanvasWidth,mapCanvasHeight);
      offScreenImageGraphics = offScreenImage.getGraphics();
   
      Color oldColor = offScreenImageGraphics.getColor();
      offScreenImageGraphics.setColor(panelColor);
      offScreenImageGraphics.fillRect(0,0,mapCanvasWidth,mapCanvasHeight);
      int xcm, ycm;
      int ij, i, j, k, km;
      // Only the current slice is drawn; k is its first row in the flat array. A subregion holds
      // one slice only.
      k = (displayMapValues == mapValues) ? (sliceIndex-1)*dispnmapx*dispnmapy : 0;
      for(j=1;j<=dispnmapy;++j) {
         km = (j-1)*dispnmapx+k;
         // Row 1 goes at the bottom: with ylength 160, dy 8 and yoffset 5, row 1 starts at y 158
         // and row 20 at y 6.
         ycm = ylength-j*dy+1+yoffset;
      
         for(i=1;i<=dispnmapx;++i) {
            ij = i+km-1;
            xcm = (i-1)*dx+1+xoffset;
            float red, green, blue;
            if(displayMapValues[ij][componentIndex] != null) {
               float z = (displayMapValues[ij][componentIndex]).floatValue();
               // Green grows and blue falls with the value's position z in the range, both lifted
               // by ranval; red stays 0. With range 0 to 1 and value 0.5, ndif is 1 and dc 0.25,
               // log(1/0.5) truncates to 0, so ranval is 0.1875 and green and blue are both
               // 0.2875.
               if(z > 0.0) {
                  if(minimumValue != maximumValue) {
                     z = (float)((z - minimumValue)/(maximumValue - minimumValue));
                     ranval = 0.75*dc*(ndif - (ndif - (int)Math.log(maximumValue/z) - 1));
                     ex = (float)((0.2*z*(1.0 - z)) + ranval);
                     red = 0;
                     green = (float)(0.2*z + ranval);
                     blue = (float)(0.2*(1.0 - z) + ranval);
                  } else {
                     float ranval2 = (float)averageValue;
                     red = ranval2;
                     green = ranval2;
                     blue = ranval2;
                  }
                  // Color's float constructor needs each channel within 0 to 1.
                  if(red < 0.0) {
                     red = 0;
                  }
                  if(green < 0.0) {
                     green = 0;
                  }
                  if(blue < 0.0) {
                     blue = 0;
                  }
                  if(red > 1.0) {
                     red = 1;
                  }
                  if(green > 1.0) {
                     green = 1;
                  }
                  if(blue > 1.0) {
                     blue = 1;
                  }
               } else {
                  red = 1.0f ;
                  green = 1.0f;
                  blue = 1.0f;
               }
            } else {
               red = 1;
               green = 1;
               blue = 1;
            }
            offScreenImageGraphics.setColor(new Color(red,green,blue));
            offScreenImageGraphics.fillRect(xcm,ycm,dx,dy);
         }
      }
      // Border rectangle along the margins.
      offScreenImageGraphics.setColor(foreGroundColor);
      offScreenImageGraphics.drawLine(xoffset,yoffset,mapCanvasWidth-xoffset,yoffset);
      offScreenImageGraphics.drawLine(mapCanvasWidth-xoffset,yoffset,mapCanvasWidth-xoffset,mapCanvasHeight-yoffset);
      offScreenImageGraphics.drawLine(xoffset,mapCanvasHeight-yoffset,mapCanvasWidth-xoffset,mapCanvasHeight-yoffset);
      offScreenImageGraphics.drawLine(xoffset,yoffset,xoffset,mapCanvasHeight-yoffset);
   
      // draw map grid lines
      if (gridOn) {
         // dispnmapy - 1 horizontal and dispnmapx - 1 vertical lines, one block apart, between the
         // rows and columns.
         offScreenImageGraphics.setColor(foreGroundColor);
         int yLine = yoffset;
         for(j=1;j<dispnmapy;++j) {
            yLine = yLine + dy;
            offScreenImageGraphics.drawLine(xoffset,yLine,mapCanvasWidth-xoffset,yLine);
         }
      
         int xLine = xoffset;
         for(i=1;i<dispnmapx;++i) {
            xLine = xLine + dx;
            offScreenImageGraphics.drawLine(xLine,yoffset,xLine,mapCanvasHeight-yoffset);
         }   
      }
   
      if(grabSome) {
      }
   
      offScreenImageGraphics.setColor(oldColor);
      offScreenImageGraphics.dispose();
      mapCanvas.redraw(0,0,offScreenImage);
      // Set and grab modes read this flag to know whether they must redraw first.
      mapShowing = true;
      subregionShowing = false;
   }
   
   /**
    * Paints the grid with every block black, inset one pixel, without touching the data;
    * mapShowing is cleared so set-values and grab modes redraw the map before use.
    */
   public void clearMap() {
      int ii, i, j, k;
      float red, green, blue;
      red = 0;
      green = 0;
      blue = 0;
      setMapCanvasSize(dispnmapx,dispnmapy);
      offScreenImage = null;
      offScreenImage = createImage(mapCanvasWidth,mapCanvasHeight);
      offScreenImageGraphics = offScreenImage.getGraphics();
      int xcm, ycm;
      offScreenImageGraphics.drawLine(xoffset,yoffset,mapCanvasWidth-xoffset,yoffset);
      offScreenImageGraphics.drawLine(mapCanvasWidth-xoffset,yoffset,mapCanvasWidth-xoffset,mapCanvasHeight-yoffset);
      offScreenImageGraphics.drawLine(xoffset,mapCanvasHeight-yoffset,mapCanvasWidth-xoffset,mapCanvasHeight-yoffset);
      offScreenImageGraphics.drawLine(xoffset,yoffset,xoffset,mapCanvasHeight-yoffset);
   
      int yLine = yoffset;
      for(j=1;j<dispnmapy;++j) {
         yLine = yLine + dy;
         offScreenImageGraphics.drawLine(xoffset,yLine,mapCanvasWidth-xoffset,yLine);
      }
   
      int xLine = xoffset;
      for(i=1;i<dispnmapx;++i) {
         xLine = xLine + dx;
         offScreenImageGraphics.drawLine(xLine,yoffset,xLine,mapCanvasHeight-yoffset);
      }   
   
      k = 0;
      for(j=1;j<=dispnmapy;++j) {
         ii = (j-1)*dispnmapx;
         ycm = (j-1)*dy+1+yoffset;
         for(i=1;i<=dispnmapx;++i) {
            ii = i+ii-1;
            xcm = (i-1)*dx+1+xoffset;
            offScreenImageGraphics.setColor(new Color(red,green,blue));
            offScreenImageGraphics.fillRect(xcm,ycm,dx-1,dy-1);
         }
      }
      offScreenImageGraphics.dispose();
      mapCanvas.redraw(0,0,offScreenImage); 
      printMessage("Map Cleared");
      mapShowing = false;
      subregionShowing = false;
   }
   
   /**
    * Points the display at the whole map and draws it.
    */
   public void redrawMap() {
      displayMapValues = mapValues;
      dispnmapx = nmapx;
      dispnmapy = nmapy;
      dispxlength = xlength;
      dispylength = ylength;
      showMap();
   }
   
   /**
    * Points the display at the grabbed subregion and draws it.
    */
   public void redrawSubregionMap() {
      displayMapValues = subregionValues;
      dispnmapx = subnmapx;
      dispnmapy = subnmapy;
      dispxlength = subxlength;
      dispylength = subylength;
      showMap();
   }
   
   /**
    * Lines on blocks under 3 pixels would hide the colours, so the toggle is refused there. The
    * button label names what the next press does.
    */
   public void toggleGridOn() {
      if(dx < 3 || dy < 3) {
         printMessage("Block Sizes Too Small to Include a Grid");
         return;
      }
      if(gridOn) {
         gridOn = false;
         mapEditorGridOnOffButton.setLabel("Grid On");
         showMap();
      
      } else {
         gridOn = true;
         mapEditorGridOnOffButton.setLabel("Grid Off");
         showMap();
      }
   }
   
   /**
    * Pixel mode draws one pixel per block and turns the grid off; returning restores dxBlock and
    * dyBlock and leaves the grid off, with the button offering Grid On.
    */
   public void togglePixelVsBlock() {
      if(blockMap) {
         blockMap = false;
         mapEditorPixelVsBlockButton.setLabel("Show Block Map");
         gridOn = false;
         mapEditorGridOnOffButton.setLabel("Grid On");
         dx = 1;
         dy = 1;
         redrawMap();
      } else {
         blockMap = true;
         mapEditorPixelVsBlockButton.setLabel("Show Pixel Map");
         dx = dxBlock;
         dy = dyBlock;
         redrawMap();
      
      }
   }
   
   /**
    * Cycles slice 1 to nmapz and back to 1.
    */
   public void nextSlice() {
      ++sliceIndex;
      if(sliceIndex > nmapz) {
         sliceIndex = 1;
      }
      showMap();
   }
   
   /**
    * Cycles components 0 to 8.
    */
   public void nextComponent() {
      ++componentIndex;
      if(componentIndex > 8) {
         componentIndex = 0;
      }
      showMap();
   }
   
   public void previousSlice() {
      --sliceIndex;
      if(sliceIndex < 1) {
         sliceIndex = nmapz;
      }
      showMap();
   }
   
   /**
    * Snapshots the map by copying its entry references; a Double cannot change, so later
    * replacements in mapValues leave the snapshot intact. Does nothing before a map exists.
    */
   public void setTempMapValues() {
      if(mapValues==null) {
         return;
      }
      int k;
      tempMapValues = new Double[ntot][9];
      for(k=0; k <ntot; ++k) {
         for(int n=0;n<9;++n) {
            tempMapValues[k][n] = mapValues[k][n];
         }
      } 
   }
   
   /**
    * Copies the snapshot back over mapValues; both need ntot rows, so the snapshot has to postdate
    * the last size change, as the zoom paths ensure by taking it just before.
    */
   public void getTempMapValues() {
      if(tempMapValues== null) {
         return;
      }
      int k;
      for(k=0; k <ntot; ++k) {
         for(int n=0;n<9;++n) {
            mapValues[k][n] = tempMapValues[k][n];
         }
      } 
   }
   
   /**
    * Alternates exp and log. The flag and label move on even when the transform refuses, so the
    * next press offers the other transform.
    */
   public void expOrLogOfValues() {
      if(takeExp) {
         expOfValues();
         takeExp = false;
         expOrLogOfMapButton.setLabel("Log of Current Map");
      } else {
         logOfValues();
         expOrLogOfMapButton.setLabel("Exp of Current Map");
         takeExp = true;
      }
   }
   
   /**
    * Takes exp of every component into tempMapValues and commits only if none overflowed, so a
    * refused transform leaves the map as it was. Zero off-diagonal components become exp(0) = 1.
    */
   public void expOfValues() {
      if(!mapLoaded) {
         return;
      }
      int i;
      for(i=0; i <ntot; ++i) {
         for(int n=0;n<9;++n) {
            tempMapValues[i][n] = new Double(Math.exp((mapValues[i][n]).doubleValue()));
         }
      } 
   
      for(i=0; i <ntot; ++i) {
         for(int n=0;n<9;++n) {
            // Math.exp overflows to positive infinity above about 709.78 and never returns
            // negative infinity.
            if( Double.toString((tempMapValues[i][n]).doubleValue()).equals("Infinity") )  {
               printMessage("Transformation of Map Contains Infinite Values");
               return;
            }
         }
      }
   
      getTempMapValues();
      redrawMap();
      mapModified = true;
      newMap = true;
   }
   
   /**
    * Refuses when any component is 0 or below, which includes the zero off-diagonals of a built or
    * identity map; after exp of a map with moderate values every component is positive, so exp
    * then log gives the map back.
    */
   public void logOfValues() {
      if(!mapLoaded) {
         return;
      }
      int i,n;
      for(i=0; i <ntot; ++i) {
         for(n=0;n<9;++n) {
            if( mapValues[i][n] <= 0.0 ) {
               printMessage("Map Contains Negative Values");
               return;
            }
         }
      }
      for(i=0; i <ntot; ++i) {
         for(n=0;n<9;++n) {
            mapValues[i][n] = new Double(Math.log((mapValues[i][n]).doubleValue()));
         }
      }
      redrawMap();
      mapModified = true;
      newMap = true;
   }
   
   /**
    * Fills an isotropic random map: the three diagonal components share one uniform draw in [0,
    * range), the rest are 0. range is the current colour range, or 1 when that range is flat;
    * draws start at 0, not at minimumValue.
    */
   public void uniformRandomValues() {
      componentIndex = 0;
      double range;
      if(maximumValue != minimumValue) {
         range = maximumValue - minimumValue;
      } else {
         range = 1.0;
      }
      int k;
      for(k=0;k<ntot;++k) {
         mapValues[k][0] = new Double(range*Math.random());
         mapValues[k][1] = new Double(0.0);
         mapValues[k][2] = new Double(0.0);
         mapValues[k][3] = new Double(0.0);
         mapValues[k][4] = mapValues[k][0];
         mapValues[k][5] = new Double(0.0);
         mapValues[k][6] = new Double(0.0);
         mapValues[k][7] = new Double(0.0);
         mapValues[k][8] = mapValues[k][0];
      }
      redrawMap();
      mapModified = true;
      newMap = true;
      mapLoaded = true;
   }
   
   /**
    * Fills an isotropic map whose diagonal shares one approximately normal draw with mean 0.5 and
    * standard deviation 0.2; off-diagonal components are 0. A uniform draw u becomes a normal
    * deviate through the rational approximation, using 1 - u for u above 0.5 and flipping the sign
    * so both halves mirror each other.
    */
   public void normalRandomValues() {
      int k;
      Double temp;
   
      // coefficients of a rational approximation to the inverse normal distribution
   
      double g0 = 2.30753;
      double g1 = 0.27061;
      double h0 = 0.99229;
      double h1 = 0.04481;
   
      double avg = 0.5;
      double standardDeviation = .2;
   
      componentIndex = 0;
      for(k=0;k<ntot;++k) {
         temp = new Double(Math.random());
         double val1 = temp.doubleValue();
         // u = 0.5 gives val2 = sqrt(ln 4), about 1.1774, for which the fraction nearly equals
         // val2, so the value is about 0.5, the mean.
         if( val1 > .5 ) {
            double val2 = 1.0 - val1;
            val2 = Math.sqrt(Math.log(1.0/(val2*val2)));
            mapValues[k][0] = new Double(avg - standardDeviation*(val2 - (g0 + g1*val2)/(1.0 + h0*val2 + h1*val2*val2)));
         } else {
            double val2 = Math.sqrt(Math.log(1.0/(val1*val1)));
            mapValues[k][0] = new Double(avg + standardDeviation*(val2 - (g0 + g1*val2)/(1.0 + h0*val2 + h1*val2*val2)));
         }
         mapValues[k][1] = new Double(0.0);
         mapValues[k][2] = new Double(0.0);
         mapValues[k][3] = new Double(0.0);
         mapValues[k][4] = mapValues[k][0];
         mapValues[k][5] = new Double(0.0);
         mapValues[k][6] = new Double(0.0);
         mapValues[k][7] = new Double(0.0);
         mapValues[k][8] = mapValues[k][0];
      }
   
      redrawMap();
      mapModified = true;
      newMap = true;
      mapLoaded = true;
   }
   
   /**
    * Builds a box-shaped fracture map: every block gets matrixValue on its diagonal, then blocks
    * within fractureWidth of a face get fractureValue instead. A face counts only on axes with
    * more than two blocks. On a 10 by 10 by 1 grid with width 1, the 36 border blocks get the
    * fracture value and the inner 64 keep the matrix value.
    */
   public void rectangularFractureValues() {
      int i, j, k, ii;
      componentIndex = 0;
      double range;
      if(maximumValue != minimumValue) {
         range = maximumValue - minimumValue;
         fractureValue = maximumValue;
         matrixValue = minimumValue;
      } else {
         range = 1.0;
      }
   
      // The dialog starts from the current values; a false state cancels without changing the map.
      SetFractureValuesDialog dial = new SetFractureValuesDialog(containingFrame,fractureValue,matrixValue,fractureWidth);
      dial.show();
      boolean reply = dial.getState();
   
      // note: here reply is true - build the fracture map
      //       reply is false - cancel creation of a new map
   
      if(!reply) {
         printMessage("Fracture Values not Set");
         return;
      }
   
      // set the fracture values and width
   
      fractureValue = dial.getFractureValue();
      matrixValue   = dial.getMatrixValue();
      fractureWidth = dial.getFractureWidth();
   
      for(k=0;k<ntot;++k) {
         mapValues[k][0] = new Double(matrixValue);
         mapValues[k][1] = new Double(0.0);
         mapValues[k][2] = new Double(0.0);
         mapValues[k][3] = new Double(0.0);
         mapValues[k][4] = mapValues[k][0];
         mapValues[k][5] = new Double(0.0);
         mapValues[k][6] = new Double(0.0);
         mapValues[k][7] = new Double(0.0);
         mapValues[k][8] = mapValues[k][0];
      }
   
      int width = fractureWidth;
      // These loops count from 0, unlike most of the file, so row ii is i + j*nmapx +
      // k*nmapx*nmapy.
      for(k=0;k<nmapz;++k) {
         int km = k*nmapx*nmapy;
         for(j=0;j<nmapy;++j) {
            int jm = j*nmapx+km;
            for(i=0;i<nmapx;++i) {
               ii = i+jm;
               boolean bool = false;
               if(nmapz > 2 && (k < width || k >= nmapz - width)) {
                  bool = true;
               }
               if(nmapy > 2 && (j < width || j >= nmapy - width)) {
                  bool = true;
               }
               if(nmapx > 2 && (i < width || i >= nmapx - width)) {
                  bool = true;
               }
               if(bool) {
                  mapValues[ii][0] = new Double(fractureValue);
                  mapValues[ii][4] = mapValues[ii][0];
                  mapValues[ii][8] = mapValues[ii][0];
               }
            }
         }
      }
   
      redrawMap();
      mapModified = true;
      newMap = true;
      mapLoaded = true;
   }
   
   // this method can be used from another Java program that invokes the MapEditor
   public void setData(Double mappedData[][], int nx, int ny, int nz) {
      nmapx = nx;
      nmapy = ny;
      nmapz = nz;
      sliceIndex = 1;
      ntot = mappedData.length;
      mapValues = new Double[ntot][9];
      subregionValues = mapValues;
      subnmapx = nmapx;
      subnmapy = nmapy;
      int inc;
      for(inc=0;inc<ntot;++inc) {
         mapValues[inc][0] = mappedData[inc][0];
         mapValues[inc][1] = mappedData[inc][1];
         mapValues[inc][2] = mappedData[inc][2];
         mapValues[inc][3] = mappedData[inc][3];
         mapValues[inc][4] = mappedData[inc][4];
         mapValues[inc][5] = mappedData[inc][5];
         mapValues[inc][6] = mappedData[inc][6];
         mapValues[inc][7] = mappedData[inc][7];
         mapValues[inc][8] = mappedData[inc][8];
      }
      setTempMapValues();
      defaultBlockSize();
      redrawMap();
      mapModified = true;
      newMap = true;
      mapLoaded = true;
   }
   
   /**
    * Returns the three eigenvalues of a tensor given in row order. A diagonal tensor returns its
    * diagonal. If one axis is uncoupled, the other two form a 2 by 2 block solved by the quadratic
    * formula, the uncoupled diagonal entry filling the remaining slot; otherwise the
    * characteristic cubic is solved. A zero or negative discriminant in a 2 by 2 case leaves all
    * three results 0.
    */
   public double[] eignvals(double tt[]) {  
      //Find the eigenvalues of a tensor
      double relativeError = 1.0;
      double[] eignv;
      eignv = new double[3];
   
      double txx = tt[0];
      double txy = tt[1];
      double txz = tt[2];
      double tyx = tt[3];
      double tyy = tt[4];
      double tyz = tt[5];
      double tzx = tt[6];
      double tzy = tt[7];
      double tzz = tt[8];
   
      boolean bool = false;
   
      if(txy != 0) {
         bool = true;
      }
      if(txz != 0) {
         bool = true;
      }
      if(tyx != 0) {
         bool = true;
      }
      if(tyz != 0) {
         bool = true;
      }
      if(tzx != 0) {
         bool = true;
      }
      if(tzy != 0) {
         bool = true;
      }
   
      if(!bool) {
         eignv[0] = txx;
         eignv[1] = tyy;
         eignv[2] = tzz;
         return(eignv);
      }
   
      // check for zeros in xz, yz, zx and zy
   
      bool = false;
   
      if(txz != 0) {
         bool = true;
      }
      if(tyz != 0) {
         bool = true;
      }
      if(tzx != 0) {
         bool = true;
      }
      if(tzy != 0) {
         bool = true;
      }
   
      // x and y couple only to each other: the roots of L^2 - (txx + tyy)L + (txx tyy - txy tyx).
      // For txx = tyy = 2 and txy = tyx = 1, b = -4, c = 3, disc = 4 and the roots are 3 and 1.
      if(!bool) {
         
         // solve quadratic formula
         double a = 1.0;
      
         double b = -(txx + tyy);
         double c = -(txy*tyx - txx*tyy);
         double disc = Math.pow(b,2.0) - 4*a*c;
      
         if(disc > 0) {
            eignv[0] = (-b + Math.sqrt(disc))/(2.0*a);
            eignv[1] = (-b - Math.sqrt(disc))/(2.0*a);
            eignv[2] = tzz;
         }
         return(eignv);
      }
   
      // check for zeros in xy, yx, yz and zy
   
      bool = false;
   
      if(txy != 0) {
         bool = true;
      }
      if(tyx != 0) {
         bool = true;
      }
      if(tyz != 0) {
         bool = true;
      }
      if(tzy != 0) {
         bool = true;
      }
   
      // The x-z block, with tyy as the middle eigenvalue.
      if(!bool) {
         // solve quadratic formula
         double a = 1.0;
         double b = -(txx + tzz);
         double c = -(txz*tzx - txx*tzz);
         double disc = Math.pow(b,2.0) - 4*a*c;
         if(disc > 0) {
            eignv[0] = (-b + Math.sqrt(disc))/(2.0*a);
            eignv[1] = tyy;
            eignv[2] = (-b - Math.sqrt(disc))/(2.0*a);
         }
         return(eignv);
      }
   
      // check for zeros in xy, xz, yx and zx
   
      bool = false;
   
      if(txy != 0) {
         bool = true;
      }
      if(txz != 0) {
         bool = true;
      }
      if(tyx != 0) {
         bool = true;
      }
      if(tzx != 0) {
         bool = true;
      }
   
      // The y-z block, with txx first.
      if(!bool) {
         // solve quadratic formula
         double a = 1.0;
         double b = -(tyy + tzz);
         double c = -(tyz*tzy - tyy*tzz);
         double disc = Math.pow(b,2.0) - 4*a*c;
         if(disc > 0) {
            eignv[0] = txx;
            eignv[1] = (-b + Math.sqrt(disc))/(2.0*a);
            eignv[2] = (-b - Math.sqrt(disc))/(2.0*a);
         }
         return(eignv);
      }
   
      // otherwise solve the cubic
      
      int i = 0;
   
      double a0, a1, a2, a3, b1, b2, b3;
      // Characteristic cubic L^3 + a2 L^2 + a1 L + a0: a2 is minus the trace, a1 the sum of the
      // three principal 2 by 2 minors, a0 minus the determinant; b1 to b3 are the coefficients of
      // its derivative.
      a0 = -(txx*tyy*tzz + txy*tyz*tzx + txz*tyx*tzy - txz*tyy*tzx - tyz*tzy*txx - txy*tyx*tzz);
   
      a1 = txx*tyy + txx*tzz + tyy*tzz - txz*tzx - tyz*tzy - txy*tyx;
      a2 = -(txx + tyy + tzz);
      a3 = 1.0;
   
      b1 = a1;
      b2 = 2.0*a2;
      b3 = 3.0*a3;
   
      // Newton step starting from txx for the first eigenvalue
   
      double temp = txx;
      double temp2 = txx;
      double avg = (txx + tyy + tzz)/3.0;
   
      // Newton's method from txx, stopping when a step falls below 1e-4 of the mean diagonal or
      // after 100 steps; a zero derivative returns all zeros.
      while(relativeError > .0001 && i < 100) {
         double tempSq = temp*temp;
         double numer = a0 + a1*temp + a2*tempSq + a3*(temp*tempSq);
         double denom = b1 + b2*temp + b3*tempSq;
         if(denom == 0.0) {
            if(debug) {
               System.out.println("Zero in Newton iteration in eignvals()");
            }
            eignv[0] = 0.0;
            eignv[1] = 0.0;
            eignv[2] = 0.0;
            return(eignv);
         }
         temp2 = temp - numer/denom;
         relativeError = Math.abs((temp2 - temp)/avg);
         temp = temp2;
         ++i;
      }
   
      if(i >= 100) {
         if(debug) {
            System.out.println("Number of Newton iterations in eignvals()>99");
         }
      }
   
      // Dividing the cubic by (L - r), r the root found, leaves L^2 + bL + (a1 + b r) with b = a2
      // + r; its two roots are the other eigenvalues.
      double a = a3;
      double b = a2 + a*temp2;
      double disc = b*b - 4*(a1 + b*temp2)*a;
      // A negative discriminant, as rounding leaves at a repeated root, is taken as zero, so both
      // roots are -b/2a; for a complex pair that is their real part.
      if(disc < 0) {
         if(debug) {
            System.out.println("Discriminant is <0 in eignvals()");
         }
         if(debug) {
            System.out.println("Discriminant = "+disc);
         }
         disc = 0.0;
      }
      eignv[0] = temp;
      double twoA = 2.0*a;
      double sqrtDisc = Math.sqrt(disc);
      eignv[1] = (-b + sqrtDisc)/twoA;
      eignv[2] = (-b - sqrtDisc)/twoA;
      return(eignv);
   }
   
   /**
    * Turns set-values mode on or off. Turning it on finishes any grab in progress with the corners
    * recorded so far, draws the map if needed and shows the Set Values frame; turning it off
    * discards the frame, so the next time it is rebuilt with the map's current averages.
    */
   public void toggleSetMapValues() {
   
      if(grabSome) {
         grabSubregion();
      }
   
      if(doSetValues) {
         doSetValues = false;
         killSetValuesFrame();
      
         mapEditorSetValueButton.setLabel("Set Values in the Map");
      } else {
         if(!mapShowing) {
            redrawMap();
         }
         popupSetValuesFrame();
      
         mapEditorSetValueButton.setLabel("Quit Setting Values");
         doSetValues = true;
      }
   }
   
   /**
    * Reads the Min field into minimumValue; text that does not parse leaves the previous value,
    * which is returned.
    */
   public double getMinimumValue() {
      try {
         minimumValue = (Double.valueOf(minimumValueTextField.getText())).doubleValue();
      } catch (NumberFormatException e) {
         if(debug) {
            System.out.println("--- Number Format Exception Encountered ---");
         }
         if(debug) {
            System.out.println("---  Make sure the minimum is a number  ---");
         }
      }
      return(minimumValue);
   }
   
   public double getMaximumValue() {
      try {
         maximumValue = (Double.valueOf(maximumValueTextField.getText())).doubleValue();
      } catch (NumberFormatException e) {
         if(debug) {
            System.out.println("--- Number Format Exception Encountered ---");
         }
         if(debug) {
            System.out.println("---  Make sure the maximum is a number  ---");
         }
      }
      return(maximumValue);
   }
   
   /**
    * Runs on every press and drag: reads the Set Values tensor and widens the colour range to
    * include each of its nine components, redrawing when it grows. The margin is 1e-5 of the
    * range, so with range 0 to 1 a value of 1.5 becomes the new maximum while 1.000001 does not.
    */
   public void getCurrentValue() {
   
      setValue = getdoubleSetValues();
      int k;
      for(k=0;k<9;++k) {
         double err = .00001*Math.abs(maximumValue - minimumValue);
         if(setValue[k] - minimumValue < err) {
            minimumValue = setValue[k];
            setMinimumValue(setValue[k]);
            showMap();
         }
         if(setValue[k] - maximumValue > err) {
            maximumValue = setValue[k];
            setMaximumValue(setValue[k]);
            showMap();
         }
      }
   }
   
   // method provided for setting mapvalues from another Java program
   public void setMapValues(Double[][] values, int nxTemp, int nyTemp, int nzTemp) {
      int k;
      if(values == null) {
         return;
      }
   
      if(values.length != nxTemp*nyTemp*nzTemp) {
         return;
      }
   
      int nm = values[0].length;
      if(nm != 9) {
         return;
      }
   
      nmapx = nxTemp;
      nmapy = nyTemp;
      nmapz = nzTemp;
      sliceIndex = 1;
      buildMapArray();
   
      int inc;
      double value;
   
      for(k=0;k<ntot;++k) {
         for(inc=0;inc<9;++inc) { 
            value = values[k][inc];
            mapValues[k][inc] = new Double(value);
         }
      }
      setTempMapValues();
      defaultBlockSize();
      displayMapValues = mapValues;
      dispnmapx = nmapx;
      dispnmapy = nmapy;
      dispxlength = xlength;
      dispylength = ylength;
      showMap();
   }
   
   /**
    * In set-values mode, writes the nine set values into the block under the last mouse position
    * on the current slice. With dx = dy = 8, margins of 5 and ylength 160, a press at (30, 20)
    * gives xLocation 24 and yLocation 145, so block (4, 19).
    */
   public void setMapValue() {
      if(!doSetValues) {
         return;
      }
   
      int ij, i, j;
      // Canvas pixels minus the margin and the first grid line, clamped to the map, so a click
      // sets the block that the pointer readout names.
      xLocation = mapCanvasX-xoffset-1; 
      if(xLocation < 0) {
         xLocation = 0;
      }
      if(xLocation > xlength-1) {
         xLocation = xlength-1;
      }
      yLocation = ylength+yoffset - mapCanvasY;
      if(yLocation < 0) {
         yLocation = 0;
      }
      if(yLocation > ylength-1) {
         yLocation = ylength-1;
      }
      i = xLocation/dx+1;
      j = yLocation/dy+1;
      ij = i + (j-1)*nmapx + (sliceIndex-1)*nmapx*nmapy -1;
      // The X and Y location fields get block indices here, while mouseMoved fills them with pixel
      // positions.
      if(ij >=0 && ij < ntot ) {
         for(int n=0;n<9;++n) {
            mapValues[ij][n] = new Double(setValue[n]);
         }
         xLocationTextField.setText((new Integer(i)).toString());
         yLocationTextField.setText((new Integer(j)).toString());
      } else {
         return;
      }
   }
   
   /**
    * Stores the minimum and shows its float form; text longer than 11 characters is cut to 10 for
    * display while minimumValue keeps the full value.
    */
   public void setMinimumValue(double inc) {
      minimumValue = inc;
      String incStr = (new Float((float)minimumValue)).toString();
      // remember truncate of input must be allowed
      if(incStr.length() > 11) {
         minimumValueTextField.setText(incStr.substring(0,10));
      } else {
         minimumValueTextField.setText(incStr);
      }
   }
   
   /**
    * Same as setMinimumValue, except long text is cut to 11 characters.
    */
   public void setMaximumValue(double inc) {
      maximumValue = inc;
      String incStr = (new Float((float)maximumValue)).toString();
      // remember truncate of input must be allowed
      if(incStr.length() > 11) {
         maximumValueTextField.setText(incStr.substring(0,11));
      } else {
         maximumValueTextField.setText(incStr);
      }
   }
   
   /**
    * Fixes the colour range: both ends are stored and shown, and automatic rescaling is switched
    * off, so showMap keeps this range until setRescaled(true).
    */
   public void setScale(double min, double max) {
      minimumValue = min;
      String incStr = (new Float((float)min)).toString();
      // remember truncate of input must be allowed
      if(incStr.length() > 11) {
         minimumValueTextField.setText(incStr.substring(0,10));
      } else {
         minimumValueTextField.setText(incStr);
      }
      maximumValue = max;
      incStr = (new Float((float)max)).toString();
      // remember truncate of input must be allowed
      if(incStr.length() > 11) {
         maximumValueTextField.setText(incStr.substring(0,11));
      } else {
         maximumValueTextField.setText(incStr);
      }
      rescale = false;
   }
   
   public boolean isRescaled() {
      return(rescale);
   }
   
   public void setRescaled(boolean re) {
      rescale = re;
   }
   
   /**
    * Sets the colour range to span every component of every block in the whole map, whatever slice
    * or subregion is shown, and every block's eigenvalues, plus the Set Values tensor's
    * eigenvalues in set-values mode. Block 0 seeds the range. The identity map has components 0
    * and 1 and eigenvalues 1, so the range is 0 to 1 and averageValue 0.5.
    */
   public void computeMinAndMaxValues() {
      // compute maximum and minimum values
      double[] tensor;
      tensor = new double[9];
      double[] eignval;
      eignval = new double[3];
   
      tensor[0] = mapValues[0][0];
      tensor[1] = mapValues[0][1];
      tensor[2] = mapValues[0][2];
      tensor[3] = mapValues[0][3];
      tensor[4] = mapValues[0][4];
      tensor[5] = mapValues[0][5];
      tensor[6] = mapValues[0][6];
      tensor[7] = mapValues[0][7];
      tensor[8] = mapValues[0][8];
   
      eignval = eignvals(tensor);
      minimumValue = eignval[0];
      maximumValue = eignval[0];
      if( minimumValue > eignval[1]) {
         minimumValue = eignval[1];
      }
      if( maximumValue < eignval[1]) {
         maximumValue = eignval[1];
      }
      if( minimumValue > eignval[2]) {
         minimumValue = eignval[2];
      }
      if( maximumValue < eignval[2]) {
         maximumValue = eignval[2];
      }
      for(int n=0; n < 9; ++n) {
         if(minimumValue > tensor[n]) {
            minimumValue = tensor[n];
         }
         if(maximumValue < tensor[n]) {
            maximumValue = tensor[n];
         }
      }
      int inc; 
      for(inc = 1; inc < ntot; ++inc) {  
         tensor[0] = mapValues[inc][0];
         tensor[1] = mapValues[inc][1];
         tensor[2] = mapValues[inc][2];
         tensor[3] = mapValues[inc][3];
         tensor[4] = mapValues[inc][4];
         tensor[5] = mapValues[inc][5];
         tensor[6] = mapValues[inc][6];
         tensor[7] = mapValues[inc][7];
         tensor[8] = mapValues[inc][8];
      
         eignval = eignvals(tensor);
         tensor[0] = mapValues[inc][0];
         if( minimumValue > eignval[0]) {
            minimumValue = eignval[0];
         }
         if( maximumValue < eignval[0]) {
            maximumValue = eignval[0];
         }
         if( minimumValue > eignval[1]) {
            minimumValue = eignval[1];
         }
         if( maximumValue < eignval[1]) {
            maximumValue = eignval[1];
         }
         if( minimumValue > eignval[2]) {
            minimumValue = eignval[2];
         }
         if( maximumValue < eignval[2]) {
            maximumValue = eignval[2];
         }
         for (int n=0; n < 9; ++n) {
            if(minimumValue > tensor[n]) {
               minimumValue = tensor[n];
            }
            if(maximumValue < tensor[n]) {
               maximumValue = tensor[n];
            }
         }
      }
   
      // In set-values mode the range also covers the tensor about to be painted.
      if(doSetValues) {
         tensor = getdoubleSetValues();
         double eignval2[];
         eignval2 = new double[3];
         eignval2 = eignvals(tensor);
         if( minimumValue > eignval2[0]) {
            minimumValue = eignval2[0];
         }
         if( maximumValue < eignval2[0]) {
            maximumValue = eignval2[0];
         }
         if( minimumValue > eignval2[1]) {
            minimumValue = eignval2[1];
         }
         if( maximumValue < eignval2[1]) {
            maximumValue = eignval2[1];
         }
         if( minimumValue > eignval2[2]) {
            minimumValue = eignval2[2];
         }
         if( maximumValue < eignval2[2]) {
            maximumValue = eignval2[2];
         }
      }
   
      setMinimumValue(minimumValue);
      setMaximumValue(maximumValue);
      averageValue = 0.5*(maximumValue + minimumValue);
   
   }
   
   /**
    * Preferred and maximum sizes are both the 650 by 800 default; the minimum is 500 by 800.
    */
   public Dimension getPreferredSize() {
      return(new Dimension(WIDTH,HEIGHT));
   }
   
   public Dimension getMinimumSize() {
      return(new Dimension(minimumWidth,minimumHeight));
   }
   
   public Dimension getMaximumSize() {
      return(new Dimension(WIDTH,HEIGHT));
   }
   
   public int getNumberOfBlocksX() {
      return(nmapx);
   }
   
   public int getNumberOfBlocksY() {
      return(nmapy);
   }
   
   public int getNumberOfBlocksZ() {
      return(nmapz);
   }
   
   public int getTotalNumberOfBlocks() {
      return(ntot);
   }
   
   /**
    * Returns the live array, not a copy: changes by the caller alter the map directly.
    */
   public Double[][] getMapValues() {
      return(mapValues);
   }
   
   public int getNumberOfSubregionBlocksX() {
      return(subnmapx);
   }
   
   public int getNumberOfSubregionBlocksY() {
      return(subnmapy);
   }
   
   public int getNumberOfSubregionBlocksZ() {
      return(subnmapz);
   }
   
   public int getTotalNumberOfSubregionBlocks() {
      return(subntot);
   }
   
   /**
    * The live subregion array, which is mapValues itself when no region is grabbed.
    */
   public Double[][] getSubregionValues() {
      return(subregionValues);
   }
   
   // returns the float value of a component of the map at a particular map canvas location. 
   // xc and yc are pixels in from the left and up from the bottom of the map, as setMapValue counts
   // them, on the slice shown.
   public float getfloatValue(int xc, int yc, int component) {
      // Integer division turns pixels into zero-based block offsets: with dx = dy = 8 and nmapx =
      // 20, (20, 9) on slice 1 is row 2 + 1*20 = 22.
      int ij = xc/dx + (yc/dy)*nmapx + (sliceIndex-1)*nmapx*nmapy;
      return((mapValues[ij][component]).floatValue());
   }
   
   // returns the double value of a component of the map at a particular map canvas location. 
   public double getdoubleValue(int xc, int yc, int component) {
      int ij = xc/dx + (yc/dy)*nmapx + (sliceIndex-1)*nmapx*nmapy;
      return(mapValues[ij][component]);
   }
   
   // return a Double object with a reference value to the particular component of the particular grid block.
   public Double getDoubleValue(int xc, int yc, int component) {
      // Same lookup, returning the stored Double object.
      int ij = xc/dx + (yc/dy)*nmapx + (sliceIndex-1)*nmapx*nmapy;
   
      return(mapValues[ij][component]);
   }
   
   /**
    * Creates the canvas in a scroll pane with scroll bars always shown and routes its mouse events
    * to this editor. dx is still 0 here, since init calls defaultBlockSize later, so this first
    * size is only the margins; showMap sets the real size on every draw.
    */
   public void buildMapCanvas() {
      mapCanvas = new ImageCanvas(mapCanvasWidth,mapCanvasHeight);
      mapCanvas.addMouseListener(this);
      mapCanvas.addMouseMotionListener(this);
      setMapCanvasSize(nmapx,nmapy);
      mapCanvasPanel = new ScrollPane(ScrollPane.SCROLLBARS_ALWAYS);
      mapCanvasPanel.setBackground(Color.white);
      mapCanvasPanel.add(mapCanvas);
      mapCanvasPanel.setSize(mapCanvasPanelWidth,mapCanvasPanelHeight);
   }
   
   /**
    * Builds three rows: the colour range fields, the block indices and slice under the pointer,
    * and the pointer's location.
    */
   public void buildMapDomainControl() {
      // info on the user definable points of the domain
      mapDomainPanel = new Panel();
      mapDomainPanel.setLayout(new BorderLayout());
   
      Panel labelPanel = new Panel();
      labelPanel.setLayout(new GridLayout(1,0));
      labelPanel.setBackground(labelColor);
      mapDomainPanelLabel = new Label("Domain Information",Label.LEFT);
      labelPanel.add(mapDomainPanelLabel);
   
      mapDomainPanel.add(labelPanel,BorderLayout.NORTH);
   
      Panel pp, pc, pl;
      Label lb;
      pl = new Panel();
      pl.setLayout(new GridLayout(0,1));
      pc = new Panel();
      pc.setLayout(new GridLayout(1,0));
      lb = new Label("Min Value");
      pc.add(lb);
      // When rescaling, showMap writes the computed range into these two fields through
      // setMinimumValue and setMaximumValue.
      minimumValueTextField = new TextField("",5);
      minimumValueTextField.setBackground(Color.white);
      minimumValueTextField.setForeground(Color.black);
      pc.add(minimumValueTextField);
      lb = new Label("Max Value");
      pc.add(lb);
      maximumValueTextField = new TextField("",5);
      maximumValueTextField.setBackground(Color.white);
      maximumValueTextField.setForeground(Color.black);
      pc.add(maximumValueTextField);
      Label lb2 = new Label("");
      pc.add(lb2);
      lb2 = new Label("");
      pc.add(lb2);
   
      Panel pb = new Panel();
      pb.setLayout(new GridLayout(1,0));
      lb = new Label("X Index");
      pb.add(lb);
      xBlockTextField = new TextField("",5);
      xBlockTextField.setBackground(Color.white);
      xBlockTextField.setForeground(Color.black);
      pb.add(xBlockTextField);
   
      // block indices count from the bottom left, which is (1,1)
   
      lb = new Label("Y Index");
      pb.add(lb);
      yBlockTextField = new TextField("",5);
      yBlockTextField.setBackground(Color.white);
      yBlockTextField.setForeground(Color.black);
      pb.add(yBlockTextField);
   
      lb = new Label("Slice in 3D");
      pb.add(lb);
      // Starts at the current slice; showMap updates it on every draw.
      slice3DTextField = new TextField((new Integer(sliceIndex)).toString(),5);
      pb.add(slice3DTextField);
   
   
      pp = new Panel();
      pp.setLayout(new GridLayout(1,0));
      lb = new Label("X Location");
      pp.add(lb);
      xLocationTextField = new TextField("",5);
      xLocationTextField.setBackground(Color.white);
      xLocationTextField.setForeground(Color.black);
      pp.add(xLocationTextField);
      lb = new Label("Y Location");
      pp.add(lb);
      yLocationTextField = new TextField("",5);
      yLocationTextField.setBackground(Color.white);
      yLocationTextField.setForeground(Color.black);
      pp.add(yLocationTextField);
      lb = new Label("Z Location");
      pp.add(lb);
      zLocationTextField = new TextField("0.0",5);
      zLocationTextField.setBackground(Color.white);
      zLocationTextField.setForeground(Color.black);
      pp.add(zLocationTextField);
   
   
      pl.add(pc);
      pl.add(pb);
      pl.add(pp);
   
      mapDomainPanel.add(pl,BorderLayout.CENTER);
   
   }
   
   /**
    * Creates all twenty buttons, then adds only those whose controlMask entry is true, in the
    * index order of the checks below; hidden buttons still exist, so the toggles can relabel them.
    * The initial labels match the starting state, e.g. the grid button reads Grid Off because
    * gridOn starts true.
    */
   public void buildMapEditorControls() {
      // Establish the controls for the MapEditor
      mapEditorControls = new Panel();
      mapEditorControls.setLayout(new GridLayout(0,1));
      mapControlLabel = new Label("Editor Controls",Label.LEFT);
      mapControlLabel.setBackground(labelColor);
      mapEditorControls.add(mapControlLabel);
   
      mapEditorLoadNewButton = new Button("Load New Map");
      mapEditorLoadNewButton.addActionListener(this);
   
      mapEditorReloadButton = new Button("Reload the Current Map");
      mapEditorReloadButton.addActionListener(this);
   
      mapEditorSaveButton = new Button("Save Current Map");
      mapEditorSaveButton.addActionListener(this);
   
      mapEditorSaveSameButton = new Button("Overwrite Map File");
      mapEditorSaveSameButton.addActionListener(this);
   
      mapEditorClearButton = new Button("Clear Canvas");
      mapEditorClearButton.addActionListener(this);
   
      mapEditorRedrawButton = new Button("Redraw Current Map");
      mapEditorRedrawButton.addActionListener(this);
   
      mapEditorBuildAMapButton = new Button("Build A Map");
      mapEditorBuildAMapButton.addActionListener(this);
   
      mapEditorGridOnOffButton = new Button("Grid Off");
      mapEditorGridOnOffButton.addActionListener(this);
   
      mapEditorGridRefine = new Button("Refine Computational Grid");
      mapEditorGridRefine.addActionListener(this);
   
      mapEditorGridUnRefine = new Button("UnRefine Computational Grid");
      mapEditorGridUnRefine.addActionListener(this);
   
      mapEditorZoomUpButton = new Button("Zoom Up (2x)");
      mapEditorZoomUpButton.addActionListener(this);
   
      mapEditorZoomDownButton = new Button("Zoom Down (x2)");
      mapEditorZoomDownButton.addActionListener(this);
   
      mapEditorDefaultSizeButton = new Button("Default Size");
      mapEditorDefaultSizeButton.addActionListener(this);
   
      mapEditorPixelVsBlockButton = new Button("Show Pixel Map");
      mapEditorPixelVsBlockButton.addActionListener(this);
      
      mapEditorNextSliceButton = new Button("Next Slice");
      mapEditorNextSliceButton.addActionListener(this);
   
      mapEditorNextComponentButton = new Button("Next Component");
      mapEditorNextComponentButton.addActionListener(this);
   
      mapEditorGrabSomeButton = new Button("Grab A Subregion");
      mapEditorGrabSomeButton.addActionListener(this);
   
      mapEditorShowSubregionButton = new Button("Display Current Subregion");
      mapEditorShowSubregionButton.addActionListener(this);
   
      mapEditorSetValueButton = new Button("Set Values in the Map");
      mapEditorSetValueButton.addActionListener(this);
   
      mapEditorExitButton = new Button("Exit");
      mapEditorExitButton.addActionListener(this);
   
      // Now execute the controlMask.
      if(controlMask[0]) {
         mapEditorControls.add(mapEditorLoadNewButton);
      }
      if(controlMask[1]) {
         mapEditorControls.add(mapEditorReloadButton);
      }
      if(controlMask[2]) {
         mapEditorControls.add(mapEditorSaveButton);
      }
      if(controlMask[3]) {
         mapEditorControls.add(mapEditorSaveSameButton);
      }
      if(controlMask[4]) {
         mapEditorControls.add(mapEditorClearButton);
      }
      if(controlMask[5]) {
         mapEditorControls.add(mapEditorRedrawButton);
      }
      if(controlMask[6]) {
         mapEditorControls.add(mapEditorBuildAMapButton);
      }
      if(controlMask[7]) {
         mapEditorControls.add(mapEditorGridOnOffButton);
      }
      if(controlMask[8]) {
         mapEditorControls.add(mapEditorGridRefine);
      }
      if(controlMask[9]) {
         mapEditorControls.add(mapEditorGridUnRefine);
      }
      if(controlMask[10]) {
         mapEditorControls.add(mapEditorZoomUpButton);
      }
      if(controlMask[11]) {
         mapEditorControls.add(mapEditorZoomDownButton);
      }
      if(controlMask[12]) {
         mapEditorControls.add(mapEditorDefaultSizeButton);
      }
      if(controlMask[13]) {
         mapEditorControls.add(mapEditorPixelVsBlockButton);
      }
      if(controlMask[14]) {
         mapEditorControls.add(mapEditorNextSliceButton);
      }
      if(controlMask[15]) {
         mapEditorControls.add(mapEditorNextComponentButton);
      }
      if(controlMask[16]) {
         mapEditorControls.add(mapEditorGrabSomeButton);
      }
      if(controlMask[17]) {
         mapEditorControls.add(mapEditorShowSubregionButton);
      }
      if(controlMask[18]) {
         mapEditorControls.add(mapEditorSetValueButton);
      }
      if(controlMask[19]) {
         mapEditorControls.add(mapEditorExitButton);
      }
   
   }
   
   /**
    * Adds the four generator buttons in rows of three below a title bar.
    */
   public void buildMapDefaultGeneration() {
   
      // define ways of generating maps: uniform random, normal random, exp/log, fracture
      defaultGenerationPanel = new Panel();
      defaultGenerationPanel.setLayout(new BorderLayout());
      Panel labelPanel = new Panel();
      labelPanel.setLayout(new GridLayout(1,0));
      labelPanel.setBackground(labelColor);
      defaultGenerationPanelLabel = new Label("Data Manipulation/Generation Functions",Label.LEFT);
      labelPanel.add(defaultGenerationPanelLabel);
   
      Panel buttonPanel = new Panel();
      buttonPanel.setLayout(new GridLayout(0,3));
   
      uniformValuesGeneration = new Button("Uniform Random Map");
      uniformValuesGeneration.addActionListener(this);
   
      normalValuesGeneration = new Button("Normal Random Map");
      normalValuesGeneration.addActionListener(this);
   
      expOrLogOfMapButton = new Button("Exp of Current Map");
      expOrLogOfMapButton.addActionListener(this);
   
      rectangularFracture = new Button("Rectangular Fracture Map");
      rectangularFracture.addActionListener(this);
   
      buttonPanel.add(uniformValuesGeneration);
      buttonPanel.add(normalValuesGeneration);
      buttonPanel.add(expOrLogOfMapButton);
      buttonPanel.add(rectangularFracture);
   
      defaultGenerationPanel.add(labelPanel,BorderLayout.NORTH);
      defaultGenerationPanel.add(buttonPanel,BorderLayout.CENTER);
   
   }
   
   /**
    * A disabled exit button cannot reach the System.exit call in actionPerformed, which would end
    * a host program too.
    */
   public void enableExitButton() {
      mapEditorExitButton.setEnabled(true);
   }
   
   public void disableExitButton() {
      mapEditorExitButton.setEnabled(false);
   }
   
   /**
    * The message area is read-only; printMessage writes to it, newest line first.
    */
   public void buildMessagePanel() {
   
      messagePanel = new Panel();
      messagePanel.setLayout(new BorderLayout());
      messageLabel = new Label("Messages:",Label.LEFT);
      messageLabel.setBackground(labelColor);
      // number of rows and columns in messageTextArea
      int rows = 4;
      int width = 60;
   
      messageTextArea = new TextArea(rows,width);
      messageTextArea.setBackground(Color.white);
      messageTextArea.setForeground(Color.black);
      messageTextArea.setEditable(false);
   
   
      // finally put all elements into the message panel
   
      messagePanel.add("North",messageLabel);
      messagePanel.add("Center",messageTextArea);
   
   }
   
   /**
    * Opens a new Current Values frame whose fields start with each component's average over all
    * blocks of every slice; mouseMoved then replaces them with the tensor under the pointer. The
    * identity map shows 1.0 on the diagonal and 0.0 elsewhere.
    */
   public void popupCurrentValuesFrame() {
      currentValuesFrame = new Frame("Current Tensor Values Frame");
      currentValuesPanel = new Panel();
      currentValuesPanel.setLayout(new BorderLayout());
      currentValuesPanelLabel = new Label("Current Tensor Values",Label.CENTER);
      currentValuesPanel.add("North",currentValuesPanelLabel);
     
      cvaluePanel = new Panel();
      // Three rows of label and field pairs, one row per tensor row.
      cvaluePanel.setLayout(new GridLayout(3,6));
      cvaluePanel.setBackground(panelColor);
   
      cvaluePanel.add(clxx);
      cvaluePanel.add(cxxTextField);
      double sum = 0;
      for(int n = 0;n<ntot;++n) {
         sum += mapValues[n][0];
      }
      double avg = sum/ntot;
      cxxTextField.setText(digitFilter(avg,3));
   
      cvaluePanel.add(clxy);
      cvaluePanel.add(cxyTextField);
      sum = 0;
      for(int n = 0;n<ntot;++n) {
         sum += mapValues[n][1];
      }
      avg = sum/ntot;
      cxyTextField.setText(digitFilter(avg,3));
   
      cvaluePanel.add(clxz);
      cvaluePanel.add(cxzTextField);
      sum = 0;
      for(int n = 0;n<ntot;++n) {
         sum += mapValues[n][2];
      }
      avg = sum/ntot;
      cxzTextField.setText(digitFilter(avg,3));
   
      cvaluePanel.add(clyx);
      cvaluePanel.add(cyxTextField);
      sum = 0;
      for(int n = 0;n<ntot;++n) {
         sum += mapValues[n][3];
      }
      avg = sum/ntot;
      cyxTextField.setText(digitFilter(avg,3));
   
      cvaluePanel.add(clyy);
      cvaluePanel.add(cyyTextField);
      sum = 0;
      for(int n = 0;n<ntot;++n) {
         sum += mapValues[n][4];
      }
      avg = sum/ntot;
      cyyTextField.setText(digitFilter(avg,3));
      
      cvaluePanel.add(clyz);
      cvaluePanel.add(cyzTextField);
      sum = 0;
      for(int n = 0;n<ntot;++n) {
         sum += mapValues[n][5];
      }
      avg = sum/ntot;
      cyzTextField.setText(digitFilter(avg,3));
   
      cvaluePanel.add(clzx);
      cvaluePanel.add(czxTextField);
      sum = 0;
      for(int n = 0;n<ntot;++n) {
         sum += mapValues[n][6];
      }
      avg = sum/ntot;
      czxTextField.setText(digitFilter(avg,3));
   
      cvaluePanel.add(clzy);
      cvaluePanel.add(czyTextField);
      sum = 0;
      for(int n = 0;n<ntot;++n) {
         sum += mapValues[n][7];
      }
      avg = sum/ntot;
      czyTextField.setText(digitFilter(avg,3));
   
      cvaluePanel.add(clzz);
      cvaluePanel.add(czzTextField);
      sum = 0;
      for(int n = 0;n<ntot;++n) {
         sum += mapValues[n][8];
      }
      avg = sum/ntot;
      czzTextField.setText(digitFilter(avg,3));
   
      currentValuesPanel.add("Center",cvaluePanel);
      currentValuesFrame.add(currentValuesPanel);
      // The frame is placed beside the editor, at the top of the screen.
      currentValuesFrame.setSize(width,height);
      currentValuesFrame.setLocation(valuesFrameX(width),0);
      currentValuesFrame.show();
   }
   
   // The value frames go to the left of the editor's frame, or to its right where the screen has
   // no room on the left.
   private int valuesFrameX(int width) {
      // With the editor frame at x 600 and a 450-wide popup, it goes at 150; with the frame at x
      // 100 and 800 wide, at 900.
      Rectangle r = containingFrame.getBounds();
      return((r.x >= width) ? r.x - width : r.x + r.width);
   }
   
   /**
    * Hides the frame and drops the reference; a later popup builds a new one.
    */
   public void removeCurrentValuesFrame() {
      currentValuesFrame.setVisible(false);
      currentValuesFrame = null;
   }
   
   /**
    * Shows the Set Values frame, building it when there is none: its fields start with each
    * component's average over the whole map, cut to three decimals, so a click before any edit
    * writes those averages. It sits one frame-height below the Current Values frame. The labels
    * and text fields are fields of this class and are reused by each rebuild.
    */
   public void popupSetValuesFrame() {
      if(setValuesFrame == null) {
         setValuesFrame = new Frame("Set Tensor Values Frame");
         setValuesPanel = new Panel();
         setValuesPanel.setLayout(new BorderLayout());
         setValuesPanelLabel = new Label("Set Tensor Values",Label.CENTER);
         setValuesPanel.add("North",setValuesPanelLabel);
      
         valuePanel = new Panel();
         valuePanel.setLayout(new GridLayout(3,6));
         valuePanel.setBackground(panelColor);
      
         valuePanel.add(lxx);
         txxTextField.setBackground(Color.white);
         txxTextField.setForeground(Color.black);
         valuePanel.add(txxTextField);
         double sum = 0;
         for(int n = 0;n<ntot;++n) {
            sum += mapValues[n][0];
         }
         double avg = sum/ntot;
         txxTextField.setText(digitFilter(avg,3));
      
         valuePanel.add(lxy);
         txyTextField.setBackground(Color.white);
         txyTextField.setForeground(Color.black);
         valuePanel.add(txyTextField);
         sum = 0;
         for(int n = 0;n<ntot;++n) {
            sum += mapValues[n][1];
         }
         avg = sum/ntot;
         txyTextField.setText(digitFilter(avg,3));
      
         valuePanel.add(lxz);
         txzTextField.setBackground(Color.white);
         txzTextField.setForeground(Color.black);
         valuePanel.add(txzTextField);
         sum = 0;
         for(int n = 0;n<ntot;++n) {
            sum += mapValues[n][2];
         }
         avg = sum/ntot;
         txzTextField.setText(digitFilter(avg,3));
      
         valuePanel.add(lyx);
         tyxTextField.setBackground(Color.white);
         tyxTextField.setForeground(Color.black);
         valuePanel.add(tyxTextField);
         sum = 0;
         for(int n = 0;n<ntot;++n) {
            sum += mapValues[n][3];
         }
         avg = sum/ntot;
         tyxTextField.setText(digitFilter(avg,3));
      
         valuePanel.add(lyy);
         tyyTextField.setBackground(Color.white);
         tyyTextField.setForeground(Color.black);
         valuePanel.add(tyyTextField);
         sum = 0;
         for(int n = 0;n<ntot;++n) {
            sum += mapValues[n][4];
         }
         avg = sum/ntot;
         tyyTextField.setText(digitFilter(avg,3));
      
         valuePanel.add(lyz);
         tyzTextField.setBackground(Color.white);
         tyzTextField.setForeground(Color.black);
         valuePanel.add(tyzTextField);
         sum = 0;
         for(int n = 0;n<ntot;++n) {
            sum += mapValues[n][5];
         }
         avg = sum/ntot;
         tyzTextField.setText(digitFilter(avg,3));
      
         valuePanel.add(lzx);
         tzxTextField.setBackground(Color.white);
         tzxTextField.setForeground(Color.black);
         valuePanel.add(tzxTextField);
         sum = 0;
         for(int n = 0;n<ntot;++n) {
            sum += mapValues[n][6];
         }
         avg = sum/ntot;
         tzxTextField.setText(digitFilter(avg,3));
      
         valuePanel.add(lzy);
         tzyTextField.setBackground(Color.white);
         tzyTextField.setForeground(Color.black);
         valuePanel.add(tzyTextField);
         sum = 0;
         for(int n = 0;n<ntot;++n) {
            sum += mapValues[n][7];
         }
         avg = sum/ntot;
         tzyTextField.setText(digitFilter(avg,3));
      
         valuePanel.add(lzz);
         tzzTextField.setBackground(Color.white);
         tzzTextField.setForeground(Color.black);
         valuePanel.add(tzzTextField);
         sum = 0;
         for(int n = 0;n<ntot;++n) {
            sum += mapValues[n][8];
         }
         avg = sum/ntot;
         tzzTextField.setText(digitFilter(avg,3));
      
         setValuesPanel.add("Center",valuePanel);
         setValuesFrame.add(setValuesPanel);
         setValuesFrame.setSize(width,height);
         setValuesFrame.setLocation(valuesFrameX(width),height);
         setValuesFrame.show();
      
      } else {
         setValuesFrame.setVisible(true);
      }
   }
   
   /**
    * Hiding and clearing the reference makes the next popupSetValuesFrame build a fresh frame with
    * current averages.
    */
   public void killSetValuesFrame() {
   
      setValuesFrame.setVisible(false);
      setValuesFrame = null;
   
   }
   
   /**
    * Reads the Set Values fields as Double objects; any field that does not parse counts as 0.
    */
   public Double[] getDoubleSetValues() {   
      Double temp[];
      temp = new Double[9];
   
      try {
         temp[0] = Double.valueOf(txxTextField.getText());
      } catch (NumberFormatException e) {
         temp[0] = new Double(0.0);
      }
      try {
         temp[1] = Double.valueOf(txyTextField.getText());
      } catch (NumberFormatException e) {
         temp[1] = new Double(0.0);
      }
      try {
         temp[2] = Double.valueOf(txzTextField.getText());
      } catch (NumberFormatException e) {
         temp[2] = new Double(0.0);
      }
      try {
         temp[3] = Double.valueOf(tyxTextField.getText());
      } catch (NumberFormatException e) {
         temp[3] = new Double(0.0);
      }
      try {
         temp[4] = Double.valueOf(tyyTextField.getText());
      } catch (NumberFormatException e) {
         temp[4] = new Double(0.0);
      }
      try {
         temp[5] = Double.valueOf(tyzTextField.getText());
      } catch (NumberFormatException e) {
         temp[5] = new Double(0.0);
      }
      try {
         temp[6] = Double.valueOf(tzxTextField.getText());
      } catch (NumberFormatException e) {
         temp[6] = new Double(0.0);
      }
      try {
         temp[7] = Double.valueOf(tzyTextField.getText());
      } catch (NumberFormatException e) {
         temp[7] = new Double(0.0);
      }
      try {
         temp[8] = Double.valueOf(tzzTextField.getText());
      } catch (NumberFormatException e) {
         temp[8] = new Double(0.0);
      } 
      return(temp);
   }  
   
   /**
    * Primitive form of the same read, used by getCurrentValue and computeMinAndMaxValues.
    */
   public double[] getdoubleSetValues() {   
      double temp[];
      temp = new double[9];
   
      try {
         temp[0] = (Double.valueOf(txxTextField.getText())).doubleValue();
      } catch (NumberFormatException e) {
         temp[0] = 0.0;
      }
      try {
         temp[1] = (Double.valueOf(txyTextField.getText())).doubleValue();
      } catch (NumberFormatException e) {
         temp[1] = 0.0;
      }
      try {
         temp[2] = (Double.valueOf(txzTextField.getText())).doubleValue();
      } catch (NumberFormatException e) {
         temp[2] = 0.0;
      }
      try {
         temp[3] = (Double.valueOf(tyxTextField.getText())).doubleValue();
      } catch (NumberFormatException e) {
         temp[3] = 0.0;
      }
      try {
         temp[4] = (Double.valueOf(tyyTextField.getText())).doubleValue();
      } catch (NumberFormatException e) {
         temp[4] = 0.0;
      }
      try {
         temp[5] = (Double.valueOf(tyzTextField.getText())).doubleValue();
      } catch (NumberFormatException e) {
         temp[5] = 0.0;
      }
      try {
         temp[6] = (Double.valueOf(tzxTextField.getText())).doubleValue();
      } catch (NumberFormatException e) {
         temp[6] = 0.0;
      }
      try {
         temp[7] = (Double.valueOf(tzyTextField.getText())).doubleValue();
      } catch (NumberFormatException e) {
         temp[7] = 0.0;
      }
      try {
         temp[8] = (Double.valueOf(tzzTextField.getText())).doubleValue();
      } catch (NumberFormatException e) {
         temp[8] = 0.0;
      } 
      return(temp);
   }  
   
   /**
    * Fills the Set Values fields with full-precision text.
    */
   public void setValues(Double[] temp) {   
      txxTextField.setText(temp[0].toString());
      txyTextField.setText(temp[1].toString());
      txzTextField.setText(temp[2].toString());
      tyxTextField.setText(temp[3].toString());
      tyyTextField.setText(temp[4].toString());
      tyzTextField.setText(temp[5].toString());
      tzxTextField.setText(temp[6].toString());
      tzyTextField.setText(temp[7].toString());
      tzzTextField.setText(temp[8].toString());
   }  
   
   /**
    * Fills the Set Values fields with three decimal digits through digitFilter.
    */
   public void setValues(double[] temp) {   
      txxTextField.setText(digitFilter(temp[0],3));
      txyTextField.setText(digitFilter(temp[1],3));
      txzTextField.setText(digitFilter(temp[2],3));
   
      tyxTextField.setText(digitFilter(temp[3],3));
      tyyTextField.setText(digitFilter(temp[4],3));
      tyzTextField.setText(digitFilter(temp[5],3));
   
      tzxTextField.setText(digitFilter(temp[6],3));
      tzyTextField.setText(digitFilter(temp[7],3));
      tzzTextField.setText(digitFilter(temp[8],3));
   }  
   
   /**
    * Fills the Current Values fields; the text fields exist from construction, so this works
    * whether or not the frame is shown.
    */
   public void setCurrentValues(double[] temp) {      
      cxxTextField.setText(digitFilter(temp[0],3));
      cxyTextField.setText(digitFilter(temp[1],3));
      cxzTextField.setText(digitFilter(temp[2],3));
   
      cyxTextField.setText(digitFilter(temp[3],3));
      cyyTextField.setText(digitFilter(temp[4],3));
      cyzTextField.setText(digitFilter(temp[5],3));
   
      czxTextField.setText(digitFilter(temp[6],3));
      czyTextField.setText(digitFilter(temp[7],3));
      czzTextField.setText(digitFilter(temp[8],3));
   }  
   
   /**
    * On a press: widen the range for the set tensor, write it into the block under the pointer
    * when set-values mode is on, redraw, and mark the map modified, which lets saveMap write even
    * if nothing changed. In grab mode the first press records a corner and the second records the
    * opposite one and finishes the grab.
    */
   public void mousePressed(MouseEvent e) {
      Point point = e.getPoint();
      if(point != null) {
         mapCanvasX = point.x;
         mapCanvasY = point.y;
      
         getCurrentValue();  
         setMapValue();
         showMap();
         mapModified = true;
      }
   
      // Presses alternate through subregionStart: start corner, then end corner.
      if(grabSome) {
         if(!subregionStart) {
            subregionStart = true;
            subX1 = point.x;
            subY1 = point.y;
            subX2 = subX1;
            subY2 = subY1;
         } else {
            subregionStart = false;
            subX2 = point.x;
            subY2 = point.y;
            grabSubregion();
         }
      }
   }
   
   public void mouseReleased(MouseEvent e) {
   }
   
   public void mouseEntered(MouseEvent e) {
   }
   
   public void mouseExited(MouseEvent e) {
   }
   
   public void mouseClicked(MouseEvent e) {
   }
   
   
   /**
    * Dragging repeats the press handling at each position, so in set-values mode it paints the
    * tensor along the path.
    */
   public void mouseDragged(MouseEvent e) {
      Point point = e.getPoint();
      if(point != null) {
         mapCanvasX = point.x;
         mapCanvasY = point.y;
      
         getCurrentValue();  
         setMapValue();
         showMap();
         mapModified = true;
      }
      
   }
   
   /**
    * Shows the pointer's canvas pixels and its block indices, counted from the bottom left like
    * setMapValue, and puts that block's tensor in the Current Values fields. With dy = 8, yoffset
    * 5 and nmapy = 20, y 20 is block row 19.
    */
   public void mouseMoved(MouseEvent e) {
   
      double mapCanvasTensor[] = new double[9];
   
      Point point = e.getPoint();
      if(point != null) {
         mapCanvasX = point.x;
         mapCanvasY = point.y;
         xLocationTextField.setText((new Integer(mapCanvasX)).toString());
         yLocationTextField.setText((new Integer(mapCanvasY)).toString());
      
         int blockX = (mapCanvasX-xoffset-1)/dx+1;
         int blockY = nmapy-(mapCanvasY-yoffset-1)/dy;
         xBlockTextField.setText((new Integer(blockX)).toString());
         yBlockTextField.setText((new Integer(blockY)).toString());
      
         // Same flat row formula as mapValues, on the current slice; clamping to 0..ntot-1 means a
         // pointer in the margins reads a block at or near an edge.
         int ij = blockX+(blockY-1)*nmapx+(sliceIndex-1)*nmapx*nmapy-1;
         if(ij < 0) {
            ij = 0;
         }
         if(ij >= ntot) {
            ij = ntot - 1;
         }
         mapCanvasTensor[0] = mapValues[ij][0]; 
         mapCanvasTensor[1] = mapValues[ij][1]; 
         mapCanvasTensor[2] = mapValues[ij][2]; 
         mapCanvasTensor[3] = mapValues[ij][3]; 
         mapCanvasTensor[4] = mapValues[ij][4]; 
         mapCanvasTensor[5] = mapValues[ij][5]; 
         mapCanvasTensor[6] = mapValues[ij][6]; 
         mapCanvasTensor[7] = mapValues[ij][7]; 
         mapCanvasTensor[8] = mapValues[ij][8]; 
      
         setCurrentValues(mapCanvasTensor);
      }
   }
      
   /**
    * Dispatches by the identity of the pressed button; each check is independent, and a source
    * matching none is ignored. Exit ends the whole JVM.
    */
   public void actionPerformed(ActionEvent e) {
      Object source = e.getSource();
   
      if(source.equals(mapEditorLoadNewButton)) {
         loadNewMap();
      }
   
      if(source.equals(mapEditorReloadButton)) {
         reloadMap();
      }
   
      if(source.equals(mapEditorSaveButton)) {
         saveMap();
      }
   
      if(source.equals(mapEditorSaveSameButton)) {
         overwriteMap();
      }
   
      if(source.equals(mapEditorClearButton)) {
         clearMap();
      }
   
      if(source.equals(mapEditorRedrawButton)) {
         redrawMap();
      }
   
      if(source.equals(mapEditorBuildAMapButton)) {
         buildAMap();
      }
   
      if(source.equals(mapEditorGridOnOffButton)) {
         toggleGridOn();
      }
   
      if(source.equals(mapEditorGridRefine)) {
         refineGrid();
      }
   
      if(source.equals(mapEditorGridUnRefine)) {
         unrefineGrid();
      }
   
      if(source.equals(mapEditorZoomUpButton)) {
         zoomUp();
      }
   
      if(source.equals(mapEditorZoomDownButton)) {
         zoomDown();
      }
   
      if(source.equals(mapEditorPixelVsBlockButton)) {
         togglePixelVsBlock();
      }
   
      if(source.equals(mapEditorDefaultSizeButton)) {
         defaultSize();
      }
   
      if(source.equals(mapEditorNextSliceButton)) {
         nextSlice();
      }
   
      if(source.equals(mapEditorNextComponentButton)) {
         nextComponent();
      }
   
      if(source.equals(mapEditorGrabSomeButton)) {
         grabSubregion();
      }
   
      if(source.equals(mapEditorShowSubregionButton)) {
         showSubregion();
      }
   
      if(source.equals(mapEditorSetValueButton)) {
         toggleSetMapValues();
      }
   
      if(source.equals(mapEditorExitButton)) {
         System.exit(0);
      }
   
      if(source.equals(uniformValuesGeneration)) {
         uniformRandomValues();
      }
   
      if(source.equals(normalValuesGeneration)) {
         normalRandomValues();
      }
   
      if(source.equals(expOrLogOfMapButton)) {
         expOrLogOfValues();
      }
   
      if(source.equals(rectangularFracture)) {
         rectangularFractureValues();
      }
      
   }
   
   private void plot1d() {
      printMessage("This Ain't Working Yet");
   }
   
   private void fft1d() {
      printMessage("This Ain't Working Yet");
   }
   
   private void wavelet1d() {
      printMessage("This Ain't Working Yet");
   }
   
   // static methods useful for formatting text
   
   public static String digitFilter(double inValue,int digitsToDisplay) {   
      String tempString;
      String oldString = "0";
      String oldFirstString = ".";
      String oldSecondString = "0";
      String oldThirdString = "";
      String temp = null;
      String temp1 = null;
   
      tempString = Double.toString(inValue);
   
      StringTokenizer st = new StringTokenizer(tempString," .eE");
   
      if(st.hasMoreTokens()) {
         oldString = st.nextToken();
      }
      
      if(st.hasMoreTokens()) {
         temp = st.nextToken();
      }
      if(temp != null) {
         oldSecondString = temp;
         if(temp.length() > digitsToDisplay) {
            oldSecondString = temp.substring(0,digitsToDisplay);
         }
      }
   
      if(st.hasMoreTokens()) {
         temp1 = st.nextToken();
         oldThirdString = temp1;
      }
      // if eE then put a E in front of the exponent (the third string)
      if(oldThirdString.length() > 0) {
         oldThirdString = "E"+oldThirdString;
      }
      return(oldString+oldFirstString+oldSecondString+oldThirdString);
   }   
   
   
   // Method for running the MapEditor standalone
   public static void main(String s[]) {
      Frame p = new Frame("Map Editor Frame");
      MapEditor mt = new MapEditor(p);
      p.add("Center", mt);
      p.show();
      mt.popupCurrentValuesFrame();
   } 
}
