package com.QuariRix.maApp1;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class ImageLoader {
	/** Puts the drawable into the view, decoded at 16 bits a pixel to spare memory for large backgrounds. */
	public static void loadImage(ImageView view, Resources res, int drawableRes) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		view.setImageBitmap(BitmapFactory.decodeResource(res, drawableRes, options));
	}
}
