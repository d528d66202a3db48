/*
 * An AbstractRecord subclass with no members of its own.
 */
package BelviLin;

class PlaceholderRecord extends AbstractRecord
{
}
