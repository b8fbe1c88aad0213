/*
 * A modal dialog for editing a fracture value, a matrix value and a fracture width. The
 * constructor copies the three values into the fields and their text fields. Okay parses the text
 * back into the fields and hides the dialog; Cancel hides it without parsing. Because the dialog
 * is modal, show blocks the caller until a button hides it. After that the caller reads getState
 * and the three getters.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SetFractureValuesDialog extends PositionalDialog implements ActionListener {

    // Constants - Default state values for SetFractureValues Object
    private final int UNSELECTED = -1;
    private final int OK_RESPONSE = 1;
    private final int CANCEL_RESPONSE = 0;

    /**
     * Passed to the superclass to centre the dialog over the owner, then reused in setSize. A
     * later pack, as in main, can change the size, but the location is already fixed from these
     * numbers.
     */
    private static final int WIDTH = 350;
    private static final int HEIGHT = 250;

    private Color color = new Color(96, 128, 255);

    // Components belonging to SetFractureValues Object

    private TextField fractureValueTextField = new TextField(2);
    private TextField matrixValueTextField = new TextField(2);
    private TextField fractureWidthTextField = new TextField(2);

    private Button okay;
    private Button cancel;

    /**
     * The last accepted values. Edits in the text fields reach these only when setData runs.
     */
    private double fractureValue;
    private double matrixValue;
    private int fractureWidth;

    /**
     * Starts as UNSELECTED and is changed only in actionPerformed, so it records which button, if
     * any, was pressed last.
     */
    private int state;


    public SetFractureValuesDialog(Frame owner,
	    double fractureValue,
	    double matrixValue,
	    int fractureWidth){
	super(owner,"Fracture/Matrix Value Dialog", true, WIDTH, HEIGHT);
	setBackground(color);
	state = UNSELECTED;

	setLayout(new BorderLayout());

	this.fractureValue = fractureValue;
	this.matrixValue = matrixValue;
	this.fractureWidth = fractureWidth;

	Panel textPanel = new Panel();
	textPanel.setLayout(new GridLayout(0,1));

	// add fracture value text to layout
	textPanel.add(new Label("Fracture Value"));
	fractureValueTextField.setBackground(Color.white);
	fractureValueTextField.setForeground(Color.black);
	textPanel.add(fractureValueTextField);

	// add matrix value text to layout
	textPanel.add(new Label("Matrix Value"));
	matrixValueTextField.setBackground(Color.white);
	matrixValueTextField.setForeground(Color.black);
	textPanel.add(matrixValueTextField);

	// add fracture width text to layout
	textPanel.add(new Label("No. of Blocks in Fracture"));
	fractureWidthTextField.setBackground(Color.white);
	fractureWidthTextField.setForeground(Color.black);
	textPanel.add( fractureWidthTextField );

	// Shows the values in Double and Integer string form, so a fracture value of 100 appears as
	// "100.0".
	fractureValueTextField.setText((new Double(this.fractureValue)).toString());

	matrixValueTextField.setText((new Double(this.matrixValue)).toString());

	fractureWidthTextField.setText((new Integer(this.fractureWidth)).toString());

	// Create Panel for defualt buttons

	Panel activityPanel = new Panel();
	activityPanel.setLayout(new GridLayout(1,0));

	okay = new Button("Okay");
	okay.addActionListener(this);
	cancel = new Button("Cancel");
	cancel.addActionListener(this);

	activityPanel.add(okay);
	activityPanel.add(cancel);

	// Add panels to layout
	this.add("Center",textPanel);
	this.add("South",activityPanel);

	// set size and go
	this.setSize(WIDTH,HEIGHT);
	this.requestFocus();
    }

    // Test state of Dialog
    public boolean getState() {
	// Returns false both before any button is pressed and after Cancel; only Okay makes it true.
	if (state == OK_RESPONSE)
	    return true;
	else
	    return false;
    }

    public double getFractureValue() {
	return fractureValue;
    }

    public double getMatrixValue() {
	return matrixValue;
    }

    public int getFractureWidth() {
	return fractureWidth;
    }

    /**
     * Each setter updates the field and its text field together, so the next setData reads back
     * the same value unless the user edits it.
     */
    public void setFractureValue(double fractureValue) {
	this.fractureValue = fractureValue;
	fractureValueTextField.setText((new Double(this.fractureValue)).toString());
    }

    public void setMatrixValue(double matrixValue) {
	this.matrixValue = matrixValue;
	matrixValueTextField.setText((new Double(this.matrixValue)).toString());
    }

    public void setFractureWidth(int fractureWidth) {
	this.fractureWidth = fractureWidth;
	fractureWidthTextField.setText((new Integer(this.fractureWidth)).toString());
    }

    /**
     * Each field is parsed on its own. For example, the texts "2.5", "abc" and "" give
     * fractureValue 2.5, keep the old matrixValue and set fractureWidth to 1. The width falls back
     * to a fixed 1, not to its previous value.
     */
    public void setData() {
	double tempFractureValue = this.fractureValue;
	double tempMatrixValue = this.matrixValue;
	int tempFractureWidth = 1;

	try {
	    tempFractureValue = (new Double(fractureValueTextField.getText())).
		doubleValue();
	}
	catch (NumberFormatException e) {
	    // keep the previous value
	}

	this.fractureValue = tempFractureValue;


	try {
	    tempMatrixValue = (new Double(matrixValueTextField.getText())).
		doubleValue();
	}
	catch (NumberFormatException e) {
	    // keep the previous value
	}

	this.matrixValue = tempMatrixValue;

	try {
	    tempFractureWidth = (new Integer(fractureWidthTextField.getText())).
		intValue();
	}
	catch (NumberFormatException e) {
	    // fall back to a width of 1
	}

	this.fractureWidth = tempFractureWidth;
    }

    public void actionPerformed(ActionEvent event) {
	Object source = event.getSource();

	// The state is set before setData, and hiding comes last, so a caller blocked in show sees the
	// parsed values once it resumes.
	if (source == okay) {
	    state = OK_RESPONSE;
	    setData();
	    this.setVisible(false);
	}
	else if (source == cancel) {
	    state = CANCEL_RESPONSE;
	    this.setVisible(false);
	}
    }

    public static void main(String[] args) {
	Frame testframe = new Frame("SetFractureValues Object Test Frame");
	testframe.setSize(500,500);

	// The int literals widen to doubles, so the dialog opens with 100.0, 1.0 and a width of 1.
	SetFractureValuesDialog dialog = new SetFractureValuesDialog(testframe,100,1,1);
	dialog.pack();
	// Blocks here until Okay or Cancel hides the dialog; only then are the results printed.
	dialog.show();

	System.out.println("State: "+dialog.getState());
	System.out.println("Fracture Value: "+dialog.getFractureValue());
	System.out.println("Matrix  Value: "+dialog.getMatrixValue());
	System.out.println("Fracture Width: "+dialog.getFractureWidth());
	dialog.dispose();
	System.exit(0);

    }

}
