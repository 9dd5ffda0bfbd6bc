/*
 * Reflection helpers for bean-style classes. They recognise getter, setter and adder methods by
 * the shape of their names and signatures, derive property names from them, and collect them over
 * a class and its superclasses through Spring's ReflectionUtils. Getter discovery is limited to
 * primitives, wrappers, wrapper arrays and types registered in the shared DataTypeRegistry. Other
 * helpers inject a created value through a Spring BeanWrapperImpl or fetch an object from a
 * BeanFactory. Property names come from lower-casing the first character after the prefix, so
 * setUserName maps to userName.
 */
package com.jallavia.hollyhock.cache.utils;

import com.jallavia.hollyhock.cache.datatype.DataTypeRegistry;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.BeansException;
import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.util.Assert;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.StringUtils;

public class HollyhockClassUtils {
	public static final String SET = "set";
	public static final String GET = "get";
	public static final String ADD = "add";
	public static final String IS = "is";

	/**
	 * Public and non-final, so replacing it changes which types every data-type check in this
	 * class accepts.
	 */
	public static DataTypeRegistry dataTypeRegistry = DataTypeRegistry.getInstance();
	
	/**
	 * Accepts non-static, non-void, no-argument methods named get or is followed by an upper-case
	 * letter. With matchFieldName set, the declaring class itself must also declare a field with
	 * the derived name; inherited fields are not searched.
	 */
	public static boolean isGetterMethod(Method method, final boolean matchFieldName) {
		String methodName = method.getName();
		// The length check guards charAt(3) below and also rejects a three-letter name such as
		// isA.
		if (methodName.length() < 4) {
			return false;
		}
		if (Modifier.isStatic(method.getModifiers())) {
			return false;
		}
		if (method.getReturnType().equals(void.class)) {
			return false;
		}
		if (method.getParameterTypes().length > 0) {
			return false;
		}

		String propertyName;
		int propertyStartIndex = 0;
		if (methodName.startsWith(GET) && Character.isUpperCase(methodName.charAt(3))) {
			propertyStartIndex = 3;
		} else if (methodName.startsWith(IS) && Character.isUpperCase(methodName.charAt(2))) {
			propertyStartIndex = 2;
		} else {
			return false;
		}
		propertyName = Character.toLowerCase(methodName.charAt(propertyStartIndex)) + methodName.substring(propertyStartIndex + 1);
		if (matchFieldName) {
			Field field;
			try {
				field = method.getDeclaringClass().getDeclaredField(propertyName);
			} catch (NoSuchFieldException | SecurityException e) {
				return false;
			} 
			if (!propertyName.equals(field.getName())) {
				return false;
			}
			Class<?> fieldClass = field.getType();
			Class<?> returnClass = method.getReturnType();
			// The return type must be the field type or a supertype of it: returning Number for an
			// Integer field passes, while the reverse fails.
			if (!returnClass.isAssignableFrom(fieldClass)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Accepts non-static void methods with exactly one parameter, named set plus an upper-case
	 * letter. With matchFieldName set, the declaring class must declare that field, and its type
	 * must accept the parameter type, so a Number field accepts setValue(Integer) but not the
	 * reverse.
	 */
	public static boolean isSetterMethod(Method method,final boolean matchFieldName) {
		String methodName = method.getName();
		if (methodName.length() < 4) {
			return false;
		}
		if (Modifier.isStatic(method.getModifiers())) {
			return false;
		}
		if (!method.getReturnType().equals(void.class)) {
			return false;
		}
		if (method.getParameterTypes().length != 1) {
			return false;
		}

		String propertyName;
		if (methodName.startsWith(SET) && Character.isUpperCase(methodName.charAt(3))) {
			propertyName = Character.toLowerCase(methodName.charAt(3))
					+ methodName.substring(4);
		} else {
			return false;
		}
		if (matchFieldName) {
			Field field;
			try {
				field = method.getDeclaringClass().getDeclaredField(propertyName);
			} catch (NoSuchFieldException | SecurityException e) {
				return false;
			} 
			if (!propertyName.equals(field.getName())) {
				return false;
			}
			Class<?> fieldClass = field.getType();
			Class<?> parameterClass = method.getParameterTypes()[0];
			if (!fieldClass.isAssignableFrom(parameterClass)) {
				return false;
			}
			
		}
		return true;
	}
	
	public static boolean isSetterMethod(Method method) {
		return isSetterMethod(method, false);
	}

	/**
	 * Builds the name by upper-casing the first character, so userName becomes setUserName. It
	 * then gathers every one-argument method of that name over the hierarchy and returns the first
	 * one ReflectionUtils visits. A null or empty name, or no match, gives null, and neither the
	 * return type nor the static modifier is checked.
	 */
	public static Method getSetterMethod(Class<?> clazz, String propertyName) {
		if (StringUtils.isEmpty(propertyName)) {
			return null;
		}
		final String methodName = SET + Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1);
		final LinkedList<Method> methodsList = new LinkedList<Method>();
		ReflectionUtils.doWithMethods(clazz, new ReflectionUtils.MethodCallback() {

			@Override
			public void doWith(Method method)
					throws IllegalArgumentException, IllegalAccessException {
				if (methodName.equals(method.getName()) && method.getParameterTypes().length == 1) {
					methodsList.add(method);
				}
			}
		});
		if (!methodsList.isEmpty()) {
			return methodsList.pop();
		}
		return null;
	}

	public static boolean hasSetterMethod(Class<?> clazz, String propertyName) {
		return getSetterMethod(clazz, propertyName) != null;
	}

	/**
	 * Gives null for any method isSetterMethod rejects; otherwise it drops the set prefix and
	 * lower-cases the next character.
	 */
	public static String getSetterPropertyName(Method method) {
		if (!HollyhockClassUtils.isSetterMethod(method)) {
			return null;
		}
		String methodName = method.getName();
		return Character.toLowerCase(methodName.charAt(3)) + methodName.substring(4);
	}

	public static Map<String, Method> getSetterMethods(Class<?> clazz) {
		return getSetterMethods(clazz, false);
	}

	/**
	 * Maps property name to setter. When overloads or inherited copies share a property name, the
	 * one visited last replaces the earlier ones.
	 */
	public static Map<String, Method> getSetterMethods(Class<?> clazz, final boolean matchFieldName) {
		final HashMap<String, Method> setters = new HashMap<String, Method>();
		ReflectionUtils.doWithMethods(clazz, new ReflectionUtils.MethodCallback() {

			public void doWith(Method method)
					throws IllegalArgumentException, IllegalAccessException {
				if (isSetterMethod(method, matchFieldName)) {
					String propertyName = getSetterPropertyName(method);
					setters.put(propertyName, method);
				}
			}
		});
		return setters;
	}

	/**
	 * Also false for primitive arrays and ordinary beans unless the registry knows the type.
	 */
	public static boolean isPrimitiveAndDataTypedClass(Class<?> clazz) {
		if ((ClassUtils.isPrimitiveOrWrapper(clazz) || ClassUtils.isPrimitiveWrapperArray(clazz)
				|| dataTypeRegistry.getDataType(clazz) != null)) {
			return true;
		}
		return false;
	}
	
	public static boolean isDataTypedClass(Class<?> clazz) {
		return dataTypeRegistry.getDataType(clazz) != null;
	}

	/**
	 * Uses the same prefix rules as isGetterMethod without field matching: getName gives name,
	 * isActive gives active, and anything else gives null.
	 */
	public static String getGetterMethodPropertyName(Method method) {
		if (!isGetterMethod(method, false)) {
			return null;
		}
		String methodName = method.getName();
		String propertyName;
		int propertyStartIndex = 0;
		if (methodName.startsWith(GET) && Character.isUpperCase(methodName.charAt(3))) {
			propertyStartIndex = 3;
		} else if (methodName.startsWith(IS) && Character.isUpperCase(methodName.charAt(2))) {
			propertyStartIndex = 2;
		} else {
			return null;
		}
		propertyName = Character.toLowerCase(methodName.charAt(propertyStartIndex)) + methodName.substring(propertyStartIndex + 1);
		return propertyName;
	}

	/**
	 * Looks among the class's own fields first, then over the class and its superclasses, taking
	 * the first field of that name. No field at all raises NoSuchFieldException, while a field
	 * whose type fails the data-type check yields null.
	 */
	public static Method getGetterMethod(Class<?> clazz, String fieldName) throws NoSuchFieldException {
		Field field = null;
		try {
			field = clazz.getDeclaredField(fieldName);
		} catch (NoSuchFieldException e)  {
			// 当前类中没有声明时，在父类中查找
			final List<Field> fieldList = new ArrayList<Field>(1);
			ReflectionUtils.doWithFields(clazz, new ReflectionUtils.FieldCallback() {
				
				public void doWith(Field currentField)
						throws IllegalArgumentException, IllegalAccessException {
					if (fieldName.equals(currentField.getName())) {
						fieldList.add(currentField);
					}
				}
			});
			field = fieldList.isEmpty() ? null : fieldList.get(0);
			
		}
		if (field == null) {
			throw new NoSuchFieldException(fieldName);
		}
		return getGetterMethod(clazz, field);
	}
	
	/**
	 * Derives the getter name from the field alone. Boolean fields, primitive or wrapper, use is:
	 * isActive stays as it is and active becomes isActive. Other types use get, so count becomes
	 * getCount. It returns the first no-argument method of that name found over the hierarchy, or
	 * null, without comparing the return type with the field type.
	 */
	public static Method getGetterMethod(Class<?> clazz, Field field) {
		if (!isPrimitiveAndDataTypedClass(field.getType())) {
			return null;
		}
		String fieldName = field.getName();
		String methodName = null;
		if (field.getType().equals(boolean.class) || field.getType().equals(Boolean.class)) {
			if (fieldName.startsWith("is") && fieldName.length() > 2 && Character.isUpperCase(fieldName.charAt(2))) {
				methodName = fieldName;
			} else {
				methodName = IS + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
			}
		} else {
			methodName = GET + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
		}
		final String doMethodName = methodName;
		final LinkedList<Method> methodsList = new LinkedList<Method>();
		ReflectionUtils.doWithMethods(clazz, new ReflectionUtils.MethodCallback() {

			@Override
			public void doWith(Method method)
					throws IllegalArgumentException, IllegalAccessException {
				if (doMethodName.equals(method.getName()) && method.getParameterTypes().length == 0) {
					Class<?> returnType = method.getReturnType();
					if (returnType != null) {
						methodsList.add(method);
					}
				}
			}
		});
		if (!methodsList.isEmpty()) {
			return methodsList.pop();
		}
		return null;
	}

	/**
	 * Visits each class in the hierarchy, so a getter overridden in a subclass can appear more
	 * than once in the array.
	 */
	public static Method[] getDataTypedGetterMethods(Class<?> clazz) {
		final List<Method> methodsList = new LinkedList<Method>();
		ReflectionUtils.doWithMethods(clazz, new ReflectionUtils.MethodCallback() {

			@Override
			public void doWith(Method method)
					throws IllegalArgumentException, IllegalAccessException {
				if (isGetterMethod(method, false) && isPrimitiveAndDataTypedClass(method.getReturnType())) {
					methodsList.add(method);
				}
			}
		});
		return methodsList.toArray(new Method[0]);
	}
	
	/**
	 * Asserts the arguments are non-null, wraps the target in a BeanWrapperImpl and delegates; the
	 * returned object is the one just set on the target.
	 */
	public static <T> T objectInjection(Object target, String propertyName, InjectionInstanceCreator<T> instanceCreator) {
		Assert.notNull(propertyName, "propertyName can not be null!");
		Assert.notNull(instanceCreator, "instanceCreator can not be null!");
		Assert.notNull(target, "target can not be null!");
		BeanWrapperImpl targetBeanWrapper = new BeanWrapperImpl(target);
		return objectInjection(targetBeanWrapper, propertyName, instanceCreator);
	}
	
	
	public static <T> T objectInjection(BeanWrapperImpl targetBeanWrapper, String propertyName, InjectionInstanceCreator<T> instanceCreator) {
		Assert.notNull(propertyName, "propertyName can not be null!");
		Assert.notNull(instanceCreator, "instanceCreator can not be null!");
		Assert.notNull(targetBeanWrapper, "targetBeanWrapper can not be null!");
		// The setter found by name fixes the type handed to the creator, which may be an
		// interface; if no setter is found, a RuntimeException is thrown before anything is
		// created.
		Method setter = HollyhockClassUtils.getSetterMethod(targetBeanWrapper.getWrappedClass(), propertyName);
		if (setter == null) {
			throw new RuntimeException("can not get the setter method in class[" + targetBeanWrapper.getWrappedClass() + "]");
		}
		Class<?> setterType = setter.getParameterTypes()[0];
		T valueObject = instanceCreator.newInstance(setterType);
		// The value is set through the wrapper's property path rather than the Method found above,
		// so the wrapper's own property resolution and type conversion apply.
		objectInjection(targetBeanWrapper, propertyName, valueObject);
		return valueObject;
	}
	
	public static void objectInjection(BeanWrapperImpl targetBeanWrapper, String propertyName, Object value) {
		targetBeanWrapper.setPropertyValue(new PropertyValue(propertyName, value));
	}
	
	/**
	 * Builds the value to inject, given the setter's declared parameter type.
	 */
	public static interface InjectionInstanceCreator<T> {
		public T newInstance(Class<?> interfaceType);
	}


	/**
	 * Matches by name only, whatever the parameters; with no match the array is empty.
	 */
	public static Method[] getMethodsByName(Class<?> clazz, final String methodName) {
		final List<Method> methodsList = new LinkedList<Method>();
		ReflectionUtils.doWithMethods(clazz, new ReflectionUtils.MethodCallback() {

			public void doWith(Method method)
					throws IllegalArgumentException, IllegalAccessException {
				if (method.getName().equals(methodName)) {
					methodsList.add(method);
				}
			}
		});
		return methodsList.toArray(new Method[0]);
	}

	/**
	 * Mirrors the setter test for the add prefix, so addItem gives item and anything else gives
	 * null.
	 */
	public static String getAdderMethodPropertyName(Method method) {
		String methodName = method.getName();
		if (methodName.length() < 4) {
			return null;
		}
		if (Modifier.isStatic(method.getModifiers())) {
			return null;
		}
		if (!method.getReturnType().equals(void.class)) {
			return null;
		}
		if (method.getParameterTypes().length != 1) {
			return null;
		}

		String propertyName;
		if (methodName.startsWith(ADD) && Character.isUpperCase(methodName.charAt(3))) {
			propertyName = Character.toLowerCase(methodName.charAt(3))
					+ methodName.substring(4);
		} else {
			return null;
		}
		return propertyName;
	}
	
	/**
	 * As with setters, when two adders share a property name the later one visited wins.
	 */
	public static Map<String, Method> getAdderMethods(Class<?> clazz) {
		final Map<String,Method> adders = new HashMap<String, Method>();
		ReflectionUtils.doWithMethods(clazz, new ReflectionUtils.MethodCallback() {

			@Override
			public void doWith(Method method)
					throws IllegalArgumentException, IllegalAccessException {
				String propertyName = HollyhockClassUtils.getAdderMethodPropertyName(method);
				if (!StringUtils.isEmpty(propertyName)) {
					adders.put(propertyName, method);	
				}
			}
		});
		return adders;
	}

	/**
	 * Each adder becomes a write-only PropertyDescriptor with no read method; if
	 * PropertyDescriptor rejects the write method, it raises IntrospectionException.
	 */
	public static Map<String, PropertyDescriptor> getAddPropertyDescriptorMap(Class<?> clazz) throws IntrospectionException {
		Map<String, Method> adders = getAdderMethods(clazz);
		Map<String, PropertyDescriptor> addProperties = new HashMap<String, PropertyDescriptor>();
		for (Map.Entry<String, Method> entry : adders.entrySet()) {
			PropertyDescriptor pt = new PropertyDescriptor(entry.getKey(), null, entry.getValue());
			addProperties.put(entry.getKey(), pt);
		}
		return addProperties;
	}

	/**
	 * Tries three sources in turn and stops at the first that yields an object: a bean by name,
	 * then a bean of the type loaded from interfaceName, then a new instance of implementName made
	 * through its no-argument constructor. A missing bean definition is swallowed so that the next
	 * source is tried; this also covers several beans of one type, since that exception extends
	 * it. A class name that cannot be loaded raises ClassNotFoundException, and if all three names
	 * are empty the result is null.
	 */
	public static Object getBeanByNameIntefaceImplement(BeanFactory beanFactory, String beanName,String interfaceName,String implementName,ClassLoader classLoader) throws BeansException, ClassNotFoundException, InstantiationException, IllegalAccessException {
		Object obj = null;
		if (!StringUtils.isEmpty(beanName)) {
			try {
				obj = beanFactory.getBean(beanName);
			} catch (NoSuchBeanDefinitionException e) {
				
			}
		}
		// Both class lookups below need a loader, so a null loader falls back to
		// ClassUtils.getDefaultClassLoader().
		if (classLoader == null) {
			classLoader = ClassUtils.getDefaultClassLoader();
		}
		if(obj == null && !StringUtils.isEmpty(interfaceName)) {
			Class<?> objClass = ClassUtils.forName(interfaceName, classLoader);
			try {
				obj = beanFactory.getBean(objClass);
			} catch (NoSuchBeanDefinitionException e) {
				
			}
		}
		if (obj == null && !StringUtils.isEmpty(implementName)) {
			Class<?> implementClass = ClassUtils.forName(implementName, classLoader);
			obj = implementClass.newInstance();
		}
		return obj;
	}

	
}
