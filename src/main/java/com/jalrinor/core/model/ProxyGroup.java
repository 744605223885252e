/*
 * Describes a proxy group by a name, a Proxy.Type, a current string and a list of Proxy entries,
 * and serializes it with kotlinx serialization. The @Keep constructor accepts the type as text and
 * the entries as an array. It converts them through Proxy.Type.COMPANION.parse and ArraysKt.toList
 * before delegating to the direct constructor. ProxyGroupSerializer.serialize wraps writeSelf in
 * one structure. deserialize reads name, type, current and proxies either sequentially or by
 * index, recording each read in a bitmask that the checking constructor tests. The enum and list
 * serializers are built anew wherever they are needed rather than kept in fields.
 */
package com.jalrinor.core.model;

import androidx.annotation.Keep;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import kotlinx.serialization.CompositeDecoder;
import kotlinx.serialization.CompositeEncoder;
import kotlinx.serialization.Decoder;
import kotlinx.serialization.Encoder;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.MissingFieldException;
import kotlinx.serialization.SerialDescriptor;
import kotlinx.serialization.SerializationConstructorMarker;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.EnumSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerialClassDescImpl;
import kotlinx.serialization.internal.StringSerializer;

public final class ProxyGroup {
    public final String name;
    public final Proxy.Type type;
    public final String current;
    public final List<Proxy> proxies;

    // Used by the serializer; each bit of seen marks a field that was read.
    public ProxyGroup(int seen, String name, Proxy.Type type, String current, List<Proxy> proxies, SerializationConstructorMarker seq) {
        // Bits 1, 2, 4 and 8 stand for name, type, current and proxies and are checked in that
        // order. For example, pos = 7 passes the first three checks and throws
        // MissingFieldException("proxies"). The sequential path passes Integer.MAX_VALUE, which
        // passes all four.
        if ((seen & 0x1) == 0)
            throw new MissingFieldException("name");
        this.name = name;
        if ((seen & 0x2) == 0)
            throw new MissingFieldException("type");
        this.type = type;
        if ((seen & 0x4) == 0)
            throw new MissingFieldException("current");
        this.current = current;
        if ((seen & 0x8) == 0)
            throw new MissingFieldException("proxies");
        this.proxies = proxies;
    }

    /**
     * Stores the given references without checks; equals, hashCode and toString all tolerate null
     * fields.
     */
    public ProxyGroup(String name, Proxy.Type type, String current, List<Proxy> proxies) {
        this.name = name;
        this.type = type;
        this.current = current;
        this.proxies = proxies;
    }

