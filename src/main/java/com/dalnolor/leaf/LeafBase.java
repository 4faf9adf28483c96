/*
 * Abstract binder stub that also implements RemoteCallback; NONE is zero.
 */
package com.dalnolor.leaf;

public abstract class LeafBase extends BinderStub implements RemoteCallback {
    public static final int NONE = 0;
}
