/*
 * Reads and writes JavaBeans properties, reads and writes fields, and calls methods and
 * constructors through reflection, plus a few routines that only log a class's members. The
 * property path runs from describe, populate and copyProperties through isReadable/isWritable and
 * getPropertyDescriptor to getPropertyDescriptors (java.beans.Introspector), then through
 * getAccessibleMethod to the private invokeMethod. The varargs invokers for instance methods and
 * constructors pick declared parameter types from the runtime arguments with pickParameterTypes,
 * then hand off to overloads that need exact public signatures. Apart from the logger and two
 * zero-length arrays there is no shared state. Most failures become ZuvException, but argument
 * mismatches reported by Method.invoke pass through as IllegalArgumentException.
 */
package cc.zuv.beanutils;

import cc.zuv.ZuvException;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bean工具类
 * 
 */
public class BeanUtils
{
    private final static Logger logger = LoggerFactory.getLogger(BeanUtils.class);
    
    /**
     * Used in place of a null parameter-type array. A zero-length array has no elements to change,
     * so one instance serves every call; EMPTY_OBJECT_ARRAY does the same for null argument
     * arrays.
     */
    public static final Class[] EMPTY_CLASS_PARAMETERS = new Class[0];
    
    public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
    
    /**
     * Builds the same map as describe, but turns each value into text with String.valueOf.
     * Introspector.getBeanInfo without a stop class also reports getClass(), so the map always has
     * a "class" entry such as "class com.example.User".
     */
    public static Map<String, String> describe_string(Object bean) {
        Map<String, String> result = new HashMap<>();
        PropertyDescriptor[] descriptors = getPropertyDescriptors(bean.getClass());
        for (PropertyDescriptor descriptor : descriptors) {
            String name = descriptor.getName();
            if (isReadable(bean, name)) {
                // String.valueOf turns a null property value into the four-letter text "null", not
                // a null map value.
                result.put(name, String.valueOf(getSimpleProperty(bean, name)));
            }
        }
        return result;
    }
    
    /**
     * 获取Bean的属性
     */
    public static Map<String, Object> describe(Object bean) {
        Map<String, Object> result = new HashMap<>();
        // Values are stored as the getters return them, with no copying or conversion. The "class"
        // entry holds the bean's Class object.
        PropertyDescriptor[] descriptors = getPropertyDescriptors(bean.getClass());
        for (PropertyDescriptor descriptor : descriptors) {
            String name = descriptor.getName();
            // isReadable and getSimpleProperty each look the descriptor up again by name with a
            // linear scan, so a bean with n properties costs about n squared name comparisons.
            if (isReadable(bean, name)) {
                result.put(name, getSimpleProperty(bean, name));
            }
        }
        return result;
    }
    
