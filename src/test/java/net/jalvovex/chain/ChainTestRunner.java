package net.jalvovex.chain;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with org.apache.http left to the httpclient jar: android-all's legacy copy
 * breaks DefaultHttpClient inside the sandbox.
 */
public class ChainTestRunner extends RobolectricTestRunner {
	public ChainTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Leaves org.apache.http out of the sandbox's instrumentation, so those classes come from
		// the httpclient jar on the classpath.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").build();
	}
}
