/*
 * Defines friend_information_table, with one row per uid, and a Serializable object holding a
 * friend's profile values. Column-name constants are joined into TABLE_SQL_FEIEND_INFORMATION,
 * while the Java fields are named separately. Several fields differ in spelling from those
 * columns, for example the nickname field versus the nick_name column, so code copying between
 * rows and objects cannot rely on matching names.
 */
package me.quanerex.goddess.bean.common;

import java.io.Serializable;

public class Friend implements Serializable {
    /**
     * user_id is defined here but is not one of the columns in the generated table.
     */
    public static final String USER_ID="user_id";
    public static final String UID="uid";
    public static final String CONSTELLATION = "constellation";
    public static final String NICK_NAME = "nick_name";
    public static final String USER_FACE = "userface";
    public static final String SEX = "sex";
    public static final String RELATION = "relation";
    public static final String USER_TYPE = "user_type";
    public static final String XYZ = "xyz";
    public static final String NOW_XYZ = "now_xyz";
    public static final String VERSION = "version";
    public static final String BIRTHDAY="birthday";
    public static final String PROFESSION="profession";
    public static final String HOBBY = "hobby";
    public static final String SINA_URL= "sina_url";
    public static final String REGISTER_DATE= "register_date";
    public static final String NAME_PINYIN= "name_pinyin";
    public static final String X_Y = "x_y";

    public static final String FRIEND_INFORMATION_TABLE = "friend_information_table";

    /**
     * uid is INTEGER PRIMARY KEY, so inserting a second row with an existing uid conflicts unless
     * the insert replaces it. user_type, version and relation default to 0 when omitted, and
     * name_pinyin is a column with no matching field in this class. The statement has no IF NOT
     * EXISTS, so it fails if the table already exists.
     */
    public static final String TABLE_SQL_FEIEND_INFORMATION = "CREATE TABLE " + FRIEND_INFORMATION_TABLE + " ("
            + UID + " INTEGER PRIMARY KEY, "
            +NICK_NAME + " TEXT, " + SEX +" INTEGER, " + USER_FACE + " TEXT , "
            + USER_TYPE + " INTEGER DEFAULT 0, " + NOW_XYZ + " TEXT,"
            + VERSION+" INTEGER DEFAULT 0, "+RELATION+" INTEGER DEFAULT 0,"
            +CONSTELLATION+ " TEXT,"
            +PROFESSION+" TEXT, "+ HOBBY +" TEXT, "+ SINA_URL +" TEXT, " + REGISTER_DATE + " TEXT, " + BIRTHDAY+" TEXT, "+ NAME_PINYIN + " TEXT,"
            + X_Y + " TEXT,"
            + XYZ + " TEXT );";


    private int uid;
    private String nickname;
    private int sex;
    private String userface;
    private int user_type;
    private String xyz;
    private String now_xyz;
    private int version;
    /**
     * x_y and the four fields below it start as empty strings, so their getters return "" rather
     * than null before any setter runs. The fields above, plus birthday and constellation, have no
     * initializer and read null or 0.
     */
    private String x_y="";

    private String occupation="";
    private String hobby="";
    private String weibo_url="";
    private String regtime="";
    private String birthday;
    private String constellation;
    /**
     * An int with no initializer, so it reads 0 until set, which is also the relation column's
     * default.
     */
    private int relation;


    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getUserface() {
        return userface;
    }

    public void setUserface(String userface) {
        this.userface = userface;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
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

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public String getHobby() {
        return hobby;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public String getWeibo_url() {
        return weibo_url;
    }

    public void setWeibo_url(String weibo_url) {
        this.weibo_url = weibo_url;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getRegtime() {
        return regtime;
    }

    public void setRegtime(String regtime) {
        this.regtime = regtime;
    }

    public String getX_y() {
        return x_y;
    }

    public void setX_y(String x_y) {
        this.x_y = x_y;
    }
}
