package com.torbenix.unisdk;

public interface InitListener {
    void onInitSuccess(String s);

    void onInitFailure(String error, String detail);
}
