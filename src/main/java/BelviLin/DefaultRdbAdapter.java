/*
 * Adds no members of its own; all behaviour comes from AbstractRecord.
 */
package BelviLin;

class DefaultRdbAdapter extends AbstractRecord {
}
