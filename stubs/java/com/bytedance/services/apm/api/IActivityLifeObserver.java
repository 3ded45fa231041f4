// Stand-in of the APM SDK's activity lifecycle observer.
package com.bytedance.services.apm.api;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public interface IActivityLifeObserver {
    void onFront(Activity activity);

    void onBackground(Activity activity);

    void onChange(Activity activity, Fragment fragment);

    void onActivityCreated(Activity activity, Bundle savedInstanceState);

    void onActivityStarted(Activity activity);

    void onActivityResume(Activity activity);

    void onActivityPause(Activity activity);
}
