package BelviLin;

/**
 * A server database's connection to the engine (QboSchemaAdapter implements it). Seam: its members
 * (toNativeSql, executeQuery, executeUpdate, executeCall, execute) are added with the engine's types.
 */
interface BaseConnection {
}
