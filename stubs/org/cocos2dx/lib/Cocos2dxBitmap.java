/*
 * Stand-in of the modified cocos2d-x engine's bitmap helper: hands a bitmap's pixels to the native
 * stand-in (stubs/jni/game.c), and draws text onto a bitmap with Android's Canvas.
 */
package org.cocos2dx.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.nio.ByteBuffer;

public class Cocos2dxBitmap {
	/** The bitmap last handed to the engine, as the engine would hold it. */
	public static Bitmap sLastBitmap;

	private static native void nativeInitBitmapDC(int width, int height, byte[] pixels);

	public static void initNativeObject(Bitmap bitmap) {
		ByteBuffer pixels = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
		bitmap.copyPixelsToBuffer(pixels);
		sLastBitmap = bitmap;
		nativeInitBitmapDC(bitmap.getWidth(), bitmap.getHeight(), pixels.array());
	}

	/**
	 * Draws one line of text, with its shadow one pixel below and to the right, into the box at
	 * (x, y) of the given width and height. The low four bits of the alignment place it
	 * horizontally (2 right, 3 centre, else left), the next four vertically (2 bottom, 3 centre,
	 * else top).
	 */
	public static void drawTextBitmapEx(Bitmap bitmap, int x, int y, String text, String fontName,
			int fontSize, int alignment, int width, int height, int color, int shadowColor) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
		paint.setTextSize(fontSize);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		float textWidth = paint.measureText(text);
		float textHeight = metrics.descent - metrics.ascent;

		float left = x;
		switch (alignment & 0x0F) {
		case 2: left += width - textWidth; break;
		case 3: left += (width - textWidth) / 2; break;
		}
		float top = y;
		switch ((alignment >> 4) & 0x0F) {
		case 2: top += height - textHeight; break;
		case 3: top += (height - textHeight) / 2; break;
		}
		float baseline = top - metrics.ascent;

		Canvas canvas = new Canvas(bitmap);
		paint.setColor(shadowColor);
		canvas.drawText(text, left + 1, baseline + 1, paint);
		paint.setColor(color);
		canvas.drawText(text, left, baseline, paint);
	}
}
