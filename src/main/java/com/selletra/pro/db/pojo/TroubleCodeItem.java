/*
 * Holds the diagnostic trouble codes for one car together with raw response text and a timestamp,
 * and can be rebuilt from a text dump. parseHeader cuts out the block between the first "*****\n"
 * marker and the next one, then hands each line to parseLine. parseLine picks a field by the
 * line's prefix and fills the error list, the raw strings, the time or the car id. Raw text is
 * kept with real CR/LF characters: the setters turn "<cr>"/"<lf>" markers back into them and the
 * escaped getters do the reverse, so a value survives a trip through a one-line form.
 */
package com.selletra.pro.db.pojo;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class TroubleCodeItem extends DbEntity {
    public static final String RAW_03 = "raw_03:";
    public static final String RAW_07 = "raw_07:";
    public static final String RAW_0A = "raw_0A:";
    public static final String CODE_NAMES = "code_names:";
    public static final String TIME = "time:";
    public static final String TYPE_E = "e";
    public static final String TYPE_P = "p";
    public static final String ECODES = "codes:";
    public static final String ACODES = "codes_a:";
    public static final String PCODES = "codes_p:";

    private List<Error> errors = new ArrayList<>();
    private String  raw03;
    private String  raw07;
    private long    time;
    /**
     * The no-argument constructor keeps this default of 1 unless a "carIdLocal:" line overrides
     * it.
     */
    private long    carId = 1;

    public TroubleCodeItem() {
        super();
    }

    public TroubleCodeItem(long id, CommonPojo common) {
        super(id, common);
        carId = common.getCarId();
    }

    public List<Error> getErrors() {
        return errors;
    }

    public String getRaw07() {
        return raw07;
    }

    public String getRaw03() {
        return raw03;
    }

    public String getRaw07Escaped() {
        return ( raw07 != null ? raw07.replaceAll("\r", "<cr>").replaceAll("\n", "<lf>") : null );
    }

    public String getRaw03Escaped() {
        return ( raw03 != null ? raw03.replaceAll("\r", "<cr>").replaceAll("\n", "<lf>") : null );
    }

    public long getTime() {
        return time;
    }

    public long getCarId() {
        return carId;
    }

    /**
     * Any RuntimeException discards the whole item and returns null. Causes include null output,
     * no closing separator (the end index falls below the start and substring throws), and a
     * non-numeric time or car id. For example, with "x*****\ntime:5\n*****\n" the start is 7 and
     * the end is 14, so the block is "time:5\n".
     */
    @Nullable
    public static TroubleCodeItem parseHeader(String output) {
        TroubleCodeItem troubleCodeItem;
        try {
            troubleCodeItem = new TroubleCodeItem();
            final String headerSeparator = "*****\n";
            int headerStartIndex = output.indexOf(headerSeparator) + headerSeparator.length();
            // The second indexOf runs on the tail that begins at the start index, so its offset is
            // added back to get an absolute position.
            int headerEndIndex = headerStartIndex + output.substring(headerStartIndex).indexOf(headerSeparator);
            String[] strings = output.substring(headerStartIndex, headerEndIndex).split("\n");
            for (String line : strings) {
                parseLine(line, troubleCodeItem);
            }
        } catch (RuntimeException e) {
            troubleCodeItem = null;
        }
        return troubleCodeItem;
    }

    @Override
    public String toString() {
        return "TroubleCodeItem{" +
                "raw03='" + getRaw03Escaped() + '\'' +
                ", raw07='" + getRaw07Escaped() + '\'' +
                ", errors=" + errors +
                ", time=" + time +
                ", common=" + super.getCommonPojo() +
                '}';
    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    public static class Error {
        private String type;
        private String code;

        public Error(String type, String code) {
            this.type = type;
            this.code = code;
        }

        public String getType() {
            return type;
        }

        public String getCode() {
            return code;
        }

        @Override
        public String toString() {
            return "Error{" +
                    "type='" + type + '\'' +
                    ", code='" + code + '\'' +
                    '}';
        }
    }

    /**
     * Matching is by prefix, and lines with any other prefix are ignored. "codes_p:" does not
     * start with "codes:", so the two code branches cannot shadow each other.
     */
    private static void parseLine(String token, TroubleCodeItem item) {
        if (token.startsWith(ECODES)) {
            String codes = token.substring(ECODES.length());
            for (String code : codes.split(",")) {
                // Empty entries from doubled or trailing commas are skipped, so
                // "codes:P0101,,P0300," yields two errors.
                if (!code.isEmpty()) {
                    item.errors.add(new Error(TYPE_E, code));
                }
            }
        } else if (token.startsWith(PCODES)) {
            String codes = token.substring(PCODES.length());
            for (String code : codes.split(",")) {
                if (!code.isEmpty()) {
                    item.errors.add(new Error(TYPE_P, code));
                }
            }
        } else if (token.startsWith(RAW_03)) {
            item.setRaw03(token.substring(RAW_03.length()));
        } else if (token.startsWith(RAW_07)) {
            item.setRaw07(token.substring(RAW_07.length()));
        } else if (token.startsWith(TIME)) {
            // A non-numeric value throws NumberFormatException, which parseHeader catches and
            // turns into a null result.
            item.time = Long.parseLong(token.substring(TIME.length()));
        } else if (token.startsWith("carIdLocal:")) {
            item.carId = Long.parseLong(token.substring("carIdLocal:".length()));
        }
    }

    /**
     * Decodes the "<cr>"/"<lf>" markers back into control characters; null is stored as null.
     */
    public void setRaw03(String raw03) {
        this.raw03 =( raw03 != null ? raw03.replaceAll("<cr>", "\r").replaceAll("<lf>", "\n") : raw03);
    }

    public void setRaw07(String raw07) {
        this.raw07 = (raw07 != null ? raw07.replaceAll("<cr>", "\r").replaceAll("<lf>", "\n") : raw07);
    }

    public void setErrors(List<Error> errors) {
        this.errors = errors;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
