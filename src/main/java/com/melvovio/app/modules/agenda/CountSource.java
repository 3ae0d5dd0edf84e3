/*
 * Abstract base for anything that reports one integer count through getCount.
 */
package com.melvovio.app.modules.agenda;

public abstract class CountSource {

    public abstract int getCount();

}
