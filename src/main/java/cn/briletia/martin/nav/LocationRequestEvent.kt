/*
 * Class with no fields, so only its type carries meaning.
 */
package cn.briletia.martin.nav

class LocationRequestEvent
