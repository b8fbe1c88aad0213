import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;

// A Dialog whose location can be offset from the Frame in which
// it is created.
//
public class PositionalDialog extends Dialog {

    // Public constructor
    public PositionalDialog(
	    Frame owner,
	    String title,
	    boolean asModal,
	    int width,
	    int height){

	super(owner, title, asModal); 

	// Position self to be centered over Frame
	if (owner != null) {
	    Dimension frameSize = owner.getSize();
	    // Offsets place a width-by-height box centred over the owner; an 800x600 owner and this
	    // 350x250 size give (225, 175), and a larger dialog gives negative offsets.
	    int xOffset = frameSize.width/2 - width/2;
	    int yOffset = frameSize.height/2 - height/2;
	    Point ownerLocation = owner.getLocation();
	    ownerLocation.translate(xOffset, yOffset);
	    setLocation(ownerLocation);
	}
    }
}
