package BelviLin;

/** ALTER USER (audited). */
class AlterUserStatement extends Node {
}
