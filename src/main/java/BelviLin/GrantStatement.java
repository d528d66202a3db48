package BelviLin;

/** GRANT (audited). */
class GrantStatement extends Node {
}
