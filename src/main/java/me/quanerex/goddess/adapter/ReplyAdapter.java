/*
 * Shows a list of reply messages, turning each row into clickable HTML links whose href acts as a
 * marker: "@" for the message body, "#" for the connector word between names, and a user id for a
 * name. getView builds the markup with getUrlStr and parses it with Html.fromHtml. It then swaps
 * every URLSpan for a MyURLSpan, which colours the text by marker and passes taps to the owning
 * DynamicBaseActivty. Bracketed face codes in the body become images through
 * getSpannableStringBuilder and GetEmotion. With type 1 the name and a relative time sit in a
 * separate header, otherwise everything is inlined into one content line.
 */
package me.quanerex.goddess.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.bean.http.DynamicReplymsg;
import me.quanerex.goddess.dynamic.DynamicBaseActivty;
import me.quanerex.goddess.emoji.EmojiconTextView;
import me.quanerex.goddess.util.Tools;
import me.quanerex.goddess.view.pull.DynamicView;

public class ReplyAdapter extends BaseAdapter {
	/**
	 * Held by reference, so getCount and getView always read the caller's current list contents.
	 */
	private ArrayList<DynamicReplymsg> msgs;
	private DynamicBaseActivty context;
	private DynamicView dynamicView;
	/**
	 * Only the value 1 selects the separate header layout; every other value inlines sender,
	 * receiver and message into the content view.
	 */
	private int type;
	/**
	 * Must parse as an int, because getView calls Integer.parseInt on it for every row; it is also
	 * handed to each MyURLSpan for reply callbacks.
	 */
	private String contentid;
	public ReplyAdapter(DynamicView dynamicView,String contentid,DynamicBaseActivty context,ArrayList<DynamicReplymsg> msgs,int type) {
		this.contentid=contentid;
		this.context=context;
		this.msgs=msgs;
		this.dynamicView=dynamicView;
		this.type=type;
	}

