/*
 * Static helpers that each hand one value to a Guava Hasher and return the PrimitiveSink the
 * Hasher call returns. Each helper calls the Hasher method that matches its own name and value
 * type. The returned sink lets callers chain several puts in a row. A Hasher's result depends on
 * the order of the values fed to it, so the calls must always be made in the same order to get the
 * same hash.
 */
package com.zenratra.auth.hashing;

import com.google.common.hash.Hasher;
import com.google.common.hash.PrimitiveSink;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public abstract class HasherPuts {
    public static PrimitiveSink putBoolean(Hasher checksumHasher, boolean isPlacement){
        return checksumHasher.putBoolean_2(isPlacement);
    }

    public static PrimitiveSink putByte(Hasher checksumHasher, byte multiInstanceApks){
        return checksumHasher.putByte_2(multiInstanceApks);
    }

    /**
     * The ByteBuffer goes to putBytes_2, while a byte array goes to putBytes_3.
     */
    public static PrimitiveSink putByteBuffer(Hasher checksumHasher, ByteBuffer field){
        return checksumHasher.putBytes_2(field);
    }

    public static PrimitiveSink putBytes(Hasher checksumHasher, byte[] buffer){
        return checksumHasher.putBytes_3(buffer);
    }

    /**
     * The start index i and the length are passed on unchanged, with no checks in this helper.
     */
    public static PrimitiveSink putBytesRange(Hasher checksumHasher, byte[] buffer, int i, int length){
        return checksumHasher.putBytes_4(buffer,i,length);
    }

    public static PrimitiveSink putChar(Hasher checksumHasher, char c){
        return checksumHasher.putChar_2(c);
    }

    public static PrimitiveSink putDouble(Hasher checksumHasher, double v){
        return checksumHasher.putDouble_2(v);
    }

    public static PrimitiveSink putFloat(Hasher checksumHasher, float f){
        return checksumHasher.putFloat_2(f);
    }

    public static PrimitiveSink putInt(Hasher checksumHasher, int version){
        return checksumHasher.putInt_2(version);
    }

    public static PrimitiveSink putLong(Hasher checksumHasher, long timestamp){
        return checksumHasher.putLong_2(timestamp);
    }

    public static PrimitiveSink putShort(Hasher checksumHasher, short offset){
        return checksumHasher.putShort_2(offset);
    }

    /**
     * The caller picks the charset here, whereas putUnencodedChars is given only the characters.
     */
    public static PrimitiveSink putString(Hasher checksumHasher, CharSequence release,Charset charset){
        return checksumHasher.putString_2(release,charset);
    }

    public static PrimitiveSink putUnencodedChars(Hasher checksumHasher, CharSequence os_version){
        return checksumHasher.putUnencodedChars_2(os_version);
    }
}
