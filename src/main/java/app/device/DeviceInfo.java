package app.device;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public class DeviceInfo
{
  public static String getStringResource(Context context, String str)
  {
    String str2 = str;
    String str3 = null;
    // getIdentifier returns 0 for an unknown name, and null is then returned.
    int i = context.getResources().getIdentifier(str2, "string", context.getPackageName());
    if (i == 0)
    {
        Log.w("e", " Not found string resource " + str2);
    }
    else
    {
      str3 = context.getResources().getString(i);
      if (str3 != null)
      {
          str3 = str3.trim();
      }
    }
    return str3;
  }

  public static String getAndroidId(Context context)
  {
      String str = "";
      String string;
      try
      {
          // An exception yields "", while a null from Settings is returned unchanged.
          string = Settings.Secure.getString(context.getContentResolver(), "android_id");
          Log.d("ANDROID_ID", string + " ");
          str = string;
      }
      catch (Exception e){

      }

      return str;
  }
};
