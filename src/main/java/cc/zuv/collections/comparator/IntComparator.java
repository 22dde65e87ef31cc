/*
 * Orders Integers ascending by subtracting their int values; a null first argument sorts first,
 * and otherwise a null second argument sorts last.
 */
package cc.zuv.collections.comparator;

import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntComparator implements Comparator<Integer> {

	private static final Logger logger = LoggerFactory.getLogger(IntComparator.class);

	@Override
	public int compare(Integer o1, Integer o2) {
		return (o1 == null) ? -1 : (o2 == null) ? 1 : (o1.intValue() - o2.intValue());
	}

}
