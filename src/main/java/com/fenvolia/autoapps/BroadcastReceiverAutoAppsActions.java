/*
 * A plain ArrayList of actions with no added behaviour; the fixed serialVersionUID keeps its
 * serialized form stable.
 */
package com.fenvolia.autoapps;

import java.util.ArrayList;

public class BroadcastReceiverAutoAppsActions extends
		ArrayList<BroadcastReceiverAutoAppsAction> {

	private static final long serialVersionUID = -4711632390163756160L;

}
