// Stand-in for the messaging UI kit's PinYin (com.netease.nim.uikit.contact.core.query): the kit loads its
// pinyin table for contact search here; nothing in this app searches contacts, so init only records the
// context and validate reports whether init ran.
package com.netease.nim.uikit.contact.core.query;

import android.content.Context;

public class PinYin {
    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static boolean validate() {
        return context != null;
    }
}
