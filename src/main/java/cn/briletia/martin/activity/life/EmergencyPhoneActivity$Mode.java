/*
 * Modes for the emergency phone list: in NORMAL mode a tapped entry is dialed, and in the other
 * mode it is moved between groups.
 */
package cn.briletia.martin.activity.life;

enum EmergencyPhoneActivity$Mode {
    NORMAL,
    SOFT,
}
