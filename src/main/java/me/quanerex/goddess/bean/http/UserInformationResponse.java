/*
 * Carries a Friend object as the data payload of a response, read and set unchanged.
 */
package me.quanerex.goddess.bean.http;

import me.quanerex.goddess.bean.common.Friend;

public class UserInformationResponse extends HttpBaseResponse {

    private Friend data;

    public Friend getData() {
        return data;
    }

    public void setData(Friend data) {
        this.data = data;
    }
}
