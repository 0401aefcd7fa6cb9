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
        return checksumHasher.putBoolean(isPlacement);
    }

    public static PrimitiveSink putByte(Hasher checksumHasher, byte multiInstanceApks){
        return checksumHasher.putByte(multiInstanceApks);
    }

    /**
     * The ByteBuffer goes to the putBytes(ByteBuffer) form, while a byte array goes to putBytes(byte[]).
     */
    public static PrimitiveSink putByteBuffer(Hasher checksumHasher, ByteBuffer field){
        return checksumHasher.putBytes(field);
    }

    public static PrimitiveSink putBytes(Hasher checksumHasher, byte[] buffer){
        return checksumHasher.putBytes(buffer);
    }

    /**
     * The start index i and the length are passed on unchanged, with no checks in this helper.
     */
    public static PrimitiveSink putBytesRange(Hasher checksumHasher, byte[] buffer, int i, int length){
        return checksumHasher.putBytes(buffer,i,length);
    }

    public static PrimitiveSink putChar(Hasher checksumHasher, char c){
        return checksumHasher.putChar(c);
    }

    public static PrimitiveSink putDouble(Hasher checksumHasher, double v){
        return checksumHasher.putDouble(v);
    }

    public static PrimitiveSink putFloat(Hasher checksumHasher, float f){
        return checksumHasher.putFloat(f);
    }

    public static PrimitiveSink putInt(Hasher checksumHasher, int version){
        return checksumHasher.putInt(version);
    }

    public static PrimitiveSink putLong(Hasher checksumHasher, long timestamp){
        return checksumHasher.putLong(timestamp);
    }

    public static PrimitiveSink putShort(Hasher checksumHasher, short offset){
        return checksumHasher.putShort(offset);
    }

    /**
     * The caller picks the charset here, whereas putUnencodedChars is given only the characters.
     */
    public static PrimitiveSink putString(Hasher checksumHasher, CharSequence release,Charset charset){
        return checksumHasher.putString(release,charset);
    }

    public static PrimitiveSink putUnencodedChars(Hasher checksumHasher, CharSequence os_version){
        return checksumHasher.putUnencodedChars(os_version);
    }
}
