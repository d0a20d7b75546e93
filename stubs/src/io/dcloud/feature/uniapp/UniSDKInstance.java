// Stands in for the uni-app SDK: one page instance; the host overrides fireEvent to receive events.
package io.dcloud.feature.uniapp;

import android.content.Context;

import io.dcloud.feature.uniapp.ui.component.UniVContainer;

import java.util.Map;

public class UniSDKInstance {
    private final Context mContext;

    public UniSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void fireEvent(UniVContainer<?> component, String type, Map<String, Object> params) {
    }
}
