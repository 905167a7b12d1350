/*
 * Rejects an insertion when the UTF-8 byte length of the existing text plus the new text exceeds
 * `size`.
 */
package me.quanerex.goddess.util;

import android.text.InputFilter;
import android.text.Spanned;

public class EditTextFilter implements InputFilter {
	
	private int size;

	public EditTextFilter(int size) {
		this.size = size;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		try {
			// Returning an empty string drops the whole insertion rather than truncating it.
			if((dest.toString().getBytes("utf-8").length + source.toString().getBytes("utf-8").length) > size){
				source="";
			}
			return source;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return source;
	}
	
}
