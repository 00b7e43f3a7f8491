/*
 * Keeps a most-recent list of up to five bank cards in preferences, each card held as four string
 * entries card_i_num, _name, _bank and _code for slot i from 1 to 5, with a separate Editcard_ set
 * kept the same way. The get methods read slots from 1 upward and stop at the first slot whose num
 * is empty. The save methods call them first, so the list size decides where a new card goes, and
 * cards match on num alone. Bank codes are turned into names or icon strings by position in
 * parallel string-array resources.
 */
package com.fenrarix.utils;

import android.content.Context;

import com.jaldavan.ybboem55.R;
import com.fenrarix.internet.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankListChange {

    /**
     * Updates the card in place when its num is already stored, otherwise appends it after the
     * last filled slot; with five cards stored, the oldest in slot 1 is dropped.
     */
    public static void saveCard(Context context,Map<String, String> map) {
		List<Map<String, String>> list = getCard(context);
		boolean isNewCard = true;
		if (list != null && list.size() > 0) {
			// Slots are 1-based while the list is 0-based, hence i - 1; num is not rewritten
			// because it is the match key.
			for (int i = 1; i <= list.size(); i++) {
				if (list.get(i - 1).get("num").equals(map.get("num"))) {
					String name = "card_" + i + "_name";
					String bank = "card_" + i + "_bank";
					String code = "card_" + i + "_code";
					PreferencesUtils.putString(context, name, map.get("name"));
					PreferencesUtils.putString(context, bank, map.get("bank"));
					PreferencesUtils.putString(context, code, map.get("code"));
					isNewCard = false;
					break;
				}
			}
		}
		if (isNewCard) {
			if (list != null && list.size() != 0) {
				// Full list: each slot takes the next slot's values, going upward so that slot i+1
				// is read before it is overwritten. With cards A to E stored and F saved, the
				// slots become B, C, D, E, F and A is lost.
				if (list.size() == 5) {
					for (int i = 1; i < 5; i++) {
                        PreferencesUtils.putString(context, "card_" + i + "_num",
                                PreferencesUtils.getString(context, "card_" + (i + 1) + "_num", ""));
                        PreferencesUtils.putString(context, "card_" + i + "_name",
                                PreferencesUtils.getString(context, "card_" + (i + 1) + "_name", ""));
                        PreferencesUtils.putString(context, "card_" + i + "_bank",
                                PreferencesUtils.getString(context, "card_" + (i + 1) + "_bank", ""));
                        PreferencesUtils.putString(context, "card_" + i + "_code",
                                PreferencesUtils.getString(context, "card_" + (i + 1) + "_code", ""));
					}
                    PreferencesUtils.putString(context, "card_5_num", map.get("num"));
                    PreferencesUtils.putString(context, "card_5_name", map.get("name"));
                    PreferencesUtils.putString(context, "card_5_bank", map.get("bank"));
                    PreferencesUtils.putString(context, "card_5_code", map.get("code"));
				} else {
                    // Size 2 means slots 1 and 2 are filled, so the card goes into slot 3. Because
                    // getCard stops at the first empty num, this index is the first empty slot it
                    // met.
                    PreferencesUtils.putString(context, "card_" + (list.size() + 1) + "_num", map.get("num"));
                    PreferencesUtils.putString(context, "card_" + (list.size() + 1) + "_name", map.get("name"));
                    PreferencesUtils.putString(context, "card_" + (list.size() + 1) + "_bank", map.get("bank"));
                    PreferencesUtils.putString(context, "card_" + (list.size() + 1) + "_code", map.get("code"));
				}
			} else {
                // Empty list: slot 1 is written even if later slots still hold values, since
                // getCard did not read past the empty slot 1.
                PreferencesUtils.putString(context, "card_1_num", map.get("num"));
                PreferencesUtils.putString(context, "card_1_name", map.get("name"));
                PreferencesUtils.putString(context, "card_1_bank", map.get("bank"));
                PreferencesUtils.putString(context, "card_1_code", map.get("code"));
			}
		}
	}
    /**
     * Builds a fresh map for each filled slot; an empty num ends the scan, so a card stored after
     * a gap is not returned. Returns an empty list, not null, when slot 1 is empty.
     */
    public static List<Map<String, String>> getCard(Context context) {
        Map<String, String> map = null;
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (int i = 1; i <= 5; i++) {
            String num = "card_" + i + "_num";
            String name = "card_" + i + "_name";
            String bank = "card_" + i + "_bank";
            String code = "card_" + i + "_code";
            if (!StringUtils.isEmpty(PreferencesUtils.getString(context, num, ""))) {
                map = new HashMap<String, String>();
                map.put("num", PreferencesUtils.getString(context, num, ""));
                map.put("name", PreferencesUtils.getString(context, name, ""));
                map.put("bank", PreferencesUtils.getString(context, bank, ""));
                map.put("code", PreferencesUtils.getString(context, code, ""));
                list.add(map);
            } else {
                break;
            }
        }
        return list;
    }
	/**
	 * Looks up the code in bank_code and returns the bank_name entry at the same index, so both
	 * arrays must stay in the same order; the first match wins, and an unknown or null code gives
	 * an empty string.
	 */
	public static String getname(Context context,String code) {
		String[] names = context.getResources().getStringArray(R.array.bank_name);
		String[] codes = context.getResources().getStringArray(R.array.bank_code);
		for (int i = 0; i < codes.length; i++) {
			if (codes[i].equals(code)) {
				return names[i];
			}
		}
		return "";
	}
	
	
	/**
	 * Same reading as getCard, but over the Editcard_ keys, which are kept apart from the card_
	 * entries.
	 */
	public static List<Map<String, String>> getEditCard(Context context) {
		Map<String, String> map = null;
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 1; i <= 5; i++) {
			String num = "Editcard_" + i + "_num";	
			String name = "Editcard_" + i + "_name";
			String bank = "Editcard_" + i + "_bank";
			String code = "Editcard_" + i + "_code";
			if (!StringUtils.isEmpty(PreferencesUtils.getString(context, num, ""))) {
				map = new HashMap<String, String>();
				map.put("num", PreferencesUtils.getString(context, num, ""));
				map.put("name", PreferencesUtils.getString(context, name, ""));
				map.put("bank", PreferencesUtils.getString(context, bank, ""));
				map.put("code", PreferencesUtils.getString(context, code, ""));
				list.add(map);
			} else {
				break;
			}
		}
		return list;
	}
	
	/**
	 * Same placement as saveCard on the Editcard_ keys, except that the match loop does not stop
	 * at the first hit, so every slot holding the same num gets the new name, bank and code.
	 */
	public static void saveEditCard(Context context,Map<String, String> map) {
		List<Map<String, String>> list = getEditCard(context);
		boolean isNewCard = true;
		if (list != null && list.size() > 0) {
			for (int i = 1; i <= list.size(); i++) {
				if (list.get(i - 1).get("num").equals(map.get("num"))) {
					String name = "Editcard_" + i + "_name";
					String bank = "Editcard_" + i + "_bank";
					String code = "Editcard_" + i + "_code";
					PreferencesUtils.putString(context, name, map.get("name"));
					PreferencesUtils.putString(context, bank, map.get("bank"));
					PreferencesUtils.putString(context, code, map.get("code"));
					isNewCard = false;
				}
			}
		}
		if (isNewCard) {
			if (list != null && list.size() != 0) {
				if (list.size() == 5) {
					for (int i = 1; i < 5; i++) {
                        PreferencesUtils.putString(context, "Editcard_" + i + "_num",
                                PreferencesUtils.getString(context, "Editcard_" + (i + 1) + "_num", ""));
                        PreferencesUtils.putString(context, "Editcard_" + i + "_name",
                                PreferencesUtils.getString(context, "Editcard_" + (i + 1) + "_name", ""));
                        PreferencesUtils.putString(context, "Editcard_" + i + "_bank",
                                PreferencesUtils.getString(context, "Editcard_" + (i + 1) + "_bank", ""));
                        PreferencesUtils.putString(context, "Editcard_" + i + "_code",
                                PreferencesUtils.getString(context, "Editcard_" + (i + 1) + "_code", ""));
					}
                    PreferencesUtils.putString(context, "Editcard_5_num", map.get("num"));
                    PreferencesUtils.putString(context, "Editcard_5_name", map.get("name"));
                    PreferencesUtils.putString(context, "Editcard_5_bank", map.get("bank"));
                    PreferencesUtils.putString(context, "Editcard_5_code", map.get("code"));
				} else {
                    PreferencesUtils.putString(context, "Editcard_" + (list.size() + 1) + "_num", map.get("num"));
                    PreferencesUtils.putString(context, "Editcard_" + (list.size() + 1) + "_name", map.get("name"));
                    PreferencesUtils.putString(context, "Editcard_" + (list.size() + 1) + "_bank", map.get("bank"));
                    PreferencesUtils.putString(context, "Editcard_" + (list.size() + 1) + "_code", map.get("code"));
				}
			} else {
                PreferencesUtils.putString(context, "Editcard_1_num", map.get("num"));
                PreferencesUtils.putString(context, "Editcard_1_name", map.get("name"));
                PreferencesUtils.putString(context, "Editcard_1_bank", map.get("bank"));
                PreferencesUtils.putString(context, "Editcard_1_code", map.get("code"));
			}
		}
	}
	/**
	 * Same lookup as getname, but returns the bank_icon entry at the code's index, so bank_icon
	 * must stay aligned with bank_code.
	 */
	public static String getBankIcon(Context context,String code) {
		String[] codes = context.getResources().getStringArray(R.array.bank_code);
		String[] banks = context.getResources().getStringArray(R.array.bank_icon);
		for (int i = 0; i < codes.length; i++) {
			if (codes[i].equals(code)) {
				return banks[i];
			}
		}
		return "";
	}
}
