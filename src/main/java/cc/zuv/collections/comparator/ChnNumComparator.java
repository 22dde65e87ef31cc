package cc.zuv.collections.comparator;

import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChnNumComparator implements Comparator<String> {

	private static final Logger logger = LoggerFactory.getLogger(ChnNumComparator.class);

	@Override
	public int compare(String o1, String o2) {
		// Null sorts first only when it is o1; two nulls give -1 both ways. The subtraction can
		// overflow for far-apart values.
		return (o1 == null) ? -1 : (o2 == null) ? 1 : (toInt(o1) - toInt(o2));
	}

	private int toInt(String o) {
		// Each Chinese digit becomes its ASCII digit before parsing, so "二三" reads as 23 and
		// "二〇" as 20; 十 counts as ten, so "十二" reads as 12 and "二十" as 20. Any other
		// character makes parseInt throw.
		return Integer.parseInt(o.replaceAll("^十", "1十").replaceAll("十$", "十0").replaceAll("十", "").replaceAll("[零〇]", "0").replaceAll("一", "1").replaceAll("二", "2").replaceAll("三", "3").replaceAll("四", "4").replaceAll("五", "5").replaceAll("六", "6").replaceAll("七", "7").replaceAll("八", "8").replaceAll("九", "9"));
	}
}
