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

/**
 * Asks for a map name. getState() is true only after Okay or Enter in the text field.
 */
public class MapNameInputDialog extends PositionalDialog implements ActionListener {

    public MapNameInputDialog(Frame parent){

        super(parent, "Map Name Input Dialog", true, WIDTH, HEIGHT);

        // Set the dialog color
        this.setBackground(color);

        // Set the default state
        state = UNSELECTED;

        // Set the layout to Border Layout
        this.setLayout(new BorderLayout());

        //Instantize the center panel
        Panel centerPanel = new Panel();
        centerPanel.setLayout(new GridLayout(0, 1));
        centerPanel.add(new Label("Map Name"));

        // Add the mapNameTextField
        centerPanel.add(mapNameTextField);
        mapNameTextField.setBackground(Color.white);
        mapNameTextField.setForeground(Color.black);
        // A TextField fires an action on Enter, which the handler below treats like Okay.
        mapNameTextField.addActionListener(this);

        //  Instantize the southPanel
        Panel southPanel = new Panel();
        southPanel.setLayout(new GridLayout(1,0));

        //  Instantize the okay button
        okay = new Button("Okay");
        okay.addActionListener(this);

        // Instantize the cancel button
        cancel = new Button("Cancel");
        cancel.addActionListener(this);

        // Add buttons to the south panel
        southPanel.add(okay);
        southPanel.add(cancel);

        //  Add panels and buttons to the dialog
        this.add("Center", centerPanel);
        this.add("South", southPanel);

        // Set dialog size
        setSize(WIDTH, HEIGHT);
        this.requestFocus();
    }

    /**
     * UNSELECTED and CANCEL_RESPONSE both report false.
     */
    public boolean getState(){
        if(state == OK_RESPONSE) return true;
        return false;
    }

    public String getMapName(){
        // Stays null until setData runs, that is, until Okay or Enter.
        return this.mapName;
    }
    // Set the internal data from the text field
    public void setData(){
        this.mapName = mapNameTextField.getText();
    }


    // Implement Action Listeners
    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        if(obj == okay){
            state = OK_RESPONSE;
            setData();
            this.setVisible(false);
        }
        else if (obj == cancel){
            state = CANCEL_RESPONSE;
            this.setVisible(false);
        }


        // Kept separate from the button branches; the source is the text field only when Enter is
        // pressed.
        if (obj.equals(mapNameTextField)){
        this.state = OK_RESPONSE;
        setData();
        this.setVisible(false);
    }
}
    //********************************************************************
    // Main method for testing this input dialog directly
    //********************************************************************
    public static void main(String args[]){
        Frame f = new Frame("MapNameInput Object Test Frame");
        f.setSize(500,500);

        MapNameInputDialog dialog =  new MapNameInputDialog(f);
        // pack() resizes to the preferred size, replacing the setSize done in the constructor.
        dialog.pack();
        dialog.show();
        System.out.println("State: " + dialog.getState() );
        System.out.println("Map Name: " + dialog.getMapName() );

        dialog.dispose();
        System.exit(0);
    }

    // -------------------------- Class Variables --------------------------

    private final int UNSELECTED = -1;

    private final int OK_RESPONSE = 1;

    private final int CANCEL_RESPONSE = 0;

    private static final int WIDTH = 300;

    private static final int HEIGHT = 115;

    private Color color = new Color(96, 128, 255);

    /**
     * The 2 is a column width hint, not a length limit.
     */
    private TextField mapNameTextField = new TextField(2);

    private Button okay;

    private Button cancel;

    private String mapName;

    private int state;
}
