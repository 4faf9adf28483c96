/*
 * Converts the generic Response to and from four fields, status, message, data and status_code,
 * and handles data with the serializer passed to the constructor. Because that serializer differs
 * for each type argument, every instance builds its own descriptor instead of sharing a static
 * one. Deserialize reads indices until -1, records each field it sees as a bit, and passes the
 * mask with the values to the Response constructor. Serialize lets Response write itself with the
 * same type serializer.
 */
package com.dalnolor.root.model;

import com.dalnolor.leaf.Bj;
import com.dalnolor.leaf.C7;
import com.dalnolor.leaf.D7;
import com.dalnolor.leaf.Hi;
import com.dalnolor.leaf.Li;
import com.dalnolor.leaf.N4;
import com.dalnolor.leaf.T9;
import com.dalnolor.leaf.ak;
import com.dalnolor.leaf.bh;
import com.dalnolor.leaf.gd;
import com.dalnolor.leaf.qp;
import com.dalnolor.leaf.rq;
import com.dalnolor.leaf.tw;
import com.dalnolor.leaf.vu;

public final class ResponseSerializer implements bh {
    public final ak typeSerializer;
    /**
     * The initializer runs before the constructor body, so the four l calls there add names to a
     * descriptor that already exists; only data is registered with true.
     */
    public final rq descriptor = new rq("com.dalnolor.root.model.Response", this, 4);

    public ResponseSerializer(ak typeSerializer) {
        this.typeSerializer = typeSerializer;
        descriptor.l("status", false);
        descriptor.l("message", false);
        descriptor.l("data", true);
        descriptor.l("status_code", false);
    }

    @Override
    public final ak[] childSerializers() {
        ak typeSerializer = this.typeSerializer;
        Li.j(typeSerializer, "<this>");
        // Wrap the data serializer in qp unless its descriptor's h() flag is already set
        ak dataSerializer = !typeSerializer.getDescriptor().h() ? new qp(typeSerializer) : typeSerializer;
        return new ak[]{N4.a, tw.a, dataSerializer, Hi.a};
    }

    @Override
    public final vu getDescriptor() {
        return this.descriptor;
    }

    @Override
    public final Object deserialize(T9 t9) {
        rq descr = descriptor;
        C7 b = t9.c(descr);
        boolean z = true;
        int i2 = 0;
        boolean z2 = false;
        int i3 = 0;
        String str = null;
        Object obj = null;
        while (z) {
            int i4 = b.i(descr);
            if (i4 != -1) {
                if (i4 == 0) {
                    // Status is read as a boolean and status_code at index 3 as an int; bits 1, 2,
                    // 4 and 8 mark indices 0 to 3, so a body without data gives mask 11.
                    z2 = b.k(descr, 0);
                    i2 |= 1;
                } else if (i4 == 1) {
                    str = b.y(descr, 1);
                    i2 |= 2;
                } else if (i4 != 2) {
                    if (i4 != 3) {
                        throw new Bj(i4);
                    }
                    i3 = b.A(descr, 3);
                    i2 |= 8;
                } else {
                    obj = b.s(descr, this.typeSerializer, obj);
                    i2 |= 4;
                }
            } else {
                z = false;
            }
        }
        b.a(descr);
        return new Response<>(i2, z2, str, obj, i3, null);
    }

    @Override
    public final void serialize(gd encoder, Object o) {
        Response value = (Response) o;
        Li.j(value, "value");
        rq descr = descriptor;
        D7 b = encoder.c(descr);
        Response.write$Self$root_4_0_5_release(value, b, descr, this.typeSerializer);
        b.a(descr);
    }

    @Override
    public final ak[] typeParametersSerializers() {
        return new ak[]{this.typeSerializer};
    }
}
