package BelviLin;

/** DROP USER (audited). */
class DropUserStatement extends Node {
}
