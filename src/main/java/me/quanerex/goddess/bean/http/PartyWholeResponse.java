/*
 * Wraps a PartyWhole payload whose only content is a list of Member objects. PartyWhole is a
 * non-static inner class, so it needs an enclosing PartyWholeResponse instance to be created.
 */
package me.quanerex.goddess.bean.http;

import java.util.ArrayList;

import me.quanerex.goddess.bean.common.Member;

/**
 * @whole_member 表示全体禁言的
 */
public class PartyWholeResponse extends HttpBaseResponse {

    private PartyWhole data;

    public PartyWhole getData() {
        return data;
    }

    public void setData(PartyWhole data) {
        this.data = data;
    }

    public class PartyWhole {
        private ArrayList<Member> whole_member;

        public ArrayList<Member> getWhole_member() {
            return whole_member;
        }

        public void setWhole_member(ArrayList<Member> whole_member) {
            this.whole_member = whole_member;
        }
    }
}
