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
    public static PrimitiveSink putBoolean(Hasher hasher, boolean b){
        return hasher.putBoolean(b);
    }

    public static PrimitiveSink putByte(Hasher hasher, byte b){
        return hasher.putByte(b);
    }

    /**
     * The ByteBuffer goes to the putBytes(ByteBuffer) form, while a byte array goes to putBytes(byte[]).
     */
    public static PrimitiveSink putByteBuffer(Hasher hasher, ByteBuffer bytes){
        return hasher.putBytes(bytes);
    }

    public static PrimitiveSink putBytes(Hasher hasher, byte[] bytes){
        return hasher.putBytes(bytes);
    }

    /**
     * The start index off and the length are passed on unchanged, with no checks in this helper.
     */
    public static PrimitiveSink putBytesRange(Hasher hasher, byte[] bytes, int off, int length){
        return hasher.putBytes(bytes,off,length);
    }

    public static PrimitiveSink putChar(Hasher hasher, char c){
        return hasher.putChar(c);
    }

    public static PrimitiveSink putDouble(Hasher hasher, double d){
        return hasher.putDouble(d);
    }

    public static PrimitiveSink putFloat(Hasher hasher, float f){
        return hasher.putFloat(f);
    }

    public static PrimitiveSink putInt(Hasher hasher, int i){
        return hasher.putInt(i);
    }

    public static PrimitiveSink putLong(Hasher hasher, long l){
        return hasher.putLong(l);
    }

    public static PrimitiveSink putShort(Hasher hasher, short s){
        return hasher.putShort(s);
    }

    /**
     * The caller picks the charset here, whereas putUnencodedChars is given only the characters.
     */
    public static PrimitiveSink putString(Hasher hasher, CharSequence charSequence,Charset charset){
        return hasher.putString(charSequence,charset);
    }

    public static PrimitiveSink putUnencodedChars(Hasher hasher, CharSequence charSequence){
        return hasher.putUnencodedChars(charSequence);
    }
}
