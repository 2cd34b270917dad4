/*
 * Coroutine exception handler that reports a failed coroutine by printing "Caught " followed by
 * the exception's text to standard output, without rethrowing it.
 */
package ma.iam.xpi.wallet.ui.reflection;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineExceptionHandler;

/**
 * OUR CUSTOM COROUTINE EXCEPTION HANDLER FOR THE MENU MANAGER
 */
public final class XMenuExceptionHandler extends AbstractCoroutineContextElement
        implements CoroutineExceptionHandler {

    public XMenuExceptionHandler(kotlin.coroutines.CoroutineContext.Key key) {
        // Callers pass CoroutineExceptionHandler.Key, so a coroutine context holding this element
        // finds it as its exception handler.
        super((kotlin.coroutines.CoroutineContext.Key)key);
    }

    // CODE
    /**
     * PRINTS THE CAUGHT EXCEPTION
     */
    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(exception, "exception");
        final String s = "Caught " + exception;
        System.out.println(s);
    }
}
