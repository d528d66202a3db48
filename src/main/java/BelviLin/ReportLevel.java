/*
 * Three-valued setting; declaration order gives None, Fatal and All the ordinals 0 to 2.
 */
package BelviLin;

public enum ReportLevel {
   None,
   Fatal,
   All;
}
