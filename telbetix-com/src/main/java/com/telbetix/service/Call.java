/*
 * Key of a memoized gateway call that pairs the requested class with the FUN text, so two FUN
 * objects with the same text match the same entry.
 */
package com.telbetix.service;

import com.telbetix.telbetix.connector.fun.FUN;

import java.util.Objects;

/**
 * Key of a memoized gateway call: requested type and FUN.
 */
public class Call<T> {

	private final Class<T> clazz;
	private final String fun;

	public Call(Class<T> clazz, FUN fun) {
		this.clazz = clazz;
		// Only the toString text is kept, and a null FUN throws NullPointerException here.
		this.fun = fun.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Call)) {
			return false;
		}
		Call<?> other = (Call<?>) obj;
		return Objects.equals(clazz, other.clazz) && Objects.equals(fun, other.fun);
	}

	@Override
	public int hashCode() {
		return Objects.hash(clazz, fun);
	}
}
