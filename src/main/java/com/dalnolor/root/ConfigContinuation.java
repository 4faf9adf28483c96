/*
 * Holds the state of AccountRepository.sendGetConfig across suspensions: the token, the context
 * and up to three ConfigParam values.
 */
package com.dalnolor.root;

import android.content.Context;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import root.ConfigParam;

public final class ConfigContinuation extends ContinuationImpl {
    public Object result;
    public ConfigParam param3;
    public final AccountRepository owner;
    public String token;
    public int label;
    public ConfigParam param2;
    public ConfigParam param;
    public Context context;

    public ConfigContinuation(AccountRepository repository, ContinuationImpl continuation) {
        super(continuation);
        owner = repository;
    }

    @Override
    public final Object invokeSuspend(Object res) {
        result = res;
        // The high bit marks a resume without losing the step number in the lower bits, and
        // sendGetConfig is entered again with two null arguments and this object.
        label |= 0x80000000;
        return owner.sendGetConfig(null, null, this);
    }
}
