// Stand-in for the desugar runtime's ThrowableExtension (which no registry serves): the build tool
// put calls to it in place of Throwable.printStackTrace(); here it simply prints the stack trace.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
