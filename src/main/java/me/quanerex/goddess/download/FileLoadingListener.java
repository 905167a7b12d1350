/*
 * Callbacks a file download uses to report its start, progress, completion with the saved path,
 * cancellation and failure code, keyed by URL.
 */
package me.quanerex.goddess.download;

public interface FileLoadingListener {
	public void onLoadingStarted(String url);

	public void onLoadingProgress(String url, int value);

	public void onLoadingComplete(String url, String filePath);

	public void onLoadingCancelled(String url);

	public void onLoadingFailed(String url, int failCode);
}
