/*
 * Real application attached by HTApplication; it adds nothing to BaseApplication's onCreate.
 */
package com.alvinex.wzcq.xy;

import my.alvinex.common.BaseApplication;

public class MYApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
