/*
 * Creates the ThemeRegistrar instance in onCreate and deletes it in onTerminate, logs package and
 * version details, and wraps any LayoutInflater it hands out so inflated views are registered with
 * that registrar.
 */
package com.dorritix.view.styles;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class StyledApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // create a registrar early
        ThemeRegistrar.createInstance(this);

        printDebugInfo();
    }

    public void printDebugInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("package: ").append(getPackageName()).append('\n');
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            sb.append("version code: ").append(pInfo.versionCode).append('\n');
            sb.append("version name: ").append(pInfo.versionName).append('\n');
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is logged and noted in the output instead of stopping
            // startup.
            sb.append("could not get version information\n");
            Log.w("Application Info", e);
        }

        Log.v("Application Info", sb.toString());
    }

    @Override
    public void onTerminate() {
        ThemeRegistrar.deleteInstance();
        super.onTerminate();
    }

    @Override
    public Object getSystemService(String name) {
        Object result = super.getSystemService(name);
        return StyledActivity.getOrWrapSystemService(this, result);
    }
}
