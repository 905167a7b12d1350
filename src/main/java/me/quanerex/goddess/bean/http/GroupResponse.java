/*
 * Holds a paged group listing carried as a response's data payload. A Group has a list of GData
 * entries, a has_more flag and a next-page link, and each GData splits its details into a
 * FrontData and a BackData part. All nested types are static, so any of them can be built without
 * an outer instance. Accessors store and return values unchanged, and GData alone adds a member
 * beyond its accessors, a public choose flag.
 */
package me.quanerex.goddess.bean.http;

import java.util.ArrayList;

/**
 * data stays null until setData is called; getData does not create an empty Group.
 */
public class GroupResponse extends HttpBaseResponse {
    private Group data;

    public Group getData() {
        return data;
    }

    public void setData(Group data) {
        this.data = data;
    }

    /**
     * A single page of groups. has_more is an int, so it reads 0 when never set, and
     * next_page_link stays null in that case.
     */
    public static class Group {
        /**
         * g_data is null until set, which is not the same as an empty page, so code iterating it
         * needs a null check first.
         */
        private ArrayList<GData> g_data;
        private int has_more;
        private String next_page_link;

        public int getHas_more() {
            return has_more;
        }

        public void setHas_more(int has_more) {
            this.has_more = has_more;
        }

        public ArrayList<GData> getG_data() {
            return g_data;
        }

        public void setG_data(ArrayList<GData> g_data) {
            this.g_data = g_data;
        }

        public String getNext_page_link() {
            return next_page_link;
        }

        public void setNext_page_link(String next_page_link) {
            this.next_page_link = next_page_link;
        }

        /**
         * One group entry. front_data and back_data may each be null if never set, so reading a
         * nested value such as getFront_data().getG_img() needs that part present.
         */
        public static class GData {
            private String g_id;
            private String g_type;
            private String g_name;
            private String g_desc_link;
            private FrontData front_data;
            private BackData back_data;
            /**
             * choose is public and has no getter or setter, so callers read and write it directly.
             */
            public boolean choose;//表示是否选择了

            {
                choose = true;
            }

            public String getG_id() {
                return g_id;
            }

            public void setG_id(String g_id) {
                this.g_id = g_id;
            }

            public String getG_type() {
                return g_type;
            }

            public void setG_type(String g_type) {
                this.g_type = g_type;
            }

            public String getG_name() {
                return g_name;
            }

            public void setG_name(String g_name) {
                this.g_name = g_name;
            }

            public String getG_desc_link() {
                return g_desc_link;
            }

            public void setG_desc_link(String g_desc_link) {
                this.g_desc_link = g_desc_link;
            }

            public FrontData getFront_data() {
                return front_data;
            }

            public void setFront_data(FrontData front_data) {
                this.front_data = front_data;
            }

            public BackData getBack_data() {
                return back_data;
            }

            public void setBack_data(BackData back_data) {
                this.back_data = back_data;
            }

            /**
             * Both counts are held as Strings, so numeric use needs parsing, e.g. "12" becomes 12
             * only through Integer.parseInt.
             */
            public static class FrontData {
                private String g_img;
                private String g_desc;
                private String g_goddess_num;
                private String g_membet_num;
                private String location;

                public String getG_membet_num() {
                    return g_membet_num;
                }

                public void setG_membet_num(String g_membet_num) {
                    this.g_membet_num = g_membet_num;
                }

                public String getLocation() {
                    return location;
                }

                public void setLocation(String location) {
                    this.location = location;
                }

                public String getG_img() {
                    return g_img;
                }

                public void setG_img(String g_img) {
                    this.g_img = g_img;
                }

                public String getG_desc() {
                    return g_desc;
                }

                public void setG_desc(String g_desc) {
                    this.g_desc = g_desc;
                }

                public String getG_goddess_num() {
                    return g_goddess_num;
                }

                public void setG_goddess_num(String g_goddess_num) {
                    this.g_goddess_num = g_goddess_num;
                }
            }

            /**
             * Holds a list of image strings and a description; the list is null until set, not
             * empty.
             */
            public static class BackData {
                private ArrayList<String> g_goddess_imgs;
                private String back_desc;

                public ArrayList<String> getG_goddess_imgs() {
                    return g_goddess_imgs;
                }

                public void setG_goddess_imgs(ArrayList<String> g_goddess_imgs) {
                    this.g_goddess_imgs = g_goddess_imgs;
                }

                public String getBack_desc() {
                    return back_desc;
                }

                public void setBack_desc(String back_desc) {
                    this.back_desc = back_desc;
                }
            }
        }
    }

}
