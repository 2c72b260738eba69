/*
 * Reorders byte-encoded text in place. The array is split at separator bytes, and inside each
 * segment every run of text bytes is reversed. Digit sub-runs are reversed first, so the digits
 * keep their order after the whole run is reversed. Before a run is reversed, four pairs of byte
 * values are swapped with each other. Separator bytes, and bytes outside the runs, stay where they
 * are.
 */
package prilavel.com;

public class PersianTextReorderer {
    /**
     * A byte belongs to a run if it is in 0..118 or -85..-16. The digit range -85..-66 lies inside
     * this, so digits can continue a run.
     */
    private static boolean isTextByte(byte value) {
        if (
                (value >= 0 && value <= 118)
                        || (value >= -85 && value <= -16)
        ) {
            return true;
        }
        return false;
    }

    private static boolean isDigitByte(byte value) {
        if (
                value >= -85
                        && value <= -66
        ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reverses each text run in place; digit runs inside it are reversed
     * first so that they keep their order after the run is reversed.
     */
    public final void reorderPersian(byte[] data) {
        byte tempByte;
        int m;
        int n;
        int length = data.length;
        // k jumps to the separator that ends each segment, and the loop's k++ then steps over it,
        // so a separator is never moved.
        for (int k = 0; k < length; k++) {
            int j = k;
            // Find the end of the segment: the next separator byte
            while (
                    k < length
                            && (
                            data[k] != -10
                                    && data[k] != -32
                                    && data[k] != -15
                                    && data[k] != -14
                                    && data[k] != -13
                    )
            ) {
                k++;
            }
            int segmentEnd = k;
            for (; j < segmentEnd; j++) {
                byte value = data[j];
                // A run can only start on a byte in 0..118 or -31..-16, so digits or -33 bytes on
                // their own never start one; they only join a run after such a byte.
                if ((value >= 0 && value <= 118) || (value > -32 && value <= -16)) {
                    m = j;
                    boolean isSeparatorX = true;
                    while (
                            j < segmentEnd
                                    && isTextByte(data[j])
                                    && (
                                    data[j] != -33 || !isSeparatorX
                            )
                    ) {
                        // Every accepted byte passes isTextByte, so the flag is cleared on the
                        // first byte and later -33 bytes are taken into the run.
                        if (isTextByte(data[j])) {
                            isSeparatorX = false;
                        }
                        j++;
                    }
                    // Trailing -33 bytes are left out of the run
                    n = j - 1;
                    // This stops at m at the latest, because the byte that starts a run is never
                    // -33.
                    while (data[n] == -33) {
                        n--;
                    }
                    // Swap mirrored character pairs
                    for (int p = m; p <= n; p++) {
                        tempByte = data[p];
                        switch (data[p]) {
                            case -58:
                                tempByte = -57;
                                break;
                            case -57:
                                tempByte = -58;
                                break;
                            case -46:
                                tempByte = -44;
                                break;
                            case -44:
                                tempByte = -46;
                                break;
                            case -40:
                                tempByte = -38;
                                break;
                            case -38:
                                tempByte = -40;
                                break;
                            case -36:
                                tempByte = -35;
                                break;
                            case -35:
                                tempByte = -36;
                                break;
                            default:
                                break;
                        }
                        data[p] = tempByte;
                    }
                    // Example: the run A B 1 2 becomes A B 2 1 here, and 1 2 B A after the full
                    // reversal below.
                    for (int p = m; p <= n; ++p) {
                        if (!isDigitByte(data[p])) {
                            continue;
                        }
                        int digitStart = p;
                        while (p <= n && isDigitByte(data[p])) {
                            ++p;
                        }
                        for (int digitEnd = p - 1; digitStart <= digitEnd; ++digitStart, --digitEnd) {
                            tempByte = data[digitStart];
                            data[digitStart] = data[digitEnd];
                            data[digitEnd] = tempByte;
                        }
                        // p points at the first byte after the digit run; stepping back makes the
                        // loop's ++p land on that byte again, so no byte is skipped.
                        p--;
                    }
                    while (true) {
                        if (m > n) {
                            // j stands on the byte that ended the run; stepping back makes the for
                            // loop's j++ look at it again as a possible new run start.
                            j--;
                            break;
                        }
                        tempByte = data[m];
                        data[m] = data[n];
                        data[n] = tempByte;
                        m++;
                        n--;
                    }
                }
            }
        }
    }
}
