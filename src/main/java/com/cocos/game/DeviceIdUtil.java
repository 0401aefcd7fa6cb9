/*
 * Device facts for the script: the Android id, the current locale, the advertising id (answered
 * later on its callbackId, since it may not be read on the main thread), clipboard copy and paste,
 * and parseJson, which turns JSON text into the matching org.json value.
 */
package com.cocos.game;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONException;
import org.json.JSONTokener;

public class DeviceIdUtil {
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getCurrentLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).toLanguageTag();
    }

    public static void getGAID(final Context context, final int callbackId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String gaid = "";
                try {
                    gaid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    ChannelSDK.showResult("getGAID failed: " + e);
                }
                ChannelSDK.CallBackOnGl(callbackId, gaid);
            }
        }).start();
    }

    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static String pasteText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }

    /** The JSONObject, JSONArray, String, Number or Boolean the text holds; null for null or invalid text. */
    public static Object parseJson(String text) {
        if (text == null) {
            return null;
        }
        try {
            JSONTokener tokener = new JSONTokener(text);
            Object value = tokener.nextValue();
            return tokener.nextClean() == 0 ? value : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
