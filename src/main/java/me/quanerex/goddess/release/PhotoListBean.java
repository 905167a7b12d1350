/*
 * Holds one album group built by PhotoListActivity: its name, the cursor positions of its rows as
 * strings, and the matching file paths in the same order. Both lists start empty rather than null,
 * so callers append through the getters, and the setters replace the lists.
 */
package me.quanerex.goddess.release;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotoListBean implements Serializable {
	private ArrayList<String> indexCount = new ArrayList<String>();
	private String  albumName;
	private ArrayList<String > photolistPathArr = new ArrayList<String>();
	
	public ArrayList<String> getIndexCount() {
		return indexCount;
	}
	public void setIndexCount(ArrayList<String> indexCount) {
		this.indexCount = indexCount;
	}
	public String getAlbumName() {
		return albumName;
	}
	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}
	public ArrayList<String> getPhotolistPathArr() {
		return photolistPathArr;
	}
	public void setPhotolistPathArr(ArrayList<String> photolistPathArr) {
		this.photolistPathArr = photolistPathArr;
	}
}
