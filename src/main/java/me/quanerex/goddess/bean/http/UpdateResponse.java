/*
 * Models a configuration and update payload. Update groups an overall version with four sections:
 * SysData for host addresses and intervals, AppData for an application release, and two FaceIcon
 * entries, face_icon and gift, each pairing a version with a url. Every section has its own int
 * version, so a version comparison must use the right section. All nested classes are non-static
 * inner classes that need an UpdateResponse instance to be created, and accessors pass values
 * through unchanged.
 */
package me.quanerex.goddess.bean.http;

public class UpdateResponse extends HttpBaseResponse {

    private Update data;

    public Update getData() {
        return data;
    }

    public void setData(Update data) {
        this.data = data;
    }

    public class Update {
        /**
         * Each section field is null until set, so a chain such as getSys().getChat_host() needs
         * that section present first; version reads 0 if unset.
         */
        private int version;
        private SysData sys;
        private FaceIcon face_icon;
        /**
         * gift reuses the FaceIcon type, so it carries only a version and a url, just like
         * face_icon.
         */
        private FaceIcon gift;
        private AppData app;

        public AppData getApp() {
            return app;
        }

        public void setApp(AppData app) {
            this.app = app;
        }

        public SysData getSys() {
            return sys;
        }

        public void setSys(SysData sys) {
            this.sys = sys;
        }

        public FaceIcon getFace_icon() {
            return face_icon;
        }

        public void setFace_icon(FaceIcon face_icon) {
            this.face_icon = face_icon;
        }

        public FaceIcon getGift() {
            return gift;
        }

        public void setGift(FaceIcon gift) {
            this.gift = gift;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }
    }

    /**
     * version is an int suited to comparison, while version_txt is a separate String; nothing here
     * keeps the two consistent.
     */
    public class AppData {
        private String title;
        private String version_txt;
        private String txt;
        private String url;
        private int version;
        /**
         * force is an int with no meaning fixed in this class; an unset value reads 0.
         */
        private int force;

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public int getForce() {
            return force;
        }

        public void setForce(int force) {
            this.force = force;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTxt() {
            return txt;
        }

        public void setTxt(String txt) {
            this.txt = txt;
        }

        public String getVersion_txt() {
            return version_txt;
        }

        public void setVersion_txt(String version_txt) {
            this.version_txt = version_txt;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public class FaceIcon {
        private int version;
        private String url;

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Holds host addresses and URLs as Strings; any of them stays null if never set.
     */
    public class SysData {
        private int version;
        private String chat_host;
        private String push_host;
        private String img_host;
        private String file_host;
        private String error_url;
        /**
         * checkup_delay reads 0 when unset, so using it directly as an interval would give no
         * delay at all.
         */
        private int checkup_delay;//这个字段表示Location checkup interval in second

        private String act_url;//这个表示活动专用的,也就是每个活动预览都设置为专门的URL

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public String getChat_host() {
            return chat_host;
        }

        public void setChat_host(String chat_host) {
            this.chat_host = chat_host;
        }

        public String getPush_host() {
            return push_host;
        }

        public void setPush_host(String push_host) {
            this.push_host = push_host;
        }

        public String getImg_host() {
            return img_host;
        }

        public void setImg_host(String img_host) {
            this.img_host = img_host;
        }

        public String getFile_host() {
            return file_host;
        }

        public void setFile_host(String file_host) {
            this.file_host = file_host;
        }

        public String getError_url() {
            return error_url;
        }

        public void setError_url(String error_url) {
            this.error_url = error_url;
        }

        public int getCheckup_delay() {
            return checkup_delay;
        }

        public void setCheckup_delay(int checkup_delay) {
            this.checkup_delay = checkup_delay;
        }

        public String getAct_url() {
            return act_url;
        }

        public void setAct_url(String act_url) {
            this.act_url = act_url;
        }
    }
}
