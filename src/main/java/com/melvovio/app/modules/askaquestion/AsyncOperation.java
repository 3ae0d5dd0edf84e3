package com.melvovio.app.modules.askaquestion;

/**
 * Runs work for a code-and-payload input and returns a result of any type.
 */
public interface AsyncOperation{
    Object execute(final AsyncInputOperations input);
}
