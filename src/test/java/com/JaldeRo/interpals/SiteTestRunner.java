/*
 * Runs tests under Robolectric with a class loader that leaves org.apache.http and sitestub
 * classes uninstrumented, loading them as ordinary classes from the test classpath.
 */
package com.JaldeRo.interpals;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that takes org.apache.http from the Maven jars instead of the old copies in
 * android-all (whose SSLSocketFactory breaks https), and leaves the site stand-in outside the
 * sandbox so that tests and the app see one site.
 */
public class SiteTestRunner extends RobolectricTestRunner {

	public SiteTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The trailing dots make each entry a package prefix, so subpackages are covered too.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("sitestub.")
				.build();
	}
}
