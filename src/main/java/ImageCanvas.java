/*
 * Displays one image on an AWT canvas and records where the mouse was last pressed. redraw
 * remembers the previous image's bounds before taking the new image. paint then clips drawing to
 * the union of the old and new bounds, so only the area that changed is redrawn. The stored width
 * and height change the component's size only when a setImageCanvasSize method is called.
 */
import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

//===================================================================
//  class ImageCanvas
//===================================================================
public class ImageCanvas extends Canvas
                         implements MouseListener{
   //  constructor
   public ImageCanvas(int imageCanvasWidth, int imageCanvasHeight){
      this.imageCanvasWidth = imageCanvasWidth;
      this.imageCanvasHeight = imageCanvasHeight;

      addMouseListener(this);
   }

   //  store the new image and its position, then repaint
   public void redraw(int x, int y, Image image){
      // Keeps the outgoing bounds so that paint can include the area the old image covered.
      lastImageX = currentImageX;
      lastImageY = currentImageY;
      lastImageWidth = currentImageWidth;
      lastImageHeight = currentImageHeight;

      currentImageX = x;
      currentImageY = y;

      this.image = image;

      // A null image still updates the position but triggers no repaint.
      if(this.image != null){
         currentImageWidth = this.image.getWidth(this);
         currentImageHeight = this.image.getHeight(this);
         repaint();
      }
   }

   //  an image still loading in redraw has its size -1 there; the size is taken here once known
   public boolean imageUpdate(Image img, int infoflags, int x, int y, int w, int h){
      if(img == image){
         currentImageWidth = img.getWidth(null);
         currentImageHeight = img.getHeight(null);
      }
      return super.imageUpdate(img, infoflags, x, y, w, h);
   }

   public void clearCanvas(){
      Graphics ig = getGraphics();
      ig.clearRect(0,0,imageCanvasWidth,imageCanvasHeight);
      ig.dispose();
   }

   public void paint(Graphics g){
      old_area = new Rectangle(
                        lastImageX,
                        lastImageY,
                        lastImageWidth,
                        lastImageHeight);

      new_area = new Rectangle(
                        currentImageX,
                        currentImageY,
                        currentImageWidth,
                        currentImageHeight);

      // When the bounds differ, the clip covers both; for example, old (0, 0, 400, 400) and new
      // (10, 0, 400, 400) give a clip of (0, 0, 410, 400).
      if(old_area.equals(new_area))
         update_area = new Rectangle(new_area);
      else
         update_area = new_area.union(old_area);

      g.clipRect(
         update_area.x,
         update_area.y,
         update_area.width,
         update_area.height);

      if(image != null)
         g.drawImage(image, currentImageX, currentImageY, this);
      }

   //  Accessor methods
   public Point getPoint(){
     // Returns the same Point object each time, and mousePressed updates it in place, so a caller
     // holding it sees later presses.
     return point;
   }

   //  Mutator methods
   public void setImageCanvasWidth(int imageCanvasWidth){
      this.imageCanvasWidth = imageCanvasWidth;

   }

   public void setImageCanvasHeight(int imageCanvasHeight){
      this.imageCanvasHeight = imageCanvasHeight;
   }

   /**
    * Applies the stored width and height; the two single setters above only store values.
    */
   public void setImageCanvasSize(){
      setSize(imageCanvasWidth,imageCanvasHeight);
   }

   public void setImageCanvasSize(int imageCanvasWidth, int imageCanvasHeight){
      this.imageCanvasWidth = imageCanvasWidth;
      this.imageCanvasHeight = imageCanvasHeight;
      setSize(imageCanvasWidth,imageCanvasHeight);
   }

   public void setImageCanvasImage(Image image){
      this.image = image;
   }

   public void setPoint(Point point){
      this.point = point;
   }

   //  Implementation of Mouse Listener Interface
   //  void to save the point clicked
   public void mousePressed(MouseEvent e) {
      int x = e.getX();
      int y = e.getY();
      // The Point is created on the first press and reused afterwards.
      if(point == null){
         point = new Point(x, y);
      }
      else{
         point.x = x;
         point.y = y;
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

  //================= Instance variables for ImageCanvas ===========

  private Image image;

  private int imageCanvasWidth;

  private int imageCanvasHeight;

  private int lastImageX = 0;

  private int lastImageY = 0;

  private int lastImageWidth = 0;

  private int lastImageHeight = 0;

  private int currentImageX = 0;

  private int currentImageY = 0;

  private int currentImageWidth = 0;

  private int currentImageHeight = 0;

  private Point point = null;

  private Rectangle old_area;

  private Rectangle new_area;

  private Rectangle update_area;
}
