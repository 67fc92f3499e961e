/*
 * Wraps an object in a JDK dynamic proxy that prints each called method and its arguments to
 * standard output, then forwards the call to the wrapped object. proxyFactory builds the proxy and
 * invoke does the printing and delegation.
 */
package com.minovel.common;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class ObjectProxy implements InvocationHandler{
	
	private Object proxyObj;
	
	public ObjectProxy(Object obj) {
		super();
		this.proxyObj = obj;
	}
	
	/*
	 * @param obj 被代理的对象
	 * @return proxy obj
	 */
	public static Object proxyFactory(Object obj) {
		Class cls = obj.getClass();
		// Only interfaces the class declares directly are proxied; the result can be cast to one
		// of them, as main does with List.
		return Proxy.newProxyInstance(cls.getClassLoader(), 
				cls.getInterfaces(), new ObjectProxy(obj));
	}

	/* 
	 * 打印调用的方法和参数后转发给被代理对象
	 */
	public Object invoke(Object proxy, Method meth, Object[] args) 
			throws Throwable {
		//before
		System.out.println("call " + meth);
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				System.out.println("args[" + i + "]=" + args[i]);
			}
		}
		Object o;
		try {
			// Unwrapping InvocationTargetException below rethrows the target's own exception, such
			// as IndexOutOfBoundsException, instead of the reflection wrapper.
			o = meth.invoke(proxyObj, args);
		} catch (InvocationTargetException e) {
			// the proxied method's own exception
			throw e.getCause();
		}
		//after
		return o;
	}
	
	
	public static void main(String[] args) {
		List li = (List)proxyFactory(new ArrayList());
		li.add("add");
		li.add("add2");
	}
}
