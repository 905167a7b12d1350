package me.quanerex.goddess.bean.http;

/**
 * 加入群的判断: ret 1 when the group exists and may be joined, otherwise msg says why.
 */
public class AddGroupResponse extends HttpBaseResponse {
}
