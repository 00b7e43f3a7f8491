/*
 * Changes only how an EditText displays its text: lowercase ASCII letters appear as uppercase
 * while the stored text stays unchanged.
 */
package com.fenrarix.utils;

import android.text.method.ReplacementTransformationMethod;

/**
 * 证件号码输入时小写字母显示为大写（如身份证末位x）
 */
public class EditTextMethod extends ReplacementTransformationMethod {

	@Override
	protected char[] getOriginal() {
		// The two arrays align by index, so the character at position i here shows as position i
		// of getReplacement.
		return "abcdefghijklmnopqrstuvwxyz".toCharArray();
	}

	@Override
	protected char[] getReplacement() {
		return "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	}
}
