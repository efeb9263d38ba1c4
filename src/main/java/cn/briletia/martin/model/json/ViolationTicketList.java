/*
 * Gives ArrayList of ViolationTicket its own named type, adding no members.
 */
package cn.briletia.martin.model.json;

import java.util.ArrayList;

public class ViolationTicketList extends ArrayList<ViolationTicket>{
}
