/*
 * Stand-in for the JPush SDK's JCommonService: the service the app subclasses so the SDK can run
 * in the app's process. Here it is an idle Service that accepts no binding.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
