/*
 * Gives a list of WeeklySummary objects its own concrete type, adding no members.
 */
package cn.briletia.martin.model.beans.life.onroad;

import java.util.ArrayList;

public class WeeklySummaryList extends ArrayList<WeeklySummary> {
}
