// Stand-in for the Decoder.BASE64Encoder helper jar (a copy of sun.misc.BASE64Encoder).
// encodeBuffer gives Base64 in lines of 76 characters, each ended by a newline; Android's
// Base64.DEFAULT writes the same.
package Decoder;

import android.util.Base64;

public class BASE64Encoder {
	public String encodeBuffer(byte[] buffer) {
		return Base64.encodeToString(buffer, Base64.DEFAULT);
	}
}
