import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main image loading engine
 */
public class ImageRenderer {

	protected Image[] images;
	private Graphics graphics;
	private DirectGraphics directGraphics;
	private boolean keepData = true;
	private byte[] imageData;
	private int[] imageOffsets;
	private int loadedIndex = -1;
	
	/**
	 * Creates the renderer with room for the given number of images
	 * @param total The number of images
	 */
	protected ImageRenderer(short total) {
		// Slots stay null until first drawn, and each image is loaded lazily by getImage.
		images = new Image[total];
	}
	
	/**
	 * Loads an image into memory, from its own file or else from the packed image data
	 * @param index The resource index
	 */
	public void loadImage(int index) {
		// A standalone PNG named after the index is preferred; the packed data file is only read
		// when that fails.
		try {
			images[index] = Image.createImage("/" + index + ".png");
		} catch (Exception e) {
			loadImageData();
			try {
				// Entry index spans from its offset to the next one, so the offset table holds one
				// more entry than images.
				images[index] = Image.createImage(imageData, imageOffsets[index], imageOffsets[index + 1] - imageOffsets[index]);
			} catch (Exception e2) {
			}
			// keepData is always true here, so the packed buffer stays loaded for later images.
			if(!keepData){
				imageData = null;
			}
		}
	}
	
	/**
	 * Gets an image, loading it first if needed
	 * @param pos The index
	 */
	private Image getImage(int pos) {
		// If loading fails the slot stays null, and the load is retried on every call.
		if (images[pos] == null) {
			loadImage(pos);
		}
		return images[pos];
	}
	
	/**
	 * Gets the width of a loaded image
	 * @param pos The index
	 * @return Image.getWidth 
	 */
	public int getWidth(int pos) {
		return getImage(pos).getWidth();
	}
	
	/**
	 * Gets the height of a loaded image
	 * @param pos The index
	 * @return Image.getHeight 
	 */
	public int getHeight(int pos) {
		return getImage(pos).getHeight();
	}

	/**
	 * Does nothing; images stay cached
	 */
	public void clear() {
	}

	/**
	 * Sets the graphics utility
	 * @param g The graphics utility
	 */
	protected void setGraphics(Graphics g) {
		graphics = g;
		directGraphics = DirectUtils.getDirectGraphics(g);
	}

	/**
	 * Draws the requested image.
	 * @param pos The index
	 * @param x The x position
	 * @param y The y position
	 */
	public void drawImage(int pos, int x, int y) {
		graphics.drawImage(getImage(pos), x, y, 0);
	}
	
	/**
	 * Draws the requested image inside a clip rectangle.
	 * @param pos The index
	 * @param cx The clip x position
	 * @param cy The clip y position
	 * @param cw The clip width
	 * @param ch The clip height
	 * @param x The image x offset from the clip
	 * @param y The image y offset from the clip
	 */
	public void drawClipped(int pos, int cx, int cy, int cw, int ch, int x, int y) {
		setClipRect(cx, cy, cw, ch);
		drawImage(pos, cx + x, cy + y);
	}

	/**
	 * Draws a solid colored rectangle
	 * @param x The x position
	 * @param y The y position
	 * @param w The width
	 * @param h The height
	 */
	public void fillRect(int x, int y, int w, int h) {
		graphics.fillRect(x, y, w, h);
	}

	/**
	 * Sets the clip rectangle
	 * @param x The x position
	 * @param y The y position
	 * @param w The width
	 * @param h The height
	 */
	public void setClipRect(int x, int y, int w, int h) {
		graphics.setClip(x, y, w, h);
		// setClip replaces the old clip, so the following clipRect with the same rectangle has no
		// further effect.
		graphics.clipRect(x, y, w, h);
	}

	/**
	 * Resets the clip rectangle
	 */
	public void resetClip() {
		// 1000 by 1000 is larger than the 176 by 208 screen, so this removes clipping in effect.
		graphics.setClip(0, 0, 1000, 1000);
	}

	/**
	 * Sets the paint to the requested color
	 * @param r The red intensity
	 * @param g The green intensity
	 * @param b The blue intensity
	 */
	public void setColorRgb(int r, int g, int b) {
		graphics.setColor(r, g, b);
	}

	/**
	 * Sets the paint to the requested color
	 * @param hexCode The full color in hex
	 */
	public void setColor(int hexCode) {
		graphics.setColor(hexCode);
	}

	/**
	 * Moves the origin to the requested coordinates
	 * @param x The x position
	 * @param y The y position
	 */
	public void translate(int x, int y) {
		graphics.translate(x, y);
	}
	
	/**
	 * Draws the requested image inside a clip rectangle, optionally mirrored
	 * @param pos The index
	 * @param cx The clip x position
	 * @param cy The clip y position
	 * @param cw The clip width
	 * @param ch The clip height
	 * @param x The image x offset from the clip
	 * @param y The image y offset from the clip
	 * @param orient 0 = normal, 1 = flip horizontal, 2 = flip vertical
	 */
	public void drawImageMirrored(int pos, int cx, int cy, int cw, int ch, int x, int y, int orient) {
		setClipRect(cx, cy, cw, ch);
		switch(orient){
		case 0:
			drawImage(pos, cx + x, cy + y);
			break;
		case 1:
			//flip horizontal
			directGraphics.drawImage(getImage(pos), cx - x - getImage(pos).getWidth() + cw, cy + y, 0, DirectGraphics.FLIP_HORIZONTAL);
			break;
		case 2:
			//flip vertical
			directGraphics.drawImage(getImage(pos), cx + x, cy - y - getImage(pos).getHeight() + ch, 0, DirectGraphics.FLIP_VERTICAL);
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the packed image data and its offset table, if not already loaded
	 */
	private void loadImageData() {
		if(imageData != null)
			return;
		DataInputStream rom = null;
		try {
			rom = RecordStorage.openResource("/image.dat");
			// The file starts with the image count, then count + 1 offsets, then the image bytes.
			int length = rom.readInt() + 1;
			imageOffsets = new int[length];
			for (int offset = 0; offset < length; offset++) {
				imageOffsets[offset] = rom.readInt();
			}
			imageData = new byte[imageOffsets[length - 1]]; //last offset is the total size
			// Errors are swallowed and leave the data partly loaded.
			rom.readFully(imageData); //read everything into buffer
		} catch (Exception e) {
		} finally {
			try {
				rom.close();
			} catch (Exception e) {
			}
		}
	}
	
}
