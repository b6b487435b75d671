/*
 * Single-method interface taking a File, so a lambda can implement it.
 */
package com.evveren.module;

import java.io.File;

@FunctionalInterface
public interface Shareable {
	void share(File path);
}
