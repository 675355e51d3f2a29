/*
 * Saves the user by Java-serializing it, Base64-encoding the bytes and storing the text in private
 * shared preferences; load reverses these steps. An invalid user removes the stored one instead of
 * being written, and a failure in either direction is logged and treated as no user.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps the logged-in user across launches, so init can log it in again.
 */
public class UserStore {
    private static final String PREFS = "m4399_ope_user";
    private static final String KEY_USER = "user";

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    void save(UserInfo user) {
        if (!user.isValid()) {
            clear();
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(user);
            // Closing flushes the object stream's buffer into the byte array; reading the bytes
            // before that could give an incomplete record.
            out.close();
            // apply writes in the background, so the record may not be on disk yet when save
            // returns.
            prefs().edit().putString(KEY_USER, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            Logger.debug("cannot save user: %s", e);
        }
    }

    UserInfo load() {
        String text = prefs().getString(KEY_USER, null);
        if (text == null) {
            return null;
        }
        try {
            // Decoding must use the same NO_WRAP flag as save; corrupt text or a UserInfo class
            // changed since the save fails here and yields null.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            return (UserInfo) in.readObject();
        } catch (Exception e) {
            Logger.debug("cannot read the saved user: %s", e);
            return null;
        }
    }

    public void clear() {
        prefs().edit().remove(KEY_USER).apply();
    }
}
