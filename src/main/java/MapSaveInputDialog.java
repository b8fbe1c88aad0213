/*
 * Shows a map name and asks whether to save it, save all, not save, or cancel. Each button hides
 * the modal dialog and records a response code in state. The three query methods read that code
 * after the dialog closes. Until a button is pressed, state stays UNSELECTED.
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

public class MapSaveInputDialog extends PositionalDialog implements ActionListener {

    public MapSaveInputDialog(Frame parent, String mapName){

        super(parent, "Map Save Dialog", true, WIDTH, HEIGHT);

        // Set the dialog color
        this.setBackground(color);

        // Set the default state
        state = UNSELECTED;

        // Set the layout to Border Layout
        this.setLayout(new BorderLayout());

        // Instantize a single-row grid panel for the map name
        Panel centerPanel = new Panel();
        centerPanel.setLayout(new GridLayout(1,0));

        centerPanel.add(new Label("Map Name: "));
        centerPanel.add(new Label(mapName));

        // Instantize the bottom panel and add the buttons
        Panel bottomPanel = new Panel();
        bottomPanel.setLayout(new GridLayout(1,0));

        saveOne = new Button("Save");
        saveOne.addActionListener(this);

        saveAll = new Button("Save All");
        saveAll.addActionListener(this);

        cancel = new Button("Cancel");
        cancel.addActionListener(this);

        saveNo = new Button("Don't Save");
        saveNo.addActionListener(this);

        bottomPanel.add(saveOne);
        bottomPanel.add(saveAll);
        bottomPanel.add(cancel);
        bottomPanel.add(saveNo);

        //  Add panels and buttons to the dialog
        this.add("Center", centerPanel);
        this.add("South", bottomPanel);

        // Set dialog size
        setSize(WIDTH, HEIGHT);
       }

       /**
        * True only when Save All was pressed.
        */
       public boolean saveAll(){
        if (state == SAVE_ALL_RESPONSE) return true;
        else return false;
       }
       /**
        * False only for Cancel; any other code, including UNSELECTED, returns true.
        */
       public boolean getExitState(){
        if (state == CANCEL_RESPONSE) return false;
        else return true;
       }
       /**
        * True for either Save or Save All, and false for Don't Save, Cancel and UNSELECTED.
        */
       public boolean getState(){
        if (state == SAVE_ONE_RESPONSE) return true;
        else if (state == SAVE_ALL_RESPONSE) return true;
        return false;
    }

    // Implement Action Listeners
    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        if(obj == saveOne){
            state = SAVE_ONE_RESPONSE;
            this.setVisible(false);
        }
        else if (obj == saveAll){
            state = SAVE_ALL_RESPONSE;
            this.setVisible(false);
        }
        else if (obj == saveNo){
            state = SAVE_NOT_RESPONSE;
            this.setVisible(false);
        }
        else {
            state = CANCEL_RESPONSE;
            this.setVisible(false);
        }
    }

    //  Main method for testing this input dialog directly
    public static void main(String args[]){
        Frame f = new Frame("MapSaveInput Object Test Frame");
        f.setSize(500,500);

        // Blocks until a button hides the dialog, then prints the two results.
        MapSaveInputDialog dialog =  new MapSaveInputDialog(f, "filename");
        dialog.pack();
        dialog.show();
        System.out.println("State:    " + dialog.getState() );
        System.out.println("Save All: " + dialog.saveAll() );

        dialog.dispose();
        System.exit(0);
    }

    // -------------------------- Class Variables --------------------------

    private final int UNSELECTED = -1;

    /**
     * Response codes are kept distinct so that each query method can tell the buttons apart.
     */
    private final int SAVE_NOT_RESPONSE = 0;

    private final int SAVE_ONE_RESPONSE = 1;

    private final int SAVE_ALL_RESPONSE = 2;

    private final int CANCEL_RESPONSE = 3;

    private static final int WIDTH = 350;

    private static final int HEIGHT = 115;

    private Color color = new Color(96, 128, 255);

    private TextField mapNameTextField = new TextField(2);

    private Button saveOne;

    private Button saveAll;

    private Button cancel;

    private Button saveNo;

    private int state;
}
