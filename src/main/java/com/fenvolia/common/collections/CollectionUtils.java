/*
 * Small map and filter helpers that copy the items of an array or list into a new ArrayList in
 * input order. The single-method IFunc interface is used both as the projection and as the
 * predicate.
 */
package com.fenvolia.common.collections;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtils {
	public interface IFunc<T,TReturn>{
		 public TReturn run(T arg);
	}
	public static <T,TReturn> ArrayList<TReturn> select(T[] list, IFunc<T,TReturn> func){
		ArrayList<TReturn> listOut = new ArrayList<>();
		for (T item:list){
			listOut.add(func.run(item));
		}
		return listOut;
	}
	public static <T,TReturn> ArrayList<TReturn> select(List<T> list, IFunc<T,TReturn> func){
		ArrayList<TReturn> listOut = new ArrayList<>();
		for (T item:list){
			listOut.add(func.run(item));
		}
		return listOut;
	}
	/**
	 * A null funcWhere keeps every item, so this behaves the same as the two-argument overload.
	 */
	public static <T,TReturn> ArrayList<TReturn> select(List<T> list, IFunc<T,TReturn> func, IFunc<T,Boolean> funcWhere){
		ArrayList<TReturn> listOut = new ArrayList<>();
		for (T item:list){
			if (funcWhere!=null && !funcWhere.run(item)) continue;
			listOut.add(func.run(item));
		}
		return listOut;
	}
	/**
	 * func must not return null, because unboxing a null Boolean throws a NullPointerException.
	 */
	public static <T> ArrayList<T> where(List<T> list, IFunc<T,Boolean> func){
		ArrayList<T> listOut = new ArrayList<>();
		for (T item:list){
			if (func.run(item))
				listOut.add(item);
		}
		return listOut;
	}
}
