/*
 * Abstract clock base with only a protected constructor, so it can be created only through
 * subclasses.
 */
package j$.time;

public abstract class Clock {
    protected Clock() {
    }
}
