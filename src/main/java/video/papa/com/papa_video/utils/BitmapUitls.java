/*
 * Image helpers. One blurs a copy of a bitmap with RenderScript. The other shrinks a bitmap,
 * re-encodes it as JPEG under a byte limit, writes the bytes into the done directory and decodes
 * them back. The last file written is kept in a static field that getImageFile reads. A caller
 * must therefore call comp first, then read getImageFile before another comp call replaces it.
 */
package video.papa.com.papa_video.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理：模糊、压缩
 */
public class BitmapUitls {

	/** 压缩后图片的最大边长（像素） */
	private static final int MAX_SIDE = 800;
	/** 压缩后文件大小上限（字节） */
	private static final int MAX_BYTES = 100 * 1024;

	/** comp() 最后写出的文件 */
	private static File imageFile;

	/**
	 * 模糊图片（RenderScript，radius 不大于 25），API 17 以下返回 null
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static Bitmap getBurleImage(Bitmap sentBitmap, int radius, Context context) {
		//拷贝原图后用RenderScript模糊
		Bitmap bitmap = null;
		// Only API 17 and above take this branch; on API 16 and below the method returns null.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			// The mutable copy is only the output target; the blur reads from the original through
			// the input allocation.
			bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);
			final RenderScript rs = RenderScript.create(context);
			final Allocation input = Allocation.createFromBitmap(rs, sentBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
			final Allocation output = Allocation.createTyped(rs, input.getType());
			final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
			// ScriptIntrinsicBlur accepts radii above 0 up to 25; a value outside that range makes
			// setRadius throw.
			script.setRadius(radius);
			script.setInput(input);
			script.forEach(output);
			output.copyTo(bitmap);
		}
		return bitmap;
	}

	/**
	 * 缩小并压缩成 JPEG，写入文件（见 getImageFile()），返回压缩后的图片
	 */
	public static Bitmap comp(Bitmap image) {
		// 按比例缩小到最大边长
		Bitmap scaled = image;
		int width = image.getWidth();
		int height = image.getHeight();
		// The longer side sets the scale. 1600x1200 gives scale 0.5 and 800x600. 2000x1 gives 0.4,
		// and the short side rounds to 0, so Math.max lifts it to 1.
		int side = Math.max(width, height);
		if (side > MAX_SIDE) {
			float scale = (float) MAX_SIDE / side;
			scaled = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(width * scale)),
					Math.max(1, Math.round(height * scale)), true);
		}
		// 降低质量直到不超过大小上限
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 90;
		scaled.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality steps 90, 80 … 30, so there are at most seven encodes. At 30 the loop stops even
		// if the result is still over MAX_BYTES.
		while (baos.size() > MAX_BYTES && quality > 30) {
			quality -= 10;
			baos.reset();
			scaled.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		byte[] bytes = baos.toByteArray();

		File file = new File(FileUtils.getDoneVideoPath(), System.currentTimeMillis() + "_comp.jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(bytes);
			fos.flush();
			// imageFile changes only after a successful write; on an IOException it keeps its
			// previous value, which may be null.
			imageFile = file;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The bitmap is decoded from the compressed bytes, so it matches the file's JPEG quality.
		// It is returned even when writing the file failed.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * comp() 最后写出的 JPEG 文件
	 */
	public static File getImageFile() {
		return imageFile;
	}
}
