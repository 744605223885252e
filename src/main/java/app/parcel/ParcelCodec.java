/*
 * Encodes serializable values into an Android Parcel and decodes them back through
 * kotlinx.serialization's Encoder and Decoder interfaces. write runs the serializer against a
 * ParcelWriter on a scratch parcel, then writes the collected string table to the target parcel
 * and appends the scratch bytes after it. read consumes that table first and hands the rest of the
 * parcel to a ParcelReader. Fields are written in call order with no names, element indexes or
 * structure markers, so decoding must follow exactly the same order. Strings in the body are int
 * indexes into the table, so a repeated string is stored only once.
 */
package app.parcel;

import android.os.Parcel;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kotlinx.serialization.CompositeDecoder;
import kotlinx.serialization.CompositeEncoder;
import kotlinx.serialization.Decoder;
import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.Encoder;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerialDescriptor;
import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.UpdateMode;
import kotlinx.serialization.modules.EmptyModule;
import kotlinx.serialization.modules.SerialModule;

/**
 * Serializes values into a Parcel. Strings are written as indexes into a
 * string table that is stored in front of the encoded data.
 */
public final class ParcelCodec {
    /**
     * Shared entry point with no state of its own; each write and each read creates its own writer
     * or reader.
     */
    public static final ParcelCodec INSTANCE = new ParcelCodec();

    static {
        // Loads the serializers module class.
        SerialModule serializersModule = EmptyModule.INSTANCE;
    }

    /**
     * Writes each primitive straight to its parcel, but for strings it writes only an index and
     * keeps the text in stringIndexes. Because beginStructure returns this, nested objects use the
     * same stream and the same string table.
     */
    public static final class ParcelWriter implements Encoder, CompositeEncoder {
        public final Parcel parcel;
        /**
         * Next index to hand out. It starts at 0 and rises by one for each new distinct string, so
         * the indexes in use are 0 to stringCount-1 with no gaps.
         */
        public int stringCount;
        /**
         * Maps each distinct string to the index it first received; a repeated string keeps that
         * first index.
         */
        public final Map<String, Integer> stringIndexes;

        public ParcelWriter(Parcel parcel) {
            this.parcel = parcel;
            this.stringIndexes = new LinkedHashMap<>();
        }

        /**
         * Static accessors used by the function passed to computeIfAbsent in encodeString.
         */
        public static final int getStringCount(ParcelWriter writer) {
            return writer.stringCount;
        }

        public static final void setStringCount(ParcelWriter writer, int count) {
            writer.stringCount = count;
        }

        /**
         * The library default calls encodeNull for a null value, and otherwise calls
         * encodeNotNullMark and then writes the value, so a nullable field costs one extra byte.
         */
        public <T> void encodeNullableSerializableValue(SerializationStrategy<? super T> serializer, T value) {
            Encoder.DefaultImpls.encodeNullableSerializableValue(this, serializer, value);
        }

        @Override
        public <T> void encodeSerializableValue(SerializationStrategy<? super T> serializer, T value) {
            Encoder.DefaultImpls.encodeSerializableValue(this, serializer, value);
        }

        @Override
        public void endStructure(SerialDescriptor descriptor) {
        }

        /**
         * The int written here is read back by ParcelReader.decodeCollectionSize, so it must come
         * before any element of the collection.
         */
        @Override
        public CompositeEncoder beginCollection(SerialDescriptor descriptor, int index, KSerializer<?>... typeParamsSerializers) {
            encodeInt(index);
            return Encoder.DefaultImpls.beginCollection(this, descriptor, index, Arrays.copyOf(typeParamsSerializers, typeParamsSerializers.length));
        }

        @Override
        public boolean shouldEncodeElementDefault(SerialDescriptor descriptor, int index) {
            return CompositeEncoder.DefaultImpls.shouldEncodeElementDefault(this, descriptor, index);
        }

        /**
         * Like every element method here, this ignores the descriptor and index and writes only
         * the value.
         */
        @Override
        public void encodeStringElement(SerialDescriptor descriptor, int index, String value) {
            encodeString(value);
        }

