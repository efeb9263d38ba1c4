/*
 * Package-private enum listing eight map page kinds, from TICKET through STATION.
 */
package cn.briletia.martin.activity.checkpoint;

enum MapPage {
    TICKET, HOT_TICKET, HOT_CHECKPOINT, PARK, BANK, PETROL, CAMERA, STATION;
}
