/*
 * Applies group membership commands from a JSON payload to the locally stored group record, and
 * tells observers when the affected group is the room currently open. doCmdGroup reads the group
 * id and looks up the cached record. It then picks a branch from the "cmd" or "_CMD_" string, and
 * each branch writes the matching code constant as the exit state on the record and in the
 * database. Observers registered under ACTION receive that code, but only when the group id equals
 * the current room's id. run just forwards the command object it holds to doCmdGroup.
 */
package me.quanerex.goddess.bean.tcp.receiver;

import com.google.gson.Gson;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.bean.common.BigTableInformation;
import me.quanerex.goddess.bean.common.GroupInformation;
import me.quanerex.goddess.database.DBHelper;
import me.quanerex.goddess.observer.MessageObserver;
import me.quanerex.goddess.observer.ObserverFilter;
import me.quanerex.goddess.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理加入, 退出, 解散群组和被踢出群组的命令
 */
public class PersonCMDResponse extends CMDBean {
    /**
     * Filter action under which observers receive the exit-state codes below; its value is the
     * class's fully qualified name.
     */
    public final static String ACTION = "me.quanerex.goddess.bean.tcp.receiver.PersonCMDResponse";
    /**
     * These codes are written both to the record and to the database, and are also passed as the
     * observer payload; a join writes 0.
     */
    public final static int JOIN_GROUP = 0;
    public final static int QUIT_GROUP = 1;
    public final static int DISBAND_GROUP = 2;
    public final static int KICK_GROUP = 3;

    @Override
    public void run() {
        doCmdGroup(cmdInfoJsonObject);
    }

    public static void doCmdGroup(JSONObject jsonObject){
        try {
            // Read once up front so that every branch compares against the same room id.
            int currentRoomGroupId = GoddessPlanApplication.getApplication().getCurrentRoomGroupId();
            // A missing or non-integer "gid" throws JSONException, so the whole command is dropped
            // in the catch at the end.
            int gid = jsonObject.getInt("gid");
            // May be null when no record is cached; the quit, disband and kick branches then do
            // nothing, while join creates one.
            BigTableInformation bigTableInformation =
                    GoddessPlanApplication
                            .getApplication()
                            .findBigTableInformationByGroupId(false, gid);
            // Quit and join accept either a "cmd" value or a "HELP_"-prefixed "_CMD_" value, and
            // has() is checked first so that a missing key only falls through.
            if ((jsonObject.has("cmd")        &&
                    "QUIT_GROUP".equals(jsonObject.getString("cmd"))) ||
                    (jsonObject.has("_CMD_")  &&
                            "HELP_QUIT_GROUP".equals(jsonObject.getString("_CMD_")))) {
                if (bigTableInformation != null) {
                    bigTableInformation.setExitState(QUIT_GROUP);
                    DBHelper.getInstance().updateBigTableInformation(QUIT_GROUP,gid);
                    if(currentRoomGroupId == gid){
                        MessageObserver.getInstance().notifyDataChanged(QUIT_GROUP ,  new ObserverFilter(ACTION));
                    }
                }
            }else if ((jsonObject.has("cmd")        &&
                    "JOIN_GROUP".equals(jsonObject.getString("cmd"))) ||
                    (jsonObject.has("_CMD_")  &&
                            "HELP_JOIN_GROUP".equals(jsonObject.getString("_CMD_")))) {
                // Without "data", join changes nothing stored but still notifies the current room
                // below.
                if (jsonObject.has("data")) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    GroupInformation groupInformation=null;
                    try {
                        // A payload Gson cannot map ends the command before any record is created
                        // or changed.
                        groupInformation = new Gson().fromJson(jsonObject1.toString(), GroupInformation.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // Join is the only branch that creates a missing record, through
                    // getOrCreateBigTableInformation with the same gid.
                    if(bigTableInformation == null){
                        bigTableInformation =
                                DBHelper
                                        .getInstance()
                                        .getOrCreateBigTableInformation(false, gid);
                    }
                    bigTableInformation.setExitState(JOIN_GROUP);
                    Tools.copyGroupToBigTableInformation(groupInformation,
                            bigTableInformation);
                    // The other branches pass only the code and gid to the database, but join
                    // first copies the group fields into the record and then persists the whole
                    // record.
                    DBHelper.getInstance().updateDataFlashToDatabase(bigTableInformation);
                }
                if(currentRoomGroupId == gid){
                    MessageObserver.getInstance().notifyDataChanged(JOIN_GROUP ,  new ObserverFilter(ACTION));
                }

            } else if ("DISBAND_GROUP".equals(jsonObject.getString("cmd"))) {
                if (bigTableInformation != null) {
                    bigTableInformation.setExitState(DISBAND_GROUP);
                    DBHelper.getInstance().updateBigTableInformation(DISBAND_GROUP,gid);
                    if(currentRoomGroupId == gid){
                        MessageObserver.getInstance().notifyDataChanged(DISBAND_GROUP ,  new ObserverFilter(ACTION));
                    }
                }
            } else if ("KICK_GROUP".equals(jsonObject.getString("cmd"))) {
                if (bigTableInformation != null) {
                    bigTableInformation.setExitState(KICK_GROUP);
                    DBHelper.getInstance().updateBigTableInformation(KICK_GROUP,gid);
                    if(currentRoomGroupId == gid){
                        MessageObserver.getInstance().notifyDataChanged(KICK_GROUP ,  new ObserverFilter(ACTION));
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
