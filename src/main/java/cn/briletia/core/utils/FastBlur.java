/*
 * Produces a blurred, downscaled copy of a bitmap with RenderScript's blur intrinsic and leaves
 * the source untouched. Callers get a smaller bitmap, for example 270x480 from 1080x1920 at
 * scaleRatio 4.
 */
package cn.briletia.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class FastBlur {

	public static Bitmap blurBitmap(Context context, Bitmap sentBitmap, float blurRadius, int scaleRatio) {
		// The radius range matches what ScriptIntrinsicBlur accepts.
		if(blurRadius <= 0 || blurRadius > 25 || scaleRatio < 1){
			throw new IllegalArgumentException("ensure blurRadius in (0, 25] and scaleRatio >= 1");
		}

		Bitmap bitmap = Bitmap.createScaledBitmap(sentBitmap,
				sentBitmap.getWidth() / scaleRatio,
				sentBitmap.getHeight() / scaleRatio, false);
		// createScaledBitmap can return the source itself when the size is unchanged, as with
		// scaleRatio 1; copying keeps the blur from writing into the caller's bitmap.
		if (bitmap == sentBitmap) {
			bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);
		}

		final RenderScript rs = RenderScript.create(context);
		final ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
		final Allocation allocationIn = Allocation.createFromBitmap(rs, bitmap);
		final Allocation allocationOut = Allocation.createTyped(rs, allocationIn.getType());
		blurScript.setRadius(blurRadius);
		blurScript.setInput(allocationIn);
		blurScript.forEach(allocationOut);

		allocationOut.copyTo(bitmap);
		// Each RenderScript object is destroyed only after the result has been copied out.
		allocationIn.destroy();
		allocationOut.destroy();
		blurScript.destroy();
		rs.destroy();

		return bitmap;
	}
}
