/*
 * Cuts one image into a grid of equal cells and draws a single cell at a screen position by
 * clipping to the cell and shifting the whole sheet under the clip. Cell size is the image size
 * divided by columns and rows, so columns and rows must already be set when the constructor or
 * setImage divides by them. Overlap tests use only x, y and the cell size, ignoring the offsets.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
  public Image image;
  public int frame;
  public int frameWidth;
  public int frameHeight;
  public int x;
  public int y;
  public int offsetX;
  public int offsetY;
  public int total;
  public int frameDelay;
  public int columns;
  public int rows;
  public boolean hidden = false;
  public int sortKey;
  public int type = 1;
  public int screenWidth;
  public int phase;
  
  public Sprite() {
  }

  public Sprite(Image image, int frame, int unusedValue, int total, int columns, int rows, int posX, int posY, final int offX, final int offY, final int sortKey, final int screenWidth, final int unusedExtra, final int phase) {
    this.columns = columns;
    this.rows = rows;
    this.image = image;
    this.setPosition(posX, posY);
    // Integer division drops leftover pixels: a 120 by 40 image with 4 columns and 2 rows gives 30
    // by 20 cells.
    this.frameWidth = image.getWidth() / this.columns;
    this.frameHeight = image.getHeight() / this.rows;
    this.setOffset(offX, offY);
    this.frame = frame;
    this.total = total;
    this.frameDelay = total;
    this.sortKey = sortKey;
    this.phase = 0;
    this.screenWidth = screenWidth;
  }
  
  public final void setImage(final Image image) {
    this.image = image;
    this.frameWidth = image.getWidth() / this.columns;
    this.frameHeight = image.getHeight() / this.rows;
  }
  
  public final void setPosition(final int x, final int y) {
    this.x = x;
    this.y = y;
  }
  
  public final void setOffset(final int offsetX, final int offsetY) {
    this.offsetX = offsetX;
    this.offsetY = offsetY;
  }
  
  /**
   * SpriteList.update removes a sprite when bit 0 of this value is set, so with 0 returned here
   * the sprite is kept.
   */
  public int getStatus() {
    return 0;
  }
  
  public final void draw(final Graphics graphics) {
    if (!this.hidden) {
      if (this.columns == 1 && this.rows == 1) {
        graphics.setClip(this.x, this.y, this.frameWidth, this.frameHeight);
        graphics.drawImage(this.image, this.x, this.y, Graphics.TOP | Graphics.LEFT);
      }
      else {
        // Frames count row by row: with 4 columns, frame 6 is column 2 of row 1.
        final int column = this.frame % this.columns;
        final int row = this.frame / this.columns;
        // The clip shows one cell, and the sheet is shifted so that cell lands at x, y.
        graphics.setClip(this.x, this.y, this.frameWidth, this.frameHeight);
        graphics.drawImage(this.image, this.x - column * this.frameWidth, this.y - row * this.frameHeight, Graphics.TOP | Graphics.LEFT);
      }
    }
  }
  
  public boolean collidesWith(final Sprite sprite) {
    return sprite != this && this.intersects(sprite.x, sprite.y, sprite.frameWidth, sprite.frameHeight);
  }
  
  /**
   * Edges are strict, so rectangles that only touch do not overlap: one at x 0 with width 30 and
   * another at x 30 do not intersect.
   */
  public boolean intersects(final int otherX, final int otherY, final int width, final int height) {
    return otherX < this.x + this.frameWidth && this.x < otherX + width && otherY < this.y + this.frameHeight && this.y < otherY + height;
  }
}
