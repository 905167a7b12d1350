/*
 * Wraps a PathData payload holding path and source_path Strings. PathData is a non-static inner
 * class, so it needs an enclosing UploadVoiceToServerResponse, and it is a different type from the
 * photo upload's PathData.
 */
package me.quanerex.goddess.bean.http;

/**
 * 上传声音返回数据结构
 */
public class UploadVoiceToServerResponse extends HttpBaseResponse {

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
