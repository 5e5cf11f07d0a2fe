// Stand-in for the Easemob 2.x chat SDK (not served by Maven Central): plain; only the members this app calls.
package com.easemob;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
