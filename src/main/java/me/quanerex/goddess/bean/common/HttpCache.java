/*
 * Names the columns of http_cache_table and holds one cached entry as a params string and its
 * content.
 */
package me.quanerex.goddess.bean.common;

public class HttpCache {
    public static final String HTTP_CACHE_TABLE = "http_cache_table";
    public static final String _HTTP_PARAMS = "_http_params";
    public static final String _HTTP_CONTENT = "_http_content";
    public static final String _REMARK = "_remark";

    /**
     * The params text is the primary key, so each distinct params string maps to at most one
     * stored content. The _remark column has no field in this class.
     */
    public static final String  SQL_HTTP_CACHE = "CREATE TABLE " + HTTP_CACHE_TABLE + " ("
            + _HTTP_PARAMS + " TEXT PRIMARY KEY, "
            + _HTTP_CONTENT + " TEXT, "
            + _REMARK + " TEXT );";
    private String httpParams;
    private String httpContent;

    public String getHttpParams() {
        return httpParams;
    }

    public void setHttpParams(String httpParams) {
        this.httpParams = httpParams;
    }

    public String getHttpContent() {
        return httpContent;
    }

    public void setHttpContent(String httpContent) {
        this.httpContent = httpContent;
    }


}
