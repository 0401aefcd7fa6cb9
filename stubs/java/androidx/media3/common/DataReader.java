/* Stand-in for media3's DataReader (type only). */
package androidx.media3.common;

public interface DataReader {
}