        @Override
        public void encodeString(String value) {
            // Each distinct string gets the next free index in the string table.
            int index = ((Number) stringIndexes.computeIfAbsent(value, new Function() {
                // Runs only when the key is absent from stringIndexes. It returns the current
                // count as the new index and then advances the count.
                public final int nextIndex(String key) {
                    ParcelWriter writer = ParcelWriter.this;
                    int count = ParcelWriter.getStringCount(writer);
                    ParcelWriter.setStringCount(writer, count + 1);
                    return count;
                }

                @Override
                public Object apply(Object o) {
                    return nextIndex((String) o);
                }
            })).intValue();
            // Only the index reaches the parcel. Encoding "a", "b", "a" in that order writes 0, 1,
            // 0 and leaves stringCount at 2.
            this.parcel.writeInt(index);
        }

        /**
         * Rebuilds the table by sorting (index, string) pairs on index. List position then equals
         * index, which ParcelReader.decodeString relies on.
         */
        public final List<String> buildStringList() {
            List<String> strings = new ArrayList<>();
            Map<String, Integer> indexes = this.stringIndexes;
            Collection pairs = new ArrayList<>(indexes.size());
            for (Map.Entry<String, Integer> entry : indexes.entrySet()) {
                pairs.add(TuplesKt.to(entry.getValue(), entry.getKey()));
            }
            // In the "a", "b", "a" example the pairs (0,"a") and (1,"b") sort into the list
            // ["a","b"]. Position 1 then holds the string whose index was written as 1.
            Iterator iterator = CollectionsKt.sortedWith(pairs, new IndexComparator<>()).iterator();
            while (iterator.hasNext()) {
                Pair pair = (Pair) iterator.next();
                strings.add((String) pair.getSecond());
            }
            return strings;
        }

        @Override
        public void encodeChar(char value) {
            // char and short are widened to a 4-byte int. ParcelReader.decodeChar and decodeShort narrow them back.
            this.parcel.writeInt(value);
        }

        @Override
        public void encodeShort(short value) {
            this.parcel.writeInt(value);
        }

        @Override
        public void encodeInt(int value) {
            this.parcel.writeInt(value);
        }

        @Override
        public void encodeBoolean(boolean value) {
            // One byte per boolean. ParcelReader.decodeBoolean treats any nonzero byte as true.
            this.parcel.writeByte(value ? (byte) 1 : (byte) 0);
        }

        @Override
        public void encodeDouble(double value) {
            this.parcel.writeDouble(value);
        }

        @Override
        public void encodeByte(byte value) {
            this.parcel.writeByte(value);
        }

        @Override
        public void encodeLong(long value) {
            this.parcel.writeLong(value);
        }

        @Override
        public void encodeFloat(float value) {
            this.parcel.writeFloat(value);
        }

        /**
         * No marker or field count is written, and endStructure writes nothing either. An object's
         * bytes are therefore just its fields' bytes in the order the serializer writes them.
         */
        @Override
        public CompositeEncoder beginStructure(SerialDescriptor descriptor, KSerializer<?>... typeParamsSerializers) {
            return this;
        }

        @Override
        public void encodeBooleanElement(SerialDescriptor descriptor, int index, boolean value) {
            encodeBoolean(value);
        }

        @Override
        public void encodeByteElement(SerialDescriptor descriptor, int index, byte value) {
            encodeByte(value);
        }

        @Override
        public void encodeCharElement(SerialDescriptor descriptor, int index, char value) {
            encodeChar(value);
        }

        @Override
        public void encodeShortElement(SerialDescriptor descriptor, int index, short value) {
            encodeShort(value);
        }

        @Override
        public void encodeIntElement(SerialDescriptor descriptor, int index, int value) {
            encodeInt(value);
        }

        @Override
        public void encodeLongElement(SerialDescriptor descriptor, int index, long value) {
            encodeLong(value);
        }

        @Override
        public void encodeFloatElement(SerialDescriptor descriptor, int index, float value) {
            encodeFloat(value);
        }

        @Override
        public void encodeDoubleElement(SerialDescriptor descriptor, int index, double value) {
            encodeDouble(value);
        }

        /**
         * A nested value is written inline through this same writer and string table.
         */
        @Override
        public <T> void encodeSerializableElement(SerialDescriptor descriptor, int index, SerializationStrategy<? super T> serializer, T value) {
            encodeSerializableValue(serializer, value);
        }

