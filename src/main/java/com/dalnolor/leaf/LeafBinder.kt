package com.dalnolor.leaf

import android.os.Binder

/** What LeafService hands its own app's bind: the service itself. */
class LeafBinder(@JvmField val service: LeafService) : Binder()
