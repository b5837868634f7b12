/*
 * Stand-in for the java.time desugaring types (j$.time), written for this project: a declaration
 * only, so that src/main/java/j$/time/chrono/ChronoLocalDate.java compiles. Nothing calls it.
 */
package j$.time.temporal;

public interface Temporal {
}
