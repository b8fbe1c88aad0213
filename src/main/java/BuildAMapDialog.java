/*
 * Shows a dialog with three integer fields for X, Y and Z grid block counts, prefilled from the
 * constructor, plus a background value field and Okay and Cancel buttons. The constructor stacks
 * four panels in a grid bag layout. When a button is pressed, actionPerformed records which one in
 * state and hides the dialog. Afterwards callers read getState and the getters, which parse the
 * text fields at call time. The block getters depend on state, so they are only meaningful after a
 * button press, as main shows.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*  BuildAMapDialog
 *      Creates a pop up dialog box used in selecting values for the BuildAMap
 *      module.
 *
 *          ---------------------------------
 *          | Map Set Up Input              |
 *          |                               |
 *          | Grid Input                    |
 *          |    X |    Y |    Z |          |
 *          |   xxx |  xxx |  xxx |         |
 *          |                               |
 *          |      Background Map Value xxx |
 *          |                               |
 *          |   Okay     Cancel             |
 *          ---------------------------------
 *
 */

public class BuildAMapDialog extends PositionalDialog implements ActionListener {
  //constructors
  public BuildAMapDialog(Frame parent, String title, int x, int y, int z) {
    // WIDTH and HEIGHT are static because instance fields cannot be referenced in the super call;
    // color and the components are instance fields, initialised once super returns and before the
    // next line runs.
    super(parent, title, true, WIDTH, HEIGHT);
    setBackground(color);
    // Starting at UNSELECTED means closing the dialog without pressing either button leaves
    // getState false and the block getters returning 0.
    state=UNSELECTED;
    this.nmapx = x;
    this.nmapy = y;
    this.nmapz = z;
    Panel pnlLabels = new Panel();
    pnlLabels.setLayout(new GridLayout(0, 1));
    Panel pnlInputs = new Panel();
    pnlInputs.setLayout(new GridLayout(1, 0));
    pnlLabels.add(label);
    pnlLabels.add(gridLabel);
    pnlInputs.add(new Label("X"));
    pnlInputs.add(xBlocksTextField);
    pnlInputs.add(new Label("Y"));
    pnlInputs.add(yBlocksTextField);
    pnlInputs.add(new Label("Z"));
    pnlInputs.add(zBlocksTextField);
    // Prefills each field with the constructor's count, e.g. 4, 3 and 2 in main; the background
    // field starts empty, so getBackgroundValue yields 0.0 if left untouched.
    xBlocksTextField.setText(new Integer(nmapx).toString());
    xBlocksTextField.setBackground(Color.white);
    xBlocksTextField.setForeground(Color.black);
    yBlocksTextField.setText(new Integer(nmapy).toString());
    yBlocksTextField.setBackground(Color.white);
    yBlocksTextField.setForeground(Color.black);
    zBlocksTextField.setText(new Integer(nmapz).toString());
    zBlocksTextField.setBackground(Color.white);
    zBlocksTextField.setForeground(Color.black);
    Panel pnlBackground = new Panel();
    pnlBackground.setLayout(new GridLayout(1,0));
    pnlBackground.add(new Label("Background Map Value"));
    pnlBackground.add(backgroundValueTextField);
    backgroundValueTextField.setBackground(Color.white);
    backgroundValueTextField.setForeground(Color.black);
    Panel pnlButtons = new Panel();
    pnlButtons.setLayout(new GridLayout(1, 0));
    okay=new Button("Okay");
    cancel=new Button("Cancel");
    pnlButtons.add(okay);
    pnlButtons.add(cancel);
    // layout
    setSize(WIDTH, HEIGHT);
    GridBagLayout gb = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    Insets is = new Insets(2,2,2,2);
    gbc.insets = is;
    // Every panel spans the same 40 columns at gridx 0 and is 10 rows tall, so stepping gridy by
    // 10 below stacks the four panels in one column without overlap.
    gbc.gridheight = 10;
    gbc.gridwidth = 40;
    setLayout(gb);
    gbc.gridx = 0;
    gbc.gridy = 0;
    gb.setConstraints(pnlLabels, gbc);
    add(pnlLabels);
    gbc.gridx = 0;
    gbc.gridy = 10;
    gb.setConstraints(pnlInputs, gbc);
    add(pnlInputs);
    gbc.gridx = 0;
    gbc.gridy = 20;
    gb.setConstraints(pnlBackground, gbc);
    add(pnlBackground);
    gbc.gridx = 0;
    gbc.gridy = 30;
    gb.setConstraints(pnlButtons, gbc);
    add(pnlButtons);
    //listeners and focus
    okay.addActionListener(this);
    cancel.addActionListener(this);
    requestFocus();
  } //BuildAMapDialog
  // public methods
  public boolean getState() {
    // True only after Okay; both UNSELECTED and CANCEL_RESPONSE give false.
    if(state == OK_RESPONSE) return true;
    else return false;
  } //getState
  public int getNumberOfXBlocks() {
    int x;
    String xString;
    //returns 0 unless Okay was selected
    if(state == OK_RESPONSE) {
      xString = xBlocksTextField.getText();
      if(xString==null || xString.equals("")) return -1; //No input
      try {
        x = Integer.valueOf(xString).intValue();
      } catch (NumberFormatException e) {
        System.out.println("Number Format Exception");
        return -1;
      } //try
      return x;
    } else return 0;
  } //getNumberOfXBlocks
  public int getNumberOfYBlocks() {
    int y;
    String yString;
  //returns 0 unless Okay was selected
    if(state == OK_RESPONSE) {
      yString = yBlocksTextField.getText();
      if(yString==null || yString.equals("")) return -1; //No input
      try {
        y = Integer.valueOf(yString).intValue();
      } catch (NumberFormatException e) {
        System.out.println("Number Format Exception");
        return -1;
      } //try
      return y;
    } else return 0;
  } //getNumberOfYBlocks
  public int getNumberOfZBlocks() {
    int z;
    String zString;
  //returns 0 unless Okay was selected
    if(state == OK_RESPONSE) {
      zString = zBlocksTextField.getText();
      if(zString==null || zString.equals("")) return -1; //No input
      try {
        z = Integer.valueOf(zString).intValue();
      } catch (NumberFormatException e) {
        System.out.println("Number Format Exception");
        return -1;
      } //try
      return z;
    } else return 0;
  } //getNumberOfZBlocks
  public Double getBackgroundValue(){
    Double backgroundValue = new Double(0);
    String bValString;
    // Unlike the block getters this ignores state, so it parses the field even after Cancel; "2.5"
    // gives 2.5, while empty or unparsable text gives 0.0.
    bValString = backgroundValueTextField.getText();
    if(bValString==null || bValString.equals("")) return backgroundValue;
    try {
      backgroundValue = Double.valueOf(bValString);
    } catch (NumberFormatException e) {
      // unparsable input falls back to the default of 0
    } //try
    return backgroundValue;
  } //getBackgroundValue
  //----- EVENT HANDLER -----
  public void actionPerformed(ActionEvent ae) {
    Object source;
    source = ae.getSource();
    // state is set before hiding so code reading it after the dialog closes sees the pressed
    // button; events from any other source are ignored.
    if(source == okay) { state = OK_RESPONSE; setVisible(false); }
    else if(source == cancel) { state = CANCEL_RESPONSE; setVisible(false); }
   } //actionPerformed
  //----- STATIC MAIN -----
  static public void main(String args[]) {
    Frame f = new Frame("BuildAMap Object Test Frame");
    BuildAMapDialog bamd = new BuildAMapDialog(f, "test string", 4, 3, 2);
    // pack resizes the dialog to its components' preferred sizes, replacing the fixed size set in
    // the constructor.
    bamd.pack();
    bamd.show();
    // The getters are read only after show returns, since the block counts stay 0 until a button
    // press sets state.
    System.out.println("State: "+bamd.getState());
    System.out.println("X Blocks: "+bamd.getNumberOfXBlocks());
    System.out.println("Y Blocks: "+bamd.getNumberOfYBlocks());
    System.out.println("Z Blocks: "+bamd.getNumberOfZBlocks());
    System.out.println("Background Value: "+bamd.getBackgroundValue());
    bamd.dispose();
    System.exit(0);
  } //main
  //----- INSTANCE VARIABLES -----
  //state variables
  private final int UNSELECTED = -1;
  /**
   * OK_RESPONSE is the only state for which getState returns true and the block getters parse
   * their fields.
   */
  private final int OK_RESPONSE = 1;
  private final int CANCEL_RESPONSE = 0;
  //size variables
  private final static int WIDTH = 350;
  private final static int HEIGHT = 170;
  //color variables
  private Color color = new Color(96, 128, 255);
  //graphics variables
  private Label label = new Label("Map Set Up Input");
  private Label gridLabel = new Label("Grid Input");
  /**
   * TextField(2) sets a preferred width of two columns; longer input is still accepted and parsed.
   */
  private TextField xBlocksTextField = new TextField(2);
  private TextField yBlocksTextField = new TextField(2);
  private TextField zBlocksTextField = new TextField(2);
  private TextField backgroundValueTextField = new TextField(2);
  private Button okay;
  private Button cancel;
  //other variables
  private int state;
  /**
   * Initial block counts from the constructor; they fill the text fields, but edits are not
   * written back, so callers use the getters instead.
   */
  int nmapx, nmapy, nmapz;
  Double[] mapValues;
} //BuildAMapDialog