        @Override
        public void encodeNotNullMark() {
            // encodeNotNullMark and encodeNull write a single true or false byte. ParcelReader.decodeNotNullMark
            // and decodeBooleanElement read it back through decodeBoolean.
            encodeBoolean(true);
        }

        @Override
        public void encodeNull() {
            encodeBoolean(false);
        }

        @Override
        public <T> void encodeNullableSerializableElement(SerialDescriptor descriptor, int index, SerializationStrategy<? super T> serializer, T value) {
            encodeNullableSerializableValue(serializer, value);
        }

        @Override
        public void encodeEnum(SerialDescriptor enumDescriptor, int index) {
            // The index is written as an int and read back by ParcelReader.decodeEnum.
            this.parcel.writeInt(index);
        }

        /**
         * Returns an empty module, so no contextual serializers are registered with this writer.
         */
        @Override
        public SerialModule getContext() {
            return EmptyModule.INSTANCE;
        }

        @Override
        public void encodeUnit() {
            // Unit has no data, so nothing is written; ParcelReader.decodeUnit reads nothing.
        }

        @Override
        public void encodeUnitElement(SerialDescriptor descriptor, int index) {
            encodeUnit();
        }

        @Override
        public void encodeNonSerializableElement(SerialDescriptor descriptor, int index, Object value) {
            CompositeEncoder.DefaultImpls.encodeNonSerializableElement(this, descriptor, index, value);
        }
    }

    /**
     * The reader needs the string table before it can resolve any index, but the table is complete
     * only after serialization. For that reason the body goes to a scratch parcel and is appended
     * after the table. If serialize throws, nothing is written to byteParcel, and the scratch
     * parcel is still recycled in finally.
     */
    public final <T> void write(SerializationStrategy<? super T> serializer, T data, Parcel byteParcel) {
        Parcel metaParcel = Parcel.obtain();
        ParcelWriter writer = new ParcelWriter(metaParcel);
        try {
            serializer.serialize(writer, data);
            metaParcel.setDataPosition(0);
            byteParcel.writeStringList(writer.buildStringList());
            // Copies every byte of the scratch parcel, from offset 0 to its dataSize, right after
            // the string table.
            byteParcel.appendFrom(metaParcel, 0, metaParcel.dataSize());
        } finally {
            metaParcel.recycle();
        }
    }

    /**
     * byteParcel must be positioned at the start of data produced by write. The table is read
     * first, then the reader consumes the body from the same parcel and leaves its position after
     * the decoded value.
     */
    public final <T> T read(DeserializationStrategy<T> deserializer, Parcel byteParcel) {
        ArrayList<String> stringList = new ArrayList<>();
        byteParcel.readStringList(stringList);
        return deserializer.deserialize(new ParcelReader(stringList, byteParcel));
    }

    /**
     * Mirrors ParcelWriter read for write: each decode method consumes the same width the writer
     * produced, and strings are looked up in the table by index. Beginning or ending a structure
     * consumes nothing.
     */
    public static final class ParcelReader implements Decoder, CompositeDecoder {
        public final Parcel parcel;
        public final List<String> strings;

        public ParcelReader(List<String> strings, Parcel parcel) {
            this.strings = strings;
            this.parcel = parcel;
        }

        /**
         * Reads nothing, because decodeNotNullMark has already consumed the false byte that
         * encodeNull wrote.
         */
        @Override
        public Void decodeNull() {
            return null;
        }

        @Override
        public int decodeEnum(SerialDescriptor descriptor) {
            return this.parcel.readInt();
        }

        @Override
        public UpdateMode getUpdateMode() {
            return UpdateMode.BANNED;
        }

        @Override
        public void endStructure(SerialDescriptor descriptor) {
        }

        @Override
        public <T> T decodeSerializableElement(SerialDescriptor descriptor, int index, DeserializationStrategy<T> deserializer) {
            return decodeSerializableValue(deserializer);
        }

        @Override
        public <T> T updateNullableSerializableElement(SerialDescriptor descriptor, int index, DeserializationStrategy<T> deserializer, T previousValue) {
            return updateNullableSerializableValue(deserializer, previousValue);
        }

        public <T> T updateNullableSerializableValue(DeserializationStrategy<T> deserializer, T previousValue) {
            return Decoder.DefaultImpls.updateNullableSerializableValue(this, deserializer, previousValue);
        }

