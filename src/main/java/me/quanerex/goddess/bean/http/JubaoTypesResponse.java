/*
 * Wraps a JubaoTypePreDefines as a response's data payload, with a plain getter and setter and no
 * checks.
 */
package me.quanerex.goddess.bean.http;

import me.quanerex.goddess.bean.common.JubaoTypePreDefines;

public class JubaoTypesResponse extends HttpBaseResponse {
    private JubaoTypePreDefines data;

    public JubaoTypePreDefines getData() {
        return data;
    }

    public void setData(JubaoTypePreDefines data) {
        this.data = data;
    }
}
