/*
 * Holds the state of AccountRepository.sendFeedback while it is paused. It keeps the email, phone,
 * password, code, nickname, avatar and context, plus three FeedbackParam values.
 */
package com.dalnolor.root;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import root.FeedbackParam;

public final class FeedbackContinuation extends ContinuationImpl {
    public Object result;
    public FeedbackParam param3;
    public String password;
    public final AccountRepository owner;
    public String email;
    public int label;
    public String phone;
    public String code;
    public String nickname;
    public FeedbackParam param2;
    public FeedbackParam param;
    public Context context;
    public String avatar;

    public FeedbackContinuation(AccountRepository repository, Continuation continuation) {
        super(continuation);
        owner = repository;
    }

    @Override
    public final Object invokeSuspend(Object res) {
        result = res;
        // The high bit flags a resume and the lower bits keep the step. sendFeedback is then
        // entered again with seven null arguments and this object.
        label |= 0x80000000;
        return owner.sendFeedback(null, null, null, null, null, null, null, this);
    }
}
