/*
 * Callbacks for status text, progress from 1 to 100, and completion of a request.
 */
package stein.picstitch.preview.http;

public interface HttpResultListener
{
	public void onProgress(
		HttpRequestThread sender,
		int progress);

	public void onText(
		String text);

	public void onDone(
		HttpRequestThread sender);

}