    /**
     * 设置Bean的属性
     */
    public static void populate(Object bean, Map<String, Object> properties) {
        // A null bean or a null map is a silent no-op, not an error.
        if ((bean == null) || (properties == null)) {
            return;
        }
        Set<Map.Entry<String, Object>> entries = properties.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            String name = entry.getKey();
            if (name != null) {
                // Names the bean lacks, read-only properties and non-public setters are skipped
                // without notice. Values are passed as they are: a String "12" for an int setter
                // makes Method.invoke throw IllegalArgumentException, and that escapes through
                // setSimpleProperty unchanged.
                if (isWritable(bean, name)) {
                    setSimpleProperty(bean, name, entry.getValue());
                }
            }
        }
    }
    
    /**
     * Copy实体
     */ 
    public static void copyProperties(Object src, Object dst) {
        // Walks the source's properties, so names only the destination has are never touched. A
        // null src fails at getClass() with NullPointerException.
        PropertyDescriptor[] srcdescs = getPropertyDescriptors(src.getClass());
        for (PropertyDescriptor srcdesc : srcdescs) {
            String name = srcdesc.getName();
            // The "class" property is readable on every source but has no setter, so isWritable
            // drops it. Values are not converted, so same-named properties of different types end
            // in IllegalArgumentException from the setter call.
            if (isReadable(src, name) && isWritable(dst, name)) {
                Object value = getSimpleProperty(src, name);
                setSimpleProperty(dst, name, value);
            }
        }
    }
    
    /**
     * Method Write
     */
    
    public static void setSimpleProperty(Object bean, String name, Object value) {
        if (bean == null) {
            throw new ZuvException("No bean specified");
        }
        if (name == null) {
            throw new ZuvException("No name specified for bean class '" + bean.getClass() + "'");
        }
        
        // Obtain the property descriptor for the specified property
        PropertyDescriptor descriptor = getPropertyDescriptor(bean, name);
        if (descriptor == null) {
            throw new ZuvException("Unknown property '" + name + "' on class '" + bean.getClass() + "'");
        }
        
        // Invoke the setter method
        Method method = getAccessibleMethod(bean.getClass(), descriptor.getWriteMethod());
        if (method == null) {
            // The second lookup passes the superclass as the class to test; if that class is
            // public, getAccessibleMethod returns the original Method unchanged.
            method = getAccessibleMethod(bean.getClass().getSuperclass(), descriptor.getWriteMethod());
            if (method == null) {
                throw new ZuvException("Property '" + name + "' has no setter method in class '" + bean.getClass() + "'");
            }
        }
        
        // A setter takes exactly one argument. A null value is fine for a reference type, but for
        // a primitive parameter Method.invoke rejects it and IllegalArgumentException comes back
        // out.
        Object values[] = new Object[1];
        values[0] = value;
        
        try {
            // Only the message names the property and class; IllegalArgumentException from the
            // private invokeMethod is not caught here and reaches the caller as is.
            invokeMethod(method, bean, values);
        } catch (IllegalAccessException e) {
            throw new ZuvException("Illegal argument '" + name + "' on class '" + bean.getClass() + "'");
        } catch (InvocationTargetException e) {
            throw new ZuvException("Invoke target error '" + name + "' on class '" + bean.getClass() + "'");
        }
    }
    
    /**
     * Method Read
     */
    public static Object getSimpleProperty(Object bean, String name) {
        if (bean == null) {
            throw new ZuvException("No bean specified");
        }
        if (name == null) {
            throw new ZuvException("No name specified for bean class '" + bean.getClass() + "'");
        }
        
        // Obtain the property descriptor for the specified property
        PropertyDescriptor descriptor = getPropertyDescriptor(bean, name);
        if (descriptor == null) {
            throw new ZuvException("Unknown property '" + name + "' on class '" + bean.getClass() + "'");
        }
        
        // Invoke the getter method
        Method method = getAccessibleMethod(bean.getClass(), descriptor.getReadMethod());
        if (method == null) {
            method = getAccessibleMethod(bean.getClass().getSuperclass(), descriptor.getReadMethod());
            if (method == null) {
                throw new ZuvException("Property '" + name + "' has no getter method in class '" + bean.getClass() + "'");
            }
        }
        
        try {
            // Getters take no arguments, so the shared empty array is passed. A primitive result
            // comes back boxed, e.g. an int getter returning 5 yields Integer 5.
            return (invokeMethod(method, bean, EMPTY_OBJECT_ARRAY));
        } catch (IllegalAccessException e) {
            throw new ZuvException("Illegal argument '" + name + "' on class '" + bean.getClass() + "'");
        } catch (InvocationTargetException e) {
            throw new ZuvException("Invoke target error '" + name + "' on class '" + bean.getClass() + "'");
        }
    }
    
    /**
     * 执行Bean的方法
     */
    private static Object invokeMethod(Method method, Object bean, Object[] args) throws IllegalAccessException, InvocationTargetException {
        
        if (bean == null) {
            throw new IllegalArgumentException("No bean specified - this should have been checked before reaching this method");
        }
        
        // Method.invoke accepts an empty array for a no-argument method; the shared array stands
        // in for a null args value.
        Object[] os = args == null ? BeanUtils.EMPTY_OBJECT_ARRAY : args;
        
        try {
            return method.invoke(bean, os);
        } catch (NullPointerException | IllegalArgumentException e) {
            // Method.invoke throws IllegalArgumentException on wrong argument count or types, and
            // NullPointerException for a null receiver of an instance method. Both are rethrown
            // with the declaring class and method name added to the message.
            throw new IllegalArgumentException("Cannot invoke " + method.getDeclaringClass().getName() + "." + method.getName() + " on bean class '" + bean.getClass() + "' - " + e.getMessage());
        }
    }
    
    /**
     * 获取属性描述
     */
    public static PropertyDescriptor getPropertyDescriptor(Object bean, String name) {
        
        if (bean == null) {
            throw new ZuvException("No bean specified");
        }
        if (name == null) {
            throw new ZuvException("No name specified for bean class '" + bean.getClass() + "'");
        }
        
        // Retrieve the property descriptors for the bean class
        Class beanClass = bean.getClass();
        // getPropertyDescriptors never returns null, so an unknown name simply falls through the
        // loop to a null result.
        PropertyDescriptor descriptors[] = getPropertyDescriptors(beanClass);
        if (descriptors != null) {
            for (PropertyDescriptor descriptor : descriptors) {
                // Matching is exact and case-sensitive on Introspector's names, which lower the
                // first letter: getFirstName gives "firstName", but getURL gives "URL", because a
                // name starting with two capitals is left as is.
                if (name.equals(descriptor.getName())) {
                    return (descriptor);
                }
            }
        }
        return (null);
    }
    
    /**
     * 获取bean的所有属性描述
     */
    public static PropertyDescriptor[] getPropertyDescriptors(Class<?> beanClass) {
        
        if (beanClass == null) {
            throw new ZuvException("No bean class specified");
        }
        BeanInfo beanInfo = null;
        try {
            // No stop class is given, so inherited properties from all superclasses, Object's
            // getClass included, are returned.
            beanInfo = Introspector.getBeanInfo(beanClass);
        } catch (IntrospectionException e) {
            // A class the Introspector cannot analyse is treated as having no properties, so
            // describe returns an empty map and every name counts as unknown.
            return new PropertyDescriptor[0];
        }
        PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
        if (propertyDescriptors == null) {
            propertyDescriptors = new PropertyDescriptor[0];
        }
        return propertyDescriptors;
    }
    
    /**
     * is readable property
     */
    public static boolean isReadable(Object bean, String name) {
        PropertyDescriptor desc;
        Method readMethod;
        desc = getPropertyDescriptor(bean, name);
        if (desc != null) {
            readMethod = desc.getReadMethod();
            if (readMethod != null) {
                // Testing through getAccessibleMethod keeps this answer in line with what
                // getSimpleProperty can actually call: a non-public getter counts as not readable.
                if (getAccessibleMethod(bean.getClass(), readMethod) != null) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * is writable property
     */
    public static boolean isWritable(Object bean, String name) {
        PropertyDescriptor desc;
        Method writeMethod;
        desc = getPropertyDescriptor(bean, name);
        if (desc != null) {
            writeMethod = desc.getWriteMethod();
            if (writeMethod != null) {
                // Same test as isReadable but for the setter, so a property with only a getter is
                // not writable.
                if (getAccessibleMethod(bean.getClass(), writeMethod) != null) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * list bean methods and properties
     */
    public static void debugBean(Class<?> cls) {
        BeanInfo info = null;
        try {
            // Passing the superclass as stop class leaves out everything inherited, so only
            // methods and properties introduced by cls itself are logged. Interfaces and Object
            // have a null superclass and get the full analysis.
            info = Introspector.getBeanInfo(cls, cls.getSuperclass());
        } catch (IntrospectionException e) {
            logger.info("IntrospectionException", e);
            return;
        }
        
        MethodDescriptor[] methoddescs = info.getMethodDescriptors();
        for (MethodDescriptor desc : methoddescs) {
            StringBuilder sb = new StringBuilder();
            String name = desc.getName();
            sb.append(name).append("(");
            
            // 获取方法
            Method method = desc.getMethod();
            // 参数列表
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length > 0) {
                for (Class<?> parameter : parameters) {
                    // Each parameter is followed by a comma, so setName(String name) logs as
                    // "setName(String,)" and a no-argument method as "getName()".
                    sb.append(parameter.getSimpleName()).append(",");
                }
            }
            sb.append(")");
            logger.info(sb.toString());
        }
        // 属性描述: 属性名, 属性类型, set方法, get方法
        PropertyDescriptor[] propertydescs = info.getPropertyDescriptors();
        for (PropertyDescriptor desc : propertydescs) {
            String name = desc.getName();
            Class<?> type = desc.getPropertyType();
            Method wmethod = desc.getWriteMethod();
            Method rmethod = desc.getReadMethod();
            // One line per property: name, type, setter, getter, e.g. "name java.lang.String :
            // setName,getName". A missing type or method prints as "null", e.g. "id long :
            // null,getId" for a read-only id.
            logger.info(new StringBuilder().append(name).append(" ").append(type == null ? null : type.getName()).append(" : ").append(wmethod == null ? null : wmethod.getName()).append(",").append(rmethod == null ? null : rmethod.getName()).toString());
        }
    }
    
    /**
     * load field value
     */
    
    public static Object getFieldValue(Class<?> cls, String fieldName, Object target) throws ZuvException {
        Field field = null;
        try {
            // getDeclaredField sees fields of any visibility, but only those declared by cls
            // itself.
            field = cls.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            try {
                // The fallback looks one level up only, so a field declared on a grandparent class
                // is reported as missing with ZuvException.
                field = cls.getSuperclass().getDeclaredField(fieldName);
            } catch (NoSuchFieldException e1) {
                logger.error("NoSuchFieldException", e1);
                throw new ZuvException("No such field: " + fieldName + " on class: " + cls.getName());
            }
        }
        try {
            // setAccessible lifts the private/protected access check so non-public fields can be
            // read. For a static field target is ignored and may be null; for an instance field it
            // must be an instance of the declaring class, else IllegalArgumentException is
            // wrapped.
            field.setAccessible(true);
            return field.get(target);
        } catch (IllegalArgumentException e1) {
            logger.error("IllegalArgumentException", e1);
            throw new ZuvException("Load field (" + fieldName + ") value on " + target + " failure");
        } catch (IllegalAccessException e2) {
            logger.error("IllegalAccessException", e2);
            throw new ZuvException("Load field (" + fieldName + ") value on " + target + " failure");
        }
    }
    
    /**
     * save field value
     */
    
    public static void setFieldValue(Class<?> cls, String fieldName, Object target, Object value) throws ZuvException {
        Field field = null;
        try {
            field = cls.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            try {
                field = cls.getSuperclass().getDeclaredField(fieldName);
            } catch (NoSuchFieldException e1) {
                logger.error("NoSuchFieldException", e1);
                throw new ZuvException("No such field: " + fieldName + " on class: " + cls.getName());
            }
        }
        try {
            field.setAccessible(true);
            // Field.set unboxes a wrapper for a primitive field, e.g. Integer 3 into an int. A
            // null value for a primitive field or a wrong type ends as ZuvException.
            field.set(target, value);
        } catch (IllegalArgumentException e1) {
            logger.error("IllegalArgumentException", e1);
            throw new ZuvException("Save field (" + fieldName + ") value on " + target + " failure");
        } catch (IllegalAccessException e2) {
            logger.error("IllegalAccessException", e2);
            throw new ZuvException("Save field (" + fieldName + ") value on " + target + " failure");
        }
    }
    
    /**
     * list bean fields
     */
    public static void debugMember(Class<?> cls) {
        // Only fields declared by cls are listed, not inherited ones. Each line is e.g. "false
        // String name", the boolean being whether the field is public.
        Field[] field_list = cls.getDeclaredFields();
        for (Field field : field_list) {
            StringBuilder sb = new StringBuilder();
            String name = field.getName();
            Class<?> type = field.getType();
            boolean access = Modifier.isPublic(field.getModifiers());
            
            sb.append(access).append(" ").append(type.getSimpleName()).append(" ").append(name);
            logger.info(sb.toString());
        }
    }
    
    /**
     * 执行Bean的方法
     */
    public static Object invokeMethod(Object object, String methodName, Object... args) throws ZuvException {
        if (args == null) {
            args = BeanUtils.EMPTY_OBJECT_ARRAY;
        }
        int arguments = args.length;
        Class[] parameterTypes = new Class[arguments];
        for (int i = 0; i < arguments; i++) {
            // A null argument has no runtime class, so Object stands in; this fallback only
            // matters when no public method of that name fits.
            parameterTypes[i] = args[i] == null ? Object.class : args[i].getClass();
        }
        Class[] matched = null;
        // getMethods lists public methods including inherited ones, so overloads from superclasses
        // and interfaces compete too. Their order is not defined, which decides the winner when
        // several non-exact overloads fit.
        for (Method m : object.getClass().getMethods()) {
            if (m.getName().equals(methodName)) {
                // Example: invokeMethod(list, "add", "x") on an ArrayList. add(int,Object) has two
                // parameters and is rejected. add(Object) accepts a String but is not exact, so
                // matched becomes [Object.class] because nothing was chosen yet.
                matched = pickParameterTypes(matched, m.getParameterTypes(), args);
            }
        }
        // Without a match the runtime classes are used as given; getMethod needs exact types, so
        // add(String) above would not be found and ZuvException follows.
        return invokeMethod(object, methodName, args, matched != null ? matched : parameterTypes);
    }
    
    /**
     * Returns candidate if args fit it and no exact match was chosen before, else chosen.
     */
    private static Class[] pickParameterTypes(Class[] chosen, Class<?>[] candidate, Object[] args) {
        // Overloads with a different parameter count never fit; varargs methods are not expanded,
        // so their trailing array must be passed as one argument.
        if (candidate.length != args.length) {
            return chosen;
        }
        boolean exact = true;
        for (int i = 0; i < args.length; i++) {
            // A null argument fits any reference parameter but no primitive one. A non-null
            // argument must be an instance of the parameter type, with primitives replaced by
            // wrappers, so Integer 5 fits int, long and Object, but not String.
            if (args[i] == null ? candidate[i].isPrimitive() : !wrapType(candidate[i]).isInstance(args[i])) {
                return chosen;
            }
            // Exact only when every argument is non-null and its runtime class equals the declared
            // type; Integer 5 against int, or any null argument, makes the candidate non-exact.
            exact &= args[i] != null && candidate[i] == args[i].getClass();
        }
        // The first fitting candidate is kept unless a later one fits exactly, which then replaces
        // it. Example: setLength(int) called with Integer 5 fits non-exactly and, being first, is
        // chosen.
        return (chosen == null || exact) ? candidate : chosen;
    }
    
    private static Class<?> wrapType(Class<?> type) {
        // A new one-element primitive array holds the default value; Array.get boxes it, e.g. int
        // gives Integer 0, whose class is the wrapper.
        return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0).getClass() : type;
    }
    
    /**
     * 执行Bean的方法
     */
    public static Object invokeMethod(Object object, String methodName, Object[] args, Class[] parameterTypes) throws ZuvException {
        
        if (parameterTypes == null) {
            parameterTypes = EMPTY_CLASS_PARAMETERS;
        }
        if (args == null) {
            args = EMPTY_OBJECT_ARRAY;
        }
        // Lookup by exact parameter types; boxed types do not match primitive parameters, so
        // callers passing Integer.class for an int parameter get ZuvException.
        Method method = getAccessibleMethod(object.getClass(), methodName, parameterTypes);
        if (method == null) {
            throw new ZuvException("No such accessible method: " + methodName + "() on object: " + object.getClass().getName());
        }
        try {
            // Both checked reflection failures are logged and wrapped. An exception thrown by the
            // called method itself arrives as InvocationTargetException, so its own message only
            // reaches the log.
            return method.invoke(object, args);
        } catch (IllegalAccessException e1) {
            logger.error("IllegalAccessException", e1);
            throw new ZuvException("method invoke error on object: " + object.getClass().getName());
        } catch (InvocationTargetException e2) {
            logger.error("InvocationTargetException", e2);
            throw new ZuvException("method invoke error on object: " + object.getClass().getName());
        }
    }
    
    /**
     * 获取可访问的方法
     */
    public static Method getAccessibleMethod(Class<?> clazz, Method method) {
        // A null Method comes from a property without a getter or setter, and maps to null here.
        if (method == null) {
            return (null);
        } else if (!Modifier.isPublic(method.getModifiers())) {
            return null;
        } else if (Modifier.isPublic(clazz.getModifiers())) {
            return method;
        } else {
            // A public method on a non-public class still cannot be invoked from outside through
            // that class's Method. The same signature is looked up on a public interface first,
            // then on the nearest public superclass. Example: run() of a package-private Runnable
            // implementation resolves to Runnable.run.
            String methodName = method.getName();
            Class<?>[] parameterTypes = method.getParameterTypes();
            // 向接口中寻找
            method = getAccessibleMethodFromInterfaceNest(clazz, methodName, parameterTypes);
            // 向父类中查询
            if (method == null) {
                method = getAccessibleMethodFromSuperclass(clazz, methodName, parameterTypes);
            }
            return method;
        }
    }
    
    /**
     * Method
     */
    public static Method getAccessibleMethod(Class<?> clazz, String methodName, Class[] parameterTypes) {
        Method method;
        try {
            // getMethod finds public methods, inherited ones included, but only with exactly these
            // parameter types. A miss is logged at error level before null is returned.
            method = clazz.getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            logger.error("No such method on object: " + clazz.getName(), e);
            return null;
        }
        return getAccessibleMethod(clazz, method);
    }
    
    /**
     * 调用静态方法
     */
    public static Object invokeStaticMethod(Class clazz, String methodName, Object... args) {
        if (args == null) {
            args = BeanUtils.EMPTY_OBJECT_ARRAY;
        }
        int arguments = args.length;
        Class[] parameterTypes = new Class[arguments];
        for (int i = 0; i < arguments; i++) {
            // Unlike invokeMethod, no overload matching is done: each runtime class is used
            // directly. A null argument throws NullPointerException here, and
            // invokeStaticMethod(Math.class, "abs", -3) looks for abs(Integer), which does not
            // exist.
            parameterTypes[i] = args[i].getClass();
        }
        return invokeStaticMethod(clazz, methodName, args, parameterTypes);
    }
    
    /**
     * 调用静态方法
     */
    public static Object invokeStaticMethod(Class clazz, String methodName, Object[] args, Class[] parameterTypes) {
        
        if (parameterTypes == null) {
            parameterTypes = EMPTY_CLASS_PARAMETERS;
        }
        if (args == null) {
            args = EMPTY_OBJECT_ARRAY;
        }
        Method method = getAccessibleMethod(clazz, methodName, parameterTypes);
        if (method == null) {
            throw new ZuvException("No such accessible method: " + methodName + "() on object: " + clazz.getName());
        }
        try {
            // A null receiver works only for static methods; for an instance method Method.invoke
            // throws NullPointerException.
            return method.invoke(null, args);
        } catch (IllegalAccessException e1) {
            logger.error("IllegalAccessException", e1);
            throw new ZuvException("method invoke error on object: " + clazz.getName());
        } catch (InvocationTargetException e2) {
            logger.error("InvocationTargetException", e2);
            throw new ZuvException("method invoke error on object: " + clazz.getName());
        }
    }
    
    /**
     * getAccessibleMethodFromSuperclass
     */
    private static Method getAccessibleMethodFromSuperclass(Class<?> clazz, String methodName, Class[] parameterTypes) {
        Class<?> parentClazz = clazz.getSuperclass();
        Method method = null;
        while (parentClazz != null) {
            // Non-public superclasses are skipped until the first public one. getMethod on it
            // already searches its own ancestors, so the walk stops there whether or not the
            // method is found.
            if (Modifier.isPublic(parentClazz.getModifiers())) {
                try {
                    method = parentClazz.getMethod(methodName, parameterTypes);
                } catch (NoSuchMethodException e) {
                    return null;
                }
                break;
            }
            parentClazz = parentClazz.getSuperclass();
        }
        return method;
    }
    
    /**
     * getAccessibleMethodFromInterfaceNest
     */
    private static Method getAccessibleMethodFromInterfaceNest(Class<?> clazz, String methodName, Class[] parameterTypes) {
        Method method = null;
        // Search up the superclass chain
        for (; clazz != null; clazz = clazz.getSuperclass()) {
            // Check the implemented interfaces of the parent class
            Class<?>[] interfaces = clazz.getInterfaces();
            // Only the interfaces this class names directly are listed here; inherited ones come
            // from the superclass steps of the outer loop and from the recursion below.
            for (Class<?> interf : interfaces) {
                if (!Modifier.isPublic(interf.getModifiers())) {
                    continue;
                }
                try {
                    // getDeclaredMethod looks only at the interface itself, so methods of
                    // super-interfaces are reached through the recursive call.
                    method = interf.getDeclaredMethod(methodName, parameterTypes);
                } catch (NoSuchMethodException e) {
                    // not declared on this interface
                }
                if (method != null) {
                    return method;
                }
                // On an interface getInterfaces returns the interfaces it extends and
                // getSuperclass returns null, so the recursion searches the extended interfaces
                // depth-first and returns the first hit.
                method = getAccessibleMethodFromInterfaceNest(interf, methodName, parameterTypes);
                if (method != null) {
                    return method;
                }
            }
        }
        return null;
    }
    
    /**
     * list bean methods
     */
    public static void debugMethod(Class<?> cls) {
        // Only methods declared by cls, of any visibility; inherited ones are not listed.
        Method[] methods = cls.getDeclaredMethods();
        for (Method method : methods) {
            StringBuilder sb = new StringBuilder();
            String name = method.getName();
            boolean access = Modifier.isPublic(method.getModifiers());
            Class<?> returnType = method.getReturnType();
            
            // Example line: "true void setName(String,) " for a public setter, followed by the
            // simple names of any declared exceptions, each with a trailing space.
            sb.append(access).append(" ").append(returnType.getSimpleName()).append(" ").append(name).append("(");
            Class<?>[] parameters = method.getParameterTypes();
            for (Class<?> parameter : parameters) {
                sb.append(parameter.getSimpleName()).append(",");
            }
            sb.append(") ");
            Class<?>[] execptions = method.getExceptionTypes();
            for (Class<?> execption : execptions) {
                sb.append(execption.getSimpleName()).append(" ");
            }
            logger.info(sb.toString());
        }
    }
    
    /**
     * invoke constructor
     */
    public static <T> T invokeConstructor(Class<T> cls, Object... args) throws ZuvException {
        if (args == null) {
            args = BeanUtils.EMPTY_OBJECT_ARRAY;
        }
        int arguments = args.length;
        Class[] parameterTypes = new Class[arguments];
        for (int i = 0; i < arguments; i++) {
            // Null arguments map to Object, as in invokeMethod, and this array is used only when
            // no public constructor fits.
            parameterTypes[i] = args[i] == null ? Object.class : args[i].getClass();
        }
        Class[] matched = null;
        // getConstructors returns only public constructors. Example:
        // invokeConstructor(StringBuilder.class, 16) rejects StringBuilder(String) and
        // StringBuilder(CharSequence), since Integer is neither, and picks StringBuilder(int).
        for (Constructor<?> c : cls.getConstructors()) {
            matched = pickParameterTypes(matched, c.getParameterTypes(), args);
        }
        return invokeConstructor(cls, args, matched != null ? matched : parameterTypes);
    }
    
    /**
     * 实例类
     */
    public static <T> T invokeConstructor(Class<T> clazz, Object[] args, Class[] parameterTypes) throws ZuvException {
        
        if (parameterTypes == null) {
            parameterTypes = EMPTY_CLASS_PARAMETERS;
        }
        if (args == null) {
            args = EMPTY_OBJECT_ARRAY;
        }
        
        // The parameter types must match a public constructor exactly; a miss is logged by
        // getAccessibleConstructor and becomes ZuvException here.
        Constructor<T> ctor = getAccessibleConstructor(clazz, parameterTypes);
        if (ctor == null) {
            throw new ZuvException("No such accessible constructor on object: " + clazz.getName());
        }
        
        try {
            // InstantiationException covers an abstract class; exceptions thrown by the
            // constructor arrive as InvocationTargetException. Wrong argument types from
            // newInstance come out as IllegalArgumentException, not ZuvException.
            return ctor.newInstance(args);
        } catch (InstantiationException e1) {
            logger.error("InstantiationException", e1);
            throw new ZuvException("instance error on object: " + clazz.getName());
        } catch (IllegalAccessException e2) {
            logger.error("IllegalAccessException", e2);
            throw new ZuvException("instance error on object: " + clazz.getName());
        } catch (InvocationTargetException e3) {
            logger.error("InvocationTargetException", e3);
            throw new ZuvException("instance error on object: " + clazz.getName());
        }
    }
    
    /**
     * 获得可访问的构造方法
     */
    private static <T> Constructor<T> getAccessibleConstructor(Class<T> clazz, Class[] parameterTypes) {
        Constructor<T> constructor;
        try {
            // getConstructor considers only public constructors declared by clazz; constructors
            // are not inherited.
            constructor = clazz.getConstructor(parameterTypes);
        } catch (SecurityException e1) {
            logger.error("No accessible constructor on object: " + clazz.getName(), e1);
            return null;
        } catch (NoSuchMethodException e2) {
            logger.error("No such constructor on object: " + clazz.getName(), e2);
            return null;
        }
        return (Modifier.isPublic(constructor.getModifiers()) ? constructor : null);
    }
    
    /**
     * list bean constructors
     */
    public static void debugConstructor(Class<?> cls) {
        // Declared constructors of any visibility are listed. getName gives the fully qualified
        // class name, so a line reads e.g. "true java.lang.StringBuilder(int,) ".
        Constructor<?>[] list = cls.getDeclaredConstructors();
        for (Constructor<?> constructor : list) {
            StringBuilder sb = new StringBuilder();
            String name = constructor.getName();
            boolean access = Modifier.isPublic(constructor.getModifiers());
            sb.append(access).append(" ").append(name).append("(");
            
            Class<?>[] parameters = constructor.getParameterTypes();
            for (Class<?> parameter : parameters) {
                sb.append(parameter.getSimpleName()).append(",");
            }
            sb.append(") ");
            Class<?>[] execptions = constructor.getExceptionTypes();
            for (Class<?> execption : execptions) {
                sb.append(execption.getSimpleName()).append(" ");
            }
            logger.info(sb.toString());
        }
    }
    
}
