package BelviLin;

/** A part of a table definition: a column or a constraint. */
abstract class SchemaElement {
}
