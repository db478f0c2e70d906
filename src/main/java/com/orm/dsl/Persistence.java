/*
 * Empty marker annotation; runtime retention lets reflection detect it on whatever element it
 * annotates.
 */
package com.orm.dsl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Persistence {
	
}
