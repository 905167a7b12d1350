/*
 * TextView that swaps bracketed face codes in its text for inline drawables scaled by a ratio.
 * getSpannableStringBuilder finds each "[" ... "]" token, asks GetEmotion for a matching drawable
 * and covers the token with an ImageSpan. setContextStr replaces the text. setColorText also makes
 * the given ranges and any URLSpans clickable through TextViewURLSpan and appends the result.
 */
package me.quanerex.goddess.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;

public class TextViewEmotion extends TextView {

	/**
	 * Default scale for face images; the three-argument constructor overrides it.
	 */
	private float mRatio=(float)0.4;
	private Context mContext = null;
	public TextViewEmotion(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		// Reads the raw android:text attribute from XML; a missing attribute becomes an empty
		// string.
		strContent = attrs
				.getAttributeValue("http://schemas.android.com/apk/res/android",
						"text");
		if (strContent == null) {
			strContent = "";
		}
		setContextStr(strContent);
	}
	public TextViewEmotion(Context context,
			String strContent) {
		super(context);
		mContext = context;
		setContextStr(strContent);
	}
	public TextViewEmotion(Context context,
			String strContent,float ratio) {
		super(context);
		mContext = context;
		mRatio = ratio;
		setContextStr(strContent);
	}
	
	public void setContextStr(String strContent ){

		SpannableStringBuilder stylesBuilderMsg = new SpannableStringBuilder(
				strContent);

		stylesBuilderMsg = this
				.getSpannableStringBuilder(stylesBuilderMsg,mRatio);

		setText(stylesBuilderMsg);
	}

	/**
	 * Only as many ranges as the shorter array are used; for example, three starts and two ends
	 * mark two ranges. The result is appended to the current text, and LinkMovementMethod is set
	 * so the spans receive clicks.
	 */
	public void setColorText(String strContent, int[] nStart, int[] nEnd,
			TextViewURLSpan.OnClickListener tvListener) {

		SpannableStringBuilder stylesBuilderMsg = new SpannableStringBuilder(
				strContent);

		stylesBuilderMsg = this.getSpannableStringBuilder(stylesBuilderMsg,mRatio);

		Spannable spannable = stylesBuilderMsg;
		TextViewURLSpan clickSpan = new TextViewURLSpan(strContent, mContext);
		clickSpan.setListener(tvListener);
		// clearSpans also removes the emotion ImageSpans just added, so they are added again.
		// The URLSpan lookup uses the same builder.
		stylesBuilderMsg.clearSpans();
		stylesBuilderMsg = this.getSpannableStringBuilder(stylesBuilderMsg, mRatio);

		int length_1 = nStart.length;
		int length_2 = nEnd.length;

		int length = (length_1 < length_2 ? length_1 : length_2);

		for (int i = 0; i < length; i++) {
			stylesBuilderMsg.setSpan(clickSpan, nStart[i], nEnd[i],
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		// Each URLSpan found is covered by a TextViewURLSpan that carries its URL, so clicks go to
		// tvListener.
		URLSpan[] urlspan = spannable.getSpans(0, strContent.length(),
				URLSpan.class);
		for (URLSpan url : urlspan) {
			TextViewURLSpan myURLSpan = new TextViewURLSpan(url.getURL(),
					mContext);
			myURLSpan.setListener(tvListener);
			stylesBuilderMsg.setSpan(myURLSpan, spannable.getSpanStart(url),
					spannable.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		append(stylesBuilderMsg);
		this.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Scans for "[" from nStart, then for the next "]" after it, and stops when either is missing.
	 * The token includes both brackets. Spans are set on the builder passed in, which is also
	 * returned.
	 */
	public SpannableStringBuilder getSpannableStringBuilder(
			SpannableStringBuilder stringBuild,double ratio) {

		String strBuild = stringBuild.toString();

		int nStart = 0;
		String tag_begin = "[";
		String tag_end = "]";
		while (true) {
			int start = strBuild.indexOf(tag_begin, nStart);
			if (start < 0) {
				break;
			}
			int end = strBuild.indexOf(tag_end, start + 1);
			if (end < 0) {
				break;
			}

			String replaceing = strBuild.substring(start, end
					+ tag_end.length());

			Drawable d = GetEmotion(replaceing);
			if (d != null) {
				// Shrinks the intrinsic size by 5 before scaling; for example, a 60-pixel face at
				// ratio 0.4 becomes (60 - 5) * 0.4 = 22 pixels.
				d.setBounds(0, 0, (int) ((d.getIntrinsicWidth()-5)*ratio),
						(int) ((d.getIntrinsicHeight()-5)*ratio));
				ImageSpan span = new ImageSpan(d,
						ImageSpan.ALIGN_BOTTOM);
				stringBuild.setSpan(span, start,
						end + tag_end.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// Restarts the search at the closing bracket; for "[a]b[c]" the second search starts
			// at index 2 and finds "[c]".
			nStart = end;
		}
		return stringBuild;
	}

	/**
	 * Compares the token with each entry of chat_face_index in turn; a match at index i loads the
	 * drawable named "face" + (i + 1), so index 0 gives "face1". With no match it returns null and
	 * no span is added. The adapter is rebuilt on every call.
	 */
	private Drawable GetEmotion(String strFace) {
		if(mContext==null){
			mContext = GoddessPlanApplication.getApplication();
		}
		ArrayAdapter<CharSequence> adapter_common = ArrayAdapter
				.createFromResource(mContext, R.array.chat_face_index,
						android.R.layout.simple_spinner_item);
		CharSequence strIndex;
		String strCompare = "face";
		Drawable d = null;
		for (int i = 0; i < adapter_common.getCount(); i++) {
			strIndex = adapter_common.getItem(i);

			String str = strIndex.toString();
			if (strFace.equals(str)) {
				strCompare = strCompare + (i + 1);
				d = mContext.getResources().getDrawable(
						mContext.getResources().getIdentifier(strCompare,
								"drawable",
								mContext.getPackageName()));
				break;
			}

		}
		return d;

	}

	private String strContent = "";

	private TextViewURLSpan.OnClickListener textViewURLSpanListener = new TextViewURLSpan.OnClickListener() {

		@Override
		public void onClick(View widget, String txt) {

			int pos = txt.indexOf("@");

		}
	};
}
