/*
 * Package-private enum naming four error states: NO_RECORD, CITY_UNAVAILABLE, NET_ERROR and
 * NO_POI.
 */
package cn.briletia.martin.activity.checkpoint;

enum ErrorMode {
    NO_RECORD, CITY_UNAVAILABLE, NET_ERROR, NO_POI;
}
