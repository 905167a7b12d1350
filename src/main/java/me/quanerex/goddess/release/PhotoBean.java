/*
 * Holds a bitmap, an original path string and one boolean flag behind plain getters and setters
 * that store and return values unchanged, with no defaults beyond Java's null and false.
 */
package me.quanerex.goddess.release;

import android.graphics.Bitmap;

public class PhotoBean {
	private Bitmap photoSmallBitmap;
	private String photoOriPath;
	private boolean bShowDel;
	
	public Bitmap getPhotoSmallBitmap() {
		return photoSmallBitmap;
	}
	public void setPhotoSmallBitmap(Bitmap photoSmallBitmap) {
		this.photoSmallBitmap = photoSmallBitmap;
	}
	public String getPhotoOriPath() {
		return photoOriPath;
	}
	public void setPhotoOriPath(String photoOriPath) {
		this.photoOriPath = photoOriPath;
	}
	public boolean isbShowDel() {
		return bShowDel;
	}
	public void setbShowDel(boolean bShowDel) {
		this.bShowDel = bShowDel;
	}
}
