/*
 * Request outcome contract: subclasses must implement onSuccess and onFail, while onNoData and
 * onAfter do nothing unless overridden.
 */
package cn.alvarel.alvarel2s.response;

import android.jiang.com.library.ws_ret;

public abstract class NormalCallBack {

    public abstract void onSuccess(Object result);

    public abstract void onFail(ws_ret ret);

    public void onNoData(ws_ret ret) {
    }

    public void onAfter() {
    }
}
