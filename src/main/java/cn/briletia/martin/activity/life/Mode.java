/*
 * Two states of the vehicle screen: editing a saved vehicle, or adding one.
 */
package cn.briletia.martin.activity.life;

enum Mode {
    EDITMODE, ADDMODE;
}
