/*
 * Static helpers that read device values: a string resource found by its name at runtime, and the
 * Android ID from Settings.Secure.
 */
package app.device;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public class DeviceInfo
{
  public static String getStringResource(Context context, String name)
  {
    String value = null;
    int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
    // getIdentifier returns 0 when no string resource has that name; the method then logs a
    // warning and returns null.
    if (id == 0)
    {
        Log.w("e", " Not found string resource " + name);
    }
    else
    {
      value = context.getResources().getString(id);
      if (value != null)
      {
          value = value.trim();
      }
    }
    return value;
  }

  public static String getAndroidId(Context context)
  {
      // Returned unchanged if the lookup throws, because the exception is swallowed.
      String androidId = "";
      try
      {
          androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
          Log.d("ANDROID_ID", androidId + " ");
      }
      catch (Exception e){

      }

      return androidId;
  }
};