        /**
         * An index at or beyond the table size makes List.get throw IndexOutOfBoundsException.
         */
        @Override
        public String decodeString() {
            int index = this.parcel.readInt();
            return this.strings.get(index);
        }

        @Override
        public CompositeDecoder beginStructure(SerialDescriptor descriptor, KSerializer<?>... typeParamsSerializers) {
            return this;
        }

        @Override
        public char decodeCharElement(SerialDescriptor descriptor, int index) {
            return decodeChar();
        }

        @Override
        public String decodeStringElement(SerialDescriptor descriptor, int index) {
            return decodeString();
        }

        @Override
        public float decodeFloat() {
            return this.parcel.readFloat();
        }

        @Override
        public int decodeIntElement(SerialDescriptor descriptor, int index) {
            return decodeInt();
        }

        @Override
        public byte decodeByteElement(SerialDescriptor descriptor, int index) {
            return decodeByte();
        }

        @Override
        public long decodeLong() {
            return this.parcel.readLong();
        }

        @Override
        public <T> T decodeNullableSerializableElement(SerialDescriptor descriptor, int index, DeserializationStrategy<T> deserializer) {
            return decodeNullableSerializableValue(deserializer);
        }

        @Override
        public double decodeDoubleElement(SerialDescriptor descriptor, int index) {
            return decodeDouble();
        }

        @Override
        public long decodeLongElement(SerialDescriptor descriptor, int index) {
            return decodeLong();
        }

        @Override
        public float decodeFloatElement(SerialDescriptor descriptor, int index) {
            return decodeFloat();
        }

        @Override
        public <T> T updateSerializableValue(DeserializationStrategy<T> deserializer, T previousValue) {
            return Decoder.DefaultImpls.updateSerializableValue(this, deserializer, previousValue);
        }

        @Override
        public double decodeDouble() {
            return this.parcel.readDouble();
        }

        @Override
        public byte decodeByte() {
            return this.parcel.readByte();
        }

        /**
         * The cast keeps the low 16 bits, so a char widened by encodeChar comes back unchanged.
         */
        @Override
        public char decodeChar() {
            return (char) this.parcel.readInt();
        }

        @Override
        public int decodeElementIndex(SerialDescriptor descriptor) {
            return -3;
        }

        @Override
        public <T> T updateSerializableElement(SerialDescriptor descriptor, int index, DeserializationStrategy<T> deserializer, T previousValue) {
            return updateSerializableValue(deserializer, previousValue);
        }

        @Override
        public boolean decodeNotNullMark() {
            return decodeBoolean();
        }

        /**
         * Returning true makes the serializer read every element in declaration order instead of
         * asking decodeElementIndex, which matches the writer's unlabelled layout.
         */
        @Override
        public boolean decodeSequentially() {
            return true;
        }

        @Override
        public boolean decodeBooleanElement(SerialDescriptor descriptor, int index) {
            return decodeBoolean();
        }

        @Override
        public int decodeInt() {
            return this.parcel.readInt();
        }

        @Override
        public boolean decodeBoolean() {
            return this.parcel.readByte() != (byte) 0;
        }

        /**
         * Reads the int that ParcelWriter.beginCollection wrote ahead of the elements.
         */
        @Override
        public int decodeCollectionSize(SerialDescriptor descriptor) {
            return decodeInt();
        }

        @Override
        public <T> T decodeSerializableValue(DeserializationStrategy<T> deserializer) {
            return Decoder.DefaultImpls.decodeSerializableValue(this, deserializer);
        }

        @Override
        public <T> T decodeNullableSerializableValue(DeserializationStrategy<T> deserializer) {
            return Decoder.DefaultImpls.decodeNullableSerializableValue(this, deserializer);
        }

        @Override
        public short decodeShortElement(SerialDescriptor descriptor, int index) {
            return decodeShort();
        }

        /**
         * Narrowing keeps the low 16 bits, so any short round-trips: -2 is written as the int -2
         * and casts back to -2.
         */
        @Override
        public short decodeShort() {
            return (short) this.parcel.readInt();
        }

        @Override
        public SerialModule getContext() {
            return EmptyModule.INSTANCE;
        }

        @Override
        public void decodeUnit() {
        }

        @Override
        public void decodeUnitElement(SerialDescriptor descriptor, int index) {
            decodeUnit();
        }
    }
}
