/* Stand-in for media3's BinarySearchSeeker: only its TimestampSeeker type is named here. */
package androidx.media3.extractor;

public abstract class BinarySearchSeeker {
    public interface TimestampSeeker {
    }
}
