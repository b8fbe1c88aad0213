/*
 * Lets the user assign one of a list of averaging methods to every cell of an nx by ny by nz block
 * grid, viewing and editing it one z slice at a time. The full choice is kept in
 * homogenizationMask, stored slice by slice so that cell (i, j, slice) sits at i + j*nx +
 * slice*nx*ny. currentSliceMask holds a copy of the shown slice in its first nx*ny entries.
 * Clicking a canvas cell writes the selected method into both arrays, and Previous and Next save
 * the shown slice back before loading another. drawImage paints the shown slice as coloured cells
 * and hands the image to the ImageCanvas, while Okay and Quit hide the dialog and set the flag
 * read by getState.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class HomogenizationMaskDialog extends PositionalDialog implements ActionListener,
                                                MouseListener{


  //  Class Variables
  private int noOfMethods;
  /**
   * Grid sizes along x, y and z; a slice is one z layer of nx by ny cells.
   */
  private int nx;
  private int ny;
  private int nz;
  /**
   * Cells per slice, used as the stride between slices in homogenizationMask.
   */
  private int nxny;
  /**
   * Total cells, nx*ny*nz; a mask passed in must have exactly this length to be used.
   */
  private int nhom;

  //  Constructors
  public HomogenizationMaskDialog(Frame parent, String[] methods,
                                  int currentMethodIndex, int nx, int ny, int nz){
    // Passes a null mask, so the main constructor builds a new one filled with currentMethodIndex.
    this(parent, null, methods, currentMethodIndex, nx, ny, nz);
  }

  public HomogenizationMaskDialog(Frame parent, int[] homogenizationMask,
                                  String[] methods,  int nx, int ny, int nz){
    // Passes 0 as the method index; it only matters if the given mask is rejected, in which case
    // the new mask is filled with 0.
    this(parent, homogenizationMask, methods, 0, nx, ny, nz);
  }

  public HomogenizationMaskDialog(Frame parent, int[] homogenizationMask,
                                  String[] methods, int currentMethodIndex,
                                  int nx, int ny, int nz){
    super(parent, "Homogenization Mask", true, WIDTH, HEIGHT);
    this.parent = parent;

    // designate variable dimensions of the Homogenization Mask

    this.nx = nx;
    this.ny = ny;
    this.nz = nz;
    this.nxny = nx*ny;
    this.nhom = nxny*nz;
    this.slice = 0;

    // validate input

    this.methods = methods;
    noOfMethods = methods.length;

    // A mask is kept only when it is non-null and of length nhom; otherwise it is replaced by a
    // new array, not resized.
    boolean maskValidated = true;
    if(homogenizationMask == null)maskValidated = false;
    else{
      if(homogenizationMask.length != nhom) maskValidated = false;
    }
    if(!maskValidated){

      // create and initialize default values

      this.homogenizationMask = new int[nhom];
      this.currentMethodIndex = currentMethodIndex;
      // The fill happens before the range clamp below, so the mask holds the value passed in even
      // when currentMethodIndex is then raised to 1.
      for(int i=0; i<nhom; i++)this.homogenizationMask[i] = this.currentMethodIndex;
    }
    else
    {
      // Stores the caller's array itself, so every edit made in the dialog, including edits made
      // before Quit, changes the caller's data.
      this.homogenizationMask = homogenizationMask;
      // The selected method starts as whatever the first cell holds.
      this.currentMethodIndex = homogenizationMask[0];
    }

    // Clamps the selected index to the range 1 to methods.length.
    if(this.currentMethodIndex < 1)this.currentMethodIndex = 1;
    if(this.currentMethodIndex > this.methods.length)this.currentMethodIndex=this.methods.length;


    // instantize Current Slice Mask
    currentSliceMask = new int[nhom];

    //  Construct GUI
    // ----------------- Begin GUI Construction ----------------------------
    // Instantize objects and initialize variables for the dialog window

    //  instantize sub panel
    displayPanel = new Panel();
    displayPanel.setLayout(new BorderLayout());

    blockByBlockLabel = new Label("Block Description of Averaging Methods");

    //  instantize sub-assembly
    methodCanvas = new ImageCanvas(canvasWidth, canvasHeight);

    //  add slice mask mouse listener
    methodCanvas.addMouseListener(this);

    //  instantize sub panel
    buttonPanel = new Panel();
    buttonPanel.setLayout(new GridLayout(0,1));

    //  instantize method buttons
    methodButtons = new Button[noOfMethods];

    //  set up average method buttons
    for(int i=0; i<noOfMethods; i++){
      // Button i gets colorArray[i], the same colour drawImage uses for cells holding method i, so
      // the buttons also serve as a legend.
      methodButtons[i] = new Button(this.methods[i]);
      methodButtons[i].setBackground(colorArray[i]);
      methodButtons[i].addActionListener(this);
      buttonPanel.add(methodButtons[i]);
    }

    // instantize the subpanel for the control buttons
    controlPanel = new Panel();
    controlPanel.setLayout(new GridLayout(1,0));

    // instantize the control buttons
    okay = new Button("Okay");
    okay.addActionListener(this);

    // Shows the slice number counting from 1, while the field slice counts from 0.
    sliceTextField = new TextField("1", 4);
    sliceTextField.setBackground(Color.white);
    sliceTextField.setForeground(Color.black);

    previous = new Button("Previous");
    previous.addActionListener(this);

    next = new Button("Next");
    next.addActionListener(this);

    methodTextField = new TextField(this.methods[this.currentMethodIndex], 4);
    methodTextField.setBackground(Color.white);
    methodTextField.setForeground(Color.black);

    setAll = new Button("Set All");
    setAll.addActionListener(this);

    setSlice = new Button("Set Slice");
    setSlice.addActionListener(this);

    quit = new Button("Quit");
    quit.addActionListener(this);

    // add individual buttons to the control panel

    controlPanel.add(okay);
    controlPanel.add(sliceTextField);
    controlPanel.add(previous);
    controlPanel.add(next);
    controlPanel.add(methodTextField);
    controlPanel.add(setSlice);
    controlPanel.add(setAll);
    controlPanel.add(quit);

    // add label, methodCanvas, buttonPanel and controlPanel to the displayPanel

    displayPanel.add("North", blockByBlockLabel);
    displayPanel.add("Center", methodCanvas);
    displayPanel.add("East", buttonPanel);
    displayPanel.add("South", controlPanel);

    // add contents panel to Window
    this.add(displayPanel);

    this.setSize(WIDTH, HEIGHT);
    // Loads slice 0 into currentSliceMask before the first draw.
    setCurrentSlice();
    drawImage();
    // ---------------- End GUI Construction ----------------------------
  }

  public int[] getHomogenizationMask(){
    return this.homogenizationMask;
  }

  /**
   * True only after Okay; Quit, or pressing neither, leaves it false.
   */
  public boolean getState(){
    return this.state;
  }


  /**
   * Rebuilds the whole grid image on each paint instead of drawing with g.
   */
  public void paint(Graphics g){
    drawImage();
  }

  public void drawImage(){

    offScreenImage = null;
    // A fresh off-screen image is made from the parent frame on each call.
    offScreenImage = parent.createImage(canvasWidth, canvasHeight);
    offScreenImageGraphics = offScreenImage.getGraphics();

    // Cell size in pixels uses integer division; with the 400-pixel canvas and ny = 3, each row is
    // 133 pixels, so the rows cover 399 pixels.
    int width = canvasWidth/nx;
    int height = canvasHeight/ny;

    // clear the view area
    offScreenImageGraphics.setColor(resetColor);
    offScreenImageGraphics.fillRect(0, 0, canvasWidth, canvasHeight);

    for(int j=0; j<ny; j++){
      int jnx = j*nx;
      int topY = j*height;
      int bottomY = topY + height;
      for(int i=0; i<nx; i++){
        int leftX = i*width;
        int rightX = leftX + width;
        int index = i + jnx;
        // The value stored for the cell is its method index and picks the fill colour from
        // colorArray.
        int k = currentSliceMask[index];
        offScreenImageGraphics.setColor(colorArray[k]);
        offScreenImageGraphics.fillRect(leftX, topY, rightX, bottomY);
      }
    }
    offScreenImageGraphics.setColor(black);
    // The border runs along the edges of the canvas.
    offScreenImageGraphics.drawLine(0,0, canvasWidth, 0);
    offScreenImageGraphics.drawLine(0,0, 0, canvasHeight);
    offScreenImageGraphics.drawLine(0,canvasHeight, canvasWidth, canvasHeight);
    offScreenImageGraphics.drawLine(canvasWidth,0, canvasWidth, canvasHeight);

    // Inner grid lines fall at each multiple of the cell size, giving ny-1 horizontal and nx-1
    // vertical lines.
    int k = 0;
    for(int i=1; i<ny; i++){
      k += height;
      offScreenImageGraphics.drawLine(0, k, canvasWidth, k);
    }

    k = 0;
    for(int i=1; i<nx; i++){
      k += width;
      offScreenImageGraphics.drawLine(k, 0, k, canvasHeight);
    }

    offScreenImageGraphics.dispose();

    // Passes the finished image to the canvas, which stores it and repaints.
    this.methodCanvas.redraw(0, 0, offScreenImage);
  }

  /**
   * Converts the last pressed canvas point into a cell of the shown slice and sets that cell to
   * the selected method.
   */
  public void setMethodValue(){



    // Clamps the point into the canvas area.
    int localX = this.methodCanvasX;
    if(localX<0) localX=0;
    if(localX>canvasWidth) localX=canvasWidth;

    int localY = this.methodCanvasY;
    if(localY<0) localY=0;
    if(localY>canvasHeight) localY=canvasHeight;

    int width = canvasWidth/nx;
    int height = canvasHeight/ny;
    // i and j are the 1-based column and row. For example, with nx = 4 and ny = 3 on the 400 by
    // 400 canvas, a press at (250, 150) gives i = 3 and j = 2, so index = (3 + 1*4) - 1 = 6, the
    // third cell of the second row.
    int i = localX/width + 1;
    int j = localY/height + 1;
    int index = (i+(j-1)*nx) - 1;
    // Only indexes inside one slice are written; any other index leaves both arrays unchanged and
    // skips the redraw.
    if(index >= 0 && index < nxny){
      currentSliceMask[index] = currentMethodIndex;
      // Offsets into the full mask by the slice stride, so the edit lands in the shown slice.
      index = index + slice*nxny;
      homogenizationMask[index] = currentMethodIndex;

      drawImage();
    }
  }

  //  mouse listener methods
  public void mousePressed(MouseEvent e){
    // Stores the point in fields rather than passing it, because setMethodValue reads
    // methodCanvasX and methodCanvasY.
    Point p = e.getPoint();
    if(p != null){
      this.methodCanvasX = p.x;
      this.methodCanvasY = p.y;
      setMethodValue();
    }
  }

  //  dummy mousereleased method
  public void mouseReleased(MouseEvent e){
  }

  //  dummy mouseEntered method
  public void mouseEntered(MouseEvent e){
  }

  //  dummy mouseExited method
  public void mouseExited(MouseEvent e){
  }

  //  dummy mouseClicked method
  public void mouseClicked(MouseEvent e){
  }

  //  Implement Action Listeners
  public void actionPerformed(ActionEvent e) {
    Object obj = e.getSource();

    // The dialog is modal, so hiding it lets a caller's show() return, and state tells the caller
    // which button ended the dialog.
    if(obj.equals(okay)){
      setVisible(false);
      state = true;
      return;
    }

    if(obj.equals(previous)){
      for(int j=0; j<ny; j++){
        int jnx = j*nx;
        int sliceNxny = slice*nx*ny;
        for(int i=0; i<nx; i++){
          int index = i + jnx;
        }
      }
      // Saving before changing slice is what keeps edits to the shown slice; loading first would
      // discard them.
      saveCurrentSlice();
      setPreviousSlice();
      setCurrentSlice();

      drawImage();
      return;
    }

    if(obj.equals(next)){
      for(int j=0; j<ny; j++){
        int jnx = j*nx;
        int sliceNxny = slice*nx*ny;
        for(int i=0; i<nx; i++){
          int index = i + jnx;
        }
      }
      saveCurrentSlice();
      setNextSlice();
      setCurrentSlice();

      drawImage();
      return;
    }

    // Sets the displayed slice and saves it into homogenizationMask.
    if(obj.equals(setSlice)){
      // Fills the shown copy, and saveCurrentSlice then copies it into the current slice of the
      // full mask.
      for(int i=0; i<nxny; i++)
        currentSliceMask[i] = currentMethodIndex;
      saveCurrentSlice();
      drawImage();
      return;
    }

    if(obj.equals(setAll)){
      for(int i=0; i<nhom; i++)
        homogenizationMask[i] = currentMethodIndex;
      // Both arrays are filled directly, so no save or load is needed.
      for(int i=0; i<nxny; i++)
        currentSliceMask[i] = currentMethodIndex;
      drawImage();
      return;
    }

    // Hides without resetting the mask, so edits already written remain in homogenizationMask.
    if(obj.equals(quit)){
      setVisible(false);
      state = false;
      return;
    }
    // Method button i selects index i of methods, and the text field shows the chosen name.
    for(int i=0; i<this.noOfMethods; i++){
      if(obj.equals(methodButtons[i])){
        currentMethodIndex = i;
        methodTextField.setText(methods[currentMethodIndex]);
      }
    }
  }

  //************************************************************
  //  Slice navigation methods
  //************************************************************
  public void setPreviousSlice(){
    slice--;
    // Wraps from the first slice to the last; with nz = 4, going back from slice 0 shows slice 3,
    // labelled 4.
    if(slice < 0)slice = nz-1;
    sliceTextField.setText(new Integer(slice+1).toString());
  }

  public void setNextSlice(){
    slice++;
    // Wraps from the last slice back to slice 0.
    if(slice >= nz)slice = 0;
    sliceTextField.setText(new Integer(slice+1).toString());
  }

  /**
   * Copies the shown slice out of the full mask, and saveCurrentSlice does the reverse copy; both
   * use the value of slice at the time of the call.
   */
  public void setCurrentSlice(){
    for(int j=0; j<ny; j++){
      int jnx = j*nx;
      int jstart = jnx + slice*nx*ny;
      for(int i=0; i<nx; i++){
        currentSliceMask[i + jnx] = homogenizationMask[i + jstart];
      }
    }
  }

  public void saveCurrentSlice(){
    for(int j=0; j<ny; j++){
      int jnx = j*nx;
      int jstart = jnx + slice*nx*ny;
      for(int i=0; i<nx; i++){
        homogenizationMask[i + jstart] = currentSliceMask[i + jnx];
      }
    }
  }

  //************************************************************
  //  Main method for testing directly
  //************************************************************
  public static void main(String args[]){
    Frame f = new Frame("Homogenization Mask Object Test Frame");
    f.setSize(400, 500);
    f.show();
    String[] methods = {"Periodic", "Arithmetic", "Harmonic", "Geometric", "Aperiodic"};
    HomogenizationMaskDialog dialog =
      new HomogenizationMaskDialog(f, methods, 2, 4, 3, 4);
    // Blocks until Okay or Quit hides the dialog, then prints each cell's method index.
    dialog.show();
    dialog.dispose();
    int[] homogenizationMask = dialog.getHomogenizationMask();
    int length = homogenizationMask.length;
    for(int i=0; i<length; i++){
      System.out.println("value:   "+ i +"   "+ homogenizationMask[i]);
    }
    System.exit(0);
  }

  // -------------------------   Class Fields  --------------------------
  private int slice = 0;

  /**
   * Names shown on the method buttons; a cell's stored value is an index into this array.
   */
  private String[] methods;

  private static int DEFAULT_METHOD_INDEX = 0;

  private int currentMethodIndex  = DEFAULT_METHOD_INDEX;

  private int[] homogenizationMask;

  /**
   * Working copy of the shown slice; only its first nx*ny entries are read or written.
   */
  private int[] currentSliceMask;

  private static final int WIDTH = 800;

  private static final int HEIGHT = 475;

  private Color color = new Color(96, 128, 255);

  private Color black = Color.black;

  /**
   * Colours indexed by method number, shared by the buttons and the drawn cells.
   */
  private Color[] colorArray = {Color.red,
                                Color.cyan,
                                Color.white,
                                Color.green,
                                Color.lightGray,
                                Color.magenta,
                                Color.blue,
                                Color.orange,
                                Color.yellow,
                                Color.pink,
                                Color.gray};

  private Frame parent;

  private Panel displayPanel;

  private Label blockByBlockLabel;

  private ImageCanvas methodCanvas;

  /**
   * Last pressed point on the canvas, in canvas pixels.
   */
  private int methodCanvasX;

  private int methodCanvasY;

  private Panel buttonPanel;

  private Button[] methodButtons;

  private Panel controlPanel;

  private Button okay;

  private TextField sliceTextField;

  private Button previous;

  private Button next;

  private TextField methodTextField;

  private Button setSlice;

  private Button setAll;

  private Button quit;

  private int canvasWidth = 400;

  private int canvasHeight = 400;

  private Image offScreenImage;

  private Graphics offScreenImageGraphics;

  /**
   * Background colour cleared onto the image before the cells are drawn.
   */
  private Color resetColor = new Color(35, 122, 255);

  private boolean state = false;

}
