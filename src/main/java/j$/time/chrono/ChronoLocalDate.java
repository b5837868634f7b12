/*
 * Declares the date operations that code in this package relies on: equality and ordering,
 * combining with a time, adding a Period, checking which fields are supported, getting the
 * chronology, and counting days from the epoch.
 */
package j$.time.chrono;

import j$.time.LocalDate;
import j$.time.LocalDateTime;
import j$.time.LocalTime;
import j$.time.Period;
import j$.time.temporal.Temporal;
import j$.time.temporal.TemporalAdjuster;
import j$.time.temporal.TemporalField;

public interface ChronoLocalDate extends Temporal, TemporalAdjuster, Comparable<ChronoLocalDate> {
    boolean equals(Object obj);

    LocalDateTime atTime(LocalTime localTime);

    IsoChronology getChronology$1();

    boolean isSupported(TemporalField temporalField);

    LocalDate plus(Period period);

    long toEpochDay();
}
