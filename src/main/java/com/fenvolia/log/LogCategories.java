/*
 * A typed list of LogCategory entries, which the pager adapter keeps in tab order.
 */
package com.fenvolia.log;

import java.util.ArrayList;

public class LogCategories extends ArrayList<LogCategory> {

	private static final long serialVersionUID = 8415973461428281226L;

}
