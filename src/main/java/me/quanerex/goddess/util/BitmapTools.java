/*
 * Helpers for showing images: Universal Image Loader options that draw images with rounded or
 * circular corners, choice of a default avatar, circular cropping of a drawable resource, and a
 * box blur. The blur copies the pixels into arrays and runs blurRows twice; each pass transposes
 * its output, so the second pass blurs the columns and leaves the pixels in their original layout.
 */
package me.quanerex.goddess.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import me.quanerex.goddess.R;

/**
 * 图片显示工具：圆形/圆角显示参数、默认头像、模糊。
 */
public class BitmapTools {

	/**
	 * 头像显示参数。圆角半径不小于图片半边（如 160）时显示为圆形。
	 *
	 * @param resId 加载中、地址为空、加载失败时显示的图片
	 * @param radius 圆角半径（像素）
	 */
	public static DisplayImageOptions getCyleImgOpt(int resId, int radius) {
		// Delegates to getRoundImgOpt; the result is circular only when the radius is large enough
		// for the image.
		return getRoundImgOpt(resId, radius);
	}

	/**
	 * 圆角图片显示参数
	 *
	 * @param resId 加载中、地址为空、加载失败时显示的图片
	 * @param radius 圆角半径（像素）
	 */
	public static DisplayImageOptions getRoundImgOpt(int resId, int radius) {
		// Uses the same placeholder for loading, empty addresses and failures, and caches results
		// in memory and on disk.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(resId)
				.showImageForEmptyUri(resId)
				.showImageOnFail(resId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(radius))
				.build();
	}

	/**
	 * 按性别取默认头像：1 男，其它为通用默认头像
	 */
	public static int getDefalutHeaderImage(int sex) {
		if (sex == 1) {
			return R.drawable.moren_man;
		}
		return R.drawable.head_default;
	}

	/**
	 * 默认头像裁成圆形，作头像控件的背景
	 */
	public static Drawable getCycleImg(Context context) {
		return getCycleImg(context, R.drawable.head_default);
	}

	/**
	 * 把图片资源裁成圆形
	 */
	public static Drawable getCycleImg(Context context, int resId) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		if (bitmap == null) {
			// Returns null when the resource can't be decoded as a bitmap.
			return null;
		}
		return new BitmapDrawable(context.getResources(), Util.toCycleBitmap(bitmap));
	}

	/**
	 * 模糊图片：横向、纵向各做一遍半径为 radius 的均值模糊，原图不变。
	 */
	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		// Works on a mutable ARGB_8888 copy, so even a radius below 1 returns a new bitmap.
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		// 每遍按行模糊并转置输出，两遍后回到原来的排列
		blurRows(pix, tmp, w, h, radius);
		// Width and height are swapped here because the first pass wrote its output transposed.
		blurRows(tmp, pix, h, w, radius);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * 对 in（w 宽 h 高）的每一行做滑动窗口均值，结果转置写入 out（h 宽 w 高），边缘取边上的像素。
	 */
	private static void blurRows(int[] in, int[] out, int w, int h, int radius) {
		int div = radius * 2 + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			for (int i = -radius; i <= radius; i++) {
				// Builds the first window of 2*radius+1 pixels, repeating the edge pixel. Example
				// with radius 1: the window for x=0 sums pixels 0, 0 and 1, and div is 3.
				int p = in[row + Math.min(Math.max(i, 0), w - 1)];
				sa += p >>> 24;
				sr += (p >> 16) & 0xff;
				sg += (p >> 8) & 0xff;
				sb += p & 0xff;
			}
			for (int x = 0; x < w; x++) {
				// Each channel of the output is the window sum divided by div. Sums stay small, at
				// most 255 times div per channel.
				out[x * h + y] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
				// Slides the window one step right: it adds the pixel entering at x+radius+1 and
				// drops the one leaving at x-radius, both clamped to the row.
				int add = in[row + Math.min(x + radius + 1, w - 1)];
				int sub = in[row + Math.max(x - radius, 0)];
				sa += (add >>> 24) - (sub >>> 24);
				sr += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
				sg += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
				sb += (add & 0xff) - (sub & 0xff);
			}
		}
	}
}
