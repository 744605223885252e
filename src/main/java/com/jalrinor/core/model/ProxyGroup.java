package com.jalrinor.core.model;

import androidx.annotation.Keep;

import j.p.e_2;
import j.u.d.Intrinsics;

import java.util.List;

import k.b.b_2;
import k.b.f_2;
import k.b.g_2;
import k.b.h_2;
import k.b.j_2;
import k.b.p_2;
import k.b.v;
import k.b.z.c_2;
import k.b.z.g0;
import k.b.z.m0;
import k.b.z.q;
import k.b.z.r0;
import k.b.z.u;

/**
 * Group of proxies with a name, a type, the current selection and its members. Nothing here checks
 * that current matches any entry of proxies.
 */
public final class ProxyGroup {
    public final String name;
    public final Proxy.Type2 type;
    public final String current;
    public final List<Proxy> proxies;

    // Used by the serializer; each bit of seen marks a field that was read.
    public ProxyGroup(int seen, String name, Proxy.Type2 type, String current, List<Proxy> proxies, p_2 seq) {
        // Each field is checked before assignment, so the earliest missing field in declaration
        // order is reported. Integer.MAX_VALUE from sequential reading passes every check.
        if ((seen & 0x1) == 0)
            throw new h_2("name");
        this.name = name;
        if ((seen & 0x2) == 0)
            throw new h_2("type");
        this.type = type;
        if ((seen & 0x4) == 0)
            throw new h_2("current");
        this.current = current;
        if ((seen & 0x8) == 0)
            throw new h_2("proxies");
        this.proxies = proxies;
    }

    /**
     * Stores the given list reference as is, with no copy and no null checks.
     */
    public ProxyGroup(String name, Proxy.Type2 type, String current, List<Proxy> proxies) {
        this.name = name;
        this.type = type;
        this.current = current;
        this.proxies = proxies;
    }

