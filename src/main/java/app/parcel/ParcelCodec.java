package app.parcel;

import android.os.Parcel;

import j.Pair;
import j.l_2;
import j.p.p_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import k.b.c_2;
import k.b.e_2;
import k.b.f_2;
import k.b.g_2;
import k.b.j_2;
import k.b.s;
import k.b.w;

/**
 * Serializes values into a Parcel. Strings are written as indexes into a
 * string table that is stored in front of the encoded data.
 */
public final class ParcelCodec {
    /**
     * Stateless entry point. Each write call creates its own ParcelWriter.
     */
    public static final ParcelCodec INSTANCE = new ParcelCodec();

    static {
        // Loads the serializers module class.
        k.b.a0.a serializersModule = k.b.a0.a.a;
    }

    /**
     * Writes primitives straight into parcel and replaces each string with an int index. The
     * string table is collected in stringIndexes, and stringCount is the next free index, which
     * always equals the table size.
     */
    public static final class ParcelWriter implements f_2, k.b.b_2 {
        public final Parcel parcel;
        public int stringCount;
        public final Map<String, Integer> stringIndexes;

        public ParcelWriter(Parcel parcel) {
            this.parcel = parcel;
            this.stringIndexes = new LinkedHashMap<>();
        }

        /**
         * Static accessors used by the function passed to computeIfAbsent in z.
         */
        public static final int getStringCount(ParcelWriter writer) {
            return writer.stringCount;
        }

        public static final void setStringCount(ParcelWriter writer, int count) {
            writer.stringCount = count;
        }

        public <T> void encodeSerializableValue(s<? super T> serializer, T value) {
            f_2.a.b(this, serializer, value);
        }

        @Override
        public <T> void c(s<? super T> serializer, T value) {
            f_2.a.c(this, serializer, value);
        }

        @Override
        public void b(j_2 descriptor) {
        }

        @Override
        public k.b.b_2 x(j_2 descriptor, int index, g_2<?>... typeParamsSerializers) {
            // The index goes into the stream as an int before the delegated value, so the reader
            // has to consume it first.
            t(index);
            return f_2.a.a(this, descriptor, index, Arrays.copyOf(typeParamsSerializers, typeParamsSerializers.length));
        }

        @Override
        public boolean B(j_2 descriptor, int index) {
            return k.b.b_2.a.a(this, descriptor, index);
        }

        @Override
        public void o(j_2 descriptor, int index, String value) {
            z(value);
        }

        @Override
        public void z(String value) {
            // Each distinct string gets the next free index in the string table.
            int index = ((Number) stringIndexes.computeIfAbsent(value, new Function() {
                public final int nextIndex(String key) {
                    ParcelWriter writer = ParcelWriter.this;
                    int count = ParcelWriter.getStringCount(writer);
                    // computeIfAbsent calls this only for a string not seen before, so repeated
                    // strings never advance the count.
                    ParcelWriter.setStringCount(writer, count + 1);
                    return count;
                }

                @Override
                public Object apply(Object o) {
                    return nextIndex((String) o);
                }
            })).intValue();
            // For example, writing "a", "b", "a" emits 0, 1, 0 and leaves the table as ["a", "b"].
            this.parcel.writeInt(index);
        }

        /**
         * Rebuilds the table by sorting (index, string) pairs on index. List position then equals
         * index, which ParcelReader.o relies on.
         */
        public final List<String> buildStringList() {
            List<String> strings = new ArrayList<>();
            Map<String, Integer> indexes = this.stringIndexes;
            Collection pairs = new ArrayList<>(indexes.size());
            for (Map.Entry<String, Integer> entry : indexes.entrySet()) {
                pairs.add(l_2.a(entry.getValue(), entry.getKey()));
            }
            Iterator iterator = p_2.x(pairs, new IndexComparator<>()).iterator();
            while (iterator.hasNext()) {
                Pair pair = (Pair) iterator.next();
                strings.add((String) pair.d());
            }
            return strings;
        }

        @Override
        public void q(char value) {
            // char and short are widened to a 4-byte int. ParcelReader.e and E narrow them back.
            this.parcel.writeInt(value);
        }

        @Override
        public void i(short value) {
            this.parcel.writeInt(value);
        }

        @Override
        public void t(int value) {
            this.parcel.writeInt(value);
        }

        @Override
        public void k(boolean value) {
            // One byte per boolean. ParcelReader.c treats any nonzero byte as true.
            this.parcel.writeByte(value ? (byte) 1 : (byte) 0);
        }

        @Override
        public void h(double value) {
            this.parcel.writeDouble(value);
        }

        @Override
        public void j(byte value) {
            this.parcel.writeByte(value);
        }

        @Override
        public void v(long value) {
            this.parcel.writeLong(value);
        }

        @Override
        public void m(float value) {
            this.parcel.writeFloat(value);
        }

        @Override
        public k.b.b_2 a(j_2 descriptor, g_2<?>... typeParamsSerializers) {
            return this;
        }

        @Override
        public void g(j_2 descriptor, int index, boolean value) {
            k(value);
        }

        @Override
        public void p(j_2 descriptor, int index, byte value) {
            j(value);
        }

        @Override
        public void w(j_2 descriptor, int index, char value) {
            q(value);
        }

        @Override
        public void l(j_2 descriptor, int index, short value) {
            i(value);
        }

        @Override
        public void e(j_2 descriptor, int index, int value) {
            t(value);
        }

        @Override
        public void y(j_2 descriptor, int index, long value) {
            v(value);
        }

        @Override
        public void n(j_2 descriptor, int index, float value) {
            m(value);
        }

