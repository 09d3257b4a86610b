/*
 * Empty class with no fields or methods; it only declares the type.
 */
package gartero.engine;

public class JIGLayer {
}
