package BelviLin;

/** REVOKE (audited). */
class RevokeStatement extends Node {
}
