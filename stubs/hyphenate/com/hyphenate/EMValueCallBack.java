// Stand-in for the Hyphenate chat SDK's EMValueCallBack (com.hyphenate): an asynchronous call's value.
package com.hyphenate;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
