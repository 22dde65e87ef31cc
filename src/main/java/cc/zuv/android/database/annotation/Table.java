/*
 * Runtime-visible class annotation naming the table that SmartRecord uses in place of one derived
 * from the class name.
 */
package cc.zuv.android.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实体对应的表名; 无此注解时表名为类全名('.' 换成 '_')
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
	String name();
}
