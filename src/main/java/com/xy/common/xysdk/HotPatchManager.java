/*
 * Gate for the resource-patch step. isPatchReady asks the load task whether a newer version is
 * pending. setPatchEnabled either starts unzipping through ResZipUpdater or posts message 30 at
 * once, so loading continues without the patch.
 */
package com.xy.common.xysdk;

import android.content.Context;

/**
 * 资源补丁：有比本地新的补丁时，应用它（ResZipUpdater），完成后发消息 30
 */
public class HotPatchManager {
    public Context context;

    public void init(Context context) {
        this.context = context;
        Logger.info("本地资源补丁版本：" + AppState.instance.localConfig.version);
    }

    public boolean isPatchReady() {
        LoadTask loader = LoadController.getInstance().loader;
        // Returns false before the load task exists.
        return loader != null && loader.hasVersionPending();
    }

    public void setPatchEnabled(boolean enabled) {
        if (enabled) {
            UpdaterRegistry.get(ResZipUpdater.class).unzipResZip();
        } else {
            LoadController.getInstance().sendWhat(30);
        }
    }
}
