/*
 * Loads a gradient-boosted tree ensemble from a little-endian binary format and evaluates it on a
 * feature vector. parse reads a whole `.btai` byte array, checks the header and every node, and
 * fills per-tree heap arrays. convert streams the same format through LEInput into a `.btn` file
 * of 16-byte records and back-patches a tree-start table once all records are written. open checks
 * that file's header and records, then memory-maps the record region. Both backings feed evalTree,
 * which predict sums directly and predictProbabilities turns into a softmax.
 */
package com.pelromex.babytracker_android.btai;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A gradient-boosted tree model, either parsed from a {@code .btai} file or
 * memory-mapped from a {@code .btn} node table.
 *
 * <h3>Split semantics</h3>
 * A node tests {@code x[feature] <= threshold}; on the left if true. A NaN never
 * passes that comparison, so it follows the node's {@code nanGoesLeft} flag.
 * For a leaf the value is the prediction. For the regression objective the
 * prediction is the sum of per-tree values; for the multiclass objective tree
 * {@code t} contributes to class {@code t % numClasses}, and the probabilities
 * are the softmax of the per-class sums.
 *
 * <h3>Two storage backings, same evaluation</h3>
 * {@link #parse} keeps parallel per-tree arrays on the heap. {@link #open}
 * memory-maps a table of fixed 16-byte node records instead.
 */
public final class BTAIModel {

    /**
     * Objective codes as stored in the header byte after formatVersion; every loader rejects any
     * other value.
     */
    public static final int OBJECTIVE_REGRESSION = 0;
    public static final int OBJECTIVE_MULTICLASS = 1;

    /** File extension of the node-table file. */
    public static final String NODE_TABLE_EXTENSION = ".btn";

    /**
     * Each magic is compared against a little-endian int read at its place: MAGIC and NODE_MAGIC
     * at the start of a `.btai` or `.btn` file, END_MAGIC as the `.btai` trailer after the last
     * tree.
     */
    private static final int MAGIC = 0x49415442;      // "BTAI" little-endian
    private static final int END_MAGIC = 0x444E5442;    // "BTND"
    private static final int NODE_MAGIC = 0x544E5442;   // "BTNT"
    /**
     * rightIndex is relative to the tree's first record, and the pad byte is always written as
     * zero. No left index is stored, because the left child is always the next record.
     */
    private static final int NODE_RECORD = 16;      // uint16 feature, uint8 flags, uint8 pad, uint32 rightIndex, f64 value
    /**
     * Both version numbers must match exactly; any other version is rejected rather than read on a
     * best-effort basis.
     */
    private static final int FORMAT_VERSION = 1;
    private static final int NODE_FORMAT_VERSION = 1;

    /** Node flag bits. A node whose LEAF bit is clear has a split. */
    private static final int FLAG_RESERVED = 0xFC;
    /**
     * With the reserved bits zero, a flag byte is 0 (split, NaN goes right), 2 (split, NaN goes
     * left) or 1 (leaf). The value 3 is rejected by every loader.
     */
    private static final int FLAG_LEAF = 0x01;
    private static final int FLAG_NAN_LEFT = 0x02;

    /**
     * Set from the header. numClasses is exactly 1 for regression and at least 2 for multiclass,
     * as every loader checks.
     */
    public final int objective;
    public final int numClasses;
    public final String targetName;
    public final String bucketName;
    public final String sourceModel;
    /** Class labels. Empty for a regression model. */
    public final int[] classLabels;
    /** The feature schema the model reads, in the model's column order. */
    public final String[] featureNames;

    /**
     * Taken from whichever backing is present. For multiclass it is a positive multiple of
     * numClasses.
     */
    private final int numTrees;

    // Heap backing — filled by parse(). One array per tree for each node attribute.
    private final byte[][] flags;
    /**
     * Indexed [tree][node]. feature, left and right are meaningful only for split nodes and stay 0
     * for leaves. value holds the threshold for a split and the prediction for a leaf.
     */
    private final short[][] feature;
    private final double[][] value;
    /**
     * parse enforces that left[t][n] is always n + 1 and right[t][n] lies strictly between n and
     * nodeCount. A walk from node 0 therefore only moves to higher indices and must end at a leaf.
     */
    private final int[][] left;
    private final int[][] right;

    // Mapped backing — set by open(). `treeStart[t]` is tree t's first record index,
    // as stored in the file.
    private final MappedByteBuffer nodes;
    /**
     * Tree t occupies records treeStart[t] up to treeStart[t+1], or up to the total node count for
     * the last tree. checkNodes verifies that these starts rise from 0.
     */
    private final int[] treeStart;

    /**
     * Heap-backed constructor used by parse. nodes stays null, which isMapped and evalTree use to
     * pick the backing.
     */
    private BTAIModel(int objective, int numClasses, String targetName, String bucketName,
                      String sourceModel, int[] classLabels, String[] featureNames,
                      byte[][] flags, short[][] feature, double[][] value, int[][] left, int[][] right) {
        this.objective = objective;
        this.numClasses = numClasses;
        this.targetName = targetName;
        this.bucketName = bucketName;
        this.sourceModel = sourceModel;
        this.classLabels = classLabels;
        this.featureNames = featureNames;
        // Each outer array has one entry per tree, so the flags length is the tree count.
        this.numTrees = flags.length;
        this.flags = flags;
        this.feature = feature;
        this.value = value;
        this.left = left;
        this.right = right;
        this.nodes = null;
        this.treeStart = null;
    }

    /**
     * Mapped constructor used by open. The heap arrays stay null, and the tree count comes from
     * the tree-start table.
     */
    private BTAIModel(int objective, int numClasses, String targetName, String bucketName,
                      String sourceModel, int[] classLabels, String[] featureNames,
                      MappedByteBuffer nodes, int[] treeStart) {
        this.objective = objective;
        this.numClasses = numClasses;
        this.targetName = targetName;
        this.bucketName = bucketName;
        this.sourceModel = sourceModel;
        this.classLabels = classLabels;
        this.featureNames = featureNames;
        this.numTrees = treeStart.length;
        this.flags = null;
        this.feature = null;
        this.value = null;
        this.left = null;
        this.right = null;
        this.nodes = nodes;
        this.treeStart = treeStart;
    }

    /** True when this model reads a memory-mapped {@code .btn} node table rather than on-heap arrays. */
    public boolean isMapped() {
        return nodes != null;
    }

    /**
     * Parse a {@code .btai} file. Throws {@link FormatException} on any structural
     * inconsistency, or when the target or bucket name differs from
     * {@code expectTarget} / {@code expectBucket} — pass {@code null} to skip a check.
     */
    public static BTAIModel parse(byte[] bytes, String expectTarget, String expectBucket) throws FormatException {
        // The header is read through a ByteBuffer, so any short read raises
        // BufferUnderflowException. The catch at the end reports that as a truncated file.
        ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        try {
            if (b.getInt() != MAGIC) throw new FormatException("bad magic");
            // This fixed order is the format: magic, u16 version, u8 objective, u8 numClasses,
            // three length-prefixed strings, class labels, u16 feature count with names, then the
            // i32 tree count.
            int format = u16(b);
            if (format != FORMAT_VERSION) throw new FormatException("unsupported formatVersion " + format);

            int objective = u8(b);
            if (objective != OBJECTIVE_REGRESSION && objective != OBJECTIVE_MULTICLASS) {
                throw new FormatException("unknown objective " + objective);
            }
            int numClasses = u8(b);
            // The ternary picks the rule per objective: regression needs exactly 1 and multiclass
            // at least 2. For example, objective 1 with numClasses 1 fails.
            if ((objective == OBJECTIVE_REGRESSION ? numClasses != 1 : numClasses < 2)) {
                throw new FormatException("bad numClasses " + numClasses + " for objective " + objective);
            }

            String targetName = readString(b);
            String bucketName = readString(b);
            String sourceModel = readString(b);
            // The name checks run before labels, features and trees are read, so a mismatched file
            // fails before any node arrays are allocated.
            if (expectTarget != null && !expectTarget.equals(targetName)) {
                throw new FormatException("target mismatch: file says " + targetName + ", expected " + expectTarget);
            }
            if (expectBucket != null && !expectBucket.equals(bucketName)) {
                throw new FormatException("bucket mismatch: file says " + bucketName + ", expected " + expectBucket);
            }

            // Only multiclass files carry labels, one signed int per class. A regression file
            // stores none.
            int[] classLabels = new int[objective == OBJECTIVE_MULTICLASS ? numClasses : 0];
            for (int i = 0; i < classLabels.length; i++) classLabels[i] = b.getInt();

            int numFeatures = u16(b);
            String[] featureNames = new String[numFeatures];
            for (int i = 0; i < numFeatures; i++) featureNames[i] = readString(b);

            int numTrees = b.getInt();
            if (numTrees <= 0) throw new FormatException("bad numTrees " + numTrees);
            // Multiclass needs whole rounds of one tree per class. With 3 classes, 10 trees fails
            // and 9 trees gives 3 rounds.
            if (objective == OBJECTIVE_MULTICLASS && numTrees % numClasses != 0) {
                throw new FormatException("numTrees " + numTrees + " not divisible by numClasses " + numClasses);
            }

            byte[][] flags = new byte[numTrees][];
            short[][] feature = new short[numTrees][];
            double[][] value = new double[numTrees][];
            int[][] left = new int[numTrees][];
            int[][] right = new int[numTrees][];

            // The node loop switches from the ByteBuffer to direct indexing into the byte array,
            // with explicit bounds checks in place of the buffer's underflow. pos is copied back
            // into the buffer after the loop.
            int pos = b.position();
            for (int t = 0; t < numTrees; t++) {
                if (pos + 4 > bytes.length) throw new FormatException("truncated file");
                // nodeCount must be positive; node 0 is each tree's root.
                int nodeCount = readInt(bytes, pos);
                pos += 4;
                if (nodeCount <= 0) throw new FormatException("tree " + t + ": bad nodeCount " + nodeCount);

                // Each tree gets its own five arrays of nodeCount entries, filled by index n as
                // the nodes are read in order.
                byte[] tf = flags[t] = new byte[nodeCount];
                short[] tfe = feature[t] = new short[nodeCount];
                double[] tv = value[t] = new double[nodeCount];
                int[] tl = left[t] = new int[nodeCount];
                int[] tr = right[t] = new int[nodeCount];

                for (int n = 0; n < nodeCount; n++) {
                    if (pos >= bytes.length) throw new FormatException("truncated file");
                    int flag = bytes[pos++] & 0xFF;
                    if ((flag & FLAG_RESERVED) != 0) {
                        throw new FormatException("tree " + t + " node " + n + ": reserved flag bits set");
                    }
                    tf[n] = (byte) flag;

                    // In `.btai` a leaf is a flag byte plus an 8-byte value, 9 bytes in all. A
                    // split is a flag byte plus 18 bytes: u16 feature, f64 threshold, i32 left and
                    // i32 right.
                    if ((flag & FLAG_LEAF) != 0) {
                        if ((flag & FLAG_NAN_LEFT) != 0) {
                            throw new FormatException("tree " + t + " node " + n + ": nanGoesLeft set on a leaf");
                        }
                        if (pos + 8 > bytes.length) throw new FormatException("truncated file");
                        tv[n] = Double.longBitsToDouble(readLong(bytes, pos));
                        pos += 8;
                    } else {
                        // The 18 bytes are 2 for the feature, 8 for the threshold and 4 + 4 for
                        // the child ids. They are checked together so the reads below cannot run
                        // past the array.
                        if (pos + 18 > bytes.length) throw new FormatException("truncated file");
                        int feat = (bytes[pos] & 0xFF) | ((bytes[pos + 1] & 0xFF) << 8);
                        pos += 2;
                        // feat is unsigned, so only the upper bound needs checking. It indexes the
                        // featureNames schema and, at prediction time, x.
                        if (feat >= numFeatures) {
                            throw new FormatException("tree " + t + " node " + n + ": feature index " + feat + " out of range");
                        }
                        tfe[n] = (short) feat;
                        tv[n] = Double.longBitsToDouble(readLong(bytes, pos));
                        pos += 8;
                        int leftId = readInt(bytes, pos); pos += 4;
                        int rightId = readInt(bytes, pos); pos += 4;
                        // Nodes are stored in pre-order: the left child must directly follow its parent.
                        if (leftId != n + 1 || rightId <= n || rightId >= nodeCount) {
                            // In a 7-node tree, node 0 with children 1 and 5 passes, but left 2,
                            // right 0 or right 7 fails. Because both children are larger than n,
                            // the tree cannot contain a cycle.
                            throw new FormatException("tree " + t + " node " + n + ": bad child ids " + leftId + "/" + rightId);
                        }
                        tl[n] = leftId;
                        tr[n] = rightId;
                    }
                }
            }

            ((Buffer) b).position(pos);
            // The trailer must follow the last node exactly, and nothing may follow the trailer.
            if (b.getInt() != END_MAGIC) throw new FormatException("bad trailer");
            if (b.hasRemaining()) throw new FormatException("trailing bytes after trailer");

            return new BTAIModel(objective, numClasses, targetName, bucketName, sourceModel,
                classLabels, featureNames, flags, feature, value, left, right);
        } catch (BufferUnderflowException e) {
            // Only the header and trailer reads go through the buffer, so this covers truncation
            // there; the node loop reports its own.
            throw new FormatException("truncated file");
        }
    }

    /**
     * Parse a {@code .btai} stream. The stream is drained into memory first and
     * then parsed as a byte array.
     */
    public static BTAIModel parse(InputStream in, String expectTarget, String expectBucket) throws IOException {
        // The whole stream is held in memory before parsing, and the stream is not closed here.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[64 * 1024];
        int read;
        while ((read = in.read(chunk)) != -1) buffer.write(chunk, 0, read);
        return parse(buffer.toByteArray(), expectTarget, expectBucket);
    }

    /**
     * Convert a {@code .btai} file to a {@code .btn} node-table file on disk.
     *
     * <p>The input is read as a stream and the node records are written out in
     * chunks, so the node data is never held on the heap as a whole.
     */
    public static void convert(File bctai, File bctn, String expectTarget, String expectBucket) throws IOException {
        // Opening in "rw" mode creates the output if it is absent, and the inner convert empties
        // it first. A partly written file is not removed here when conversion fails.
        try (FileInputStream in = new FileInputStream(bctai);
             RandomAccessFile out = new RandomAccessFile(bctn, "rw")) {
            // LEInput throws EOFException when the stream ends mid-field, and that becomes the
            // same truncated-file message parse uses.
            LEInput r = new LEInput(in);
            try {
                convert(r, out, expectTarget, expectBucket);
            } catch (EOFException truncated) {
                throw new FormatException("truncated file");
            }
        }
    }

    private static void convert(LEInput r, RandomAccessFile out, String expectTarget, String expectBucket)
        throws IOException {
        // The header checks mirror parse step for step, reading from the stream instead of a
        // buffer. Keeping them in step means the same `.btai` files are accepted on both paths.
        if (r.i32() != MAGIC) throw new FormatException("bad magic");
        int format = r.u16();
        if (format != FORMAT_VERSION) throw new FormatException("unsupported formatVersion " + format);

        int objective = r.u8();
        if (objective != OBJECTIVE_REGRESSION && objective != OBJECTIVE_MULTICLASS) {
            throw new FormatException("unknown objective " + objective);
        }
        int numClasses = r.u8();
        if ((objective == OBJECTIVE_REGRESSION ? numClasses != 1 : numClasses < 2)) {
            throw new FormatException("bad numClasses " + numClasses + " for objective " + objective);
        }

        String targetName = r.string();
        String bucketName = r.string();
        String sourceModel = r.string();
        if (expectTarget != null && !expectTarget.equals(targetName)) {
            throw new FormatException("target mismatch: file says " + targetName + ", expected " + expectTarget);
        }
        if (expectBucket != null && !expectBucket.equals(bucketName)) {
            throw new FormatException("bucket mismatch: file says " + bucketName + ", expected " + expectBucket);
        }

        int[] labels = new int[objective == OBJECTIVE_MULTICLASS ? numClasses : 0];
        for (int i = 0; i < labels.length; i++) labels[i] = r.i32();

        int numFeatures = r.u16();
        String[] names = new String[numFeatures];
        for (int i = 0; i < numFeatures; i++) names[i] = r.string();

        int numTrees = r.i32();
        if (numTrees <= 0) throw new FormatException("bad numTrees " + numTrees);
        if (objective == OBJECTIVE_MULTICLASS && numTrees % numClasses != 0) {
            throw new FormatException("numTrees " + numTrees + " not divisible by numClasses " + numClasses);
        }

        // Header first; the tree-start table and totals are back-patched at the end.
        out.setLength(0);
        // The `.btn` header repeats the `.btai` fields under NODE_MAGIC and NODE_FORMAT_VERSION.
        // It is built in memory and written in one call.
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, NODE_MAGIC);
        // formatVersion is a little-endian u16, so the version goes in the low byte followed by a
        // zero high byte.
        header.write(NODE_FORMAT_VERSION); header.write(0x00);   // uint16 formatVersion
        header.write(objective);
        header.write(numClasses);
        writeString(header, targetName);
        writeString(header, bucketName);
        writeString(header, sourceModel);
        for (int label : labels) writeInt(header, label);
        header.write(numFeatures & 0xFF); header.write((numFeatures >>> 8) & 0xFF);
        for (String name : names) writeString(header, name);
        writeInt(header, numTrees);
        out.write(header.toByteArray());

        // start is where the tree-start table goes. It is filled only after all records are
        // written, because the start indices are not known until then.
        long start = out.getFilePointer();
        // Reserve the u32[] tree-start table plus two u32 totals, and 8-align the records after it.
        long tableOffset = (start + (long) numTrees * 4 + 15) & ~7L;
        // Extending the file to tableOffset and seeking there puts the first record after the
        // reserved area.
        out.setLength(tableOffset);
        out.seek(tableOffset);

        // treeStart[t] is the running total of the earlier trees' nodeCounts, so entries are
        // record indices, not byte offsets.
        int[] treeStart = new int[numTrees];
        long at = 0;
        // Records are staged in a 64 KiB buffer and written out whenever it is full.
        byte[] staging = new byte[64 * 1024];
        ByteBuffer stage = ByteBuffer.wrap(staging).order(ByteOrder.LITTLE_ENDIAN);

        for (int t = 0; t < numTrees; t++) {
            int nodeCount = r.i32();
            if (nodeCount <= 0) throw new FormatException("tree " + t + ": bad nodeCount " + nodeCount);
            // at is a long, so the sum cannot overflow before the limit check. Capping records at
            // MAX_NODES keeps every byte offset (index * 16) within int range in checkNodes and
            // evalMappedTree.
            if (at + nodeCount > MAX_NODES) throw new FormatException("tree " + t + ": node table too large");
            treeStart[t] = (int) at;
            at += nodeCount;

            for (int n = 0; n < nodeCount; n++) {
                int flag = r.u8();
                if ((flag & FLAG_RESERVED) != 0) {
                    throw new FormatException("tree " + t + " node " + n + ": reserved flag bits set");
                }
                // Leaf records are written with feature 0 and right index 0; only the flag tells
                // readers to ignore those fields.
                int feat = 0;
                long valueBits;
                int rightIndex = 0;
                if ((flag & FLAG_LEAF) != 0) {
                    if ((flag & FLAG_NAN_LEFT) != 0) {
                        throw new FormatException("tree " + t + " node " + n + ": nanGoesLeft set on a leaf");
                    }
                    valueBits = r.i64();
                } else {
                    feat = r.u16();
                    if (feat >= numFeatures) {
                        throw new FormatException("tree " + t + " node " + n + ": feature index " + feat + " out of range");
                    }
                    valueBits = r.i64();   // the raw f64 bits, copied unchanged
                    int leftId = r.i32(), right = r.i32();
                    // This is the same pre-order rule as parse. The left id is checked but not
                    // written, since readers take the next record as the left child.
                    if (leftId != n + 1 || right <= n || right >= nodeCount) {
                        throw new FormatException("tree " + t + " node " + n + ": bad child ids " + leftId + "/" + right);
                    }
                    rightIndex = right;
                }
                // The buffer holds exactly 4096 records of 16 bytes. It can only be full on a
                // record boundary, so flushing before each put never splits a record.
                if (!stage.hasRemaining()) {                      // stage full
                    out.write(staging, 0, stage.position());
                    ((Buffer) stage).clear();
                }
                stage.putShort((short) feat);
                stage.put((byte) flag);
                stage.put((byte) 0);
                stage.putInt(rightIndex);
                stage.putLong(valueBits);
            }
        }
        // The final partial buffer is flushed before the trailer is checked, so a bad trailer
        // still throws after the records are on disk.
        if (stage.position() > 0) out.write(staging, 0, stage.position());

        // atEnd peeks one byte, so extra bytes after the trailer are rejected just as parse
        // rejects them.
        if (r.i32() != END_MAGIC) throw new FormatException("bad trailer");
        if (!r.atEnd()) throw new FormatException("trailing bytes after trailer");

        // Back-patch the tree-start table, the total node count and the record offset.
        ByteBuffer tail = ByteBuffer.allocate(4 * numTrees + 8).order(ByteOrder.LITTLE_ENDIAN);
        // The tail is the tree starts, then the total node count, then tableOffset. It is written
        // over the area reserved at start and ends before tableOffset.
        for (int v : treeStart) tail.putInt(v);
        tail.putInt((int) at);
        tail.putInt((int) tableOffset);
        out.seek(start);
        out.write(tail.array());
    }

    // Largest total node count whose byte offset (count * NODE_RECORD) still fits an int.
    private static final long MAX_NODES = 0x7FFFFFFL;

    /**
     * Writes the lowest byte first, matching LEInput.i32 and the LITTLE_ENDIAN buffers.
     */
    private static void writeInt(ByteArrayOutputStream b, int v) {
        b.write(v & 0xFF); b.write((v >>> 8) & 0xFF); b.write((v >>> 16) & 0xFF); b.write((v >>> 24) & 0xFF);
    }

    /**
     * A string is a u16 little-endian byte length followed by its UTF-8 bytes. An encoding longer
     * than 65535 bytes cannot be represented and is refused.
     */
    private static void writeString(ByteArrayOutputStream b, String s) throws IOException {
        byte[] enc = s.getBytes(StandardCharsets.UTF_8);
        if (enc.length > 0xFFFF) throw new FormatException("string too long");
        b.write(enc.length & 0xFF); b.write((enc.length >>> 8) & 0xFF);
        b.write(enc);
    }

    /** Minimal little-endian reader over a buffered stream that counts the bytes it has consumed. */
    private static final class LEInput {
        private final DataInputStream in;
        /**
         * open compares consumed against the stored tableOffset. i64 and string go through counted
         * calls so the total stays exact, while atEnd does not count its peeked byte.
         */
        long consumed;

        /**
         * readUnsignedByte throws EOFException at end of stream, and callers turn that into
         * FormatException.
         */
        LEInput(InputStream in) { this.in = new DataInputStream(new BufferedInputStream(in, 64 * 1024)); }
        int u8() throws IOException {
            consumed += 1; return in.readUnsignedByte();
        }
        /**
         * Reads two bytes, low first: 0x34 then 0x12 gives 0x1234.
         */
        int u16() throws IOException {
            int lo = in.readUnsignedByte(), hi = in.readUnsignedByte(); consumed += 2;
            return (hi << 8) | lo;
        }
        int i32() throws IOException {
            int b0 = in.readUnsignedByte(), b1 = in.readUnsignedByte(),
                b2 = in.readUnsignedByte(), b3 = in.readUnsignedByte();
            consumed += 4;
            // Shifting b3 by 24 can set the sign bit, so values above 0x7FFFFFFF come back
            // negative. Callers check signed ranges such as numTrees <= 0.
            return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
        }
        long i64() throws IOException {
            // Both halves are masked to unsigned before combining, so a negative low word cannot
            // fill the high half with ones.
            long lo = i32() & 0xFFFFFFFFL, hi = i32() & 0xFFFFFFFFL;
            return lo | (hi << 32);
        }
        String string() throws IOException {
            int len = u16();
            byte[] raw = new byte[len];
            // readFully either fills raw or throws EOFException, so consumed only advances for a
            // complete string.
            in.readFully(raw); consumed += len;
            return new String(raw, StandardCharsets.UTF_8);
        }
        boolean atEnd() throws IOException {
            // The mark allows one byte of lookahead. If a byte was read, reset pushes it back and
            // the stream position is unchanged.
            in.mark(1);
            int next = in.read();
            if (next == -1) return true;
            in.reset();
            return false;
        }
    }

    /** Memory-map a pre-built {@code .btn} node table; parses the header and checks the node records. */
    public static BTAIModel open(File file, String expectTarget, String expectBucket) throws IOException {
        // The header is read through a buffered stream over the same FileInputStream whose channel
        // is mapped later. map takes an absolute file offset, so the buffered read-ahead does not
        // affect the mapping.
        try (FileInputStream in = new FileInputStream(file)) {
            LEInput r = new LEInput(in);
            try {
                // These header checks repeat those of parse and convert, applied to the `.btn`
                // layout that convert writes.
                if (r.i32() != NODE_MAGIC) throw new FormatException("bad node table magic");
                int format = r.u16();
                if (format != NODE_FORMAT_VERSION) throw new FormatException("unsupported node table version " + format);

                int objective = r.u8();
                if (objective != OBJECTIVE_REGRESSION && objective != OBJECTIVE_MULTICLASS) {
                    throw new FormatException("unknown objective " + objective);
                }
                int numClasses = r.u8();
                if ((objective == OBJECTIVE_REGRESSION ? numClasses != 1 : numClasses < 2)) {
                    throw new FormatException("bad numClasses " + numClasses + " for objective " + objective);
                }
                String targetName = r.string();
                String bucketName = r.string();
                String sourceModel = r.string();
                if (expectTarget != null && !expectTarget.equals(targetName)) {
                    throw new FormatException("target mismatch: file says " + targetName + ", expected " + expectTarget);
                }
                if (expectBucket != null && !expectBucket.equals(bucketName)) {
                    throw new FormatException("bucket mismatch: file says " + bucketName + ", expected " + expectBucket);
                }

                int[] classLabels = new int[objective == OBJECTIVE_MULTICLASS ? numClasses : 0];
                for (int i = 0; i < classLabels.length; i++) classLabels[i] = r.i32();

                int numFeatures = r.u16();
                String[] featureNames = new String[numFeatures];
                for (int i = 0; i < numFeatures; i++) featureNames[i] = r.string();

                int numTrees = r.i32();
                // Each start entry needs 4 bytes of file, so this bound rejects a tree count that
                // cannot fit before treeStart is allocated.
                if (numTrees <= 0 || (long) numTrees * 4 > file.length()) {
                    throw new FormatException("bad numTrees " + numTrees);
                }
                if (objective == OBJECTIVE_MULTICLASS && numTrees % numClasses != 0) {
                    throw new FormatException("numTrees " + numTrees + " not divisible by numClasses " + numClasses);
                }
                int[] treeStart = new int[numTrees];
                for (int t = 0; t < numTrees; t++) treeStart[t] = r.i32();
                int totalNodes = r.i32();
                // The stored u32 is read as a signed int, so a value at or above 2^31 becomes
                // negative and fails the consumed comparison below.
                long tableOffset = r.i32();

                // Requires at least one node, records that begin at or after the end of the header
                // and table, and a region that ends exactly at end of file. For example,
                // tableOffset 72 with 10 nodes needs a file of exactly 232 bytes.
                if (totalNodes <= 0 || totalNodes > MAX_NODES || tableOffset < r.consumed
                    || file.length() != tableOffset + (long) totalNodes * NODE_RECORD) {
                    throw new FormatException("node table truncated");
                }
                // The mapping is read-only. Closing the stream at the end of the try block does
                // not invalidate it.
                MappedByteBuffer nodes = in.getChannel()
                    .map(FileChannel.MapMode.READ_ONLY, tableOffset, (long) totalNodes * NODE_RECORD);
                // The byte order is set here because checkNodes and evalMappedTree read getShort,
                // getInt and getDouble through this buffer.
                nodes.order(ByteOrder.LITTLE_ENDIAN);
                // Every record is checked once up front, so evalMappedTree can walk the table
                // without bounds or flag checks.
                checkNodes(nodes, treeStart, totalNodes, numFeatures);
                return new BTAIModel(objective, numClasses, targetName, bucketName, sourceModel,
                    classLabels, featureNames, nodes, treeStart);
            } catch (EOFException truncated) {
                throw new FormatException("node table truncated");
            }
        }
    }

    /** Checks the tree-start table and every mapped node record, as parse() does for the heap arrays. */
    private static void checkNodes(MappedByteBuffer b, int[] treeStart, int totalNodes, int numFeatures)
        throws FormatException {
        // Tree 0 must start at record 0 and each later start must exceed the one before. Every
        // tree therefore has at least one node, and trees are contiguous with no records skipped
        // or shared.
        if (treeStart[0] != 0) throw new FormatException("bad tree start 0");
        for (int t = 0; t < treeStart.length; t++) {
            int base = treeStart[t];
            // A tree ends where the next one begins, and the last tree ends at totalNodes.
            int end = t + 1 < treeStart.length ? treeStart[t + 1] : totalNodes;
            if (base < 0 || end <= base || end > totalNodes) {
                throw new FormatException("tree " + t + ": bad tree start " + base);
            }
            int nodeCount = end - base;
            for (int n = 0; n < nodeCount; n++) {
                // base + n is less than totalNodes, which is at most MAX_NODES, so this product
                // stays within int range.
                int at = (base + n) * NODE_RECORD;
                int flag = b.get(at + 2) & 0xFF;
                if ((flag & FLAG_RESERVED) != 0) {
                    throw new FormatException("tree " + t + " node " + n + ": reserved flag bits set");
                }
                if ((flag & FLAG_LEAF) != 0) {
                    if ((flag & FLAG_NAN_LEFT) != 0) {
                        throw new FormatException("tree " + t + " node " + n + ": nanGoesLeft set on a leaf");
                    }
                } else {
                    int feat = b.getShort(at) & 0xFFFF;
                    if (feat >= numFeatures) {
                        throw new FormatException("tree " + t + " node " + n + ": feature index " + feat + " out of range");
                    }
                    // Child ids are relative to the tree's first record, as convert writes them.
                    // Requiring rightId > n and rightId < nodeCount also guarantees that the
                    // implicit left child n + 1 exists.
                    int rightId = b.getInt(at + 4);
                    if (rightId <= n || rightId >= nodeCount) {
                        throw new FormatException("tree " + t + " node " + n + ": bad child id " + rightId);
                    }
                }
            }
        }
    }

    /** Reads the whole file into a byte array, e.g. for {@link #parse}. */
    static byte[] readAllBytes(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // The initial capacity is the file length clamped to between 64 and Integer.MAX_VALUE
            // − 8. The buffer still grows if more bytes arrive.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(64, Math.min(file.length(), Integer.MAX_VALUE - 8)));
            byte[] chunk = new byte[64 * 1024];
            int read;
            while ((read = in.read(chunk)) != -1) out.write(chunk, 0, read);
            return out.toByteArray();
        }
    }

    /**
     * Assemble a feature vector from a feature-name→value map, in the model's
     * column order. A missing entry is NaN, not 0, so it follows each split's
     * {@code nanGoesLeft} flag.
     */
    public double[] buildFeatureVector(Map<String, Double> features) {
        // Entries are placed by their position in featureNames. Map keys outside the schema are
        // ignored, and a key mapped to null counts as missing.
        double[] x = new double[featureNames.length];
        for (int i = 0; i < x.length; i++) {
            Double v = features.get(featureNames[i]);
            x[i] = v == null ? Double.NaN : v;
        }
        return x;
    }

    /** Regression prediction: the sum of all tree values. */
    public double predict(double[] x) {
        // Rejects a multiclass model rather than summing trees that belong to different classes.
        if (objective != OBJECTIVE_REGRESSION) {
            throw new IllegalStateException("predict() on a multiclass model");
        }
        double logSum = 0;
        // Three trees reaching leaves 0.5, −0.2 and 0.1 give 0.4. No base score or link function
        // is applied here.
        for (int t = 0; t < numTrees; t++) logSum += evalTree(t, x);
        return logSum;
    }

    /** Multiclass class probabilities, in {@link #classLabels} order (row-sum 1). */
    public double[] predictProbabilities(double[] x) {
        if (objective != OBJECTIVE_MULTICLASS) {
            throw new IllegalStateException("predictProbabilities() on a regression model");
        }
        double[] logits = new double[numClasses];
        // With 3 classes and 6 trees, trees 0 and 3 add to class 0, trees 1 and 4 to class 1, and
        // trees 2 and 5 to class 2.
        for (int t = 0; t < numTrees; t++) logits[t % numClasses] += evalTree(t, x);

        // Subtracting the largest logit keeps every exponent at or below 0, so exp cannot overflow
        // and denom is at least 1. Logits 1000 and 999 give terms 1 and about 0.368, so the
        // probabilities are about 0.731 and 0.269.
        double max = logits[0];
        for (int c = 1; c < numClasses; c++) if (logits[c] > max) max = logits[c];
        double[] probs = new double[numClasses];
        double denom = 0;
        for (int c = 0; c < numClasses; c++) {
            probs[c] = Math.exp(logits[c] - max);
            denom += probs[c];
        }
        for (int c = 0; c < numClasses; c++) probs[c] = probs[c] / denom;
        return probs;
    }

    /** Walk one tree to a leaf; return its value. Dispatches on the backing. */
    private double evalTree(int tree, double[] x) {
        // Exactly one backing is set, depending on which constructor built the model.
        if (nodes != null) return evalMappedTree(tree, x);

        byte[] tFlags = flags[tree];
        short[] tFeat = feature[tree];
        double[] tValue = value[tree];
        int[] tLeft = left[tree];
        int[] tRight = right[tree];

        int n = 0;
        // Every split's children have higher indices than the split itself, so this loop reaches a
        // leaf within nodeCount steps.
        while ((tFlags[n] & FLAG_LEAF) == 0) {
            // x must have an entry for every feature index used, as a vector from
            // buildFeatureVector does. Otherwise this read throws ArrayIndexOutOfBoundsException.
            double xv = x[tFeat[n]];
            // NaN is tested first and routed by the flag. Every other value, infinities included,
            // is compared with the threshold.
            boolean goLeft = Double.isNaN(xv)
                ? (tFlags[n] & FLAG_NAN_LEFT) != 0
                : xv <= tValue[n];
            n = goLeft ? tLeft[n] : tRight[n];
        }
        return tValue[n];
    }

    /**
     * The same walk over the mapped record table. A node's left child is the
     * next record ({@code n + 1}); the right child index is stored at byte 4
     * and the threshold or leaf value at byte 8.
     */
    private double evalMappedTree(int tree, double[] x) {
        MappedByteBuffer b = nodes;
        int base = treeStart[tree];
        int n = 0;
        while (true) {
            // The record index is the tree start plus the relative node index, and multiplying by
            // 16 gives the byte offset into the mapping.
            int at = (base + n) * NODE_RECORD;
            // get returns a signed byte, but checkNodes has ensured only the low two bits can be
            // set, so the sign never affects these tests.
            int flag = b.get(at + 2);
            if ((flag & FLAG_LEAF) != 0) return b.getDouble(at + 8);

            double xv = x[b.getShort(at) & 0xFFFF];
            boolean goLeft = Double.isNaN(xv)
                ? (flag & FLAG_NAN_LEFT) != 0
                : xv <= b.getDouble(at + 8);
            // The left child is always the next record, so it needs no lookup; only the right
            // index is read from the record.
            n = goLeft ? n + 1 : b.getInt(at + 4);
        }
    }

    /**
     * Masking turns the signed byte and short into unsigned values, 0–255 and 0–65535.
     */
    private static int u8(ByteBuffer b) { return b.get() & 0xFF; }
    private static int u16(ByteBuffer b) { return b.getShort() & 0xFFFF; }

    /**
     * The explicit check reports a short string as truncated before get would underflow.
     */
    private static String readString(ByteBuffer b) throws FormatException {
        int length = u16(b);
        if (b.remaining() < length) throw new FormatException("truncated string");
        byte[] raw = new byte[length];
        b.get(raw);
        return new String(raw, StandardCharsets.UTF_8);
    }

    // Little-endian reads directly from the backing byte[], used by the node loop in parse().
    private static int readInt(byte[] a, int at) {
        // Reads a little-endian int at a given offset, as LEInput.i32 does. The caller must
        // already have checked that four bytes are available.
        return (a[at] & 0xFF) | ((a[at + 1] & 0xFF) << 8) | ((a[at + 2] & 0xFF) << 16) | ((a[at + 3] & 0xFF) << 24);
    }

    private static long readLong(byte[] a, int at) {
        // The low word is masked so its sign bit cannot fill the upper 32 bits.
        return (readInt(a, at) & 0xFFFFFFFFL) | ((long) readInt(a, at + 4) << 32);
    }

    /** Thrown for any file that fails the structural checks. */
    public static final class FormatException extends IOException {
        /**
         * Extending IOException lets structural failures pass through the IOException signatures
         * of the stream and file methods. Callers can still catch it separately to tell a bad file
         * from an I/O error.
         */
        FormatException(String message) { super(message); }
    }
}
