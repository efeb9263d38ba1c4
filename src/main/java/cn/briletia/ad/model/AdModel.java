/*
 * Declares an empty ad model class with no fields or methods.
 */
package cn.briletia.ad.model;

public class AdModel {
}
