/*
 * Holds a Relation payload with two lists, add_ret of Friend objects and edit_ret of EditRelation
 * entries. Each EditRelation pairs a uid with an int relation code, and both nested classes are
 * non-static inner classes.
 */
package me.quanerex.goddess.bean.http;

import java.util.ArrayList;

import me.quanerex.goddess.bean.common.Friend;

/**
 * 关系变更返回数据
 * 当添加好友的时候返回Friend
 * 当变更好友和屏蔽好友的时候返回EditRelation
 */
public class RelationResponse extends HttpBaseResponse {
    private Relation data;

    public Relation getData() {
        return data;
    }

    public void setData(Relation data) {
        this.data = data;
    }

    public class EditRelation {
        private int uid;
        private int relation;

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public int getRelation() {
            return relation;
        }

        public void setRelation(int relation) {
            this.relation = relation;
        }
    }

    public class Relation {
        /**
         * Whichever list a response does not fill stays null rather than empty, so callers must
         * null-check before iterating.
         */
        private ArrayList<Friend> add_ret;
        private ArrayList<EditRelation> edit_ret;

        public ArrayList<EditRelation> getEdit_ret() {
            return edit_ret;
        }

        public void setEdit_ret(ArrayList<EditRelation> edit_ret) {
            this.edit_ret = edit_ret;
        }

        public ArrayList<Friend> getAdd_ret() {
            return add_ret;
        }

        public void setAdd_ret(ArrayList<Friend> add_ret) {
            this.add_ret = add_ret;
        }
    }
}
