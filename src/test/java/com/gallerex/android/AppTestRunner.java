package com.gallerex.android;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import stubs.server.StandIn;

/**
 * Robolectric with the API stand-in running and the base-URL setting pointed at it before the
 * app's classes load.
 */
public class AppTestRunner extends RobolectricTestRunner {

    static {
        System.setProperty("eventapp.base_url", StandIn.server().baseUrl());
        // Retrofit posts callbacks to the main thread only when it sees the device's VM, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubs.server")
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // Each test starts like a new process: no API client cached with an earlier test's token.
        sandbox.getRobolectricClassLoader().loadClass("com.gallerex.android.api.RetroService")
                .getMethod("disposeOkhttpClient").invoke(null);
    }
}
