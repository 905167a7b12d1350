package me.quanerex.goddess.release;

/**
 * Tag of a photo cell in the release grid: the cell's position in the photo list, and whether
 * it shows a chosen photo (with its delete control) rather than the trailing "add" cell.
 */
public class TagBean {
	private int pos;
	/**
	 * False marks the trailing add cell, which has no photo and no delete control.
	 */
	private boolean bshowDel;

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public boolean isBshowDel() {
		return bshowDel;
	}

	public void setBshowDel(boolean bshowDel) {
		this.bshowDel = bshowDel;
	}
}
