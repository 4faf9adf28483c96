/*
 * Converts ReportParam to and from a two-field form, with clientId at index 0 and events at index
 * 1, through one shared INSTANCE. The static block registers both names on one descriptor, which
 * deserialize and serialize each open with c and close with a around their work. Deserialize pulls
 * indices until -1, records each field it sees as a bit, and passes that mask with the values to
 * the ReportParam constructor. Serialize leaves the field writing to ReportParam itself.
 */
package com.dalnolor.root.model;

import com.dalnolor.leaf.Bj;
import com.dalnolor.leaf.C7;
import com.dalnolor.leaf.D7;
import com.dalnolor.leaf.Li;
import com.dalnolor.leaf.T9;
import com.dalnolor.leaf.ak;
import com.dalnolor.leaf.bh;
import com.dalnolor.leaf.gd;
import kotlin.Lazy;
import com.dalnolor.leaf.rq;
import com.dalnolor.leaf.tw;
import com.dalnolor.leaf.vu;

import java.util.List;

public final class ReportParamSerializer implements bh {
    public static final ReportParamSerializer INSTANCE;
    public static final rq descriptor;

    static {
        ReportParamSerializer reportParamSerializer = new ReportParamSerializer();
        INSTANCE = reportParamSerializer;
        rq serialDescriptor = new rq("com.dalnolor.root.model.ReportParam", reportParamSerializer, 2);
        serialDescriptor.l("clientId", false);
        serialDescriptor.l("events", false);
        descriptor = serialDescriptor;
    }

    @Override
    public final ak[] childSerializers() {
        // Array order follows field index: tw.a for clientId, then the lazily held entry 1 of
        // ReportParam.$childSerializers for events.
        return new ak[]{tw.a, (ak) ReportParam.$childSerializers[1].getValue()};
    }

    @Override
    public final vu getDescriptor() {
        return descriptor;
    }

    @Override
    public final Object deserialize(T9 t9) {
        rq desc = descriptor;
        C7 b = t9.c(desc);
        Lazy[] lazySerializers = ReportParam.$childSerializers;
        int i2 = 0;
        String str = null;
        List list = null;
        boolean z = true;
        // Bit 1 marks clientId and bit 2 marks events, so a body with both gives mask 3 and a body
        // with only events gives 2.
        while (z) {
            int i3 = b.i(desc);
            if (i3 != -1) {
                if (i3 == 0) {
                    str = b.y(desc, 0);
                    i2 |= 1;
                } else {
                    if (i3 != 1) {
                        throw new Bj(i3);
                    }
                    list = (List) b.n(desc, 1, (ak) lazySerializers[1].getValue(), list);
                    i2 |= 2;
                }
            } else {
                z = false;
            }
        }
        b.a(desc);
        return new ReportParam(i2, str, list, null);
    }

    @Override
    public final void serialize(gd encoder, Object o) {
        ReportParam value = (ReportParam) o;
        Li.j(value, "value");
        rq desc = descriptor;
        D7 b = encoder.c(desc);
        ReportParam.write$Self$root_4_0_5_release(value, b, desc);
        b.a(desc);
    }
}
