/*
 * Runnable that fetches the advertising ID through ApiHelper and stores it in AppConfig.uaid. It
 * calls the listener afterwards whether or not the lookup threw.
 */
package app.device;

import android.content.Context;
import android.util.Log;

import app.api.ApiHelper;
import app.api.AppConfig;

public final class AdvIdTask implements Runnable
{
	public final Context context;
	public final AdIdCallback listener;

	public AdvIdTask(Context context, AdIdCallback callback)
  {
		this.context = context;
    this.listener = callback;
	}
	
	@Override
	public void run()
	{
    try
    {
    	AdIdInfo info = ApiHelper.getAdvertisingInfo(this.context);
	    AppConfig.uaid = info.id;
      Log.i("AdvId", AppConfig.uaid + "");
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    // Runs outside the try, so the callback fires even when the lookup failed and uaid was left
    // unchanged.
    listener.onResult();
	}
}