    @Keep
    public ProxyGroup(String name, String type, String current, Proxy[] proxies) {
        this(name, Proxy.Type.COMPANION.parse(type), current, ArraysKt.toList(proxies));
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            // The same reference returns true. Otherwise all four fields must match by
            // Intrinsics.areEqual, so proxies compare through List.equals, element by element and
            // in order.
            if (!(o instanceof ProxyGroup) || !Intrinsics.areEqual(this.name, ((ProxyGroup)o).name) || !Intrinsics.areEqual(this.type, ((ProxyGroup)o).type) || !Intrinsics.areEqual(this.current, ((ProxyGroup)o).current) || !Intrinsics.areEqual(this.proxies, ((ProxyGroup)o).proxies))
                return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        String name = this.name;
        int nameHash = name != null ? name.hashCode() : 0;
        Proxy.Type type = this.type;
        int typeHash = type != null ? type.hashCode() : 0;
        String current = this.current;
        int currentHash = current != null ? current.hashCode() : 0;
        List<Proxy> proxies = this.proxies;
        // Combines the four field hashes with multiplier 31 in declaration order, with null
        // counting as 0, so equal groups get equal hashes.
        int result = (((nameHash * 31 + typeHash) * 31 + currentHash) * 31) + (proxies != null ? proxies.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ProxyGroup(name=" + this.name + ", type=" + this.type + ", current=" + this.current + ", proxies=" + this.proxies + ")";
    }

    /**
     * The type serializer is rebuilt on every call with the serial name
     * "com.jalrinor.core.model.Proxy.Type". That name must stay identical here, in
     * childSerializers() and in both decode paths.
     */
    public static final void writeSelf(ProxyGroup self, CompositeEncoder output, SerialDescriptor serialDesc) {
        output.encodeStringElement(serialDesc, 0, self.name);
        output.encodeSerializableElement(serialDesc, 1, new EnumSerializer<>("com.jalrinor.core.model.Proxy.Type", Proxy.Type.values()), self.type);
        output.encodeStringElement(serialDesc, 2, self.current);
        // The list is written element by element with Proxy.ProxySerializer.INSTANCE, the same
        // element serializer that both decode paths use.
        output.encodeSerializableElement(serialDesc, 3, new ArrayListSerializer<>(Proxy.ProxySerializer.INSTANCE), self.proxies);
    }

    public static final class ProxyGroupSerializer implements GeneratedSerializer {
        public static final ProxyGroup.ProxyGroupSerializer INSTANCE;
        public static final SerialDescriptor descriptor;

        public ProxyGroupSerializer() {
        }

        @Override
        public KSerializer<?>[] childSerializers() {
            // The serializers at positions 0 to 3 match the element indexes for name, type,
            // current and proxies.
            return new KSerializer[]{StringSerializer.INSTANCE, new EnumSerializer<Proxy.Type>("com.jalrinor.core.model.Proxy.Type",Proxy.Type.values()), StringSerializer.INSTANCE, new ArrayListSerializer<Proxy>(Proxy.ProxySerializer.INSTANCE)};
        }

        @Override
        public ProxyGroup deserialize(Decoder decoder) {
            int pos;
            List p;
            Proxy.Type type;
            String name, current;
            SerialDescriptor desc = descriptor;
            CompositeDecoder composite = decoder.beginStructure(desc);
            // When this is true, every element arrives in index order, so the else branch reads
            // all four directly. Otherwise indexes are requested one at a time until -1 ends the
            // structure.
            if (!composite.decodeSequentially()) {
                // These are placeholders: a field still null here fails in the constructor, since
                // its bit in pos stays clear.
                name = null;
                type = null;
                current = null;
                p = null;
                pos = 0;
                while (true) {
                    int index = composite.decodeElementIndex(desc);
                    if (index == -1) {
                        break;
                    }
                    switch(index) {
                    case 0:
                        name = composite.decodeStringElement(desc, 0);
                        // Each case sets the bit for its index (1, 2, 4, 8), which are the masks
                        // the checking constructor tests.
                        pos |= 1;
                        break;
                    case 1: {
                        EnumSerializer typeSerializer = new EnumSerializer<>("com.jalrinor.core.model.Proxy.Type", Proxy.Type.values());
                        // A repeated type entry hands the earlier value to updateSerializableElement,
                        // while the first one uses decodeSerializableElement.
                        type = (Proxy.Type) ((pos & 2) != 0 ? composite.updateSerializableElement(desc, 1, typeSerializer, type) : composite.decodeSerializableElement(desc, 1, typeSerializer));
                        pos |= 2;
                        break;
                    }
                    case 2:
                        current = composite.decodeStringElement(desc, 2);
                        pos |= 4;
                        break;
                    case 3: {
                        ArrayListSerializer listSerializer = new ArrayListSerializer<>(Proxy.ProxySerializer.INSTANCE);
                        // A repeated proxies entry passes the list read so far to
                        // updateSerializableElement instead of reading it with decodeSerializableElement.
                        p = (List) ((pos & 8) != 0 ? composite.updateSerializableElement(desc, 3, listSerializer, p) : composite.decodeSerializableElement(desc, 3, listSerializer));
                        pos |= 8;
                        break;
                    }
                    default:
                        // Any index above 3 is not declared in the descriptor and stops decoding
                        // with UnknownFieldException.
                        throw new UnknownFieldException(index);
                    }
                }
            } else {
                name = composite.decodeStringElement(desc, 0);
                type = composite.decodeSerializableElement(desc, 1, new EnumSerializer<>("com.jalrinor.core.model.Proxy.Type", Proxy.Type.values()));
                current = composite.decodeStringElement(desc, 2);
                p = composite.decodeSerializableElement(desc, 3, new ArrayListSerializer<>(Proxy.ProxySerializer.INSTANCE));
                // All bits are set, so every constructor check passes.
                pos = Integer.MAX_VALUE;
            }
            // Called once, after all reads, pairing with decoder.beginStructure(desc).
            composite.endStructure(desc);
            // The null marker only selects the checking constructor; pos decides whether it
            // throws.
            return new ProxyGroup(pos, name, type, current, p, (SerializationConstructorMarker)null);
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (ProxyGroup) value);
        }

        @Override
        public Object patch(Decoder decoder, Object old) {
            patch(decoder, (ProxyGroup) old);
            throw null;
        }

        public ProxyGroup patch(Decoder decoder, ProxyGroup old) {
            GeneratedSerializer.DefaultImpls.patch(this, decoder, old);
            throw null;
        }

        /**
         * Opens the structure, lets writeSelf emit the four elements, then closes it.
         */
        public void serialize(Encoder encoder, ProxyGroup value) {
            SerialDescriptor desc = descriptor;
            CompositeEncoder output = encoder.beginStructure(desc);
            ProxyGroup.writeSelf(value, output, desc);
            output.endStructure(desc);
        }

        static {
            ProxyGroup.ProxyGroupSerializer serializer = new ProxyGroup.ProxyGroupSerializer();
            INSTANCE = serializer;
            // The count 4 and the element names in index order must match writeSelf,
            // childSerializers and both paths in deserialize.
            PluginGeneratedSerialDescriptor serialDesc = new SerialClassDescImpl("com.jalrinor.core.model.ProxyGroup", serializer, 4);
            serialDesc.addElement("name", false);
            serialDesc.addElement("type", false);
            serialDesc.addElement("current", false);
            serialDesc.addElement("proxies", false);
            descriptor = serialDesc;
        }
    }
}
