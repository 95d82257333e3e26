/*
 * CheckCallback is what AgreementCheck runs after acceptance.
 */
package com.torbenix.unisdk.privacy;

public interface Checker {
    @FunctionalInterface
    interface CheckCallback {
        void onCheckPassed();
    }
}
