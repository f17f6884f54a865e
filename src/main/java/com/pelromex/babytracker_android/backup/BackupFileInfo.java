/*
 * Describes one backup file by the name it is stored under. getInstance parses a name made of a
 * 36-character id, an underscore, a 22-character timestamp, an underscore, a URL-encoded device
 * name and ".btbk". getFileName builds the same form back from the fields. The timestamp is
 * written by pathStringForTime and read by timeFromPathString, so the two must stay exact
 * inverses. Instances sort newest first.
 */
package com.pelromex.babytracker_android.backup;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Locale;

public class BackupFileInfo implements Comparable<BackupFileInfo> {

    public String path;
    public String deviceID;
    public Date timestamp;
    public String deviceName;

    /**
     * Returns null for any name that fails a check. The path field is left unset on the returned
     * object.
     */
    public static BackupFileInfo getInstance(String path) {

        if (!path.endsWith(".btbk")) {
            return null;
        }

        // Only the part before the first dot is used. This works because the timestamp writes its
        // decimal point as 'D'.
        String[] splited = path.split("\\.");
        if ((splited == null) || (splited.length < 2)) {
            return null;
        }
        String fileName = splited[0];
        // 36 (gen ID) + 1 + 22 (timestamp) + 1
        // then more is the URL encoded device name
        if (fileName.length() < 60) {
            return null;
        }

        String[] components = fileName.split("_");
        if ((components == null) || components.length < 3) {
            return null;
        }

        String id = components[0];
        if (id.length() != 36) {
            return null;
        }

        String timestampPart = components[1];
        if (timestampPart.length() != 22) {
            return null;
        }
        Date timestamp = timeFromPathString(timestampPart);
        if (timestamp == null) {
            return null;
        }

        String name = components[2];

        BackupFileInfo info = null;
        try {
            String decoded = URLDecoder.decode(name, StandardCharsets.UTF_8.name());
            // If decoding throws, the raw encoded text is kept as the device name.
            name = decoded; // ignore failed decode
        } catch (Exception e) {
            // do nothing
        }
        info = new BackupFileInfo();
        info.deviceID = id;
        info.timestamp = timestamp;
        info.deviceName = name;

        return info;
    }

    public String getFileName() {
        // Used when encoding throws, for example on a null deviceName.
        String encodedName = "Unknown";
        try {
            String encoded = URLEncoder.encode(this.deviceName, StandardCharsets.UTF_8.name());
            encodedName = encoded; // ignore failed encode
        } catch (Exception e) {
            // do nothing
        }

        String ret = String.format("%s_%s_%s.%s", this.deviceID, this.pathStringForTime(this.timestamp),
                encodedName, "btbk");

        return ret;
    }

    private String pathStringForTime(Date time) {
        if (time == null) {
            return null;
        }
        // 22 digital, will valid for about 10^19 seconds, use 5 digital double,
        // will valid for about 10^17 seconds
        double longitude = time.getTime();
        // Milliseconds become seconds as a double, e.g. 1500000000123 ms gives 1500000000.123.
        longitude = longitude / 1000f;
        // The value is zero-padded to width 22 with five decimals, so 1500000000.123 gives
        // "0000001500000000.12300". Locale.US keeps the separator a dot whatever the device
        // locale.
        String ret = String.format(Locale.US, "%022.05f", longitude);
        // With 'D' in place of the dot, the name keeps a single dot before the extension, giving
        // "0000001500000000D12300".
        ret = ret.replace(".", "D");
        return ret;
    }

    private static Date timeFromPathString(String str) {
        if ((str == null) || (str.length() == 0)) {
            return null;
        }
        str = str.replace("D", ".");
        try {
            double f = Double.parseDouble(str);
            f *= 1000;
            // The cast drops any fraction of a millisecond left after scaling back up.
            long l = (long) f;
            return new Date(l);
        } catch (Exception e) {
            // do nothing;
        }

        return null;
    }

    @Override
    public int compareTo(BackupFileInfo other) {
        if ((this.timestamp == null) || (other == null) || (other.timestamp == null)) {
            return 0;
        }
        // The arguments are reversed so later timestamps sort first. A null timestamp on either
        // side counts as equal to anything.
        return other.timestamp.compareTo(this.timestamp);
    }
}
