/*
 * Abstract callback whose run method acts on one given JIGElement.
 */
package gartero.engine;

public abstract class JIGAction {
    public abstract void run(JIGElement eles);
}