    @Keep
    public ProxyGroup(String name, String type, String current, Proxy[] proxies) {
        this(name, Proxy.Type2.COMPANION.parse(type), current, e_2.m(proxies));
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (!(o instanceof ProxyGroup) || !Intrinsics.areEqual(this.name, ((ProxyGroup)o).name) || !Intrinsics.areEqual(this.type, ((ProxyGroup)o).type) || !Intrinsics.areEqual(this.current, ((ProxyGroup)o).current) || !Intrinsics.areEqual(this.proxies, ((ProxyGroup)o).proxies))
                return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        String name = this.name;
        int nameHash = name != null ? name.hashCode() : 0;
        Proxy.Type2 type = this.type;
        int typeHash = type != null ? type.hashCode() : 0;
        String current = this.current;
        int currentHash = current != null ? current.hashCode() : 0;
        List<Proxy> proxies = this.proxies;
        // Uses multiplier 31 in declaration order, with null fields counting as 0, so a group with
        // all four fields null hashes to 0.
        int result = (((nameHash * 31 + typeHash) * 31 + currentHash) * 31) + (proxies != null ? proxies.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ProxyGroup(name=" + this.name + ", type=" + this.type + ", current=" + this.current + ", proxies=" + this.proxies + ")";
    }

    /**
     * The type serializer is rebuilt on every call with the serial name
     * "com.jalrinor.core.model.Proxy.Type". That name must stay identical here, in c() and in both
     * decode paths.
     */
    public static final void writeSelf(ProxyGroup self, b_2 output, j_2 serialDesc) {
        output.o(serialDesc, 0, self.name);
        output.f(serialDesc, 1, new q<>("com.jalrinor.core.model.Proxy.Type", Proxy.Type2.values()), self.type);
        output.o(serialDesc, 2, self.current);
        output.f(serialDesc, 3, new c_2<>(Proxy.ProxySerializer.INSTANCE), self.proxies);
    }

    public static final class ProxyGroupSerializer implements u {
        public static final ProxyGroup.ProxyGroupSerializer INSTANCE;
        public static final j_2 descriptor;

        public ProxyGroupSerializer() {
        }

        @Override
        public g_2<?>[] c() {
            // Entries follow indices 0..3: name, type, current, proxies.
            return new g_2[]{r0.b, new q<Proxy.Type2>("com.jalrinor.core.model.Proxy.Type",Proxy.Type2.values()), r0.b, new c_2<Proxy>(Proxy.ProxySerializer.INSTANCE)};
        }

        @Override
        public ProxyGroup e(k.b.c_2 decoder) {
            int pos;
            List p;
            Proxy.Type2 type;
            String name, current;
            j_2 desc = descriptor;
            k.b.a composite = decoder.a(desc);
            // Both branches fill the same four fields. The else branch reads them in fixed order
            // and sets every bit of pos.
            if (!composite.t()) {
                name = null;
                type = null;
                current = null;
                p = null;
                pos = 0;
                while (true) {
                    // -1 ends the loop. Missing fields leave their bit clear in pos and are
                    // rejected by the constructor.
                    int index = composite.d(desc);
                    if (index == -1) {
                        break;
                    }
                    switch(index) {
                    case 0:
                        name = composite.k(desc, 0);
                        pos |= 1;
                        break;
                    case 1: {
                        q typeSerializer = new q<>("com.jalrinor.core.model.Proxy.Type", Proxy.Type2.values());
                        // A repeated type entry hands the earlier value to n, while the first one
                        // uses r.
                        type = (Proxy.Type2) ((pos & 2) != 0 ? composite.n(desc, 1, typeSerializer, type) : composite.r(desc, 1, typeSerializer));
                        pos |= 2;
                        break;
                    }
                    case 2:
                        current = composite.k(desc, 2);
                        pos |= 4;
                        break;
                    case 3: {
                        c_2 listSerializer = new c_2<>(Proxy.ProxySerializer.INSTANCE);
                        // A repeated proxies entry passes the list read so far to n instead of
                        // reading it with r.
                        p = (List) ((pos & 8) != 0 ? composite.n(desc, 3, listSerializer, p) : composite.r(desc, 3, listSerializer));
                        pos |= 8;
                        break;
                    }
                    default:
                        // Unknown indices throw instead of being skipped.
                        throw new v(index);
                    }
                }
            } else {
                name = composite.k(desc, 0);
                type = composite.r(desc, 1, new q<>("com.jalrinor.core.model.Proxy.Type", Proxy.Type2.values()));
                current = composite.k(desc, 2);
                p = composite.r(desc, 3, new c_2<>(Proxy.ProxySerializer.INSTANCE));
                pos = Integer.MAX_VALUE;
            }
            // Called once, after all reads, pairing with decoder.a(desc).
            composite.b(desc);
            return new ProxyGroup(pos, name, type, current, p, (p_2)null);
        }

        @Override
        public j_2 a() {
            return descriptor;
        }

        @Override
        public void b(f_2 encoder, Object value) {
            serialize(encoder, (ProxyGroup) value);
        }

        @Override
        public Object d(k.b.c_2 decoder, Object old) {
            patch(decoder, (ProxyGroup) old);
            throw null;
        }

        public ProxyGroup patch(k.b.c_2 decoder, ProxyGroup old) {
            u.a.a(this, decoder, old);
            throw null;
        }

        public void serialize(f_2 encoder, ProxyGroup value) {
            j_2 desc = descriptor;
            b_2 output = encoder.a(desc);
            ProxyGroup.writeSelf(value, output, desc);
            output.b(desc);
        }

        static {
            ProxyGroup.ProxyGroupSerializer serializer = new ProxyGroup.ProxyGroupSerializer();
            INSTANCE = serializer;
            // The count 4 and the name order must match writeSelf and the decoder's switch.
            g0 serialDesc = new m0("com.jalrinor.core.model.ProxyGroup", serializer, 4);
            serialDesc.g("name", false);
            serialDesc.g("type", false);
            serialDesc.g("current", false);
            serialDesc.g("proxies", false);
            descriptor = serialDesc;
        }
    }
}
