/*
 * Describes a user's dynamic page: a paging flag, a post count, the user's groups, header data,
 * pictures, replies and the group the feed belongs to. It is a plain holder; every getter returns
 * the stored value or reference and every setter replaces it, with no checks between them.
 */
package me.quanerex.goddess.bean.http;

import java.util.ArrayList;

/**
 * 动态详情 返回值 data
 */
public class DynamicData
{
	
	/**
	 * Paging flag kept as an int; it is 0 until set.
	 */
	private int has_more;
	/**
	 * Post count held as a string, unlike the int flags around it.
	 */
	private String article_num;
	// 用户组列表
	private ArrayList<DynamicUserGroup> user_groups;
	// 用户uid
	private int uid;
	// 关心状态
	private int care_type;
	// 用户界面组件尺寸1
	private String img_size_1;
	// 用户界面组件尺寸2
	private String img_size_2;
	// 用户头部 用户数据
	private DynamicHeadData head_data;
	// 图片信息
	private ArrayList<DynamicUserPics> user_pics;
	// 评论数据
	private ArrayList<DynamicReplyData> reply_data;
	// 是否能发动态 1可以 0 不能
	private int has_group;
	private DyGroupinfo group_info;
	
	public int getHas_more()
	{
		return has_more;
	}
	
	public void setHas_more( int has_more )
	{
		this.has_more = has_more;
	}
	
	public String getArticle_num()
	{
		return article_num;
	}
	
	public void setArticle_num( String article_num )
	{
		this.article_num = article_num;
	}
	
	public ArrayList<DynamicUserGroup> getUser_groups()
	{
		return user_groups;
	}
	
	public void setUser_groups( ArrayList<DynamicUserGroup> user_groups )
	{
		this.user_groups = user_groups;
	}
	
	public int getUid()
	{
		return uid;
	}
	
	public void setUid( int uid )
	{
		this.uid = uid;
	}
	
	public int getCare_type()
	{
		return care_type;
	}
	
	public void setCare_type( int care_type )
	{
		this.care_type = care_type;
	}
	
	/**
	 * The two size strings are stored verbatim; nothing here parses them into numbers.
	 */
	public String getImg_size_1()
	{
		return img_size_1;
	}
	
	public void setImg_size_1( String img_size_1 )
	{
		this.img_size_1 = img_size_1;
	}
	
	public String getImg_size_2()
	{
		return img_size_2;
	}
	
	public void setImg_size_2( String img_size_2 )
	{
		this.img_size_2 = img_size_2;
	}
	
	public DynamicHeadData getHead_data()
	{
		return head_data;
	}
	
	public void setHead_data( DynamicHeadData head_data )
	{
		this.head_data = head_data;
	}
	
	public ArrayList<DynamicUserPics> getUser_pics()
	{
		return user_pics;
	}
	
	public void setUser_pics( ArrayList<DynamicUserPics> user_pics )
	{
		this.user_pics = user_pics;
	}
	
	public ArrayList<DynamicReplyData> getReply_data()
	{
		return reply_data;
	}
	
	public void setReply_data( ArrayList<DynamicReplyData> reply_data )
	{
		this.reply_data = reply_data;
	}
	
	public int getHas_group()
	{
		return has_group;
	}
	
	public void setHas_group( int has_group )
	{
		this.has_group = has_group;
	}
	
	public DyGroupinfo getGroup_info()
	{
		return group_info;
	}
	
	/**
	 * Details of the group; null if never set.
	 */
	public void setGroup_info( DyGroupinfo group_info )
	{
		this.group_info = group_info;
	}
	
	/**
	 * Non-static inner class; the sample below shows one record's keys, with group_id, member_num
	 * and is_group_user held as ints and the name and image as strings.
	 */
	public class DyGroupinfo
	{
		
		// {"group_id":"59","group_name":"市中心","member_num":"3453","group_img":"http://1.jpg","is_group_user":1}
		private int group_id;
		private String group_name;
		private String group_img;
		private int member_num;
		private int is_group_user;
		
		public int getGroup_id()
		{
			return group_id;
		}
		
		public void setGroup_id( int group_id )
		{
			this.group_id = group_id;
		}
		
		public String getGroup_name()
		{
			return group_name;
		}
		
		public void setGroup_name( String group_name )
		{
			this.group_name = group_name;
		}
		
		public String getGroup_img()
		{
			return group_img;
		}
		
		public void setGroup_img( String group_img )
		{
			this.group_img = group_img;
		}
		
		public int getMember_num()
		{
			return member_num;
		}
		
		public void setMember_num( int member_num )
		{
			this.member_num = member_num;
		}
		
		public int getIs_group_user()
		{
			return is_group_user;
		}
		
		public void setIs_group_user( int is_group_user )
		{
			this.is_group_user = is_group_user;
		}
	}
}
