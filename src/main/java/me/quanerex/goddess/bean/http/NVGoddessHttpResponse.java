/*
 * Models a response whose data payload is a GoddessBean: a list of NVGoddess entries, a has_more
 * flag and an add_group_link string. Both nested classes are non-static inner classes, so each
 * instance is tied to an enclosing NVGoddessHttpResponse and must be created through one, as in
 * response.new NVGoddess(). Accessors store and return values unchanged and nothing is validated.
 */
package me.quanerex.goddess.bean.http;

import java.util.ArrayList;

public class NVGoddessHttpResponse extends HttpBaseResponse {
    private GoddessBean data;

    public GoddessBean getData() {
        return data;
    }

    public void setData(GoddessBean data) {
        this.data = data;
    }

    /**
     * @hasMore 0表示没有否则表示有
     * @goddess 相应的json数据
     */
    public class GoddessBean {
        private String add_group_link;
        /**
         * An unset has_more reads 0, so a missing value reads the same as the no-more state
         * described above.
         */
        private int has_more;
        /**
         * goddess stays null until set, which differs from an empty list, so callers need a null
         * check before iterating.
         */
        private ArrayList<NVGoddess> goddess;

        public String getAdd_group_link() {
            return add_group_link;
        }

        public void setAdd_group_link(String add_group_link) {
            this.add_group_link = add_group_link;
        }

        public ArrayList<NVGoddess> getGoddess() {
            return goddess;
        }

        public void setGoddess(ArrayList<NVGoddess> goddess) {
            this.goddess = goddess;
        }

        public int getHas_more() {
            return has_more;
        }

        public void setHas_more(int has_more) {
            this.has_more = has_more;
        }

    }

    /**
     * One listed person. Its numeric fields are ints that read 0 when unset, so uid 0 or age 0
     * cannot be told apart from a missing value.
     */
    public class NVGoddess {
        private int uid;//该女神的uid
        private String userface;//女神的头像
        private String nickname;//女神的昵称
        private String idiograph;//女神的个性签名
        /**
         * Both distances are kept as Strings, so comparing or sorting them numerically requires
         * parsing them first.
         */
        private String xyz;//女神的距离
        private String now_xyz;//现在的距离
        private int attention_num;//女神的被关注数量
        private int sex;//0表示man 1表示woman
        private int age;

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public String getUserface() {
            return userface;
        }

        public void setUserface(String userface) {
            this.userface = userface;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getIdiograph() {
            return idiograph;
        }

        public void setIdiograph(String idiograph) {
            this.idiograph = idiograph;
        }

        public String getXyz() {
            return xyz;
        }

        public void setXyz(String xyz) {
            this.xyz = xyz;
        }

        public String getNow_xyz() {
            return now_xyz;
        }

        public void setNow_xyz(String now_xyz) {
            this.now_xyz = now_xyz;
        }

        public int getAttention_num() {
            return attention_num;
        }

        public void setAttention_num(int attention_num) {
            this.attention_num = attention_num;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }
    }

}
