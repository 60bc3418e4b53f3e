package com.obvara.btt;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * El servidor de prova (paquet servidor) el carrega el class loader del sistema, no cada sandbox,
 * perquè totes les proves comparteixin la mateixa instància i les seves dades.
 */
public class CorredorRobolectric extends RobolectricTestRunner {

    public CorredorRobolectric(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("servidor").build();
    }
}
