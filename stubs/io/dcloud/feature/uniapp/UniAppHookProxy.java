// Stand-in for the uni-app runtime (not served by any registry): the plug-in's app-start hook ("hooksClass").
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {
    void onCreate(Application application);
}
