/*
 * Null-safe helpers for collections, maps and arrays, where null counts as empty and the copy and
 * conversion methods return null rather than an empty result for empty input.
 */
package com.lenovo.pushservice.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 集合工具类。
 * 
 */
public class LPCollectionUtil {
	
	/**
	 * 判空
	 */
	public static boolean isEmpty(Collection<?> c){
		return c == null || c.isEmpty();
	}
	/**
	 * 判空
	 */
	public static boolean isEmpty(Map<?,?> m){
		return m == null || m.isEmpty();
	}
	/**
	 * 判空
	 */
	public static <T> boolean isEmpty(T[] array){
		return array == null
				|| array.length == 0;
	}
	/**
	 * 浅复制
	 */
	public static <T> Collection<T> clone(Collection<T> src){
		if(isEmpty(src)){
			return null;
		}
		Collection<T> ct = null;
		try{
			// Copies into a new instance of the source's own class through its public no-arg
			// constructor; a class without one, such as the list from Arrays.asList, makes this
			// throw and the method return null.
			ct = src.getClass().newInstance();
			for(T item:src){
				ct.add(item);
			}
		}catch(Exception e){
			ct = null;
		}
		return ct;
	}
	
	/**
	 * 浅复制
	 */
	public static <K,V> Map<K,V> clone(Map<K,V> src){
		if(isEmpty(src)){
			return null;
		}
		Map<K,V> m = null;
		try{
			// Uses the same reflective copy as for collections, so a HashMap source yields a new
			// HashMap holding the same key and value references.
			m = src.getClass().newInstance();
			Set<Map.Entry<K, V>> entrys = src.entrySet();
			for(Map.Entry<K,V> entry:entrys){
				m.put(entry.getKey(), entry.getValue());
			}
		}catch(Exception e){
			m = null;
		}
		return m;
	}
	/**
	 * 复制主键
	 */
	public static <K,V> Set<K> cloneKeys(Map<K,V> src){
		if(isEmpty(src)){
			return null;
		}
		Set<K> sk = null;
		try{
			// This is a HashSet, so the key order of a LinkedHashMap or TreeMap source is not
			// kept.
			sk = new HashSet<K>();
			Set<Map.Entry<K, V>> entrys = src.entrySet();
			for(Map.Entry<K,V> entry:entrys){
				sk.add(entry.getKey());
			}
		}catch(Exception e){
			sk = null;
		}
		return sk;
	}
	
	public static long[] toLongArray(Collection<Long> cl){
		if(isEmpty(cl)){
			return null;
		}
		long[] rst = null;
		try{
			rst = new long[cl.size()];
			int index = 0;
			// Each Long is unboxed here, so a null element throws and the method returns null.
			for(long item:cl){
				rst[index++] = item;
			}
		}catch(Exception e){
			rst = null;
		}
		return rst;
	}
}
