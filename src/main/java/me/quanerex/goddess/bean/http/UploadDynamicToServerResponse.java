package me.quanerex.goddess.bean.http;

/**
 * Reply to an edit of the user's profile or to publishing a dynamic; only ret and msg are read.
 */
public class UploadDynamicToServerResponse extends HttpBaseResponse {
}
