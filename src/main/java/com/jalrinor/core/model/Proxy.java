/*
 * Models a single named and typed proxy, together with its kotlinx.serialization serializer.
 * ProxySerializer.serialize writes name and then type through writeSelf. deserialize reads them
 * either in sequence or by element index, recording which ones it saw in a bit mask that the
 * serialization constructor checks. Type maps each enum constant to the label the core uses, and
 * Companion.parse maps a label back to its constant. The descriptor built in the static block
 * fixes the element indices, 0 for name and 1 for type, that writeSelf and deserialize both rely
 * on.
 */
package com.jalrinor.core.model;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.CompositeDecoder;
import kotlinx.serialization.CompositeEncoder;
import kotlinx.serialization.Decoder;
import kotlinx.serialization.Encoder;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.MissingFieldException;
import kotlinx.serialization.SerialDescriptor;
import kotlinx.serialization.SerializationConstructorMarker;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.internal.EnumSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerialClassDescImpl;
import kotlinx.serialization.internal.StringSerializer;

/**
 * One member of a ProxyGroup: a name and a type. The type is written with the serial name
 * "com.jalrinor.core.model.Proxy.Type", the same one ProxyGroup uses for its own type.
 */
public final class Proxy {
    public final String name;
    public final Proxy.Type type;

    // Used by the serializer; each bit of seen marks a field that was read.
    public Proxy(int seen, String name, Proxy.Type type, SerializationConstructorMarker seq) {
        // Bit 1 stands for name and bit 2 for type. A missing bit throws MissingFieldException;
        // for example, seen 1 (only name read) fails on type.
        if ((seen & 0x1) == 0)
            throw new MissingFieldException("name");
        this.name = name;
        if ((seen & 0x2) == 0)
            throw new MissingFieldException("type");
        this.type = type;
    }

    /**
     * Element 0 is written as a plain string and element 1 through an EnumSerializer.
     * childSerializers and deserialize use the same serial name, so all three describe element 1
     * the same way.
     */
    public static final void writeSelf(Proxy self, CompositeEncoder output, SerialDescriptor serialDesc) {
        output.encodeStringElement(serialDesc, 0, self.name);
        output.encodeSerializableElement(serialDesc, 1, new EnumSerializer<>("com.jalrinor.core.model.Proxy.Type", Proxy.Type.values()), self.type);
    }

    /**
     * Compares by value, needing the same name and the same type constant; Intrinsics.areEqual
     * treats two nulls as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this != o) {
            return o instanceof Proxy && Intrinsics.areEqual(this.name, ((Proxy) o).name) && Intrinsics.areEqual(this.type, ((Proxy) o).type);
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal proxies hash alike, and a
        // null field counts as 0. For example, name "a" (hash 97) with a null type gives 97 * 31 =
        // 3007.
        return (this.name != null ? this.name.hashCode() : 0) * 31 + (this.type != null ? this.type.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Proxy(name=" + this.name + ", type=" + this.type + ")";
    }

    /**
     * Types of single proxies and of groups, labelled as the core names them. Constant order is
     * part of the encoded form, as for General.Mode.
     */
    public enum Type {
        DIRECT("Direct"),
        REJECT("Reject"),
        SHADOWSOCKS("Shadowsocks"),
        SHADOWSOCKSR("ShadowsocksR"),
        VMESS("Vmess"),
        SELECTOR("Selector"),
        FALLBACK("Fallback"),
        URL_TEST("URLTest"),
        LOAD_BALANCE("LoadBalance");

        public final String label;

        public static final Companion COMPANION = new Companion();

        Type(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            // Because of this, string concatenation and Proxy.toString show "URLTest" rather than
            // URL_TEST, and parse(t.toString()) gives t back.
            return this.label;
        }

        public static final class Companion {

