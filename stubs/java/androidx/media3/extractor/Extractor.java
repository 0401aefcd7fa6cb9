/* Stand-in for media3's Extractor (type only). */
package androidx.media3.extractor;

public interface Extractor {
}