        @Override
        public void A(j_2 descriptor, int index, double value) {
            h(value);
        }

        @Override
        public <T> void f(j_2 descriptor, int index, s<? super T> serializer, T value) {
            c(serializer, value);
        }

        @Override
        public void s() {
            // s and d write a single true or false byte. ParcelReader.s and u read it back through
            // c.
            k(true);
        }

        @Override
        public void d() {
            k(false);
        }

        @Override
        public <T> void u(j_2 descriptor, int index, s<? super T> serializer, T value) {
            encodeSerializableValue(serializer, value);
        }

        @Override
        public void r(j_2 enumDescriptor, int index) {
            // The index is written as an int and read back by ParcelReader.v.
            this.parcel.writeInt(index);
        }
    }

    /**
     * Layout is the string table first, then the encoded values. The values go into a scratch
     * parcel because the table is complete only after the whole value has been serialized.
     */
    public final <T> void write(s<? super T> serializer, T data, Parcel byteParcel) {
        Parcel metaParcel = Parcel.obtain();
        ParcelWriter writer = new ParcelWriter(metaParcel);
        try {
            serializer.b(writer, data);
            metaParcel.setDataPosition(0);
            byteParcel.writeStringList(writer.buildStringList());
            byteParcel.appendFrom(metaParcel, 0, metaParcel.dataSize());
        } finally {
            // Recycled even when serialization throws. metaParcel must not be touched after this.
            metaParcel.recycle();
        }
    }

    /**
     * byteParcel must be positioned where write began. The table is read first, mirroring write.
     */
    public final <T> T read(e_2<T> deserializer, Parcel byteParcel) {
        ArrayList<String> stringList = new ArrayList<>();
        byteParcel.readStringList(stringList);
        return deserializer.e(new ParcelReader(stringList, byteParcel));
    }

    /**
     * Reads values in the same order and widths ParcelWriter wrote them and resolves string
     * indexes against the table.
     */
    public static final class ParcelReader implements c_2, k.b.a {
        public final Parcel parcel;
        public final List<String> strings;

        public ParcelReader(List<String> strings, Parcel parcel) {
            this.strings = strings;
            this.parcel = parcel;
        }

        @Override
        public Void m() {
            return null;
        }

        @Override
        public int v(j_2 descriptor) {
            return this.parcel.readInt();
        }

        @Override
        public w D() {
            return w.BANNED;
        }

        @Override
        public void b(j_2 descriptor) {
        }

        @Override
        public <T> T r(j_2 descriptor, int index, e_2<T> deserializer) {
            return x(deserializer);
        }

        @Override
        public <T> T G(j_2 descriptor, int index, e_2<T> deserializer, T previousValue) {
            return decodeSerializableValue(deserializer, previousValue);
        }

        public <T> T decodeSerializableValue(e_2<T> deserializer, T previousValue) {
            return c_2.a.c(this, deserializer, previousValue);
        }

        @Override
        public String o() {
            int index = this.parcel.readInt();
            // An index outside the table throws IndexOutOfBoundsException.
            return this.strings.get(index);
        }

        @Override
        public k.b.a a(j_2 descriptor, g_2<?>... typeParamsSerializers) {
            return this;
        }

        @Override
        public char C(j_2 descriptor, int index) {
            return e();
        }

        @Override
        public String k(j_2 descriptor, int index) {
            return o();
        }

        @Override
        public float F() {
            return this.parcel.readFloat();
        }

        @Override
        public int l(j_2 descriptor, int index) {
            return i();
        }

        @Override
        public byte j(j_2 descriptor, int index) {
            return y();
        }

        @Override
        public long p() {
            return this.parcel.readLong();
        }

        @Override
        public <T> T q(j_2 descriptor, int index, e_2<T> deserializer) {
            return A(deserializer);
        }

        @Override
        public double B(j_2 descriptor, int index) {
            return H();
        }

        @Override
        public long z(j_2 descriptor, int index) {
            return p();
        }

        @Override
        public float g(j_2 descriptor, int index) {
            return F();
        }

        @Override
        public <T> T h(e_2<T> deserializer, T previousValue) {
            return c_2.a.d(this, deserializer, previousValue);
        }

        @Override
        public double H() {
            return this.parcel.readDouble();
        }

        @Override
        public byte y() {
            return this.parcel.readByte();
        }

        @Override
        public char e() {
            // The narrowing cast undoes the writer's widening of char to int.
            return (char) this.parcel.readInt();
        }

        @Override
        public int d(j_2 descriptor) {
            return -3;
        }

        @Override
        public <T> T n(j_2 descriptor, int index, e_2<T> deserializer, T previousValue) {
            return h(deserializer, previousValue);
        }

        @Override
        public boolean s() {
            return c();
        }

        @Override
        public boolean t() {
            return true;
        }

        @Override
        public boolean u(j_2 descriptor, int index) {
            return c();
        }

        @Override
        public int i() {
            return this.parcel.readInt();
        }

        @Override
        public boolean c() {
            // Any nonzero byte reads as true, matching the writer's 1/0 encoding.
            return this.parcel.readByte() != (byte) 0;
        }

        @Override
        public int f(j_2 descriptor) {
            return i();
        }

        @Override
        public <T> T x(e_2<T> deserializer) {
            return c_2.a.b(this, deserializer);
        }

        @Override
        public <T> T A(e_2<T> deserializer) {
            return c_2.a.a(this, deserializer);
        }

        @Override
        public short w(j_2 descriptor, int index) {
            return E();
        }

        @Override
        public short E() {
            return (short) this.parcel.readInt();
        }
    }
}
