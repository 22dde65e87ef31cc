/*
 * Declares an empty class with no fields or methods.
 */
package cc.zuv.beanutils;

public class AnnotationUtils {
}
