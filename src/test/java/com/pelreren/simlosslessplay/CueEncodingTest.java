/*
 * Robolectric tests for cue text decoding. Shift_JIS, UTF-16LE and GB18030 bytes decode back to
 * the same line; AUTO's label names the encoding it fell back to; and tag text decodes with the
 * code page it carries.
 */
package com.pelreren.simlosslessplay;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CueEncodingTest {
	@Test
	public void decodesCueTextInTheChosenEncoding() throws Exception {
		String line = "TITLE \"夜に駆ける\"";
		assertEquals(line, CueEncoding.decode(line.getBytes("Shift_JIS"), CueEncoding.Shift_JIS));
		assertEquals(line, CueEncoding.decode(line.getBytes("UTF-16LE"), CueEncoding.UNICODE));
		assertEquals(line, CueEncoding.decode(line.getBytes("GB18030"), CueEncoding.GB));
	}

	@Test
	public void autoLabelNamesTheEncodingItFellBackTo() {
		Context context = RuntimeEnvironment.getApplication();
		// The override is state held on the enum constant, so finally clears it for later tests.
		CueEncoding.AUTO.setOverride(CueEncoding.BIG5);
		try {
			assertEquals(String.format("%s[%s]", context.getString(R.string.menu_cueencoding_Auto),
					context.getString(R.string.menu_cueencoding_BIG5)), CueEncoding.AUTO.getLabel(context));
			CueEncoding.UTF8.setOverride(CueEncoding.BIG5);
			// An override on a fixed encoding such as UTF8 leaves its label plain.
			assertEquals(context.getString(R.string.menu_cueencoding_UTF8), CueEncoding.UTF8.getLabel(context));
		} finally {
			CueEncoding.AUTO.setOverride(null);
		}
	}

	@Test
	public void tagTextIsDecodedWithTheCodePageItCarries() throws Exception {
		byte[] text = "夜に駆ける".getBytes("Shift_JIS");
		byte[] tag = new byte[text.length + 2];
		// The code page goes ahead of the text low byte first, 932 & 0xff and then 932 >> 8.
		tag[0] = (byte) (932 & 0xff);
		tag[1] = (byte) (932 >> 8);
		System.arraycopy(text, 0, tag, 2, text.length);
		assertEquals("夜に駆ける", Audiotag.getStringFromEncodeBytes(tag));
	}
}
