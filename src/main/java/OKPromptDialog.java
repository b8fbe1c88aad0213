import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* <P>A OK Prompt Dialog contains a message and Okay and Cancel buttons.  When
* the user clicks either button, the dialog is hidden and the selection is
* recorded.
* 
* <P>OK Prompt Dialogs may be used anyplace where a modal ok prompt is useful
* for text input or buttons are needed in a modal dialog.  
**/
public class OKPromptDialog extends Dialog implements ActionListener 
{ 
  ////////////////////////////////////////////////////////////////////////////
  // constructors 
  ////////////////////////////////////////////////////////////////////////////
  public OKPromptDialog(Frame parent, String title, String text)
  { 
   this(parent, title, text, null);  
  }
  ////////////////////////////////////////////////////////////////////////////
  // constructor for this Dialog class
  ////////////////////////////////////////////////////////////////////////////
  public OKPromptDialog(Frame parent, String title, String text, Color col) 
  { 
   // Passing true makes the dialog modal, so the show() call at the end blocks this constructor
   // until a button hides the dialog.
   super(parent, title, true);
   mainPanel = new Panel();
   mainPanel.setLayout(new BorderLayout());
   if(col != null)
       mainPanel.setBackground(col);
       else mainPanel.setBackground(Color.white);
   
   // center the dialog over its parent
  if(parent != null)
    {
	 Dimension parentSize = parent.getSize();
	 // The width and height field initializers run once super returns, so they already hold 300
	 // and 125 here. For example, an 800 by 600 parent gives an offset of (250, 238).
	 int dx = parentSize.width/2  - this.width/2;
     int dy = parentSize.height/2 - this.height/2;
	 Point p = parent.getLocation();
	 p.translate(dx, dy);
	 setLocation(p);
	}
	
   // text area that displays the message
   message = new TextArea(text, 40, 5, TextArea.SCROLLBARS_VERTICAL_ONLY);
   mainPanel.add("Center", message);
   
   
   // panel holding the buttons
   buttonPanel = new Panel();
   // One row with as many columns as there are buttons, so Okay and Cancel share the width
   // equally.
   buttonPanel.setLayout(new GridLayout(1,0));

	// okay button
    okButton = new Button("Okay");
    okButton.setBackground(Color.black);
    okButton.setForeground(Color.white);
    okButton.addActionListener(this);
 
    buttonPanel.add(okButton);
    
    // cancel button
   cancelButton = new Button("Cancel");
   cancelButton.setBackground(Color.black);
    cancelButton.setForeground(Color.white);
   cancelButton.addActionListener(this);
    buttonPanel.add(cancelButton);
    
   mainPanel.add("South", buttonPanel);
   add(mainPanel);
   setSize(width, height);
   show();   // wait for a button to be pushed
  }
  ////////////////////////////////////////////////////////////////////////////
  // Obtain the state of this OkayPrompt.
  ////////////////////////////////////////////////////////////////////////////
  public boolean getState()
  {
   // Both Cancel and no selection at all read as false.
   if(state == OK) return true;
   return false;
  }
  ////////////////////////////////////////////////////////////////////////////
  // Change the message of this OKPromptDialog and show it again.
  ////////////////////////////////////////////////////////////////////////////
  public void setMessage(String text)
  {
	message.setText(text);
	// Showing the modal dialog again blocks until a button is pressed, and state keeps the earlier
	// choice until then.
	setVisible(true);
  }
  ////////////////////////////////////////////////////////////////////////////
  // Detect which button was selected.
  ////////////////////////////////////////////////////////////////////////////
  public void actionPerformed(ActionEvent evt)
  {
   Object source = evt.getSource();
   // Any source other than okButton counts as Cancel.
   if(source == okButton) state = OK; else state = CANCEL;
   setVisible(false);
  }
  ////////////////////////////////////////////////////////////////////////////
  // Application test driver
  ////////////////////////////////////////////////////////////////////////////
  public static void main(String arg[])
  {
   Frame parent = new Frame("OKPrompt Dialog Test");
   new OKPromptDialog(parent,"Test OKPromptDialog",
                             "A very long string to test things and such");
   new OKPromptDialog(parent,"Test OKPromptDialog","test", Color.red);
   // Each dialog above blocks inside its constructor. exit ends the AWT event thread, which would
   // otherwise keep the JVM running.
   System.exit(0);
  }
  
  private int width = 300;
  private int height = 125;
  private TextArea message;
  private Button okButton;
  private Button cancelButton;
  private Panel mainPanel;
  private Panel buttonPanel;
  private int state = UNSELECTED;
  private static final int UNSELECTED = -1;
  private static final int OK         =  1;
  private static final int CANCEL     =  0;
}
