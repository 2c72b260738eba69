/*
 * Finds a byte pattern inside a range of a byte array, comparing both sides through mapChar so
 * that variant byte values count as equal and passing over text bytes from -23 to -13. setText and
 * setPattern supply the data. Each find resumes where the previous match ended, so repeated calls
 * walk through successive matches until resetSearch rewinds to the range start.
 */
package prilavel.com;

public final class ByteTextSearch {
    private byte[] haystack;
    private byte[] pattern;
    private int patternLength;
    private final byte[] charMap;
    private final byte[] charMapHigh;
    private int searchStart;
    private int searchEnd;
    private int matchStart;
    private int lastMatchEnd;

    public ByteTextSearch() {
        this.haystack = null;
        this.pattern = null;
        this.matchStart = -1;
        this.lastMatchEnd = 0;
        // mapChar indexes this directly with bytes 0 to 118, so it must cover those indexes.
        this.charMap = new byte[]{0, 0, 35, 38, 4, 4, 4, 7, 7, 56, 10, 10, 12, 12, 65, 65, 67, 82, 93, 108, 20, 20, 20, 23, 23, 23, 26, 26, 28, 28, 30, 30, 30, 30, 34, 35, 35, 35, 38, 38, 38, 4, 42, 42, 42, 42, 7, 7, 48, 48, 48, 48, 52, 52, 52, 52, 56, 56, 56, 59, 59, 61, 61, 63, 63, 65, 65, 67, 67, 67, 70, 70, 70, 70, 74, 74, 74, 74, 78, 78, 78, 78, 82, 82, 82, 85, 85, 85, 85, 89, 89, 89, 89, 93, 93, 93, 96, 96, 96, 96, 100, 100, 100, 100, 104, 104, 104, 104, 108, 108, 108, 20, 23, 28, 28, 115, 116, 116, 116};
        // Indexed by ch + 31, giving slots 0 to 7.
        this.charMapHigh = new byte[]{-31, -31, -29, -29, -27, -27, -25, -25};
    }

    // Maps a character byte to the value used for comparison, so that variant forms match.
    private byte mapChar(byte ch) {
        if (ch >= 0 && ch < 119) {
            return this.charMap[ch];
        }
        if (ch >= -31 && ch <= -24) {
            return this.charMapHigh[ch + 31];
        }
        // Other bytes from -111 to -1 pass unchanged, except -85 to -76, which shift up by ten
        // (-80 becomes -70); the rest take +26 with byte wraparound, so 120 becomes -110.
        if (ch < 119 && ch > -112) {
            if (ch >= -85 && ch <= -76) {
                return (byte) (ch + 10);
            }
            return ch;
        }
        return (byte) (ch + 26);
    }

    /**
     * Returns the inclusive start and end of the next match, or -1 twice when there is none or the
     * text or pattern is missing or empty.
     */
    public final int[] find() {
        int start = this.lastMatchEnd;
        int end = this.searchEnd;
        int from = start;
        int[] is = new int[2];
        is[0] = -1;
        is[1] = -1;
        if (this.haystack != null && this.pattern != null && this.haystack.length != 0 && this.pattern.length != 0) {
            int pos;
            // With end 10 and a 3-byte pattern, the last start tried is 7.
            for (pos = from; pos < end - this.patternLength + 1; ++pos) {
                int matched = 1;
                
                if (this.haystack[pos] < -23 || this.haystack[pos] > -13) {
                    int hayIdx = pos;
                    int patIdx = 0;
                    for (; hayIdx < end && patIdx < this.pattern.length; ++hayIdx, ++patIdx) {
                        // Bytes in the range -23..-13 are skipped while matching.
                        while (hayIdx < end && this.haystack[hayIdx] >= -23 && this.haystack[hayIdx] <= -13) {
                            // If skipped bytes reach the range end, the index steps back onto the
                            // last byte so the comparison stays in range.
                            if (++hayIdx >= end) {
                                --hayIdx;
                                break;
                            }
                            
                        }
                        
                        if (this.mapChar(this.haystack[hayIdx]) == this.mapChar(this.pattern[patIdx])) {
                            continue;
                        }
                        matched = 0;
                        break;
                    }
                    if (matched == 0 || patIdx != this.pattern.length) continue;
                    // The next call resumes patternLength bytes after this start, regardless of
                    // skipped bytes inside the match.
                    this.lastMatchEnd = pos + this.patternLength;
                    this.matchStart = pos;
                    is[0] = this.matchStart;
                    // hayIdx has already moved past the last compared byte, and skipped bytes
                    // inside the match push this end beyond pos + patternLength - 1.
                    is[1] = hayIdx - 1;
                    return is;
                }
                
                
            }
            this.matchStart = -1;
            is[0] = this.matchStart;
            is[1] = this.matchStart;
            return is;
        }
        this.matchStart = -1;
        is[0] = this.matchStart;
        is[1] = this.matchStart;
        return is;
    }

    public final void setPattern(byte[] pattern) {
        this.pattern = pattern;
        this.patternLength = this.pattern.length;
    }

    public final void setText(byte[] text, int start, int end) {
        this.haystack = null;
        this.haystack = text;
        this.searchStart = start;
        this.searchEnd = end;
    }

    public final void resetSearch() {
        this.lastMatchEnd = this.searchStart;
        this.matchStart = -1;
    }
}
