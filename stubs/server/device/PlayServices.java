// Stand-in for the device's Google Play services: the Play Store and Play services packages are
// present, and the advertising-id service answers transaction 1 with an id made for this device
// and transaction 2 with the limit-ad-tracking flag (off). It runs inside Robolectric's sandbox,
// so it sits outside the stubs package.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;

import java.util.UUID;

public class PlayServices extends Binder {
    /** The advertising id of the device set up last. */
    public static String adId;

    public static void install(Application app) {
        for (String name : new String[]{"com.android.vending", "com.google.android.gms"}) {
            shadowOf(app.getPackageManager()).addPackage(name);
        }
        adId = UUID.randomUUID().toString();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), new PlayServices());
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        reply.writeNoException();
        if (code == 1) {
            reply.writeString(adId);
        } else {
            reply.writeInt(0);
        }
        return true;
    }
}
