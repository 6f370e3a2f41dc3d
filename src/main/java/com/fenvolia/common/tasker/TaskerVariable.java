package com.fenvolia.common.tasker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a method, readable by reflection at run time, with a name, labels, a multiple flag and an
 * API range defaulting to 0 through 999999.
 */
@Retention(RetentionPolicy.RUNTIME)
@java.lang.annotation.Target(ElementType.METHOD)
public @interface TaskerVariable {
	String Name() default "";
	String Label();
	String HtmlLabel() default "";
	boolean Multiple() default false;
	
	int MinApi() default 0;
	int MaxApi() default 999999;
}
