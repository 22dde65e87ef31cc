package cc.zuv.collections.comparator;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ChnNumComparatorTest {

	/** Chinese numerals with 十 and 〇 sort by their value. */
	@Test
	public void tenAndZeroSortByValue() {
		List<String> nums = Arrays.asList("二十三", "十", "二〇", "十二", "九");
		nums.sort(new ChnNumComparator());
		assertEquals(Arrays.asList("九", "十", "十二", "二〇", "二十三"), nums);
	}
}
