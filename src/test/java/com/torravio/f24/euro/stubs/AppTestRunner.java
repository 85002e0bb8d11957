package com.torravio.f24.euro.stubs;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.SandboxManager;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Starts one StubServer for the JVM before any app class loads, and points AppConstants at it through
 * its system properties, with plain HTTP in place of the app's default HTTPS (-Df24.data=path serves another data file). This package stays outside Robolectric's
 * sandboxes, so tests see that server.
 */
public class AppTestRunner extends RobolectricTestRunner
{
    public static StubServer server;

    static
    {
        try
        {
            server = StubServer.start(0, new File(System.getProperty("f24.data", "stubs/server-data.json")));
        }
        catch (Exception e)
        {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("f24.apiHost", server.apiHost());
        System.setProperty("f24.adBaseUrl", server.adBaseUrl());
        System.setProperty("f24.apiSsl", "false");
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError
    {
        super(testClass);
    }

    /** Each test gets a new sandbox, so the app's singletons and statics start afresh as in a new process. */
    @Override
    protected AndroidSandbox getSandbox(FrameworkMethod method)
    {
        try
        {
            Field manager = RobolectricTestRunner.class.getDeclaredField("sandboxManager");
            manager.setAccessible(true);
            Field cache = SandboxManager.class.getDeclaredField("sandboxesByKey");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(manager.get(this))).clear();
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
        return super.getSandbox(method);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
    {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.torravio.f24.euro.stubs").build();
    }
}
