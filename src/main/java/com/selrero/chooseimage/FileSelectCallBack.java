/*
 * Callback that passes an activity result's codes and intent onward.
 */
package com.selrero.chooseimage;

import android.content.Intent;

public interface FileSelectCallBack {
    void selectUrl(int requestCode, int resultCode, Intent data);
}
