/*
 * Lets a gallery view tell its owner which item position was clicked.
 */
package me.quanerex.goddess.view;

/**
 * MyLeftGallery 的条目点击回调
 */
public interface GalleryItemClickListener {

	public void onItemClick(int position);

}
