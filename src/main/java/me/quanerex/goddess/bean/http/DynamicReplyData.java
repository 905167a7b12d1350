/*
 * Describes one post in a feed: its id, text, time, pin flag, view, like, reply and praise counts,
 * attached images, reply messages, praise users and an optional jump link with its label. It
 * implements Serializable, as does its nested praise-user class; serializing a post also
 * serializes its lists, whose elements must then be serializable too. Besides the stored data it
 * carries a public hasTitle flag that lies outside the getter and setter pairs.
 */
package me.quanerex.goddess.bean.http;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 动态资讯评论信息
 */
public class DynamicReplyData
		implements Serializable
{
	
	/**
	 * Two time strings kept as received; the code here never reads or compares them.
	 */
	private String roller_time_v1;
	private String roller_time_v2;
	
	/**
	 * 文章id
	 */
	private int article_id;
	/**
	 * 1为置顶
	 */
	private int is_top;
	/**
	 * 文章最后回复时间或者观看时间
	 */
	private String article_time;
	/**
	 * 文章文字内容
	 */
	private String article_text;
	/**
	 * Counts held as ints, each 0 until set.
	 */
	private int reply_num;
	private int love_st;
	private int look_num;
	private int love_num;
	/**
	 * 回复
	 */
	private ArrayList<DynamicReplymsg> reply_msgs;
	/**
	 * 默认显示图片
	 */
	private ArrayList<DynamicArticleImg> article_imgs;
	/**
	 * Paging flag for the reply list, 0 until set.
	 */
	private int has_more;
	/**
	 * 需要跳转url
	 */
	private String go_url;
	/**
	 * 跳转文字内容
	 */
	private String url_text;
	
	public int getIs_top()
	{
		return is_top;
	}
	
	public void setIs_top( int is_top )
	{
		this.is_top = is_top;
	}
	
	public String getGo_url()
	{
		return go_url;
	}
	
	public void setGo_url( String go_url )
	{
		this.go_url = go_url;
	}
	
	public String getUrl_text()
	{
		return url_text;
	}
	
	public void setUrl_text( String url_text )
	{
		this.url_text = url_text;
	}
	
	public int getHas_more()
	{
		return has_more;
	}
	
	public void setHas_more( int has_more )
	{
		this.has_more = has_more;
	}
	
	public String getRoller_time_v1()
	{
		return roller_time_v1;
	}
	
	public void setRoller_time_v1( String roller_time_v1 )
	{
		this.roller_time_v1 = roller_time_v1;
	}
	
	public String getRoller_time_v2()
	{
		return roller_time_v2;
	}
	
	public void setRoller_time_v2( String roller_time_v2 )
	{
		this.roller_time_v2 = roller_time_v2;
	}
	
	public int getReply_num()
	{
		return reply_num;
	}
	
	public void setReply_num( int reply_num )
	{
		this.reply_num = reply_num;
	}
	
	public int getLove_st()
	{
		return love_st;
	}
	
	public void setLove_st( int love_st )
	{
		this.love_st = love_st;
	}
	
	public int getLove_num()
	{
		return love_num;
	}
	
	public void setLove_num( int love_num )
	{
		this.love_num = love_num;
	}
	
	public int getArticle_id()
	{
		return article_id;
	}
	
	public void setArticle_id( int article_id )
	{
		this.article_id = article_id;
	}
	
	public String getArticle_time()
	{
		return article_time;
	}
	
	public void setArticle_time( String article_time )
	{
		this.article_time = article_time;
	}
	
	public String getArticle_text()
	{
		return article_text;
	}
	
	public void setArticle_text( String article_text )
	{
		this.article_text = article_text;
	}
	
	public int getLook_num()
	{
		return look_num;
	}
	
	public void setLook_num( int look_num )
	{
		this.look_num = look_num;
	}
	
	public ArrayList<DynamicArticleImg> getArticle_imgs()
	{
		return article_imgs;
	}
	
	public void setArticle_imgs( ArrayList<DynamicArticleImg> article_imgs )
	{
		this.article_imgs = article_imgs;
	}
	
	/**
	 * Returns the list itself, so changes made through it change this post's replies.
	 */
	public ArrayList<DynamicReplymsg> getReply_msgs()
	{
		return reply_msgs;
	}
	
	public void setReply_msgs( ArrayList<DynamicReplymsg> reply_msgs )
	{
		this.reply_msgs = reply_msgs;
	}
	
	/**
	 * 动态点赞信息
	 */
	private int praise_num;
	/**
	 * Users who praised the post; uid is a string here, while DynamicReplymsg holds uids as ints.
	 */
	private ArrayList<DynamicPraiseData> praise_user;
	
	public int getPraise_num()
	{
		return praise_num;
	}
	
	public void setPraise_num( int praise_num )
	{
		this.praise_num = praise_num;
	}
	
	public ArrayList<DynamicPraiseData> getPraise_user()
	{
		return praise_user;
	}
	
	public void setPraise_user( ArrayList<DynamicPraiseData> praise_user )
	{
		this.praise_user = praise_user;
	}
	
	/**
	 * Static nested and Serializable, so it serializes without any outer instance.
	 */
	public static class DynamicPraiseData
			implements Serializable
	{
		
		private String uid;
		private String nickname;
		
		public String getUid()
		{
			return uid;
		}
		
		public void setUid( String uid )
		{
			this.uid = uid;
		}
		
		public String getNickname()
		{
			return nickname;
		}
		
		public void setNickname( String nickname )
		{
			this.nickname = nickname;
		}
		
	}
	
	/**
	 * Public field starting false; nothing in this class sets or reads it.
	 */
	public boolean hasTitle = false;
}
