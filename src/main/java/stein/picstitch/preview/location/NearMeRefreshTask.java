/*
 * Runs on the UI thread and makes the Near me activity stored in Settings fetch its list again.
 */
package stein.picstitch.preview.location;

final class NearMeRefreshTask implements Runnable
{
	final LocationResultHandler resultHandler;

	NearMeRefreshTask(LocationResultHandler locationResultHandler)
	{
		resultHandler = locationResultHandler;
	}

	@Override
	public final void run()
	{
		Settings.nearMeActivity.fetchNearMeList();
	}
}
