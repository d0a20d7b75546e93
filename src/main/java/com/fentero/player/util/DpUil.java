package com.fentero.player.util;

import android.content.Context;

public class DpUil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
