/*
 * Describes a page of groups: a has_more flag, a link string for adding a group, and a list of
 * group entries. Each entry has an id, name and type, a front block with province, image,
 * description and two counts, and a back block with a description and an image list. All levels
 * are static nested classes, so any of them can be created alone. Every entry also carries a
 * public choose flag that starts true and lies outside the getter and setter pairs.
 */
package me.quanerex.goddess.bean.http;

import java.util.ArrayList;

public class GroupNewResponse
        extends HttpBaseResponse
{

    /**
     * Null until setData is called.
     */
    private Group data;

    public Group getData()
    {
        return data;
    }

    public void setData( Group data )
    {
        this.data = data;
    }

    public static class Group
    {

        /**
         * Int paging flag, 0 until set.
         */
        private int has_more;
        /**
         * Link string stored as received; nothing here validates it.
         */
        private String add_group_link;
        /**
         * Null until setList is called, so callers iterating it must check for that.
         */
        private ArrayList<GData> list;

        public int getHas_more()
        {
            return has_more;
        }

        public void setHas_more( int has_more )
        {
            this.has_more = has_more;
        }

        public ArrayList<GData> getList()
        {
            return list;
        }

        public void setList( ArrayList<GData> list )
        {
            this.list = list;
        }

        public String getAdd_group_link()
        {
            return add_group_link;
        }

        public void setAdd_group_link( String add_group_link )
        {
            this.add_group_link = add_group_link;
        }

        /**
         * One group; gid and gtype are strings, so compare them with equals rather than as
         * numbers.
         */
        public static class GData
        {

            private String gid;
            private String gname;
            private String gtype;
            private FrontData front_data;
            private BackData back_data;
            /**
             * Public and true by default, so a newly made entry counts as chosen until code sets
             * it false.
             */
            public boolean choose = true;

            public String getGid()
            {
                return gid;
            }

            public void setGid( String gid )
            {
                this.gid = gid;
            }

            public String getGname()
            {
                return gname;
            }

            public void setGname( String gname )
            {
                this.gname = gname;
            }

            public String getGtype()
            {
                return gtype;
            }

            public void setGtype( String gtype )
            {
                this.gtype = gtype;
            }

            public FrontData getFront_data()
            {
                return front_data;
            }

            public void setFront_data( FrontData front_data )
            {
                this.front_data = front_data;
            }

            public BackData getBack_data()
            {
                return back_data;
            }

            public void setBack_data( BackData back_data )
            {
                this.back_data = back_data;
            }

            /**
             * Display data for the group; goddess_num and member_num are strings, so they need
             * parsing before arithmetic, e.g. "120" to 120.
             */
            public static class FrontData
            {

                private String gprov;
                private String gimg;
                private String gdesc;
                private String goddess_num;
                private String member_num;

                public String getGprov()
                {
                    return gprov;
                }

                public void setGprov( String gprov )
                {
                    this.gprov = gprov;
                }

                public String getGimg()
                {
                    return gimg;
                }

                public void setGimg( String gimg )
                {
                    this.gimg = gimg;
                }

                public String getGdesc()
                {
                    return gdesc;
                }

                public void setGdesc( String gdesc )
                {
                    this.gdesc = gdesc;
                }

                public String getGoddess_num()
                {
                    return goddess_num;
                }

                public void setGoddess_num( String goddess_num )
                {
                    this.goddess_num = goddess_num;
                }

                public String getMember_num()
                {
                    return member_num;
                }

                public void setMember_num( String member_num )
                {
                    this.member_num = member_num;
                }
            }

            /**
             * Second block: a description and a list of image strings; imgs stays null until set.
             */
            public static class BackData
            {

                private String back_desc;
                private ArrayList<String> imgs;

                /**
                 * Returns the list itself, so changes made through it change this object's list.
                 */
                public ArrayList<String> getImgs()
                {
                    return imgs;
                }

                public void setImgs( ArrayList<String> imgs )
                {
                    this.imgs = imgs;
                }

                public String getBack_desc()
                {
                    return back_desc;
                }

                public void setBack_desc( String back_desc )
                {
                    this.back_desc = back_desc;
                }
            }
        }
    }
}
