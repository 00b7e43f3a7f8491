/*
 * 设备替身：NFC卡片工具的预付卡（见类注释），卡片数据在stubs/card/prepaid_cards.properties。
 */
package com.jc.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the NFC card tool's prepaid card (a device): answers the IsoDep commands of the tool's
 * application (SELECT, READ BINARY of the card number, INTERNAL AUTHENTICATE by a main card's 3DES key)
 * for the card whose number is the tag's id (BCD), from stubs/card/prepaid_cards.properties. Tests use it with
 * {@code @Config(shadows = PrepaidCard.class)} and tap a card with {@link #tap(String)}.
 */
@Implements(IsoDep.class)
public class PrepaidCard extends ShadowIsoDep {
	private static final String AID = "F04A43584E4643";
	private String number;
	private boolean selected;

	/** The intent that the system hands the screen when this card is held to the phone. */
	public static Intent tap(String number) {
		Tag tag = Tag.createMockTag(bytes(number), new int[] { 3 },
				new Bundle[] { new Bundle() }, 0L);
		return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
	}

	@Implementation
	protected void __constructor__(Tag tag) {
		number = hex(tag.getId());
	}

	@Implementation
	protected byte[] transceive(byte[] apdu) throws IOException {
		String cmd = hex(apdu);
		if (cmd.equals("00A4040007" + AID + "00")) {
			selected = true;
			return bytes("9000");
		}
		if (selected && cmd.equals("00B0950008")) {
			return bytes(number + "9000");
		}
		String key = cards().getProperty(number, "");
		if (selected && cmd.startsWith("00880000") && !key.isEmpty()) {
			byte[] block = Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF));
			block = Arrays.copyOf(block, (block.length / 8 + 1) * 8);
			block[apdu[4] & 0xFF] = (byte) 0x80;
			return bytes(hex(encrypt(key, block)) + "9000");
		}
		return bytes("6A82");
	}

	private static Properties cards() throws IOException {
		Properties cards = new Properties();
		InputStream in = new java.io.FileInputStream("stubs/card/prepaid_cards.properties");
		cards.load(in);
		in.close();
		return cards;
	}

	private static byte[] encrypt(String keyHex, byte[] block) throws IOException {
		byte[] k = Arrays.copyOf(bytes(keyHex), 24);
		System.arraycopy(k, 0, k, 16, 8);
		try {
			Cipher des = Cipher.getInstance("DESede/CBC/NoPadding");
			des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"), new IvParameterSpec(new byte[8]));
			return des.doFinal(block);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private static byte[] bytes(String hex) {
		return Arrays.copyOfRange(new BigInteger("10" + hex, 16).toByteArray(), 1, hex.length() / 2 + 1);
	}

	private static String hex(byte[] b) {
		return String.format("%0" + (b.length * 2) + "X", new BigInteger(1, b));
	}
}
