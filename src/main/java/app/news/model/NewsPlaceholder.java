/*
 * Declares no fields or methods, and no constructor beyond the implicit default.
 */
package app.news.model;

public class NewsPlaceholder {

}