	@Override
	public int getCount() {
		return msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Rows are inflated once and their child views cached in the tag, so recycled rows skip
		// the findViewById lookups.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_reply, null);
			holder.relaycontent=(EmojiconTextView)convertView.findViewById(R.id.replycontent);
			holder.detailtitle=(RelativeLayout)convertView.findViewById(R.id.detailtitle);
			holder.relayname=(EmojiconTextView)convertView.findViewById(R.id.replyname);
			holder.relaytime=(TextView)convertView.findViewById(R.id.replytime);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		DynamicReplymsg msg = msgs.get(position);
		// The sender's anchor uses the sender uid as href, so a tap on the name reaches the
		// profile branch of MyURLSpan.onClick.
		String str=getUrlStr(String.valueOf(msg.getSender_uid()),msg.getSender_nickname());
		if(type==1){
			holder.detailtitle.setVisibility(View.VISIBLE);
			holder.relaytime.setText(getDelta_T(msg.getSend_time()));
			StringBuffer sb=new StringBuffer();
			// Only the sender's name is shown when the reply targets the content itself (for
			// example contentid "12" and reply_comment_id 12) or when sender and receiver are the
			// same user; otherwise the "#" connector and the receiver's anchor follow it.
			if(Integer.parseInt(contentid)==msg.getReply_comment_id()||msg.getReciver_uid()==msg.getSender_uid()){
				sb.append(str);
			}else{
				String reply=getUrlStr("#","回复");
				String recevier=getUrlStr(String.valueOf(msg.getReciver_uid()),msg.getReciver_nickname());
				sb.append(str).append(reply).append(recevier);
			}
			str=sb.toString();
			holder.relayname.setText(Html.fromHtml(str));// 字符串修饰
			holder.relayname.setMovementMethod(LinkMovementMethod.getInstance());// 这句很关键，添加响应链接的方法
			// Html.fromHtml produced URLSpans that would open the href as a URL, so the text is
			// copied with all spans cleared and each link range gets a MyURLSpan at the same start
			// and end.
			CharSequence text2= holder.relayname.getText();
			Spannable sp2;
			URLSpan[] urls2;
			SpannableStringBuilder style2;
			if (text2 instanceof Spannable) {
				int end2 = text2.length();
				sp2 = (Spannable)holder.relayname.getText();
				urls2 = sp2.getSpans(0, end2, URLSpan.class);
				style2 = new SpannableStringBuilder(text2);
				style2.clearSpans();//should clear old spans
				for (URLSpan url : urls2) {
					MyURLSpan myURLSpan = new MyURLSpan(contentid,url.getURL(),msgs.get(position));
					style2.setSpan(myURLSpan, sp2.getSpanStart(url), sp2.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				holder.relayname.setText(style2);
				Tools.setTextPressedBg(holder.relayname,"#000000","#ffffff","#ffffff");
			}
			
			// The whole message is one "@" anchor, so tapping anywhere in the body starts a reply
			// through MyURLSpan.onClick.
			holder.relaycontent.setText(Html.fromHtml(getUrlStr("@",msg.getSend_msg())));// 字符串修饰
			holder.relaycontent.setMovementMethod(LinkMovementMethod.getInstance());// 这句很关键，添加响应链接的方法
			CharSequence text= holder.relaycontent.getText();
			Spannable sp;
			URLSpan[] urls;
			SpannableStringBuilder style;
			if (text instanceof Spannable) {
				int end = text.length();
				sp = (Spannable)holder.relaycontent.getText();
				urls = sp.getSpans(0, end, URLSpan.class);
				style = new SpannableStringBuilder(text);
				style.clearSpans();//should clear old spans
				for (URLSpan url : urls) {
					MyURLSpan myURLSpan = new MyURLSpan(contentid,url.getURL(),msgs.get(position));
					style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// Emoji image spans are added after the link spans on the same builder, so face
				// images and click handling cover the same text.
				style=getSpannableStringBuilder(style,0.2f);
				holder.relaycontent.setText(style);
			}
		}else{
			StringBuffer sb=new StringBuffer();
			if(Integer.parseInt(contentid)==msg.getReply_comment_id()||msg.getReciver_uid()==msg.getSender_uid()){
				// The colon goes inside the "@" anchor, so it takes the body colour and tapping it
				// also triggers a reply.
				String content=getUrlStr("@",":"+msg.getSend_msg());
				sb.append(str).append(content);
			}else{
				String reply=getUrlStr("#","回复");
				String recevier=getUrlStr(String.valueOf(msg.getReciver_uid()),msg.getReciver_nickname());
				String content=getUrlStr("@",":"+msg.getSend_msg());
				sb.append(str).append(reply).append(recevier).append(content);
			}
			str=sb.toString();
			holder.relaycontent.setText(Html.fromHtml(str));// 字符串修饰
			holder.relaycontent.setMovementMethod(LinkMovementMethod.getInstance());// 这句很关键，添加响应链接的方法
			CharSequence text= holder.relaycontent.getText();
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable	sp= (Spannable)holder.relaycontent.getText();
				URLSpan[] 	urls = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder 	style = new SpannableStringBuilder(text);
				style.clearSpans();//should clear old spans
				for (URLSpan url : urls) {
					MyURLSpan myURLSpan = new MyURLSpan(contentid,url.getURL(),msgs.get(position));
					style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				style=getSpannableStringBuilder(style,0.2f);
				holder.relaycontent.setText(style);
			}
		}
		// The raw send_msg is copied, not the rendered text with names and images.
		holder.relaycontent.setOnLongClickListener(new CopyClick(context,msg.getSend_msg()));
		Tools.setTextPressedBg(holder.relaycontent,"#000000","#ffffff","#ffffff");
		return convertView;
	}

	/**
	 * One span per link range, carrying the row's message so a click knows what to reply to or
	 * whose page to open.
	 */
	public class MyURLSpan extends ClickableSpan {
		private String mUrl;
		private DynamicReplymsg msg;
		private String contentid;
		public MyURLSpan(String contentid,String url,DynamicReplymsg msg) { 
			this.mUrl = url;
			this.contentid=contentid;
			this.msg=msg;
		}
		@Override
		public void onClick(View widget) {
			// Records which DynamicView the tap came from before calling back into the activity.
			context.tempView=dynamicView;
			UserInformation information=GoddessPlanApplication.getApplication().getUserInformation();
			// Replies are offered only on messages sent by someone other than the logged-in user;
			// "#" taps do nothing; any other href is a uid whose page opens unless it is
			// context.otheruid or the user's own uid.
			if("@".equals(mUrl)){
				if(information.getUid()!=msg.getSender_uid()){
					context.setCommentReply(context.otheruid,contentid,msg);	
				}
			}else if("#".equals(mUrl)){
				
			}else{
				if(!mUrl.equals(context.otheruid)&&!mUrl.equals(String.valueOf(information.getUid()))){
					context.setGoDynamicPage(mUrl);	
				}
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) { // override updateDrawState  
			super.updateDrawState(ds);
			if("@".equals(mUrl)){
				ds.setColor(context.getResources().getColor(R.color.replycontent));
			}else if("#".equals(mUrl)){
				ds.setColor(context.getResources().getColor(R.color.reply));
			}else{
				ds.setColor(context.getResources().getColor(R.color.replyname));
			}
			ds.setUnderlineText(false);
		}
	}
	class Holder {
		RelativeLayout  detailtitle;
		EmojiconTextView  relaycontent,relayname;
		TextView    relaytime;
	}
	/**
	 * Both parts are HTML-escaped so quotes or angle brackets in names and messages cannot break
	 * the anchor; for example "a<b" becomes "a&lt;b", and a null name renders as "null".
	 */
	public String getUrlStr(String id,String name){
		String str="<a href='" +TextUtils.htmlEncode(String.valueOf(id))+"'><u>"+TextUtils.htmlEncode(String.valueOf(name))+"</u></a>";
		return str;
	}
	/**
	 * Takes epoch seconds as a decimal string and throws on non-numeric input. A month counts as
	 * 30 days and a year as 360, so a difference of 7200 s gives "2" plus the hours suffix; a
	 * timestamp in the future yields the "just now" label.
	 */
	public String getDelta_T(String str){
		long time=System.currentTimeMillis()/1000;
		long temp=Long.parseLong(str);
		long data=time-temp;
		if(data<60){
			return "刚刚";
		}else if(data<3600){
			return (data/60)+"分钟前";
		}else if(data<60*60*24){
			return (data/3600)+"小时前";
		}else if(data<60*60*24*30){
			return (data/(60*60*24))+"天前";
		}else if(data<60*60*24*30*12){
			return (data/(60*60*24*30))+"月前";
		}else{
			return (data/(60*60*24*30*12))+"年前";
		}
	}
	class CopyClick implements View.OnLongClickListener{
		private String content;
		private DynamicBaseActivty activty;
		public CopyClick(DynamicBaseActivty activty,String content) {
			this.content=content;
			this.activty=activty;
		}
		@Override
		public boolean onLongClick(View v) {
			activty.copyString(content);
			return true;
		}
	}
	/**
	 * Each "[...]" token that matches a face code gets an ImageSpan over that range. The image
	 * size is (intrinsic − 5) × ratio, so a 100 px face at 0.2 draws at 19 px. Scanning resumes at
	 * the closing bracket, and stops once no further "[" or matching "]" remains.
	 */
	public SpannableStringBuilder getSpannableStringBuilder(SpannableStringBuilder stringBuild,double ratio){
		String string=stringBuild.toString();
		int nStart = 0;
		int pos;
		String tagBegin="[";
		String tagEnd="]";
		while (true)
		{
			pos = string.indexOf(tagBegin,nStart);
			if (pos < 0)
				break;
			final int pos1; 
			pos1 = (string.indexOf(tagEnd, pos+1));
			if (pos1 < 0)
				break;
			String seq=string.substring(pos,pos1+tagEnd.length());
			Drawable d=GetEmotion(seq);
			if(d!=null){
				d.setBounds(0, 0, (int)((d.getIntrinsicWidth()-5)*ratio), (int)((d.getIntrinsicHeight()-5)*ratio));   
				ImageSpan span = new ImageSpan(d,ImageSpan.ALIGN_BOTTOM);
				stringBuild.setSpan(span, pos,pos1+tagEnd.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
			}
			nStart = pos1;
		}
		return stringBuild;
	}
	/**
	 * Linear search through the chat_face_index array: a match at index i loads the drawable named
	 * "face" followed by i+1, for example index 0 gives face1. Null means the token is not a known
	 * face.
	 */
	private Drawable GetEmotion(String face){

		Drawable drawable=null;
		ArrayAdapter<CharSequence> adapter_common = ArrayAdapter.createFromResource(
				context, R.array.chat_face_index, android.R.layout.simple_spinner_item);
		for (int i = 0; i < adapter_common.getCount(); i++) {
			CharSequence strIndex = adapter_common.getItem(i);

			String str=strIndex.toString();
			if(face.equals(str)){
				drawable = context.getResources().getDrawable(context.getResources().getIdentifier(
						"face" + (i+1), "drawable", context.getPackageName()));
				return drawable;
			}
		}

		return drawable;
	}
}
