/*
 * Wraps one Intent in a public field that can be reassigned.
 */
package cn.briletia.martin.nav;

import android.content.Intent;

public class IntentWrapper {
    public Intent intent;

    public IntentWrapper(Intent intent) { this.intent = intent; }
}
