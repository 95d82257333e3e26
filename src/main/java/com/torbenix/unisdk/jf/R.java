package com.torbenix.unisdk.jf;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
}
