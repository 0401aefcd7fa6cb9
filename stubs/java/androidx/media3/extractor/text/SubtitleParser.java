/* Stand-in for media3's SubtitleParser: only its Factory type is named here. */
package androidx.media3.extractor.text;

public interface SubtitleParser {
    interface Factory {
    }
}
