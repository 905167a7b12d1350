/*
 * Wraps a PathData payload with two Strings, path and source_path. This PathData is its own inner
 * class, distinct from the identically shaped one in UploadVoiceToServerResponse, so the two types
 * cannot be assigned to each other.
 */
package me.quanerex.goddess.bean.http;

/**
 * 上传图片会返回图片的地址
 */
public class UploadPhotoToServerResponse extends HttpBaseResponse {
    private PathData data;

    public PathData getData() {
        return data;
    }

    public void setData(PathData data) {
        this.data = data;
    }

    public class PathData {
        private String path;
        private String source_path;

        public String getSource_path() {
            return source_path;
        }

        public void setSource_path(String source_path) {
            this.source_path = source_path;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }

}
