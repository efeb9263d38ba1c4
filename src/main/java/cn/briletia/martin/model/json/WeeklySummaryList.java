/*
 * Gives ArrayList of WeeklySummary its own named type, adding no members.
 */
package cn.briletia.martin.model.json;

import java.util.ArrayList;

public class WeeklySummaryList extends ArrayList<WeeklySummary>{
}
