/*
 * Carries a UserInformation object as the data payload of a response, set and read without checks.
 */
package me.quanerex.goddess.bean.http;

import me.quanerex.goddess.bean.common.UserInformation;

public class RegisterRespnse extends HttpBaseResponse {
    private UserInformation data;

    public UserInformation getData() {
        return data;
    }

    public void setData(UserInformation data) {
        this.data = data;
    }
}
