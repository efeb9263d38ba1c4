/*
 * Makes the library's push receiver of the same name available under this package, adding no
 * behaviour.
 */
package cn.briletia.push.receiver;

public class MeizuPushReceiver extends org.android.agoo.mezu.MeizuPushReceiver {
}
