/*
 * Maps the selectable cue-sheet text encodings to label string resources and to Java charset
 * names, and turns raw bytes into text. detectDefault picks a constant from the default Locale,
 * and decode converts a byte range with the charset of the given constant. Only AUTO keeps an
 * override, which getLabel shows in brackets after its own label. Enum constants are single shared
 * instances, so that override is shared state for every caller in the process.
 */
package com.pelreren.simlosslessplay;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public enum CueEncoding {
    AUTO(R.string.menu_cueencoding_Auto, false),
    GB(R.string.menu_cueencoding_GB, true),
    BIG5(R.string.menu_cueencoding_BIG5, true),
    Shift_JIS(R.string.menu_cueencoding_Shift_JIS, true),
    EUCKR(R.string.menu_cueencoding_EUCKR, true),
    ISO8859(R.string.menu_cueencoding_ISO8859, true),
    UTF8(R.string.menu_cueencoding_UTF8, false),
    UNICODE(R.string.menu_cueencoding_UNICODE, false),
    UNICODEBE(R.string.menu_cueencoding_UNICODEBE, false),
    ;
    private CueEncoding override = null;
    private int labelResId;

    /**
     * Returns 0 when the index is outside values(); for example, -1 or values().length both give 0
     * rather than throwing.
     */
    public static int labelResIdOf(int i) {
        CueEncoding ce = ((i >= 0 && i < values().length) ? values()[i] : null);
        return ce != null ? ce.labelResId : 0;
    }

    CueEncoding(int l, boolean r) {
        labelResId = l;
    }

    /**
     * Uses Locale.equals, so language, country and any variant must match exactly; zh_HK, for
     * example, matches none of these checks and falls through to ISO8859.
     */
    public static CueEncoding detectDefault() {
        final Locale locale = Locale.getDefault();
        if (locale.equals(Locale.SIMPLIFIED_CHINESE)
                || locale.equals(Locale.CHINA)
                || locale.equals(Locale.CHINESE)
                || locale.equals(Locale.PRC)) {
            return GB;
        }
        if (locale.equals(Locale.TRADITIONAL_CHINESE)
                || locale.equals(Locale.TAIWAN)) {
            return BIG5;
        }

        if (locale.equals(Locale.JAPANESE)
                || locale.equals(Locale.JAPAN)) {
            return Shift_JIS;
        }
        if (locale.equals(Locale.KOREAN)
                || locale.equals(Locale.KOREA)) {
            return EUCKR;
        }
        return ISO8859;
    }

    /**
     * Decodes the whole array; a null buffer throws NullPointerException on buffer.length before
     * any decoding happens.
     */
    public static String decode(final byte[] buffer, final CueEncoding e) {
        return decode(buffer, 0, buffer.length, e);
    }

    /**
     * Only UnsupportedEncodingException is caught, and it yields an empty string. An offset or
     * length outside lineBuffer still throws from the String constructor, and a null e throws from
     * the switch.
     */
    public static String decode
            (final byte[] lineBuffer, final int offset, final int length, final CueEncoding e) {
        try {
            switch (e) {
                case ISO8859:
                    return new String(
                            lineBuffer, offset, length, "ISO-8859-1");
                case GB: {
                    String s = "";
                    // e1 is set only when GB18030 is unsupported. Once it is set, both the GBK and
                    // the GB2312 attempts run and the last one that succeeds fills s. If all three
                    // fail, the empty string is returned.
                    boolean e1 = false;
                    try {
                        s = new String(
                                lineBuffer, offset, length, "GB18030");
                    } catch (UnsupportedEncodingException e2) {
                        e2.printStackTrace();
                        e1 = true;
                    }
                    if (e1) {//cue文件可能采用的是GBK编码
                        try {
                            s = new String(
                                    lineBuffer, offset, length,
                                    "GBK");
                        } catch (UnsupportedEncodingException e2) {
                            e2.printStackTrace();
                        }
                    }
                    if (e1) {//cue文件可能采用的是GB2312编码
                        try {
                            s = new String(
                                    lineBuffer, offset, length, "GB2312");
                        } catch (UnsupportedEncodingException e2) {
                            e2.printStackTrace();
                        }
                    }
                    return s;
                }
                case BIG5:
                    return new String(
                            lineBuffer, offset, length, "BIG5");
                case Shift_JIS:
                    return new String(lineBuffer, offset, length, "Shift_JIS");
                case EUCKR:
                    return new String(lineBuffer, offset, length, "EUCKR");
                case UTF8:
                    return new String(lineBuffer, offset, length, "UTF-8");
                case UNICODE:
                    return new String(
                            lineBuffer, offset, length, "UTF-16LE");
                case UNICODEBE:
                    return new String(
                            lineBuffer, offset, length, "UTF-16BE");
                // AUTO lands here and decodes as ISO-8859-1. Its override is not consulted in
                // decode.
                default:
                    //AUTO
                    return new String(
                            lineBuffer, offset, length, "ISO-8859-1");
            }
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
            return "";
        }
    }

    public CueEncoding getOverride() {
        return override;
    }

    /**
     * For AUTO with a non-AUTO override, the text becomes "label[overrideLabel]", built from both
     * labels. The nested getLabel call cannot recurse further, because the override is never AUTO
     * on that path.
     */
    public String getLabel(Context c) {
        String l = c.getString(labelResId);
        if (labelResId == R.string.menu_cueencoding_Auto) {
            final CueEncoding defDiff = this.override;
            if (defDiff != null &&
                    defDiff.labelResId != R.string.menu_cueencoding_Auto) {
                l = String.format("%s[%s]", l, defDiff.getLabel(c));
            }
        }
        return l;
    }

    /**
     * Does nothing on any constant other than AUTO. Passing null clears the override.
     */
    public void setOverride(CueEncoding e) {
        if (labelResId == R.string.menu_cueencoding_Auto) {
            override = e;
        }
    }

    public int getLabelResId() {
        return labelResId;
    }
}
