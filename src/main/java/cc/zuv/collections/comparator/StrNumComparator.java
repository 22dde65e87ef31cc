/*
 * Orders decimal strings ascending by parsing each with Integer.parseInt and subtracting; a null
 * first argument sorts first, and otherwise a null second one sorts last.
 */
package cc.zuv.collections.comparator;

import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StrNumComparator implements Comparator<String> {

	private static final Logger logger = LoggerFactory.getLogger(StrNumComparator.class);

	@Override
	public int compare(String o1, String o2) {
		return (o1 == null) ? -1 : (o2 == null) ? 1 : (toInt(o1) - toInt(o2));
	}

	private int toInt(String o) {
		// Text that is not a plain int, such as "12a", makes parseInt throw NumberFormatException
		// out of compare.
		return Integer.parseInt(o);
	}
}
