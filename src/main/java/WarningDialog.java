/*
 * A modal AWT dialog that shows a message in a scrolling text area, with an Okay button that hides
 * it. The constructor builds the layout, centers the dialog over the owner frame when one is
 * given, sizes it and shows it at once. setMessage replaces the text and shows the same dialog
 * again.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * Class WarningDialog, modal dialog that displays a
 * warning string on screen.
 */

public class WarningDialog extends Dialog implements ActionListener {
    private Panel panel;
    private int width = 300;
    private int height = 125;
    private TextArea message;
    private Button okButton;

    public WarningDialog( Frame frame, String title, String mess ){
        this( frame, title, mess, null );
    }

    public WarningDialog( Frame frame,
                          String title,
                          String mess,
                          Color background ){
        // Passing true makes the dialog modal, so showing it blocks input to the owner frame.
        super(frame, title, true);
        panel = new Panel();
        panel.setLayout( new BorderLayout() );
        if (background != null)
          panel.setBackground(background);
        else {
          panel.setForeground(Color.black);
          panel.setBackground(Color.white);
        }
        message = new TextArea(mess,40, 5, TextArea.SCROLLBARS_VERTICAL_ONLY);
        panel.add( "Center", message );

        okButton = new Button("Okay");
        okButton.setBackground(Color.black);
        okButton.setForeground(Color.white);
        okButton.addActionListener(this);
        panel.add( "South", okButton );

        add(panel);

        int shiftx = 0;
        int shifty = 0;
        Point xy = new Point(0, 0);
        if( frame != null ){
            // center the dialog over the frame
            Dimension dim = frame.getSize();
            // With a 600x800 frame and this 300x125 dialog, the shift is 150 right and 400-62=338
            // down from the frame's corner.
            shiftx = dim.width/2 - width/2;
            shifty = dim.height/2 - height/2;
            xy = frame.getLocation();
        }
        // With no frame, both shifts stay 0, so the dialog sits at the screen's top-left.
        xy.translate( shiftx, shifty );
        setLocation(xy);
        setSize(width, height);
        // Showing a modal dialog blocks, so the constructor returns only after Okay hides it.
        show();
    }

    public void setMessage( String mess ){
        message.setText( mess );
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e){
        // The dialog is only hidden, not disposed, so setMessage can show it again.
        setVisible(false);
    }

    public static void main( String args[] ){
        Frame baseFrame = new Frame("Warning Dialog Test");
        baseFrame.setSize(600, 800);
        baseFrame.show();
        WarningDialog dialog = new WarningDialog( baseFrame,
                                                  "Test WarningDialog",
                                                  "A very long string to test things and such" );
        dialog.setMessage( "Test WarningDialog" );
        System.exit(0);
    }
}
