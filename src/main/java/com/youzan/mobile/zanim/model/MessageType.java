/*
 * Collects the string tags naming message kinds; each is a compile-time constant, so callers can
 * use it in switch case labels as well as in equality checks.
 */
package com.youzan.mobile.zanim.model;

public final class MessageType {

  /**
   * The constructor is private, so this is the only object ever built, and it carries no state
   * because every tag is static.
   */
  public static final MessageType INSTANCE = new MessageType();

  public static final String MUSIC = "music";
  public static final String VIDEO = "video";
  public static final String VOICE = "voice";
  public static final String SCAN = "scan";
  public static final String IMAGE = "image";
  public static final String TEXT = "text";
  public static final String EVENT = "event";
  public static final String LINK = "link";
  public static final String LOCATION = "location";
  public static final String NOTICE = "notice";
  public static final String GOODS_TO_SEND = "goods_to_send";
  public static final String ORDER_DETAIL = "order_detail";
  public static final String PRODUCT_DETAIL = "product_detail";
  public static final String CARD = "card";
  public static final String NEWS = "news";
  /**
   * The value differs from the field name, so build no tag from the name.
   */
  public static final String MINI_PROGRAM = "miniprogrampage";
  public static final String QRCODE = "qrcode";
  public static final String MULTICARD = "multicard";
  public static final String PERSIST_NOTICE = "persistnotice";
  /**
   * This value is camelCase, and String equality is case-sensitive, so it must be matched exactly.
   */
  public static final String SOCKET_PUSH = "socketPush";
  public static final String NOTIFICATION = "notification";

  private MessageType() {

  }
}
