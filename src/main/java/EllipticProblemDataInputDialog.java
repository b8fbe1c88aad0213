/*
 * Shows a modal AWT dialog where the user picks exactly one of four boundary-condition types, then
 * reports which type was chosen and whether the user left with Okay or Quit. The constructor
 * builds the checkbox column and button row and centers the dialog over its parent. Each box's
 * item event clears the other three, so the boxes act as a single choice. A caller can preset the
 * choice with setEllipticProblemData, then show the dialog, which blocks because it is modal.
 * After it returns, the caller reads getState and getEllipticProblemData.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Simple panel that contains a checkbox and some buttons.
 *
 */
public class EllipticProblemDataInputDialog
   extends    Dialog
   implements ActionListener,
              ItemListener
{
   ////////////////////////////////////////////////
   /////////////// Class Consts ///////////////////
   ////////////////////////////////////////////////
   private static final int WIDTH  = 350;
   private static final int HEIGHT = 200;

   ////////////////////////////////////////////////
   ////////////// Private Data Members ////////////
   ////////////////////////////////////////////////
   private int width;
   private int height;

   private Frame parent;
   private Panel panel, checkboxPanel, buttonPanel;
   
   private CheckboxGroup bcCheckbox;
   /**
    * These four boxes share no group, so itemStateChanged and setEllipticProblemData keep exactly
    * one of them checked by setting all four states explicitly.
    */
   private Checkbox pointSourceCheckbox, xFluxCheckbox, yFluxCheckbox, zFluxCheckbox;
   private Button okay, quit;

   /**
    * Constructor places the point source checkbox and the two buttons in a panel which
    * forms the center portion of a dialog that contains itself. 
    *
    */
   public EllipticProblemDataInputDialog(Frame parent, int XOffset, 
                                       int YOffset)
   {
      super(parent, "BC Input", true);

      this.parent = parent;
    
      panel = new Panel();
      panel.setLayout(new BorderLayout());
      // Field initializers at the bottom of the class run before this constructor body, so
      // panelColor, labelColor and bcType already hold their values here.
      panel.setBackground(panelColor);

      // create the checkbox panel
 
      checkboxPanel = new Panel();
      // Zero rows and one column lets the grid grow one row per added box, stacking the four
      // checkboxes vertically.
      checkboxPanel.setLayout(new GridLayout(0, 1));

      pointSourceCheckbox = new Checkbox("Point Source", true);
      pointSourceCheckbox.addItemListener(this);
      pointSourceCheckbox.setBackground(labelColor);
      // The box created checked is Point Source, so the stored type starts out matching it.
      bcType = POINT_SOURCE;
 
      xFluxCheckbox = new Checkbox("X Direction Flux", false);
      xFluxCheckbox.addItemListener(this);
      xFluxCheckbox.setBackground(labelColor);

      yFluxCheckbox = new Checkbox("Y Direction Flux", false);
      yFluxCheckbox.addItemListener(this);
      yFluxCheckbox.setBackground(labelColor);

      zFluxCheckbox = new Checkbox("Z Direction Flux", false);
      zFluxCheckbox.addItemListener(this);
      zFluxCheckbox.setBackground(labelColor);
      
      checkboxPanel.add(pointSourceCheckbox);
      checkboxPanel.add(xFluxCheckbox);
      checkboxPanel.add(yFluxCheckbox);
      checkboxPanel.add(zFluxCheckbox);

      // create the button panel
      buttonPanel = new Panel();
      // One row with any number of columns places Okay and Quit side by side.
      buttonPanel.setLayout(new GridLayout(1, 0));
      buttonPanel.setBackground(panelColor);
      okay = new Button("Okay");
      okay.addActionListener(this);
      quit = new Button("Quit");
      quit.addActionListener(this);

      buttonPanel.add(okay);
      buttonPanel.add(quit);

      // place the checkbox and button panel in the dialog
      panel.add("Center", checkboxPanel);
      panel.add("South", buttonPanel); 

      // Only Quit changes state, so a dialog closed with Okay reports true.
      state = GOOD;

      setLayout(new GridLayout(0, 1));
      setBackground(panelColor);
      add(panel);

      // kind of hardcoded, but it is the best we can do for now
      width  = WIDTH / 2;
      // With the constants this gives a dialog of 175 by 160 pixels.
      height = HEIGHT - 40;
      setSize(width, height);
 
      // center this dialog if possible
      if(parent != null)
      {
         Dimension size = parent.getSize();

         // For an 800 by 600 parent this gives 400 - 87 = 313 and 300 - 80 = 220, the offset that
         // centers the dialog. A parent smaller than the dialog gives a negative value, which is
         // clamped to 0 below.
         int centerX = size.width / 2 - width / 2;
         int centerY = size.height / 2 - height / 2;

         if(centerX < 0)
            centerX = 0;
         if(centerY < 0)
            centerY = 0;
         
         Point loc = parent.getLocation();
         // The offset is measured from the parent's top-left corner, and the caller's offsets
         // shift the dialog further from the centered spot.
         loc.translate(centerX + XOffset, centerY + YOffset);
         setLocation(loc);
      }
   }
   
   /**
    * Check to see what that the dialog was left via an okay
    * or via the quit.
    *
    */
   public boolean getState()
   {
      return state;
   }
  
   /**
    * Get bc Type of the bc that is selected .
    *
    */
   public String getEllipticProblemData()
   {
      return bcType; 
   }

   /**
    * Set the bc type to use as the current bc type. 
    *
    */
   public void setEllipticProblemData(String bcType)
   {
      // The string is stored as given. If it matches none of the four constants, no checkbox
      // changes, and a null argument throws NullPointerException at equals.
      this.bcType = bcType;

      if(this.bcType.equals(POINT_SOURCE))
      {
         pointSourceCheckbox.setState(true);
         xFluxCheckbox.setState(false);
         yFluxCheckbox.setState(false);
         zFluxCheckbox.setState(false);
      }
      else if(this.bcType.equals(X_FLUX))
      {
         pointSourceCheckbox.setState(false);
         xFluxCheckbox.setState(true);
         yFluxCheckbox.setState(false);
         zFluxCheckbox.setState(false);
      }
      else if(this.bcType.equals(Y_FLUX))
      {
         pointSourceCheckbox.setState(false);
         xFluxCheckbox.setState(false);
         yFluxCheckbox.setState(true);
         zFluxCheckbox.setState(false);
         this.bcType = Y_FLUX;
      }
      else if(this.bcType.equals(Z_FLUX))
      {
         pointSourceCheckbox.setState(false);
         xFluxCheckbox.setState(false);
         yFluxCheckbox.setState(false);
         zFluxCheckbox.setState(true);
      } 
   }
   
   /**
    * Deal with the button events.
    *
    */
   public void actionPerformed(ActionEvent evt)
   {
      // Hiding a modal dialog makes the blocked show call in the caller return, so either button
      // ends the dialog.
      Object source = evt.getSource();

      if(source == okay)
         setVisible(false);

      if(source == quit)
      {
         state = BAD;
         setVisible(false);
      }
   } 

   /**
    * Keep the current selected bc type up to date.
    *
    */
   public void itemStateChanged(ItemEvent evt)
   {
      // An ungrouped AWT checkbox toggles when clicked, so clicking the already-checked box would
      // uncheck it. Setting the source back to true keeps one choice selected at all times.
      Object source = evt.getSource();

      if(source == pointSourceCheckbox)
      {
         pointSourceCheckbox.setState(true);
         xFluxCheckbox.setState(false);
         yFluxCheckbox.setState(false);
         zFluxCheckbox.setState(false);
         bcType = POINT_SOURCE;
      }
      if(source == xFluxCheckbox)
      {
         pointSourceCheckbox.setState(false);
         xFluxCheckbox.setState(true);
         yFluxCheckbox.setState(false);
         zFluxCheckbox.setState(false);
         bcType = X_FLUX; 
      }
      if(source == yFluxCheckbox)
      {
         pointSourceCheckbox.setState(false);
         xFluxCheckbox.setState(false);
         yFluxCheckbox.setState(true);
         zFluxCheckbox.setState(false);
         bcType = Y_FLUX; 
      }
      if(source == zFluxCheckbox)
      {
         pointSourceCheckbox.setState(false);
         xFluxCheckbox.setState(false);
         yFluxCheckbox.setState(false);
         zFluxCheckbox.setState(true);
         bcType = Z_FLUX; 
      }
   }
  
   /**
    * The main method is provided as a quick test.
    *
    */
   public static void main(String args[])
   {
      Frame frame = new Frame("Input Dialog Test");

      EllipticProblemDataInputDialog epdDialog = new EllipticProblemDataInputDialog(frame, 100, 100);
      // Because the dialog is modal, show blocks here until Okay or Quit hides it, so the lines
      // below print the final choice.
      epdDialog.show();

      System.out.println("Selection State:    " + epdDialog.getState());
      System.out.println("BC Type:            " + epdDialog.getEllipticProblemData());

      // The AWT event thread would otherwise keep the JVM running after the test prints its
      // result.
      System.exit(0);
   }

   ////////////////////////////////////////////////
   //////////////// Data Members //////////////////
   ////////////////////////////////////////////////

   private Color backGroundColor  = Color.white;
   private Color foreGroundColor  = Color.black;
   private Color panelColor = new Color(196, 196, 132);
   private Color labelColor = new Color(110, 132, 255);

   /**
    * True means the dialog was closed with Okay and false means Quit. It is assigned only in the
    * constructor and on Quit.
    */
   private boolean state;

   private final boolean BAD  = false;
   private final boolean GOOD = true;

   /**
    * Public and mutable, this holds one of the four constants below. It is kept in step with the
    * checkboxes by the item handler and the setter.
    */
   public String bcType = POINT_SOURCE;

   /**
    * Each value equals the matching checkbox label, and the methods above compare against these
    * constants rather than the labels.
    */
   public final static String POINT_SOURCE = "Point Source";
   public final static String X_FLUX = "X Direction Flux";
   public final static String Y_FLUX = "Y Direction Flux";
   public final static String Z_FLUX = "Z Direction Flux";
}
