// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient): start() reports one fix,
// on the main thread, taken from the system property "stub.location" = "<lat>,<lng>,<city>"
// (default "30.274150,120.155150,杭州市", Hangzhou). The numbers are reported as given whatever the
// coordinate type asked for. An empty value (or one that is not lat,lng,city) stands for no fix:
// the location then has no description.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            String[] v = System.getProperty("stub.location", "30.274150,120.155150,杭州市").split(",");
            BDLocation location = v.length == 3
                    ? new BDLocation(Double.parseDouble(v[0].trim()), Double.parseDouble(v[1].trim()), v[2].trim(), "在" + v[2].trim() + "附近")
                    : new BDLocation(0, 0, null, null);
            for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                l.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /** Asks for one fix; it arrives on the main thread. */
    public void start() {
        main.post(fix);
    }

    /** Drops a fix not yet delivered; may be called any number of times. */
    public void stop() {
        main.removeCallbacks(fix);
    }
}
