/*
 * Loads audio and images, either from resources bundled with the application or over HTTP when the
 * source starts with ScreenUi.strings[6], and changes images by scaling, darkening and overlaying.
 * loadMedia and loadImage share the static state and error fields, so callers check getState and
 * getError after a load. Only one audio player is kept at a time: loadMedia releases the previous
 * one before opening the next, and startPlayback plays whatever the last successful loadMedia
 * prepared. Image fitting first computes a target size with computeFitSize, then scales either by
 * nearest neighbour or by two-pass area averaging.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MediaUtil
{
	/**
	 * One player is shared by every loadMedia call and is replaced on each load.
	 */
	private static Player player;
	private static VolumeControl volume;
	/**
	 * Set to 1 at the start of loadMedia and when loadImage succeeds, and to -2 on any failure.
	 */
	private static int state;
	/**
	 * Holds the message for the last failure: a label text when the source is not found, the error
	 * text on out-of-memory, and null for other failures.
	 */
	private static String error;
	private static HttpConnection connection;
	/**
	 * Stays open while the player reads from it, and is closed by release.
	 */
	private static InputStream stream;
	
	/**
	 * Closes the player, and the stream and connection it was read from.
	 */
	private static void release()
	{
		if (player != null) player.close();
		if (stream != null) try { stream.close(); }
			catch (IOException e) {}
		if (connection != null) try { connection.close(); }
			catch (IOException e) {}
	}
	
	public static void loadMedia(String source)
	{
		try
		{
			// A new load first releases the previous one.
			release();
			// Set before loading so that a failure below can overwrite it with -2; a load that
			// reaches the end leaves 1.
			state = 1;
			String audioFormat = null;
			// The extension picks the MIME subtype passed to createPlayer; for example "Song.MID "
			// becomes "audio/midi" after lowercasing and trimming.
			if (source.toLowerCase().trim().endsWith(".mid")) audioFormat = "midi";
			else if (source.toLowerCase().trim().endsWith(".wav")) audioFormat = "x-wav";
			else if (source.toLowerCase().trim().endsWith(".amr")) audioFormat = "amr";
			else if (source.toLowerCase().trim().endsWith(".mp3")) audioFormat = "mpeg";
			
			if (source.startsWith(ScreenUi.strings[6]))
			{
				connection = (HttpConnection)Connector.open(source, 
						Connector.READ_WRITE, true);
				int responseCode = connection.getResponseCode();
				if (responseCode != HttpConnection.HTTP_OK) //bad response
				{
					connection.close();
					// Thrown so that the catch below releases resources and reports state -2.
					throw new Exception();
				}
				stream = connection.openInputStream();
				System.gc();
			}
			else stream = NDGE.instance.getClass().getResourceAsStream(source);
			
			// A missing resource gives a null stream, which is reported with its own label text
			// instead of null.
			if (stream == null)
			{
				state = -2;
				error = ScreenUi.labelTexts[16];
				return;
			}
			
			player = Manager.createPlayer(stream, "audio/" + audioFormat);
			// realize and prefetch acquire the player's resources now, so a later start does not
			// wait for them.
			player.realize();
			player.prefetch();
			player.setLoopCount(-1); //loop forever
			volume = (VolumeControl)player.getControl("VolumeControl");
			// Some players have no volume control, so the level is set only when one is returned.
			if (volume != null) volume.setLevel(100);
		}
		catch (Exception e)
		{
			release();
			state = -2;
			error = null;
		}
		catch (OutOfMemoryError e)
		{
			release();
			state = -2;
			error = e.toString();
		}
	}
	
	public static int getState()
	{
		return state;
	}
	
	public static String getError()
	{
		return error;
	}
	
	public static void startPlayback()
	{
		// Exceptions are ignored, including the one raised when no player has been loaded.
		try { player.start(); }
		catch (Exception e) {}
	}
	
	//method: 1 - fit width, 2 - fit height, 3 - fit inside both
	private static int[] computeFitSize(int maxWidth, int maxHeight, int imageWidth, int imageHeight, int method)
	{
		// a holds {width, height}; a method outside 1..3 leaves both at 0.
		int[] a = new int[2];
		switch (method)
		{
		case 1:
			// The height follows the width by the image's aspect ratio; for example, maxWidth 240
			// and a 480x240 image give 240 / 2.0 = 120.
			a[1] = (int)(maxWidth / ((double)imageWidth / (double)imageHeight));
			a[0] = maxWidth;
			break;
		case 2:
			a[0] = (int)(maxHeight * ((double)imageWidth / (double)imageHeight));
			a[1] = maxHeight;
			break;
		case 3:
			double imageAspect = (double)imageWidth / (double)imageHeight;
			// An image wider than the box's ratio is limited by width, otherwise by height; for
			// example, box 240x320 (0.75) and image 480x240 (2.0) take the width branch and give
			// 240x120.
			if (imageAspect > (double)maxWidth / (double)maxHeight)
			{
				a[1] = (int)(maxWidth / ((double)imageWidth / (double)imageHeight));
				a[0] = maxWidth;
			}
			else
			{
				a[0] = (int)(maxHeight * ((double)imageWidth / (double)imageHeight));
				a[1] = maxHeight;
			}
			break;
		}
		return a;
	}
	
	public static Image fitToWidth(Image image, int method, int maxWidth, int maxHeight)
	{
		// Uses fit-to-width sizing with nearest-neighbour scaling.
		int[] a = computeFitSize(maxWidth, maxHeight, image.getWidth(), image.getHeight(), 1);
		return nearestScale(image, a[0], a[1]);
	}
	
	public static Image fitInside(Image image, int method, int maxWidth, int maxHeight)
	{
		// Uses fit-inside sizing with area-averaged resampling instead of nearest neighbour.
		int[] a = computeFitSize(maxWidth, maxHeight, image.getWidth(), image.getHeight(), 3);
		return resampleImage(image, a[0], a[1]);
	}
	
	//area-averaging resample along one axis, row by row
	private static void resampleRows(int[] src, int[] dst, int dstw, int srcw, int srch, int xdelta, int xadd, int yadd)
	{
		// When shrinking, each output pixel needs srcw units of weight and each source pixel
		// supplies dstw units, so one output averages several sources; c carries the part of the
		// last source pixel left over for the next output.
		if (dstw < srcw)
		{
			for (int y = 0; y < srch; y++)
			{
				// xadd and yadd give each line's start in src and dst, and xdelta gives the step
				// between pixels, so the same code can run along rows or down columns.
				int xsrc = y * xadd;
				int xdst = y * yadd;
				int c = 0, r = 0, g = 0, b = 0, a = 0;
				for (int x = 0; x < dstw; x++)
				{
					int toFill = srcw;
					int r2 = 0, g2 = 0, b2 = 0, a2 = 0;
					if (c != 0)
					{
						r2 = r * c;
						g2 = g * c;
						b2 = b * c;
						a2 = a * c;
						toFill = srcw - c;
					}
					while (toFill > 0)
					{
						a = src[xsrc] >>> 24;
						r = (src[xsrc] >> 16) & 0xff;
						g = (src[xsrc] >> 8) & 0xff;
						b = src[xsrc] & 0xff;
						xsrc += xdelta;
						if (toFill > dstw)
						{
							r2 += r * dstw;
							g2 += g * dstw;
							b2 += b * dstw;
							a2 += a * dstw;
							toFill -= dstw;
						}
						else
						{
							r2 += r * toFill;
							g2 += g * toFill;
							b2 += b * toFill;
							a2 += a * toFill;
							c = dstw - toFill;
							toFill -= dstw;
							// Dividing by srcw turns the weighted sums back into 0..255 channels;
							// for example, with srcw 3 and dstw 2, the first output takes one
							// source pixel at weight 2 plus the next at weight 1, then divides by
							// 3.
							if (a2 != 0) dst[xdst] = ((a2 / srcw) << 24) | ((r2 / srcw) << 16) | ((g2 / srcw) << 8) | (b2 / srcw);
							else dst[xdst] = 0;
							xdst += xdelta;
						}
					}
				}
			}
		}
		else
		{
			// When enlarging, each source pixel supplies dstw units and each output takes srcw
			// units, so one source pixel spreads over several outputs; c counts what remains of
			// the current source pixel.
			for (int y = 0; y < srch; y++)
			{
				int xsrc = y * xadd;
				int xdst = y * yadd;
				int c = 0, r = 0, g = 0, b = 0, a = 0;
				for (int x = 0; x < dstw; x++)
				{
					int toFill = srcw;
					int r2 = 0, g2 = 0, b2 = 0, a2 = 0;
					// The current source pixel still covers this whole output, so it is reused
					// without reading another.
					if (c >= toFill)
					{
						r2 = r * toFill;
						g2 = g * toFill;
						b2 = b * toFill;
						a2 = a * toFill;
						c -= toFill;
					}
					else
					{
						if (c != 0)
						{
							r2 = r * c;
							g2 = g * c;
							b2 = b * c;
							a2 = a * c;
							toFill -= c;
						}
						a = src[xsrc] >>> 24;
						r = (src[xsrc] >> 16) & 0xff;
						g = (src[xsrc] >> 8) & 0xff;
						b = src[xsrc] & 0xff;
						xsrc += xdelta;
						r2 += r * toFill;
						g2 += g * toFill;
						b2 += b * toFill;
						a2 += a * toFill;
						c = dstw - toFill;
					}
					if (a2 != 0) dst[xdst] = ((a2 / srcw) << 24) | ((r2 / srcw) << 16) | ((g2 / srcw) << 8) | (b2 / srcw);
					else dst[xdst] = 0;
					xdst += xdelta;
				}
			}
		}
	}
	
	public static Image resampleImage(Image image, int dstw, int dsth)
	{
		int srcw = image.getWidth(),
		srch = image.getHeight();
		//add one pixel when scaling from 240x320 to 240x320...
		if (dstw == 240 && dsth == 320
				&& ScreenUi.screenWidth == 240 && ScreenUi.screenHeight == 320)
			dsth++;
		int[] pixels = new int[srcw * srch];
		image.getRGB(pixels, 0, srcw, 0, 0, srcw, srch);
		int[] tmp = new int[dstw * srch];
		// The first pass scales each row from srcw to dstw into tmp, which holds srch rows with
		// stride dstw.
		resampleRows(pixels, tmp, dstw, srcw, srch, 1, srcw, dstw);
		pixels = null;
		// The source array is dropped before the output is allocated, so both are not held at the
		// same time.
		System.gc();
		pixels = new int[dstw * dsth];
		// The second pass treats each of the dstw columns as a line: a step of dstw moves down a
		// column, and column starts are 1 apart in both arrays.
		resampleRows(tmp, pixels, dsth, srch, dstw, dstw, 1, 1);
		tmp = null;
		System.gc();
		return Image.createRGBImage(pixels, dstw, dsth, true);
	}

	public static Image nearestScale(Image image, int dstw, int dsth)
	{
		int srcw = image.getWidth(),
		srch = image.getHeight();
		//add one pixel when scaling from 240x320 to 240x320...
		if (dstw == 240 && dsth == 320
				&& ScreenUi.screenWidth == 240 && ScreenUi.screenHeight == 320)
			dsth++;
		int[] pixels = new int[srcw * srch];
		image.getRGB(pixels, 0, srcw, 0, 0, srcw, srch);
		int[] newPixels = new int[dstw * dsth];
		// This is a 16.16 fixed-point step through the source per output pixel; for example, srcw
		// 100 and dstw 50 give 131073, so x 49 maps to (49 * 131073) >> 16 = 98.
		int x_ratio = ((srcw << 16) / dstw) + 1,
		y_ratio = ((srch << 16) / dsth) + 1;
		int i = 0;
		for (int y = 0; y < dsth; y++)
		{
			for (int x = 0; x < dstw; x++)
			{
				newPixels[i++] = pixels[((y * y_ratio) >> 16) * srcw
										+ ((x * x_ratio) >> 16)];
			}
		}
		pixels = null;
		System.gc();
		return Image.createRGBImage(newPixels, dstw, dsth, true);
	}
	
	private static int clamp255(int value)
	{
		if (value > 255) value = 255;
		else if (value < 0) value = 0;
		return value;
	}
	
	public static Image darken(Image image, int coeff)
	{
		int w = image.getWidth(), h = image.getHeight();
		//add one pixel when dealing with 240x320 to 240x320...
		if (w == 240 && h == 320
				&& ScreenUi.screenWidth == 240 && ScreenUi.screenHeight == 320)
			h++;
		int[] pixels = new int[w * h];
		// This reads the image's own height, so when h was increased the extra last row stays 0,
		// which is fully transparent.
		image.getRGB(pixels, 0, w, 0, 0, image.getWidth(), image.getHeight());
		for (int i = 0; i < pixels.length; i++)
		{
			// coeff is subtracted from each colour channel and the result is clamped to 0..255, so
			// a negative coeff brightens; alpha is kept.
			int r = clamp255(((pixels[i] >> 16) & 0xFF) - coeff),
			g = clamp255(((pixels[i] >> 8) & 0xFF) - coeff),
			b = clamp255((pixels[i] & 0xFF) - coeff),
			a = pixels[i] >>> 24;
			pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
		}
		return Image.createRGBImage(pixels, w, h, true);
	}
	
	public static void drawTiledOverlay(int x, int startY, int width, int height, int opacity, Graphics g)
	{
		// The area is covered by a 4x4 grid of one tile, each a quarter of the size plus one; for
		// example, width 240 gives tiles 61 wide, covering 244.
		int tileWidth = width / 4 + 1,
		tileHeight = height / 4 + 1;
		int[] pixels = new int[tileWidth * tileHeight];
		// The tile is black, and opacity becomes its alpha byte, so it is expected in 0..255.
		int col = opacity << 24;
		for (int i = 0; i < pixels.length; i++) pixels[i] = col;
		Image tile = Image.createRGBImage(pixels, tileWidth, tileHeight, true);
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				g.drawImage(tile, x + tileWidth * j, startY + tileHeight * i, Graphics.LEFT | Graphics.TOP);
	}
	
	public static String resolveUrl(String item, String basePath)
	{
		if (item.toLowerCase().startsWith(ScreenUi.strings[6])) //absolute url, get as-is
		{
			return item;
		}
		else //relative url
		{
			// basePath is prepended with no separator added; for example, "img/" and "a.png" give
			// "img/a.png".
			return basePath.concat(item);
		}
	}
	
	public static Image loadImage(String source)
	{
		Image image;
		try
		{
			if (source.startsWith(ScreenUi.strings[6]))
			{
				HttpConnection connection = (HttpConnection)Connector.open(source,
						Connector.READ_WRITE, true);
				int responseCode = connection.getResponseCode();
				if (responseCode != HttpConnection.HTTP_OK) //bad response
				{
					connection.close();
					throw new Exception();
				}
				InputStream stream = connection.openInputStream();
				// Closed also when the data does not decode.
				try
				{
					image = Image.createImage(stream);
					state = 1;
				}
				finally
				{
					stream.close();
					connection.close();
				}
				System.gc();
			}
			else
			{
				// Without the prefix, source is treated as a resource path for Image.createImage.
				image = Image.createImage(source);
				state = 1;
			}
		}
		catch (Exception e)
		{
			state = -2;
			// A failed load still returns a 1x1 image, so callers see the failure only through
			// getState and getError.
			image = Image.createImage(1, 1); //dummy
			error = null;
		}
		catch (OutOfMemoryError e)
		{
			state = -2;
			image = Image.createImage(1, 1); //dummy
			error = e.toString();
		}
		return image;
	}
}
