/* Stand-in for media3's TrackOutput: the two sampleData forms with an explicit sample data part. */
package androidx.media3.extractor;

import androidx.media3.common.DataReader;
import androidx.media3.common.util.ParsableByteArray;

import java.io.IOException;

public interface TrackOutput {
    void sampleData(ParsableByteArray data, int length, int sampleDataPart);

    int sampleData(DataReader input, int length, boolean allowEndOfInput, int sampleDataPart) throws IOException;
}