            /**
             * A linear search that matches the label exactly and case-sensitively. "Vmess" gives
             * VMESS, but "vmess" or the constant name "URL_TEST" throws IllegalArgumentException.
             * null also throws, since no label is null.
             */
            public final Proxy.Type parse(String type) {
                for (Proxy.Type value : Proxy.Type.values()) {
                    if (Intrinsics.areEqual(type, value.label))
                        return value;
                }
                throw new IllegalArgumentException("Invalid type " + type);
            }
        }
    }

    // Typed, unlike GeneralSerializer, so that ProxyGroup's list serializer of it reads a List.
    public static final class ProxySerializer implements GeneratedSerializer<Proxy> {
        public static final Proxy.ProxySerializer INSTANCE;
        public static final SerialDescriptor descriptor;

        @Override
        public KSerializer<?>[] childSerializers() {
            // The order follows the descriptor: index 0 is the string and index 1 the enum.
            return new KSerializer[]{StringSerializer.INSTANCE, new EnumSerializer<>("com.jalrinor.core.model.Proxy.Type", Proxy.Type.values())};
        }

        @Override
        public Proxy deserialize(Decoder decoder) {
            int seen;
            String name;
            Proxy.Type type;
            SerialDescriptor desc = descriptor;
            CompositeDecoder composite = decoder.beginStructure(desc);
            // When decodeSequentially is true, the format supplies every element in descriptor
            // order, so both are read directly by index without the loop.
            if (!composite.decodeSequentially()) {
                name = null;
                type = null;
                seen = 0;
                while (true) {
                    int index = composite.decodeElementIndex(desc);
                    // -1 is the index the decoder returns at the end of the structure.
                    if (index == -1)
                        break;
                    switch (index) {
                        case 0:
                            name = composite.decodeStringElement(desc, 0);
                            seen |= 1;
                            break;
                        case 1: {
                            EnumSerializer typeSerializer = new EnumSerializer<>("com.jalrinor.core.model.Proxy.Type", Proxy.Type.values());
                            // A repeated type element goes through updateSerializableElement with
                            // the value read so far, which is known from bit 2 already being set;
                            // the first occurrence is a plain decode.
                            type = (Proxy.Type) ((seen & 2) != 0 ? composite.updateSerializableElement(desc, 1, typeSerializer, type) : composite.decodeSerializableElement(desc, 1, typeSerializer));
                            seen |= 2;
                            break;
                        }
                        default:
                            // Any index past 1 lies outside the descriptor and stops the decode.
                            throw new UnknownFieldException(index);
                    }
                }
            } else {
                name = composite.decodeStringElement(desc, 0);
                type = composite.decodeSerializableElement(desc, 1, new EnumSerializer<>("com.jalrinor.core.model.Proxy.Type", Proxy.Type.values()));
                // All bits are set, so both constructor checks pass, since a sequential decode
                // always supplies both elements.
                seen = Integer.MAX_VALUE;
            }
            // The structure is closed before the constructor runs, so a missing field is reported
            // only after the whole object has been consumed.
            composite.endStructure(desc);
            return new Proxy(seen, name, type, (SerializationConstructorMarker) null);
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public Proxy patch(Decoder decoder, Proxy old) {
            GeneratedSerializer.DefaultImpls.patch(this, decoder, old);
            throw null;
        }

        @Override
        public void serialize(Encoder encoder, Proxy value) {
            SerialDescriptor desc = descriptor;
            // beginStructure and endStructure bracket writeSelf, so the format opens and closes
            // one object around the two elements.
            CompositeEncoder output = encoder.beginStructure(desc);
            Proxy.writeSelf(value, output, desc);
            output.endStructure(desc);
        }

        static {
            Proxy.ProxySerializer serializer = new Proxy.ProxySerializer();
            INSTANCE = serializer;
            // The count 2 and the name order must match writeSelf and the decoder's switch.
            PluginGeneratedSerialDescriptor serialDesc = new SerialClassDescImpl("com.jalrinor.core.model.Proxy", serializer, 2);
            // false marks each element as required, which matches the constructor throwing
            // MissingFieldException when an element is absent.
            serialDesc.addElement("name", false);
            serialDesc.addElement("type", false);
            descriptor = serialDesc;
        }
    }
}
