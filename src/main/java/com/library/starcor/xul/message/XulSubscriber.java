/*
 * Kept at run time so annotated methods can be found through reflection; mode defaults to the main
 * thread.
 */
package com.library.starcor.xul.message;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a one-argument method (any visibility) that receives the data of messages with this tag.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface XulSubscriber {
	int tag();

	XulThreadMode mode() default XulThreadMode.MAIN;
}
