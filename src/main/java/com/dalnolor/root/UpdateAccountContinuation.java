/*
 * Keeps the state of AccountRepository.sendUpdateAccount while it is paused. It holds avatar,
 * password, code, nickname, email, phone and context, plus three UpdateAccountParam values.
 */
package com.dalnolor.root;

import android.content.Context;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import root.UpdateAccountParam;

public final class UpdateAccountContinuation extends ContinuationImpl {
    public String avatar;
    public UpdateAccountParam param;
    public String password;
    public Context context;
    public Object result;
    public String code;
    public int label;
    public String nickname;
    /**
     * The repository whose sendUpdateAccount is resumed; it is fixed at construction.
     */
    public final AccountRepository repository;
    public UpdateAccountParam param2;
    public String email;
    public String phone;
    public UpdateAccountParam param3;

    public UpdateAccountContinuation(AccountRepository accountrepository, ContinuationImpl continuation) {
        super(continuation);
        repository = accountrepository;
    }

    @Override
    public final Object invokeSuspend(Object res) {
        result = res;
        // The OR adds the resume flag in bit 31, so label 1 becomes 0x80000001. sendUpdateAccount
        // is then entered again with seven null arguments and this object.
        label |= 0x80000000;
        return repository.sendUpdateAccount(null, null, null, null, null, null, null, this);
    }
}
