/*
 * Wraps one private SharedPreferences file for plain string reads and writes. It also reads back a
 * Java-serialized object stored as an uppercase hex string of the form toHex produces: getObject
 * reverses that encoding two characters at a time and deserializes the bytes.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Locale;

public final class PreferenceStore {
    public Context context = null;
    public String prefsName = null;

    public PreferenceStore(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
    }

    /**
     * Returns null when the key is absent, its value is empty, the text is not valid hex or the
     * bytes fail to deserialize, since any exception is printed and swallowed.
     */
    public final Object getObject(String key) {
        Object obj = null;
        try {

            SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            if (sp.contains(key)) {
                String str = sp.getString(key, "");
                if (!TextUtils.isEmpty(str)) {
                    // Upper-casing lets lowercase digits through, so "7f" and "7F" both decode.
                    String hex = str.toUpperCase(Locale.US).trim();
                    byte[] fromHex = null;
                    // Odd length, or a character outside 0-9 and A-F, leaves the array null; the
                    // stream constructor then throws, ending in a null result.
                    if (hex.length() % 2 != 0) {
                        fromHex = null;
                    } else {
                        fromHex = new byte[(hex.length() / 2)];
                        int i = 0;
                        while (i < hex.length()) {
                            int a, b, data;
                            char c = hex.charAt(i);
                            if (c >= '0' && c <= '9') {
                                a = (c - '0') * 16;
                            } else if (c < 'A' || c > 'F') {
                                fromHex = null;
                                break;
                            } else {
                                a = ((c - 'A') + 10) * 16;
                            }
                            c = hex.charAt(i + 1);
                            if (c >= '0' && c <= '9') {
                                b = c - '0';
                            } else if (c < 'A' || c > 'F') {
                                fromHex = null;
                                break;
                            } else {
                                b = (c - 'A') + 10;
                            }
                            // High digit times 16 plus low digit: "7F" gives 7*16 + 15 = 127, and
                            // "FF" gives 255, which the byte cast stores as -1.
                            data = a + b;
                            fromHex[i / 2] = (byte) data;
                            i += 2;
                        }
                    }

                    ByteArrayInputStream bis = new ByteArrayInputStream(fromHex);
                    ObjectInputStream ois = new ObjectInputStream(bis);
                    obj = ois.readObject();
                    ois.close();
                    bis.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public final void putString(String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // commit writes synchronously before returning.
        sp.edit().putString(key, value).commit();
    }

    public final String getString(String key, String defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    /**
     * Masks each byte with 255 to read it unsigned and pads one-digit values, so byte -1 becomes
     * "FF" and 10 becomes "0A". A null array gives null and an empty array gives an empty string.
     */
    public static String toHex(byte[] bArr) {
        String str = null;
        if (bArr == null) {
            str = null;
        } else if (bArr.length == 0) {
            str = "";
        } else {
            StringBuffer stringBuffer = new StringBuffer(bArr.length);
            for (int i = 0; i < bArr.length; i++) {
                String toHexString = Integer.toHexString(bArr[i] & 255);
                if (toHexString.length() < 2) {
                    stringBuffer.append(0);
                }
                stringBuffer.append(toHexString.toUpperCase(Locale.US));
            }
            str = stringBuffer.toString();
        }
        return str;
    }
}
